package com.jalnelix.android.lib.protocol.thor;

interface ThorTLSProvider {

	String getTLSVersion();

	String getTLSCipherSuite();

}

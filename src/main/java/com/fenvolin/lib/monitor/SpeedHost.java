package com.fenvolin.lib.monitor;

/**
 * A host and port whose connect time is measured once; equal by host and port.
 */
public class SpeedHost {
	public String host;
	public int port;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SpeedHost)) {
			return false;
		}
		SpeedHost other = (SpeedHost) o;
		return port == other.port && (host == null ? other.host == null : host.equals(other.host));
	}

	@Override
	public int hashCode() {
		return (host == null ? 0 : host.hashCode()) * 31 + port;
	}
}

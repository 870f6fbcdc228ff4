/*
 * Wraps a native parameter-signing object: the constructor creates it and stores its handle, and
 * the two private methods pass that handle, together with a key or a string map, to native code.
 */
package com.vellevik.live.publisher;

import java.util.HashMap;

public class SignUtils {
	public long handle = -1;
	private native void _set_parameters_key(long handle, String key);
	private native String _get_parameters_sign(long handle, HashMap<String, String> params);

	private native long _create_parameters_util();

	public SignUtils() {
		this.handle = _create_parameters_util();
	}

	private void setParametersKey(String key) {
		_set_parameters_key(this.handle, key);
	}

	private String signParameters(HashMap<String, String> param) {
		return _get_parameters_sign(this.handle, param);
	}
}

/*
 * Holds a name and a value, which are exposed only through getters.
 */
package com.fenvolin.net.request;

/**
 * 键值对数据对象
 */
public class KeyValue {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

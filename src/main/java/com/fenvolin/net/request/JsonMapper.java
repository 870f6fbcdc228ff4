/*
 * Converts a flat string map into a JSONObject and turns values that look like JSON text into
 * nested objects or arrays. toJson first groups the values of each key into a list.
 * buildJsonObject then writes a single value for a one-item list and a JSONArray otherwise, with
 * every value passed through parseValue. A key whose value cannot be inserted is logged and left
 * out, and the rest still go in.
 */
package com.fenvolin.net.request;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json映射器
 * 
 */
class JsonMapper {

	private static final Logger logger = NetworkUtils.getLogger();

	public static JSONObject toJson(Map<String, String> map) {
		return buildJsonObject(groupValues(map));
	}

	private static JSONObject buildJsonObject(Map<String, ArrayList<String>> map) {
		JSONObject obj = new JSONObject();

		// groupValues returns null for null or empty input, which ends up here as an empty object.
		if (map == null || map.size() == 0) {
			return obj;
		}

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			List<String> list = map.get(key);
			try {
				if (list.size() == 1) {
					obj.put(key, parseValue(list.get(0)));
				} else {
					obj.put(key, toJsonArray(list));
				}

			} catch (Exception e) {
				// Only the key and its values are logged; the exception itself is discarded.
				logger.error("error occouing when calling parseMap2Json，key：["
						+ key + "] value：[" + list.toString() + "]");
			}
		}

		return obj;
	}

	private static JSONArray toJsonArray(List<String> list) {

		JSONArray jsonArray = new JSONArray();
		if (list == null || list.size() == 0) {
			return jsonArray;
		}

		for (int i = 0; i < list.size(); i++) {
			String value = list.get(i);
			// Null or empty entries are dropped from the array rather than stored as empty
			// strings.
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			jsonArray.put(parseValue(value));
		}

		return jsonArray;
	}

	private static Map<String, ArrayList<String>> groupValues(
			Map<String, String> map) {
		Map<String, ArrayList<String>> grouped = null;

		if (map == null || map.size() == 0) {
			return grouped;
		}

		grouped = new HashMap<String, ArrayList<String>>();

		Iterator<String> it = map.keySet().iterator();

		while (it.hasNext()) {
			String key = it.next();
			String value = map.get(key);

			// A null value becomes an empty string, so the grouped lists never hold null.
			if (TextUtils.isEmpty(value)) {
				value = "";
			}
			// 如果grouped里面已经存在该key，则直接在之前的list的基础上加，否则实例化一个arraylist
			if (grouped.keySet().contains(key)) {
				grouped.get(key).add(value);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(value);
				grouped.put(key, list);
			}
		}

		return grouped;
	}

	public static Object parseValue(String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}

		Object result = value;
		String valueTemp = value;

		try {

			// 是否字符串中包含引号，或者长度为2"",其中一个满足则需要进行解析。
			if (value.indexOf("\"") < 0 && value.length() != 2) {
				return value;
			}

			valueTemp = value.trim();

			// 以{开头则将其转为JSONObject
			// 以[开头则将其转为JSONArray
			if (valueTemp.startsWith("{") || valueTemp.startsWith("[")) {
				// Text that does not start with { or [ after trimming keeps its original untrimmed
				// value, and a parse error also leaves that value in place.
				result = new JSONTokener(valueTemp).nextValue();
			}

		} catch (Exception e) {
		}

		// A null result from the tokenizer falls back to the trimmed text.
		if (result == null) {
			result = valueTemp;
		}

		return result;
	}

}

package com.fast.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

	public static JSONObject asJSONObject(String text) throws JSONException {
		return new JSONObject(text);
	}

	/** The named value as text; throws when the object has no such name. */
	public static String getRawString(String name, JSONObject obj) throws JSONException {
		return obj.getString(name);
	}
}

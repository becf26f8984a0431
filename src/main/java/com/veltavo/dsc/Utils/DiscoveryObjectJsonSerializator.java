/*
 * Wraps one Gson instance. fromJson returns null instead of throwing on malformed JSON, and Gson
 * also returns null for null input, so callers must check the result.
 */
package com.veltavo.dsc.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Turns the feeds' and favorites' objects to JSON and back. */
public class DiscoveryObjectJsonSerializator
{
	private final Gson mGson = new Gson();

	public String toJson(Object object)
	{
		return mGson.toJson(object);
	}

	public <T> T fromJson(String json, Class<T> type)
	{
		try
		{
			return mGson.fromJson(json, type);
		}
		catch(JsonParseException e)
		{
			return null;
		}
	}
}

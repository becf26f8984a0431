/*
 * Each Type gets its own preferences file, so shows and videos are kept apart; the serializator
 * supplies the ids, and a favorite counts as present exactly when its key is stored.
 */
package com.veltavo.dsc.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the user's favorite shows or videos in SharedPreferences, one entry per favorite: its id
 * as the key and its serialized JSON as the value.
 */
public class FavoritesStorage
{
	public enum Type
	{
		SHOWS,
		VIDEOS
	}

	private SharedPreferences mPreferences;

	public FavoritesStorage(Context context, Type type)
	{
		// The file name is favorites-shows or favorites-videos.
		mPreferences = context.getSharedPreferences("favorites-" + type.name().toLowerCase(), Context.MODE_PRIVATE);
	}

	public boolean isFavorite(FavoritesSerializators.Serializator<?> serializator)
	{
		return mPreferences.contains(serializator.getId());
	}

	/** Returns false when the favorite has no id or could not be stored. */
	public boolean addFavorite(FavoritesSerializators.Serializator<?> serializator)
	{
		String id = serializator.getId();
		if(id == null)
			return false;
		// commit writes synchronously and its result is returned; storing an id again overwrites
		// its JSON, so duplicates collapse into one entry.
		return mPreferences.edit().putString(id, serializator.serialize()).commit();
	}

	public void delFavorite(FavoritesSerializators.Serializator<?> serializator)
	{
		// Removing an id that is not stored still commits, with nothing changed.
		mPreferences.edit().remove(serializator.getId()).commit();
	}

	/** The serialized favorites. */
	public List<String> getFavorites()
	{
		List<String> favorites = new ArrayList<String>();
		for(Map.Entry<String, ?> entry : mPreferences.getAll().entrySet())
			favorites.add((String)entry.getValue());
		return favorites;
	}
}

/*
 * Converts favorite items to and from JSON strings: video Payloads and show Objects. Both types go
 * through one shared static DiscoveryObjectJsonSerializator. Each subclass holds a single item in
 * mData and reports that item's id and thumbnail URL. Set the item with setData or unSerialize
 * first, because serialize, getId and getThumbnail all read mData.
 */
package com.veltavo.dsc.Utils;

import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.model.videoplayer.Payload;

/**
 * Since there are different objects we want to store in our favorites, we need to serialize and unserialize different objects
 * during save/load operations from sharedpreferences.
 * This generic class helps with that operation and at the same time provides the two most important fields: favorite line id and thumbnail url
 */
public class FavoritesSerializators
{
	
	/** We do not need to create new each time before serialization */
	private static DiscoveryObjectJsonSerializator mSerializator = new DiscoveryObjectJsonSerializator(); 

	/** Abstract class to serialize/unserialize objects we use for favorites*/
	public abstract static class Serializator<E>
	{
		/** Data to serialize/unserialize */
		protected E mData;
		
		/**
		 * Returns this so calls can chain, as in new
		 * VideoSerializator().setData(payload).serialize().
		 */
		public Serializator<E> setData(E data)
		{
			mData = data;
			return this;
		}
		public abstract String serialize();
		
		public abstract E unSerialize(String jsonStr);
		
		/** Favorite line id*/
		public abstract String getId();
		
		/** We want to show thumbnails for favorites, those objects have different property for that,
		 * getThumbnail_url , getBadge_url, etc*/
		public abstract String getThumbnail();
	}
	
	/**
	 * Full video payload serializator 
	 */
	public static class VideoSerializator extends Serializator<Payload>
	{

		@Override
		public String serialize()
		{
			return mSerializator.toJson(mData);
		}
		@Override
		public Payload unSerialize(String jsonStr)
		{
			// The parsed result is also kept in mData, so getId and getThumbnail then describe the
			// loaded item.
			mData = mSerializator.fromJson(jsonStr, Payload.class);
			return mData;
		}
		@Override
		public String getId()
		{
			// A video favorite's id is its reference id.
			return mData.getReference_id();
		}
		@Override
		public String getThumbnail()
		{
			return mData.getThumbnail_url();
		}
	}
	
	/**
	 * Show Object serializator
	 */
	public static class ShowSerializator extends Serializator<Objects>
	{

		@Override
		public String serialize()
		{
			return mSerializator.toJson(mData); 
		}
		@Override
		public Objects unSerialize(String jsonStr)
		{
			mData = mSerializator.fromJson(jsonStr, Objects.class);
			return mData;
		}
		@Override
		public String getId()
		{
			// Shows are keyed by series id, and their badge URL serves as the thumbnail.
			return mData.getSeries_id();
		}
		@Override
		public String getThumbnail()
		{
			return mData.getBadge_url();
		}
	}
	
}

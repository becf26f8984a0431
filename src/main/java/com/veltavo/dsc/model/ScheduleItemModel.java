/*
 * Serializable bean for one schedule slot. It holds the feed fields (UTC broadcast time string,
 * slot length in minutes, show id, titles, rating), two layout numbers set by callers, and the
 * matched show. The copy constructor duplicates a slot field by field.
 */
package com.veltavo.dsc.model;

import com.veltavo.dsc.model.showlist.Objects;

import java.io.Serializable;

/** One slot of the TV schedule feed. */
public class ScheduleItemModel implements Serializable
{
	/**
	 * A fixed UID lets Java serialization keep accepting stored instances after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String gmtBroadcastDate;
	/**
	 * A boxed Long stays null until the primitive setter is called; getSlotLength hands back the
	 * box.
	 */
	private Long slotLength;
	private String showId;
	private String displayTitle;
	private String displayEpisodeTitle;
	private String displayDescription;
	private String parentalRating;
	private int minutesFromFirst;
	private int pixelDifferenceFromLastHour;
	/**
	 * The show record matched to this slot.
	 */
	private Objects showModel;

	public ScheduleItemModel()
	{
	}

	public ScheduleItemModel(ScheduleItemModel other)
	{
		gmtBroadcastDate = other.gmtBroadcastDate;
		slotLength = other.slotLength;
		showId = other.showId;
		displayTitle = other.displayTitle;
		displayEpisodeTitle = other.displayEpisodeTitle;
		displayDescription = other.displayDescription;
		parentalRating = other.parentalRating;
		minutesFromFirst = other.minutesFromFirst;
		pixelDifferenceFromLastHour = other.pixelDifferenceFromLastHour;
		// A shallow copy: the copy and the original share one Objects instance. The other
		// reference fields are immutable strings.
		showModel = other.showModel;
	}

	public String getGmtBroadcastDate() { return gmtBroadcastDate; }
	public void setGmtBroadcastDate(String gmtBroadcastDate) { this.gmtBroadcastDate = gmtBroadcastDate; }
	public Long getSlotLength() { return slotLength; }
	public void setSlotLength(long slotLength) { this.slotLength = slotLength; }
	public String getShowId() { return showId; }
	public void setShowId(String showId) { this.showId = showId; }
	public String getDisplayTitle() { return displayTitle; }
	public void setDisplayTitle(String displayTitle) { this.displayTitle = displayTitle; }
	public String getDisplayEpisodeTitle() { return displayEpisodeTitle; }
	public void setDisplayEpisodeTitle(String displayEpisodeTitle) { this.displayEpisodeTitle = displayEpisodeTitle; }
	public void setDisplayDescription(String displayDescription) { this.displayDescription = displayDescription; }
	public String getParentalRating() { return parentalRating; }
	public void setParentalRating(String parentalRating) { this.parentalRating = parentalRating; }
	public int getMinutesFromFirst() { return minutesFromFirst; }
	public void setMinutesFromFirst(int minutesFromFirst) { this.minutesFromFirst = minutesFromFirst; }
	public int getPixelDifferenceFromLastHour() { return pixelDifferenceFromLastHour; }
	public void setPixelDifferenceFromLastHour(int pixelDifferenceFromLastHour) { this.pixelDifferenceFromLastHour = pixelDifferenceFromLastHour; }
	public Objects getShowModel() { return showModel; }
	public void setShowModel(Objects showModel) { this.showModel = showModel; }
}

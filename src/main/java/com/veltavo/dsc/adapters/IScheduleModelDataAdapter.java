/*
 * Schedule-aware adapters implement this to receive both the loaded list and each show's next air
 * time.
 */
package com.veltavo.dsc.adapters;

import android.text.format.Time;

import java.util.Map;

/** Also receives the map of show id to next air time that a schedule load computes. */
public interface IScheduleModelDataAdapter extends IModelDataAdapter
{
	void setShowAirDatesMap(Map<Integer, Time> showAirDatesMap);
}

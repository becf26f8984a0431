package com.veltavo.dsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest
{
	private MainActivity mActivity;
	private ListView mTimetable;

	@BeforeClass
	public static void startServers() throws Exception
	{
		Host.startFeedServer();
	}

	private void openSchedule(MainFragments first)
	{
		Intent intent = new Intent();
		first.attachTo(intent);
		mActivity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		if(first != MainFragments.SCHEDULE_FRAGMENT)
			return;
		mTimetable = (ListView)mActivity.findViewById(R.id.schedule_timetable_fragment_timetable);
		for(int i = 0; i < 50 && mTimetable.getCount() == 0; i++)
			Host.idle(100);
		Host.idle(300);
	}

	private ScheduleItemModel item(int i)
	{
		return (ScheduleItemModel)mTimetable.getItemAtPosition(i);
	}

	private static long start(ScheduleItemModel item)
	{
		return OffsetDateTime.parse(item.getGmtBroadcastDate()).toEpochSecond() * 1000;
	}

	/** The item airing at millis. */
	private int airingAt(long millis)
	{
		for(int i = 0; i < mTimetable.getCount(); i++)
		{
			if(start(item(i)) <= millis && millis < start(item(i)) + item(i).getSlotLength() * 60000)
				return i;
		}
		return -1;
	}

	private int firstShown()
	{
		Host.idle(300);
		return mTimetable.getFirstVisiblePosition();
	}

	private int dayBackground(int day)
	{
		ViewGroup days = (ViewGroup)mActivity.findViewById(R.id.schedule_date_fragment_date_items_holder);
		return ((ColorDrawable)days.getChildAt(day).getBackground()).getColor();
	}

	@Test
	public void scheduleTabShowsDaysNowGapAndLabels()
	{
		openSchedule(MainFragments.SCHEDULE_FRAGMENT);
		ZonedDateTime now = ZonedDateTime.now();
		assertEquals(new DateFormatSymbols().getMonths()[now.getMonthValue() - 1] + " " + now.getYear(),
				((TextView)mActivity.findViewById(R.id.schedule_date_fragment_month_text)).getText().toString());

		// Yesterday to three days ahead, today highlighted.
		ViewGroup days = (ViewGroup)mActivity.findViewById(R.id.schedule_date_fragment_date_items_holder);
		assertEquals(5, days.getChildCount());
		assertEquals(Integer.toString(now.getDayOfMonth()), ((TextView)days.getChildAt(1).findViewById(R.id.schedule_date_item_date_number)).getText().toString());
		int selected = mActivity.getResources().getColor(R.color.schedule_date_background_selected);
		assertEquals(selected, dayBackground(1));
		assertTrue(dayBackground(0) != selected && dayBackground(2) != selected);

		// Scrolled to the item on now, tagged, sized by its slot, with its hour label beside it.
		int onNow = airingAt(System.currentTimeMillis());
		assertEquals(onNow, firstShown());
		View row = mTimetable.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.schedule_timetable_item_on_now).getVisibility());
		assertEquals(View.GONE, mTimetable.getChildAt(1).findViewById(R.id.schedule_timetable_item_on_now).getVisibility());
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 3, mActivity.getResources().getDisplayMetrics());
		assertEquals((int)(item(onNow).getSlotLength() * sp), row.getHeight());
		ListView labels = (ListView)mActivity.findViewById(R.id.schedule_timetable_fragment_time_labels);
		assertEquals(120, labels.getCount());
		Time label = (Time)labels.getItemAtPosition(labels.getFirstVisiblePosition());
		assertEquals(OffsetDateTime.parse(item(onNow).getGmtBroadcastDate()).atZoneSameInstant(now.getZone()).getHour(), label.hour);

		// The one gap in the feed becomes a "no information" item of its length.
		String none = mActivity.getString(R.string.schedule_view_no_information_available);
		int gaps = 0;
		for(int i = 1; i < mTimetable.getCount(); i++)
		{
			assertEquals(start(item(i - 1)) + item(i - 1).getSlotLength() * 60000, start(item(i)));
			if(none.equals(item(i).getDisplayTitle()))
			{
				gaps++;
				assertTrue(start(item(i)) >= System.currentTimeMillis() + 3 * 3600000 - 1800000);
				assertEquals("", item(i).getShowId());
			}
		}
		assertEquals(1, gaps);
	}

	@Test
	public void dayTapOnNowAndItemTap()
	{
		openSchedule(MainFragments.SCHEDULE_FRAGMENT);
		ViewGroup days = (ViewGroup)mActivity.findViewById(R.id.schedule_date_fragment_date_items_holder);
		days.getChildAt(3).performClick();
		long evening = ZonedDateTime.now().plusDays(2).withHour(20).withMinute(0).withSecond(0).toEpochSecond() * 1000;
		assertEquals(airingAt(evening), firstShown());
		assertEquals(mActivity.getResources().getColor(R.color.schedule_date_background_selected), dayBackground(3));

		mActivity.findViewById(R.id.schedule_date_fragment_button_on_now_button).performClick();
		int onNow = airingAt(System.currentTimeMillis());
		assertEquals(onNow, firstShown());

		// Phones open the show of a tapped item.
		mTimetable.performItemClick(mTimetable.getChildAt(0), onNow, onNow);
		Intent started = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(ShowViewActivity.class.getName(), started.getComponent().getClassName());
		Objects show = new DiscoveryObjectJsonSerializator().fromJson(started.getStringExtra("show_model_extra"), Objects.class);
		assertEquals(item(onNow).getShowId(), show.getSeries_id());
	}

	@Test
	public void scrollToShowLandsOnItsNextAiringOrSaysItIsNotThere()
	{
		openSchedule(MainFragments.FEATURED_FRAGMENT);
		DiscoveryObjectJsonSerializator json = new DiscoveryObjectJsonSerializator();
		mActivity.onScheduleButtonClicked(json.fromJson("{series_id:'3307',name:'Frontier Builders'}", Objects.class));
		Host.idle(3000);
		mTimetable = (ListView)mActivity.findViewById(R.id.schedule_timetable_fragment_timetable);
		int expected = airingAt(System.currentTimeMillis());
		while(!item(expected).getShowId().equals("3307"))
			expected++;
		assertEquals(expected, firstShown());

		ShadowToast.reset();
		mActivity.onScheduleButtonClicked(json.fromJson("{series_id:'999',name:'Gone'}", Objects.class));
		Host.idle(3000);
		assertEquals(mActivity.getString(R.string.schedule_error_show_not_in_schedule), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void tabletItemFillsTheDetailsPanel()
	{
		openSchedule(MainFragments.SCHEDULE_FRAGMENT);
		View panel = mActivity.findViewById(R.id.schedule_details_container);
		TextView name = (TextView)panel.findViewById(R.id.show_details_series_title_text);
		int onNow = airingAt(System.currentTimeMillis());
		assertEquals(item(onNow).getDisplayTitle(), name.getText().toString());
		int next = onNow + 1;
		mTimetable.performItemClick(mTimetable.getChildAt(1), next, next);
		Host.idle(300);
		assertEquals(item(next).getDisplayTitle(), name.getText().toString());
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}
}

/*
 * These Robolectric tests run the Schedule tab of MainActivity against the feed server and the
 * real clock. The helpers bind the timetable list and the day strip after idling, read items from
 * the timetable adapter, turn their GMT broadcast dates into epoch milliseconds and find the item
 * on air at a given time. The expected day range, time labels and pixel heights are computed from
 * the current time, so the assertions hold on any date and in any zone.
 */
package com.veltavo.dsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltavo.dsc.Activities.MainActivity;
import com.veltavo.dsc.Activities.ShowViewActivity;
import com.veltavo.dsc.Utils.Constants;
import com.veltavo.dsc.Utils.DiscoveryObjectJsonSerializator;
import com.veltavo.dsc.model.ScheduleItemModel;
import com.veltavo.dsc.model.showlist.Objects;
import com.veltavo.dsc.widgets.MainToolbar.MainFragments;

import java.text.DateFormatSymbols;
import java.time.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The Schedule tab: day strip, timetable, labels, gap item, day and item taps, scroll to show. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest
{
	/**
	 * H is one hour and D is one day, both in milliseconds.
	 */
	static final long H = 3600000, D = 24 * H;
	/**
	 * Local dates and hours are computed in this zone, which is the zone the app displays in.
	 */
	static final ZoneId Z = ZoneId.systemDefault();
	View root;
	ListView tt;
	ViewGroup days;

	@BeforeClass
	public static void up() throws Exception
	{
		Host.startFeedServer();
	}

	// What is on air must not change within a test
	@Before
	public void slot() throws Exception
	{
		Host.awayFromSlotChange();
	}

	static Intent tab(MainFragments f)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		f.attachTo(i);
		return i;
	}

	MainActivity bind(MainActivity a)
	{
		// Rebinds the fields after idling, so the test must call it again after anything that
		// rebuilds the views.
		Host.idle(3000);
		root = a.getWindow().getDecorView();
		tt = a.findViewById(R.id.schedule_timetable_fragment_timetable);
		days = a.findViewById(R.id.schedule_date_fragment_date_items_holder);
		return a;
	}

	MainActivity open(Intent i)
	{
		return bind(Robolectric.buildActivity(MainActivity.class, i).setup().get());
	}

	ScheduleItemModel it(int i)
	{
		// Adapter positions are item indices, the same ones used by at and ms.
		return (ScheduleItemModel)tt.getAdapter().getItem(i);
	}

	long ms(int i)
	{
		// The broadcast date must be ISO-8601 with an offset, or parse throws.
		return OffsetDateTime.parse(it(i).getGmtBroadcastDate()).toInstant().toEpochMilli();
	}

	/** The last item starting before t. */
	int at(long t)
	{
		// Returns -1 when no item starts before t. For example, with starts at 10:00, 10:30 and
		// 11:00 and t = 10:45, the result is 1.
		int k = -1;
		for(int i = 0; i < tt.getCount(); i++)
			if(ms(i) < t)
				k = i;
		return k;
	}

	static LocalDate day(long t)
	{
		// Converts an instant to its date in the local zone, which can differ from the UTC date.
		return Instant.ofEpochMilli(t).atZone(Z).toLocalDate();
	}

	static String txt(View v, int id)
	{
		return ((TextView)v.findViewById(id)).getText().toString();
	}

	int px(long minutes)
	{
		// Each minute is 3 sp, so a 30-minute slot at scaledDensity 2 is 30 * 3 * 2 = 180 px.
		return (int)(minutes * 3 * root.getResources().getDisplayMetrics().scaledDensity);
	}

	/** The one highlighted day. */
	int sel()
	{
		int s = -1;
		for(int i = 0; i < days.getChildCount(); i++)
		{
			// The cast requires plain colour backgrounds. The assertion fails if a second cell is
			// also highlighted.
			if(((ColorDrawable)days.getChildAt(i).getBackground()).getColor() == root.getContext().getColor(R.color.schedule_date_background_selected))
			{
				assertEquals(-1, s);
				s = i;
			}
		}
		return s;
	}

	boolean onNow(int row)
	{
		// isShown also checks the visibility of ancestors, so only a visible tag counts.
		return tt.getChildAt(row).findViewById(R.id.schedule_timetable_item_on_now).isShown();
	}

	@Test
	public void scheduleTabShowsDaysNowAndGap()
	{
		// With no intent the activity opens on its default tab. The idle lets the start-up loads
		// finish before the network goes away.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle(7000);
		// Offline after start: the timetable and its shows come from what the splash cached
		shadowOf((ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.main_toolbar_schedule).performClick();
		bind(a);
		// Epoch milliseconds modulo D is the time since UTC midnight, so d0 is yesterday at 00:00
		// UTC and end is five days later. For example, with now = 10.25 D, d0 = 9 D and end = 14
		// D.
		long now = System.currentTimeMillis(), d0 = now - now % D - D, end = d0 + 5 * D;
		LocalDate today = day(now);
		assertEquals(new DateFormatSymbols().getMonths()[today.getMonthValue() - 1] + " " + today.getYear(), txt(root, R.id.schedule_date_fragment_month_text));
		// the stand-in's schedule: yesterday 00:00 UTC to the end of the third day ahead
		assertEquals(day(end - 1).toEpochDay() - day(d0).toEpochDay() + 1, days.getChildCount());
		// The strip has one cell per local date touched by [d0, end); in UTC+2, d0 is 02:00 local,
		// so end - 1 falls on a sixth local date. Cell i shows d0's local day of month plus i.
		for(int i = 0; i < days.getChildCount(); i++)
			assertEquals("" + day(d0).plusDays(i).getDayOfMonth(), txt(days.getChildAt(i), R.id.schedule_date_item_date_number));
		// The highlighted cell is today, at the index of local days since d0's date.
		assertEquals(today.toEpochDay() - day(d0).toEpochDay(), sel());

		int on = at(now);
		// The list opens with the on-air item at the top, so row 0 carries the on now tag and each
		// row is as tall as its slot.
		assertEquals(on, tt.getFirstVisiblePosition());
		assertTrue(onNow(0));
		assertFalse(onNow(1));
		for(int i = 0; i < tt.getChildCount(); i++)
			assertEquals(px(it(on + i).getSlotLength()), tt.getChildAt(i).getHeight());

		ListView lab = a.findViewById(R.id.schedule_timetable_fragment_time_labels);
		// h0 is d0 rounded down to the local full hour; in a +05:30 zone d0 is 05:30 local and h0
		// is 05:00. Adding H - 1 rounds the label count up, so 120.5 hours between h0 and end
		// gives 121 labels.
		long h0 = d0 - Instant.ofEpochMilli(d0).atZone(Z).getMinute() * 60000L, s = ms(on);
		assertEquals((end - h0 + H - 1) / H, lab.getCount());
		assertEquals((s - h0) / H, lab.getFirstVisiblePosition());
		assertEquals(String.format("%02d:00", Instant.ofEpochMilli(s).atZone(Z).getHour()), txt(lab.getChildAt(0), R.id.schedule_time_label_item_text));
		// The first label sits above the first row by the minutes past the hour, so labels and
		// rows line up on one time axis.
		assertEquals(tt.getChildAt(0).getTop() - px((s - h0) / 60000 % 60), lab.getChildAt(0).getTop());

		String no = a.getString(R.string.schedule_view_no_information_available);
		int g = -1;
		// Checks that the items are contiguous, each starting where the previous one ends, and
		// that exactly one of them is the no-information item.
		for(int i = 0; i + 1 < tt.getCount(); i++)
		{
			assertEquals(ms(i) + it(i).getSlotLength() * 60000, ms(i + 1));
			if(no.equals(it(i).getDisplayTitle()))
			{
				assertEquals(-1, g);
				g = i;
			}
		}
		// the stand-in leaves out the first slot starting 3 h or more from now
		assertTrue(ms(g) > now + 3 * H - 60000 && ms(g) < now + 4 * H);
		// getView with no view to reuse builds a fresh row whose height comes from its layout
		// params.
		View gap = tt.getAdapter().getView(g, null, tt);
		assertEquals(no, txt(gap, R.id.schedule_timetable_item_title));
		assertEquals(px(it(g).getSlotLength()), gap.getLayoutParams().height);

		// the on-now item opens its show from the cached list
		tt.performItemClick(tt.getChildAt(0), on, on);
		// The network is off, so the show model must come from the cached show list.
		assertEquals(it(on).getShowId(), new DiscoveryObjectJsonSerializator().fromJson(shadowOf(a).getNextStartedActivity().getStringExtra(Constants.SHOW_MODEL_EXTRA), Objects.class).getSeries_id());

		// the program change timer moves the tag
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		// After the clock advances, the list keeps its scroll position and the tag moves to the
		// next row.
		assertFalse(onNow(0));
		assertTrue(onNow(1));
	}

	@Test
	public void dayTapOnNowAndItemTap()
	{
		// The intent opens the Schedule tab directly.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, tab(MainFragments.SCHEDULE_FRAGMENT)).setup();
		MainActivity a = bind(c.get());
		long now = System.currentTimeMillis();
		int on = at(now), today = sel(), g = 0;
		// Tapping tomorrow scrolls to the item on air at 20:00 local that day. The + 1 lets an
		// item starting exactly at 20:00 count, because at compares strictly.
		days.getChildAt(today + 1).performClick();
		Host.idle(500);
		assertEquals(at(day(now).plusDays(1).atTime(20, 0).atZone(Z).toInstant().toEpochMilli() + 1), tt.getFirstVisiblePosition());
		assertEquals(today + 1, sel());
		// The on now button returns to the current item and reselects today.
		a.findViewById(R.id.schedule_date_fragment_button_on_now_button).performClick();
		Host.idle(500);
		assertEquals(on, tt.getFirstVisiblePosition());
		assertEquals(today, sel());

		// Finds the first item with an empty show id, which must exist, and checks that tapping it
		// starts nothing.
		while(!it(g).getShowId().isEmpty())
			g++;
		tt.performItemClick(null, g, g);
		assertNull(shadowOf(a).getNextStartedActivity());

		ScheduleItemModel m = it(on + 1);
		// Tapping a real item opens the show view, whose title must match the item.
		tt.performItemClick(tt.getChildAt(1), on + 1, on + 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShowViewActivity.class.getName(), i.getComponent().getClassName());
		ShowViewActivity v = Robolectric.buildActivity(ShowViewActivity.class, i).setup().get();
		Host.idle(2000);
		assertEquals(m.getDisplayTitle(), txt(v.getWindow().getDecorView(), R.id.show_details_series_title_text));
		// first airing after now
		assertEquals("" + day(ms(on + 1)).getDayOfMonth(), txt(v.getWindow().getDecorView(), R.id.show_details_fragment_schedule_button_date_overlay));
		// The show view's schedule button starts an intent back to MainActivity, and newIntent
		// delivers it to the same controller.
		v.findViewById(R.id.show_details_fragment_schedule_button).performClick();
		// back to this activity (singleTop, clear top), still on the Schedule tab
		c.newIntent(shadowOf(v).getNextStartedActivity());
		bind(a);
		// The list then scrolls to the airing that was tapped.
		assertEquals(on + 1, tt.getFirstVisiblePosition());
	}

	static Objects show(String id)
	{
		// Builds an Objects holding only a series id, which is enough for onScheduleButtonClicked.
		return new DiscoveryObjectJsonSerializator().fromJson("{\"series_id\":\"" + id + "\"}", Objects.class);
	}

	@Test
	public void scrollToShowAndNotInSchedule()
	{
		MainActivity a = open(tab(MainFragments.SCHEDULE_FRAGMENT));
		int on = at(System.currentTimeMillis());
		// its earlier airing (on - 1) is skipped
		a.onScheduleButtonClicked(show(it(on + 2).getShowId()));
		// The list jumps to the later airing of the same show.
		bind(a);
		assertEquals(on + 2, tt.getFirstVisiblePosition());
		// An id absent from the schedule raises a toast and leaves the list where it was.
		a.onScheduleButtonClicked(show("9999"));
		bind(a);
		assertEquals(a.getString(R.string.schedule_error_show_not_in_schedule), ShadowToast.getTextOfLatestToast());
		assertEquals(on, tt.getFirstVisiblePosition());
	}

	@Test
	@Config(qualifiers = "sw600dp-w800dp-h1280dp")
	public void tabletItemFillsDetails()
	{
		// The smallest-width qualifier selects the large-screen layout, where the timetable and
		// the show details share MainActivity.
		MainActivity a = open(tab(MainFragments.SHOWS_FRAGMENT));
		View row = ((ListView)a.findViewById(R.id.shows_view_list)).getChildAt(2);
		String name = txt(row, R.id.shows_item_name);
		// The schedule button of the third show row switches to Schedule and scrolls to that
		// show's first airing from the current item on.
		row.findViewById(R.id.shows_item_schedule_button).performClick();
		bind(a);
		int k = at(System.currentTimeMillis());
		while(!name.equals(it(k).getDisplayTitle()))
			k++;
		assertEquals(k, tt.getFirstVisiblePosition());
		assertEquals(name, txt(root, R.id.show_details_series_title_text));
		// On this layout, tapping an item updates the details pane in place and starts no
		// activity.
		tt.performItemClick(tt.getChildAt(1), k + 1, k + 1);
		assertEquals(it(k + 1).getDisplayTitle(), txt(root, R.id.show_details_series_title_text));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Only the show with a buy link keeps the Buy button
		View buy = root.findViewById(R.id.show_details_fragment_buy_button);
		// The details pane for the item after k shows the Buy button, and tapping item k hides it.
		assertTrue(buy.isShown());
		tt.performItemClick(tt.getChildAt(0), k, k);
		assertEquals(View.GONE, buy.getVisibility());
	}
}

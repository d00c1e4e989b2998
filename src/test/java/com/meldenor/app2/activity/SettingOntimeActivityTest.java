/*
 * Checks the online-hours screen after signing in as the doctor. It waits until the day pages have
 * loaded, with two rows on day 7 and four on Monday, checks that Monday's earlier choices are
 * ticked, unticks one row, ticks the first Wednesday row and saves. day() finds the
 * WeekSettingFragment whose "id" argument matches the weekday and returns its list; tick() sets
 * the CheckBox in a row view freshly built by the adapter. The assertions expect the screen to
 * close with a toast and the doctor's stored time ids to become [1,5,6,9].
 */
package com.meldenor.app2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.WeekSettingFragment;
import com.meldenor.app2.json.bean.SettingTimeBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class SettingOntimeActivityTest extends AppTestCase {

    /** The day page of this weekday (1 Monday). */
    private static ListView day(SettingOntimeActivity ontime, int weekDay) {
        // Only fragments already added to the manager are seen, so day() returns null until the
        // pages exist, and the waitFor below relies on that.
        for (android.support.v4.app.Fragment page : ontime.getSupportFragmentManager().getFragments()) {
            if (page instanceof WeekSettingFragment && page.getArguments().getInt("id") == weekDay) {
                return (ListView) page.getView().findViewById(R.id.lv_week_time);
            }
        }
        // A null result means that page has not been added yet.
        return null;
    }

    /** Ticks or unticks the time in a row as the user does. */
    private static void tick(ListView day, int row, boolean checked) {
        ((CheckBox) day.getAdapter().getView(row, null, day).findViewById(R.id.cb_time)).setChecked(checked);
    }

    /** The online hours set before are ticked on their day pages (host-started screen); changes are saved. */
    @Test
    public void setsTheOnlineHours() {
        signInAsDoctor();
        // The screen is opened with a plain explicit intent, as a host would start it, not through
        // the main screen's navigation.
        SettingOntimeActivity ontime = Robolectric.buildActivity(SettingOntimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingOntimeActivity.class)).setup().get();
        // Day 7 is checked for null before Monday's list is used.
        waitFor("the day pages", () -> day(ontime, 7) != null && day(ontime, 7).getAdapter().getCount() == 2
                && day(ontime, 1).getAdapter().getCount() == 4);
        ListView monday = day(ontime, 1);
        assertTrue(((SettingTimeBean) monday.getAdapter().getItem(1)).isChecked());
        assertFalse(((SettingTimeBean) monday.getAdapter().getItem(2)).isChecked());
        tick(monday, 1, false);
        tick(day(ontime, 3), 0, true);
        click(ontime, R.id.ib_ok);
        waitFor("the screen to close", ontime::isFinishing);
        assertEquals("保存成功", latestToast());
        // The stored row for doctor_id 1 holds time_id as a JSON array, so its text form is
        // compared.
        assertEquals("[1,5,6,9]", Store.find("online_times", "doctor_id", 1).get("time_id").toString());
    }
}

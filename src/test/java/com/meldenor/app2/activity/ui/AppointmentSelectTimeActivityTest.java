/*
 * Tests choosing a service's weekly times, using ServicesTestCase to open a service and to read
 * its stored record. tapTime scans every WeekFragment's pull-to-refresh list for the
 * AppointmentTimeBean with that week time id and clicks its row. A second tap on a time clears it
 * again: tapping 9, 22, 9 and 10 leaves 10 and 22. The stored order of the ids is not fixed, so
 * either order is accepted.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;
import com.meldenor.app2.doctor.fragment.WeekFragment;
import com.meldenor.app2.json.bean.AppointmentTimeBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;

public class AppointmentSelectTimeActivityTest extends ServicesTestCase {

    /** Taps a time on the day pages: the row whose slot has this week time id. */
    private static void tapTime(AppointmentSelectTimeActivity times, int weekTimeId) {
        // Other fragments in the manager are skipped.
        for (android.support.v4.app.Fragment page : times.getSupportFragmentManager().getFragments()) {
            if (!(page instanceof WeekFragment)) {
                continue;
            }
            // The inner ListView comes from getRefreshableView; its adapter may hold rows that are
            // not AppointmentTimeBean, hence the instanceof check.
            ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                Object item = list.getAdapter().getItem(position);
                if (item instanceof AppointmentTimeBean && ((AppointmentTimeBean) item).getWeek_id() == weekTimeId) {
                    // The row view is built fresh for the click, and the position is passed as the
                    // item id too.
                    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // The test fails naming the week time id that no page showed.
        throw new AssertionError("no time " + weekTimeId);
    }

    @Test
    public void setsTheServiceTimes() {
        AppointmentSelectTimeActivity.map.clear(); // a new app: no time screen closed before
        EditServiceActivity edit = openService("家庭随访");
        assertEquals("未设置", text(edit, R.id.tv_time));
        click(edit, R.id.layout_time);
        AppointmentSelectTimeActivity times = next(AppointmentSelectTimeActivity.class);
        // Seven fragments are one page per weekday.
        waitFor("the day pages", () -> times.getSupportFragmentManager().getFragments().size() == 7);
        click(times, R.id.ib_ok);
        // With nothing selected, OK is refused with a toast and the screen stays open.
        assertEquals("请至少选择一个时间段", latestToast());
        tapTime(times, 9);
        tapTime(times, 22);
        tapTime(times, 9);
        tapTime(times, 10);
        click(times, R.id.ib_ok);
        // The save answer arrives from a network thread, so the test waits for the edit screen's
        // text to change.
        waitFor("the times on the edit screen", () -> "已设置".equals(text(edit, R.id.tv_time)));
        String saved = stored(2).get("times").getAsString();
        assertTrue(saved.equals("10,22") || saved.equals("22,10"));
    }

    /** The times set before are chosen when the screen opens again. */
    @Test
    public void showsTheTimesSetBefore() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_time);
        AppointmentSelectTimeActivity times = next(AppointmentSelectTimeActivity.class);
        waitFor("the day pages", () -> times.getSupportFragmentManager().getFragments().size() == 7);
        // A single tap on time 2 toggles it; since the saved ids become 1 and 5, time 2 must have
        // opened already chosen from the earlier setting, and this tap drops it.
        tapTime(times, 2);
        click(times, R.id.ib_ok);
        // The wait is on the stored record itself, which changes only once the save answer has
        // been handled.
        waitFor("the saved times", () -> stored(1).get("times").getAsString().split(",").length == 2);
        String saved = stored(1).get("times").getAsString();
        assertTrue(saved.equals("1,5") || saved.equals("5,1"));
    }
}

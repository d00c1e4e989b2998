/*
 * Sets a service's address with the map place picker opened from the service-editing screen. One
 * test picks a place near the map's centre and the other searches by name. Places are listed as
 * PoiItem entries, and tapPlace clicks one by its title. The chosen place's fields end up on the
 * stored service record.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.services.core.PoiItem;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;

public class LocationActivityTest extends ServicesTestCase {

    private static void tapPlace(ListView list, String title) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            if (title.equals(((PoiItem) list.getAdapter().getItem(position)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                // Runs the main looper's pending tasks so the click's effects are on screen before
                // the test reads it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no listed place has that title.
        throw new AssertionError("no place " + title);
    }

    /** The places near the map's centre; a picked one is saved as the service's address. */
    @Test
    public void setsTheAddressFromThePlacesNearby() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_address);
        LocationActivity location = next(LocationActivity.class);
        ListView nearby = (ListView) location.findViewById(R.id.lv_address);
        // The backend returns six places near the centre.
        waitFor("the places nearby", () -> nearby.getAdapter() != null && nearby.getAdapter().getCount() == 6);
        tapPlace(nearby, "光华路社区卫生服务站");
        assertEquals("光华路社区卫生服务站", text(location, R.id.et_address));
        click(location, R.id.ib_ok);
        waitFor("the address on the edit screen", () -> "光华路社区卫生服务站".equals(text(edit, R.id.tv_address)));
        // The district and latitude of the place are stored with the address; the latitude is a
        // string, parsed and compared within 1e-6.
        assertEquals("朝阳区", stored(2).get("district").getAsString());
        assertEquals(39.9112, Double.parseDouble(stored(2).get("latitude").getAsString()), 1e-6);
    }

    /** A place searched by name in the map's city; saving the address unchanged is refused. */
    @Test
    public void setsTheAddressFromASearch() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_address);
        LocationActivity location = next(LocationActivity.class);
        ListView nearby = (ListView) location.findViewById(R.id.lv_address);
        waitFor("the places nearby", () -> nearby.getAdapter() != null);
        // Nothing has been picked yet, so saving is refused with a toast and the screen stays
        // open.
        click(location, R.id.ib_ok);
        assertEquals("地址未改变,无需保存!", latestToast());
        type(location, R.id.et_search, "社区");
        ListView found = (ListView) location.findViewById(R.id.lv_addresses);
        // Search results show in their own list, which becomes visible with two matches; picking
        // one hides it again.
        waitFor("the places found", () -> found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 2);
        tapPlace(found, "永安里社区");
        assertEquals(View.GONE, found.getVisibility());
        click(location, R.id.ib_ok);
        waitFor("the screen to close", location::isFinishing);
        // The "约诊" service is stored as service 1.
        assertEquals("永安里社区", stored(1).get("address").getAsString());
    }
}

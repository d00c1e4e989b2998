/*
 * Starts the clinic's doctors screen by class name after checking that the package manager
 * resolves it. It then pulls the list to refresh and checks that the refresh has ended once the
 * main looper has run its queued work.
 */
package com.meldenor.app2.activity.ui.brokers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The clinic's doctors screen: no code of the app opens it, so the host starts it through its manifest entry. */
public class MyDoctorsActivityTest extends AppTestCase {

    @Test
    public void opensFromItsManifestEntryAndEndsAPull() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), MyDoctorsActivity.class.getName());
        // A non-null resolveActivity result shows the manifest declares the activity.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        MyDoctorsActivity screen = Robolectric.buildActivity(MyDoctorsActivity.class, intent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listView);
        list.setRefreshing();
        // Idling runs the work posted by the pull. Afterwards the list must have left the
        // refreshing state.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isRefreshing());
    }
}

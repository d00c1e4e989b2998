package com.meldenor.app2.activity.ui.clinic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ClinicManagementFragment;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

/** Base of the clinic management tests: the manager's clinic tab, list rows, dialogs. */
public abstract class ClinicTestCase extends AppTestCase {

    /** Signs in as the manager of clinics 1 and 2, opens the clinic management tab and waits for its doctors. */
    protected static DoctorMainActivity openClinicTab() {
        DoctorMainActivity main = signInAsManager();
        click(main, R.id.rad_clinic);
        ListView list = list(fragment(main, ClinicManagementFragment.class).getView());
        waitFor("the clinic's doctors", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        return main;
    }

    /** Waits until the clinic tab has reloaded what a saved change made it fetch again. */
    protected static void tabReloaded(DoctorMainActivity main) {
        PullToRefreshListView list = (PullToRefreshListView) fragment(main, ClinicManagementFragment.class).getView()
                .findViewById(R.id.listView);
        waitFor("the clinic tab reloaded", () -> !list.isRefreshing());
    }

    protected static <T extends Fragment> T fragment(DoctorMainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a screen or fragment view whose PullToRefreshListView has that id. */
    protected static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    protected static ListView list(View root) {
        return list(root, R.id.listView);
    }

    /** The row view of a list position (headers count), as the list would show it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void clickRow(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(row(list, position), position, adapter.getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing this text in the tree (a row, a dialog). */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the app to start an activity of that type and returns its intent without opening it. */
    protected static Intent started(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            while ((intent = nextStartedIntent()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The view tree of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}

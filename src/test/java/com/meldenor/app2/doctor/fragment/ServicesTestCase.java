package com.meldenor.app2.doctor.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

/** Shared steps of the services tests: the services tab, a service's row, dialogs, the stored services. */
public abstract class ServicesTestCase extends AppTestCase {

    /** The services tab of the doctor's main screen. */
    protected static ServicesFragment servicesTab(DoctorMainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServicesFragment) {
                return (ServicesFragment) f;
            }
        }
        throw new AssertionError("no services tab");
    }

    /** The services tab's page of the doctor's main screen. */
    protected static View servicesPage(DoctorMainActivity main) {
        return servicesTab(main).getView();
    }

    /** Signs in as the doctor and opens the services tab once its list has loaded. */
    protected static DoctorMainActivity openServicesTab() {
        DoctorMainActivity main = signInAsDoctor();
        click(main, R.id.rad_clinic_management);
        ListView list = serviceList(main);
        waitFor("the services", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return main;
    }

    protected static ListView serviceList(DoctorMainActivity main) {
        return ((PullToRefreshListView) servicesPage(main).findViewById(R.id.listView)).getRefreshableView();
    }

    /** Clicks the row of the service with this name as a user taps it. */
    protected static void clickRow(ListView list, String name) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof ServiceBean && name.equals(((ServiceBean) item).getService_name())) {
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** From the start: the doctor's services tab, then the edit screen of one of his services. */
    protected static EditServiceActivity openService(String name) {
        clickRow(serviceList(openServicesTab()), name);
        return next(EditServiceActivity.class);
    }

    /** Clicks the view showing this text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        waitFor("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The backend stand-in's record of a doctor's service. */
    protected static JsonObject stored(int id) {
        return Store.find("doctor_services", "id", id);
    }
}

/*
 * Tests the appointments tab for a doctor and for a clinic manager through public static helpers.
 * openOrders taps the tab and finds whichever order fragment is attached, and page takes an
 * OrdersFragment from the view pager's adapter once that adapter is set. ids reads the OrderBean
 * items of a page's list in order, and the other helpers wait on, draw or tap rows by order id.
 * The tests cover pages by state, loading one more order, the clinic's own order, and the doctor
 * filter popup.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.json.bean.OrderBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;

/** The appointments tab of the doctor and of the clinic manager: order pages, loading more, doctor filter, menu. */
public class OrdersTest extends AppTestCase {

    /** Opens the appointments tab and returns its fragment (DoctorOrderFragment or ClinicOrderFragment). */
    public static Fragment openOrders(DoctorMainActivity main) {
        // The fragment is searched among the attached ones because the tab may be either of two
        // classes.
        click(main, R.id.rad_order);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DoctorOrderFragment || f instanceof ClinicOrderFragment) {
                return f;
            }
        }
        // Reached when neither order fragment is attached after the tap.
        throw new AssertionError("no appointments tab");
    }

    public static OrdersFragment page(Fragment orders, int index) {
        ViewPager pager = (ViewPager) orders.getView().findViewById(R.id.vp_order);
        // The adapter is set only once the order pages exist, so the wait keeps getItem from
        // running on a null adapter.
        waitFor("the order pages", () -> pager.getAdapter() != null);
        return (OrdersFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    public static ListView list(OrdersFragment page) {
        return ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    /** The ids of the orders a page shows, in order. */
    public static List<String> ids(OrdersFragment page) {
        List<String> ids = new ArrayList<>();
        ListView list = list(page);
        for (int i = 0; i < list.getCount(); i++) {
            // Positions whose item is not an OrderBean, such as header rows, are skipped, so only
            // order ids are collected, in display order.
            if (list.getItemAtPosition(i) instanceof OrderBean) {
                ids.add(((OrderBean) list.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    public static void waitForOrders(OrdersFragment page, int count) {
        waitFor(count + " orders", () -> ids(page).size() == count);
    }

    /** The row the list draws for a shown order (after the list's header row). */
    public static View row(OrdersFragment page, String id) {
        ListView list = list(page);
        // The position is the order's index in ids plus one for the header row; an order not shown
        // gives indexOf -1, which becomes position 0, the header.
        return list.getAdapter().getView(1 + ids(page).indexOf(id), null, list);
    }

    /** Taps the row of an order, as the user does to open it. */
    public static void tap(OrdersFragment page, String id) {
        ListView list = list(page);
        waitFor("order " + id, () -> ids(page).contains(id));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof OrderBean && id.equals(((OrderBean) list.getItemAtPosition(i)).getId())) {
                // The view is drawn fresh for the click, and both position and id are passed as i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
    }

    @Test
    public void doctorSeesOrdersByStateLoadsMoreAndOpensTheMenu() {
        DoctorMainActivity main = signInAsDoctor();
        Fragment orders = openOrders(main);
        OrdersFragment pending = page(orders, 0);
        waitForOrders(pending, 5);
        assertEquals("< 协和诊所", ((TextView) orders.getView().findViewById(R.id.tv_left)).getText().toString());
        assertEquals(List.of("20240301010", "20240301004", "20240301003", "20240301002", "20240301001"), ids(pending));

        // Calling the pull-up handler directly with a null view loads the next page, which must
        // append 20240301014 after the first five orders.
        pending.onPullUpToRefresh(null);
        waitForOrders(pending, 6);
        assertEquals("20240301014", ids(pending).get(5));

        orders.getView().findViewById(R.id.layout_tab3).performClick();
        // The third state tab selects pager item 2.
        assertEquals(2, ((ViewPager) orders.getView().findViewById(R.id.vp_order)).getCurrentItem());
        waitForOrders(page(orders, 2), 2);
        assertEquals(List.of("20240301008", "20240301005"), ids(page(orders, 2)));

        orders.getView().findViewById(R.id.tv_left).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    /** The clinic's own order (no doctor) is drawn with the appointment's time and address. */
    @Test
    public void managerSeesTheClinicsOwnOrderWithItsTimeAndAddress() {
        OrdersFragment pending = page(openOrders(signInAsManager()), 0);
        waitFor("order 20240301012", () -> ids(pending).contains("20240301012"));
        View row = row(pending, "20240301012");
        assertEquals("2024-03-09 08:00~11:00", ((TextView) row.findViewById(R.id.tv_appointment_time)).getText().toString());
        assertEquals("北京市北京市朝阳区光华路9号", ((TextView) row.findViewById(R.id.tv_appointment_address)).getText().toString());
    }

    @Test
    public void managerFiltersTheClinicsOrdersByDoctor() {
        // a referral entrusted to the platform is the referring doctor's, not a row of the clinic's list
        Store.find("orders", "id", "20240301010").addProperty("target_doctor_id", 0);
        DoctorMainActivity main = signInAsManager();
        Fragment orders = openOrders(main);
        OrdersFragment pending = page(orders, 0);
        waitForOrders(pending, 5);
        // With that change, the manager's five pending rows begin at 20240301013 and 20240301010
        // is absent.
        assertEquals(List.of("20240301013", "20240301012", "20240301004", "20240301003", "20240301002"), ids(pending));

        TextView filter = (TextView) orders.getView().findViewById(R.id.tv_right);
        filter.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView doctors = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.screening_listview))
                .getRefreshableView();
        waitFor("the clinic's doctors", () -> doctors.getAdapter() != null && doctors.getCount() == 5);
        int row = 1 + 3; // the list's first row, then 全部, 诊所订单, 张医生, 李院长
        View item = doctors.getAdapter().getView(row, null, doctors);
        // Position and id are both the chosen row; the pick must narrow the page to one order, put
        // the doctor's name on the filter button and close the popup.
        doctors.performItemClick(item, row, row);

        waitForOrders(pending, 1);
        assertEquals(List.of("20240301013"), ids(pending));
        assertEquals("李院长", filter.getText().toString());
        assertTrue(!popup.isShowing());
    }
}

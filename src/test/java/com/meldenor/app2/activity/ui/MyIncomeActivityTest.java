/*
 * Walks through the income screen reached from the account tab: filtering its list by period,
 * doctor and service, paging it, and opening a row's detail. openIncome leaves the screen with the
 * total shown and an empty list for the current month. pickPeriod and pick each open a control,
 * choose an entry and wait for pending requests, so the next step sees the settled list. rows
 * reads each list row's chosen views into one space-joined string, so assertions compare whole
 * rows. Tests chain these helpers, and earlier choices stay applied while later ones are made.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragmentTest;
import com.meldenor.app2.widget.DataPicker;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;

public class MyIncomeActivityTest extends AppTestCase {

    /** The account tab's income entry, once the clinic's total and this month's list are in. */
    private static MyIncomeActivity openIncome() {
        View tab = BrokersAccountFragmentTest.openAccountTab();
        BrokersAccountFragmentTest.click(tab, R.id.layout_myincome);
        MyIncomeActivity income = next(MyIncomeActivity.class);
        // Both waits must pass before a test changes anything: the total must read exactly 551.00
        // and the month's list must exist and be empty.
        waitFor("the clinic's total", () -> "551.00".equals(text(income, R.id.tv_allincome)));
        waitFor("this month's list", () -> list(income).getAdapter() != null && rows(income).isEmpty());
        return income;
    }

    /**
     * Serves both screens used here: the view is unwrapped only when it is a
     * PullToRefreshListView, otherwise it is cast to a plain ListView.
     */
    private static ListView list(android.app.Activity activity) {
        View view = activity.findViewById(R.id.listview);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    /** The rows' texts, each joined by " ". */
    private static List<String> rows(android.app.Activity activity, int... ids) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        int first = list.getHeaderViewsCount();
        // Rows start after the header views and stop at the adapter's count. A null adapter yields
        // an empty list instead of an exception, so waits can poll before the list is set up.
        for (int i = first; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // A space goes only between texts, never before the first, so three ids give
                // "service price time". With no ids each row becomes an empty string.
                text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    private static List<String> rows(MyIncomeActivity income) {
        // Service type, price and time in that order, e.g. a price of +96.00元 followed by the date
        // 2025-11-15.
        return rows(income, R.id.servicetype, R.id.tv_price, R.id.tv_time);
    }

    private static void pickPeriod(MyIncomeActivity income, int year, int month) throws InterruptedException {
        click(income, R.id.rlTime);
        // The period control opens a popup window, not a dialog, so the picker is taken from the
        // application's latest popup.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DataPicker) picker.findViewById(R.id.picker_year)).setCurrentItem(year - 2005);
        ((DataPicker) picker.findViewById(R.id.picker_month)).setCurrentItem(month - 1);
        // The wheels are set by offset before OK applies both. Year 2025 becomes item 20 (2025 -
        // 2005) and month 11 becomes item 10, so the wheels are taken to start at 2005 and
        // January.
        picker.findViewById(R.id.ok).performClick();
        // the period's list answers before the next choice asks again
        waitForRequests();
    }

    /** Opens the doctor or service choice and takes the item with that text. */
    private static void pick(MyIncomeActivity income, int choice, String item) throws InterruptedException {
        click(income, choice);
        // The entry is found by its exact text in the latest dialog's view tree.
        BrokersAccountFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        // its list answers before the next choice asks again
        waitForRequests();
    }

    private static MyinComeDetailActivity openRow(MyIncomeActivity income, int index) {
        ListView list = list(income);
        // The index counts data rows only; adding the header count turns row 0 into the list
        // position the click needs.
        int position = list.getHeaderViewsCount() + index;
        // The row view is built fresh from the adapter, and the same number serves as position and
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(MyinComeDetailActivity.class);
    }

    @Test
    public void incomePerDoctorAndPeriod() throws InterruptedException {
        MyIncomeActivity income = openIncome();
        pickPeriod(income, 2025, 11);
        waitFor("the income since November 2025", () -> rows(income).size() == 5);
        assertEquals("2025年", text(income, R.id.tv_year));
        assertEquals("11月", text(income, R.id.tv_month));
        // Choosing November 2025 gives five rows, from a 2026-07-02 refund at the top down to the
        // 2025-11-15 income at the bottom.
        assertEquals("陈患者-图文咨询—交易退款 -80.00元 2026-07-02", rows(income).get(0));
        assertEquals("王患者-语音问诊—收益发放 +96.00元 2025-11-15", rows(income).get(4));
        // After the doctor choice a single row remains, dated within the chosen period, and the
        // doctor field shows the name chosen.
        pick(income, R.id.rlDoctor, "李院长");
        waitFor("李院长's income", () -> rows(income).size() == 1);
        assertEquals("王患者-门诊预约—收益发放 +135.00元 2026-06-08", rows(income).get(0));
        assertEquals("李院长", text(income, R.id.tv_doctorName));
    }

    @Test
    public void pagingAddsRowsAndANewChoiceStartsAtPageOne() throws InterruptedException {
        MyIncomeActivity income = openIncome();
        JsonObject voice = Store.find("incomes", "order_id", "20251115005");
        // Ten copies of the voice income are added, one per day, each with its own order id and
        // time. Day 3, for example, gives 20251203005 and 2025-12-03 20:10:00. With the five
        // existing rows that makes fifteen, more than one page of ten.
        for (int day = 1; day <= 10; day++) {
            JsonObject more = voice.deepCopy();
            more.addProperty("order_id", String.format("202512%02d005", day));
            more.addProperty("created_at", String.format("2025-12-%02d 20:10:00", day));
            Store.insert("incomes", more);
        }
        pickPeriod(income, 2025, 11);
        waitFor("the first page", () -> rows(income).size() == 10);
        income.onPullUpToRefresh(null);
        // The second page appends the remaining five below the first ten, so the original November
        // voice income ends up last, at index 14.
        waitFor("the second page below the first", () -> rows(income).size() == 15);
        assertEquals("王患者-语音问诊—收益发放 +96.00元 2025-11-15", rows(income).get(14));
        pick(income, R.id.rlService, "图文咨询");
        // A new service choice restarts at page one: only the two text consultations are listed
        // instead of rows appended to the fifteen.
        waitFor("the text consultations from page 1", () -> rows(income).size() == 2);
    }

    @Test
    public void detailsOfAnIncomeAndARefundLeaveTheChoicesAsTheyWere() throws InterruptedException {
        MyIncomeActivity income = openIncome();
        // From January 2026 with the video service only one row is left.
        pickPeriod(income, 2026, 1);
        pick(income, R.id.rlService, "视频问诊");
        waitFor("the video consultations", () -> rows(income).size() == 1);
        MyinComeDetailActivity detail = openRow(income, 0);
        assertEquals("交易成功", text(detail, R.id.tv_success));
        assertEquals("+240.00元", text(detail, R.id.tv_howmuch));
        assertEquals("13*****002", text(detail, R.id.tv_phonenumber));
        assertEquals("张医生", text(detail, R.id.tv_doctorname));
        // Shares read as percent, doctor and amount: 75% and 25% of the 240.00 total give 180.00
        // and 60.00.
        assertEquals(List.of("75% 张医生 180.00元", "25% 李院长 60.00元"),
                rows(detail, R.id.tv_docpercent, R.id.tv_docname, R.id.tv_docincome));

        // still video consultations only: 李院长 has none of his own
        pick(income, R.id.rlDoctor, "李院长");
        waitFor("李院长's video consultations", () -> rows(income).isEmpty());
        // The all entry clears the doctor choice, while the video service choice stays until the
        // next service is picked.
        pick(income, R.id.rlDoctor, "全部");
        pick(income, R.id.rlService, "图文咨询");
        waitFor("the text consultations", () -> rows(income).size() == 2);
        // Row 0 of the text consultations is the refund, so its detail shows a negative amount and
        // the refund reason.
        MyinComeDetailActivity refund = openRow(income, 0);
        assertEquals("退款成功", text(refund, R.id.tv_success));
        assertEquals("-80.00元", text(refund, R.id.tv_howmuch));
        assertEquals("患者临时有事，申请退款", text(refund, R.id.tv_reason));
    }
}

/*
 * Covers the referral service reached from the doctor's services tab. It checks the fan list
 * sorted by initial letter with a side index, paging and search. It follows the chain from fan to
 * target doctor to the referral order, passing each screen's result back by hand so every earlier
 * screen closes. It also checks the history and income screens. The helpers find rows by the item
 * the adapter returns rather than by a fixed position, and names reads both fan and doctor items,
 * so one reader serves both pickers.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.ServicesFragment;
import com.meldenor.app2.json.bean.ReferralDoctorBean;
import com.meldenor.app2.json.bean.ReferralHistoryBean;
import com.meldenor.app2.json.bean.ServiceBean;
import com.meldenor.app2.json.bean.VermicelliBean;
import com.meldenor.app2.widget.SideBar;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;

/** Referrals from the doctor's referral service: choosing a fan and a doctor, the history and the income. */
public class ReferralTest extends AppTestCase {

    /** Signs in as the doctor and opens the referral service from the services tab. */
    private static EditServiceActivity referralService() {
        DoctorMainActivity main = signInAsDoctor();
        click(main, R.id.rad_clinic_management);
        // The list is taken from whichever fragment is a ServicesFragment; if none is found it
        // stays null when handed to tap.
        ListView services = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServicesFragment) {
                services = ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
            }
        }
        tap(services, o -> o instanceof ServiceBean && "转诊服务".equals(((ServiceBean) o).getService_name()));
        return next(EditServiceActivity.class);
    }

    /** Taps the first row whose item matches, once the list shows one. */
    private static void tap(ListView list, java.util.function.Predicate<Object> row) {
        // A one-element array holds the index because the lambda cannot assign a local variable;
        // it stays -1 until a match is seen.
        int[] found = {-1};
        waitFor("the row", () -> {
            // Positions count header views, as getCount and getItemAtPosition do, and the first
            // matching row wins.
            for (int i = 0; i < list.getCount(); i++) {
                if (row.test(list.getItemAtPosition(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The found position serves as both position and id, and the row view is built fresh from
        // the adapter.
        list.performItemClick(list.getAdapter().getView(found[0], null, list), found[0], found[0]);
    }

    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // Items of any other type are skipped, so only fan and doctor entries add a name.
            if (o instanceof VermicelliBean || o instanceof ReferralDoctorBean) {
                names.add(o instanceof VermicelliBean ? ((VermicelliBean) o).getRealname() : ((ReferralDoctorBean) o).getRealname());
            }
        }
        return names;
    }

    @Test
    public void fansAreListedByInitialPagedAndSearched() {
        EditServiceActivity service = referralService();
        click(service, R.id.layout_referralmypatient);
        ReferralSelectPatientActivity patients = next(ReferralSelectPatientActivity.class);
        ListView fans = list(patients);
        waitFor("the fans", () -> names(fans).size() == 10);
        // The order follows the pinyin initials C, C, F, J, S, W, W, W, Z, Z, and the first row
        // shows the letter C.
        assertEquals(List.of("陈患者", "褚先生", "冯女士", "蒋先生", "孙女士", "王患者", "卫女士", "吴女士", "郑先生", "周先生"), names(fans));
        assertEquals("C", ((TextView) fans.getAdapter().getView(fans.getHeaderViewsCount(), null, fans)
                .findViewById(R.id.tv_letter)).getText().toString());

        SideBar letters = (SideBar) patients.findViewById(R.id.sidrbar);
        // The bar is treated as 27 equal bands, and the touch lands in the middle of the band at
        // index 22.
        float y = letters.getHeight() * (22 + 0.5f) / 27; // W
        letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("W", text(patients, R.id.tv_LetterPrompt));
        // The first W fan is the sixth name, index 5, so the list must scroll to the header count
        // plus 5.
        waitFor("the list at W", () -> fans.getFirstVisiblePosition() == fans.getHeaderViewsCount() + 5);

        patients.onPullUpToRefresh(null);
        // The second page adds two fans to the ten; the next pull brings only the no-more-data
        // toast.
        waitFor("the second page", () -> names(fans).size() == 12);
        patients.onPullUpToRefresh(null);
        assertEquals("没有更多数据", latestToast());

        EditText search = (EditText) patients.findViewById(R.id.et_search);
        search.setText("王");
        // The search is triggered by the editor's search action after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> names(fans).equals(List.of("王患者")));
    }

    @Test
    public void doctorRefersAFanToAnotherDoctor() {
        EditServiceActivity service = referralService();
        click(service, R.id.layout_referralmypatient);
        // Each for-result intent is captured before the next screen is built, because the results
        // are delivered back by hand at the end, in reverse order.
        ShadowActivity.IntentForResult toPatients = shadowOf(service).getNextStartedActivityForResult();
        ReferralSelectPatientActivity patients = next(ReferralSelectPatientActivity.class);
        tap(list(patients), o -> o instanceof VermicelliBean && "王患者".equals(((VermicelliBean) o).getRealname()));
        ShadowActivity.IntentForResult toDoctors = shadowOf(patients).getNextStartedActivityForResult();
        ReferralSelectExpertActivity doctors = next(ReferralSelectExpertActivity.class);
        waitFor("the doctors", () -> names(list(doctors)).equals(List.of("李院长", "体验医生")));
        tap(list(doctors), o -> o instanceof ReferralDoctorBean && "李院长".equals(((ReferralDoctorBean) o).getRealname()));
        ShadowActivity.IntentForResult toOrder = shadowOf(doctors).getNextStartedActivityForResult();

        CommonlyusedOrderDetailActivity order = next(CommonlyusedOrderDetailActivity.class);
        assertEquals("王患者", text(order, R.id.tv_associator_name));
        assertEquals("李院长", text(order, R.id.tv_doctorname));
        click(order, R.id.layout_referralAgreement);
        assertEquals("http://app.clinic.example/help/referral-statement", nextStartedIntent().getStringExtra("url"));
        click(order, R.id.layout_IncomeExplain);
        assertEquals("http://app.clinic.example/help/referral-income", nextStartedIntent().getStringExtra("url"));
        CheckBox agree = (CheckBox) order.findViewById(R.id.cb_right);
        agree.performClick();
        // Unticking the agreement makes the submit row unclickable, so it is ticked again before
        // submitting.
        assertFalse(order.findViewById(R.id.layout_SubmitReferralOrder).isClickable());
        agree.performClick();
        click(order, R.id.layout_SubmitReferralOrder);

        waitFor("the referral", () -> "您已将王患者的转诊申请提交给李院长，您可以在此查看转诊进程。".equals(text(order, R.id.tv_prompt)));
        assertEquals("等待会员完善信息", text(order, R.id.tv_SubmitReferral_state));
        // The new referral is stored as order 20240301015 with the fan's user id, the target
        // doctor's id and the referral service's id.
        JsonObject referral = Store.find("orders", "id", "20240301015");
        assertEquals(1001, referral.get("user_id").getAsInt());
        assertEquals(2, referral.get("target_doctor_id").getAsInt());
        assertEquals(4, referral.get("doctor_service_id").getAsInt());

        // Back sets the order screen's result. That result goes to the doctor picker, the picker's
        // result to the fan picker, and that one to the service screen, each finishing in turn.
        click(order, R.id.ib_back);
        shadowOf(doctors).receiveResult(toOrder.intent, shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        assertTrue(doctors.isFinishing());
        shadowOf(patients).receiveResult(toDoctors.intent, shadowOf(doctors).getResultCode(), shadowOf(doctors).getResultIntent());
        assertTrue(patients.isFinishing());
        shadowOf(service).receiveResult(toPatients.intent, shadowOf(patients).getResultCode(), shadowOf(patients).getResultIntent());
        assertTrue(service.isFinishing());
    }

    @Test
    public void historyOpensAReferralAndIncomeAddsUp() {
        EditServiceActivity service = referralService();
        click(service, R.id.layout_referralhistoricalrecords);
        ReferralHistoricalrecordsActivity history = next(ReferralHistoricalrecordsActivity.class);
        // Two referrals are expected after any header views.
        waitFor("the referrals", () -> list(history).getCount() == list(history).getHeaderViewsCount() + 2);
        tap(list(history), o -> o instanceof ReferralHistoryBean && "20240301011".equals(((ReferralHistoryBean) o).getOrder_id()));
        CommonlyusedOrderDetailActivity order = next(CommonlyusedOrderDetailActivity.class);
        waitFor("the referral", () -> "已完结".equals(text(order, R.id.tv_SubmitReferral_state)));
        assertEquals("您已将陈患者的转诊申请提交给体验医生，您可以在此查看转诊进程。", text(order, R.id.tv_prompt));
        assertEquals("姓名：陈患者", text(order, R.id.tv_patientName));

        // The service screen is still open underneath, so its income row is clicked directly after
        // the history.
        click(service, R.id.layout_referralincomedetails);
        ReferralIncomeDetailsActivity income = next(ReferralIncomeDetailsActivity.class);
        waitFor("the income", () -> "30.00元".equals(text(income, R.id.tv_money)));
        assertEquals(income.getString(R.string.str_referralincomedetails), text(income, R.id.tv_title));
    }
}

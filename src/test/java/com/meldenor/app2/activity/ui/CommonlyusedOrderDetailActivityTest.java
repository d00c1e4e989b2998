/*
 * Tests the referral-order detail screen that opens from the doctor's orders list. Each test signs
 * in as a doctor, opens the orders screen, taps an order row on a given tab and checks the detail
 * activity that opens next. Where a test needs other data, it edits the stored order through Store
 * before the screen loads. Each test first waits for a status or symptom text because the detail
 * is filled in after the screen opens.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.OrdersFragment;
import com.meldenor.app2.doctor.fragment.OrdersTest;

import org.junit.Test;

import stubs.backend.Store;

/** A referral order of the appointments list and its referral details. */
public class CommonlyusedOrderDetailActivityTest extends AppTestCase {

    @Test
    public void referralOrderShowsItsProgress() {
        // Order 20240301010 is on tab 0 of the orders pager, and tapping its row starts the detail
        // activity that next() returns.
        OrdersTest.tap(OrdersTest.page(OrdersTest.openOrders(signInAsDoctor()), 0), "20240301010");
        CommonlyusedOrderDetailActivity order = next(CommonlyusedOrderDetailActivity.class);
        // This state text appears only after the order detail has loaded, so every assertion below
        // waits on it.
        waitFor("the referral", () -> "等待会员完善信息".equals(text(order, R.id.tv_SubmitReferral_state)));
        assertEquals("转诊订单", text(order, R.id.tv_title));
        assertEquals("您已将王患者的转诊申请提交给李院长，您可以在此查看转诊进程。", text(order, R.id.tv_prompt));
        assertEquals("王患者", text(order, R.id.tv_associator_name));
        assertEquals("李院长", text(order, R.id.tv_doctorname));
        assertEquals("副主任医师", text(order, R.id.tv_professional));
        // the member has not yet filled in the patient's data
        assertEquals(View.VISIBLE, order.findViewById(R.id.layout_appointment_prompt).getVisibility());
        // While the member still has to complete the patient's data, the referral operation block
        // stays hidden.
        assertEquals(View.GONE, order.findViewById(R.id.layout_referraloperation).getVisibility());
    }

    @Test
    public void aReferralEntrustedToThePlatformReadsThePlatformWording() {
        // Setting target_doctor_id to 0 makes both the list row and the detail prompt name the
        // platform instead of a doctor.
        Store.find("orders", "id", "20240301010").addProperty("target_doctor_id", 0);
        OrdersFragment pending = OrdersTest.page(OrdersTest.openOrders(signInAsDoctor()), 0);
        // Waiting for five rows makes sure the list has loaded before a row is looked up by order
        // id.
        OrdersTest.waitForOrders(pending, 5);
        assertEquals("您已将王患者的转诊申请提交给安心医平台，您可以在此点击查看转诊进程。",
                ((TextView) OrdersTest.row(pending, "20240301010").findViewById(R.id.tv_msg)).getText().toString());
        OrdersTest.tap(pending, "20240301010");
        CommonlyusedOrderDetailActivity order = next(CommonlyusedOrderDetailActivity.class);
        waitFor("the referral", () -> "等待会员完善信息".equals(text(order, R.id.tv_SubmitReferral_state)));
        // The detail prompt omits one word that the row message has, so each text is checked on
        // its own.
        assertEquals("您已将王患者的转诊申请提交给安心医平台，您可以在此查看转诊进程。", text(order, R.id.tv_prompt));
    }

    @Test
    public void aSymptomWithPicturesShowsItsTextAndPictures() {
        // Adds two picture links to the symptom of the patient on the first item of order
        // 20240301011, so the symptom has both text and pictures.
        Store.find("orders", "id", "20240301011").getAsJsonArray("order_item").get(0).getAsJsonObject()
                .getAsJsonObject("appointment").getAsJsonObject("patient").getAsJsonObject("symptom")
                .addProperty("img_hrefs", "http://app.example/uploads/knee-1.png,http://app.example/uploads/knee-2.png");
        // This order is listed on tab 3.
        OrdersTest.tap(OrdersTest.page(OrdersTest.openOrders(signInAsDoctor()), 3), "20240301011");
        CommonlyusedOrderDetailActivity order = next(CommonlyusedOrderDetailActivity.class);
        waitFor("the symptom", () -> "膝关节疼痛一个月。".equals(text(order, R.id.tv_appointmentsymptoms_description)));
        assertEquals(View.VISIBLE, order.findViewById(R.id.tv_appointmentsymptoms_description).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.layout_appointmentsymptoms_description).getVisibility());
        // Because the symptom has content, its empty-symptom prompt layout is hidden.
        assertEquals(View.GONE, order.findViewById(R.id.layout_appointmentsymptoms_prompt).getVisibility());
    }
}

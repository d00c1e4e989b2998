/*
 * Opens a voice-call order from the appointments list as the doctor. It checks the state line, the
 * call duration, the patient, the empty advice and message lists, and that the state text sits
 * beside a long service name. It then follows the add-advice button and checks the extras handed
 * over and the earlier advice shown there. open signs in, taps the order on the given tab and
 * waits until the order number field shows that id.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.video.AddAdviceActivity;
import com.meldenor.app2.doctor.fragment.OrdersTest;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.Store;

/** A voice order's detail and the way from it to the doctor's advice. */
public class OrderAudioDetailActivityTest extends AppTestCase {

    /** Signs in as the doctor and opens a call order of a tab of the appointments list. */
    public static OrderAudioDetailActivity open(int tab, String id) {
        OrdersTest.tap(OrdersTest.page(OrdersTest.openOrders(signInAsDoctor()), tab), id);
        OrderAudioDetailActivity detail = next(OrderAudioDetailActivity.class);
        // The label prefix plus the id only matches once this order's data has reached the screen.
        waitFor("the order", () -> ("订单编号：" + id).equals(text(detail, R.id.tv_orderNum)));
        return detail;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void voiceOrderShowsItsCallAndOpensTheAdvice() {
        // The long title is stored before opening, so the layout check below runs against a
        // service name wide enough to crowd the state text.
        Store.find("orders", "id", "20240301008").addProperty("title", "心内科专家语音咨询服务含复诊随访与用药指导");
        OrderAudioDetailActivity detail = open(2, "20240301008");
        assertEquals("该订单用户已付款，请您为其提供服务。", text(detail, R.id.tv_strState));
        // the long state keeps its room beside a long service name, not over it
        settle();
        View state = detail.findViewById(R.id.tv_strState);
        // The state view needs a positive width and must start at or right of the service name's
        // right edge. Real measurement like this depends on native graphics and the fixed 360x640
        // dp screen set on the test.
        assertTrue(state.getWidth() > 0 && state.getLeft() >= detail.findViewById(R.id.tv_serviceName).getRight());
        assertEquals("00:05:25", text(detail, R.id.tv_connect_time));
        assertEquals("王患者", text(detail, R.id.tv_patientName));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btv_no_doctor_advices).getVisibility());
        ListView messages = ((PullToRefreshListView) detail.findViewById(R.id.listView_orderMsg)).getRefreshableView();
        // The empty placeholder is the list's last item, and its first child holds the empty-list
        // text.
        View none = messages.getAdapter().getView(messages.getCount() - 1, null, messages);
        assertEquals("订单列表为空！", ((TextView) ((ViewGroup) none).getChildAt(0)).getText().toString());

        click(detail, R.id.btn_add_advice);
        AddAdviceActivity advice = next(AddAdviceActivity.class);
        Intent intent = advice.getIntent();
        // The advice screen must receive this order's request id and the type value 6 as extras.
        assertEquals("voice-8", intent.getStringExtra("request_id"));
        assertEquals(6, intent.getIntExtra("audioOrVideo", 0));
        ViewGroup phrases = (ViewGroup) advice.findViewById(R.id.fl_adviceList);
        // The earlier advice arrives after the screen opens, each phrase as a button in the flow
        // layout, in stored order.
        waitFor("the doctor's earlier advice", () -> phrases.getChildCount() == 2);
        assertEquals("按时服药，一周后复诊。", ((Button) phrases.getChildAt(0)).getText().toString());
        assertEquals("多喝水，注意休息。", ((Button) phrases.getChildAt(1)).getText().toString());
    }
}

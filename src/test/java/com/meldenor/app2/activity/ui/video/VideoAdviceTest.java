/*
 * Checks two flows: a pharmacy's video request that a doctor accepts or refuses, and the advice
 * and medicines steps after an order's call. The call tests share one meeting record in the store,
 * found by its request token. The screen writes the doctor's answer into the record's state, and
 * pharmacySets plays the pharmacy's side by changing the state and then moving the main looper on
 * two seconds. The advice tests walk AddAdviceActivity, AddDrugsActivity and ConfirmAdviceActivity
 * in that order, then hand each result back so the earlier screens close and the order detail
 * shows what was stored.
 */
package com.meldenor.app2.activity.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.OrderAudioDetailActivity;
import com.meldenor.app2.activity.ui.OrderAudioDetailActivityTest;
import com.meldenor.app2.activity.ui.OrderDetailActivityTest;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubs.backend.Store;

/** A pharmacy's video request (ReceiveVideoActivity), then the doctor's advice and medicines for a call. */
public class VideoAdviceTest extends AppTestCase {

    /**
     * The one meeting the call tests act on, found by the token of the pending request.
     */
    private static JsonObject meeting() {
        return Store.find("meetings", "request_token", "meet-token-1");
    }

    /** Signs in as the doctor the pending video request is for; the main screen opens the call. */
    private static ReceiveVideoActivity incomingCall() {
        signIn(true, "11111111111", "88888888");
        ReceiveVideoActivity call = next(ReceiveVideoActivity.class);
        assertEquals("康泰大药房申请与您视频", text(call, R.id.tv_pharmacyName));
        assertEquals("刘先生男56岁", text(call, R.id.tv_userInfo));
        return call;
    }

    /** The pharmacy changes the meeting; the screen sees it at its next look two seconds later. */
    private static void pharmacySets(int state) {
        settle();
        meeting().addProperty("state", state);
        meeting().addProperty("meeting_id", "812000001");
        // Idling the main looper for two seconds runs the screen's delayed check, which reads the
        // new state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ListView list(android.app.Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** A row view of a list's own adapter (without the list's header rows). */
    private static View row(ListView list, int index) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
    }

    @Test
    public void agreedMeetingIsJoinedOnceThePharmacyOpensIt() {
        ReceiveVideoActivity call = incomingCall();
        click(call, R.id.btn_accept);
        // State 2 is the agreed value the screen writes on accepting; the test waits for it before
        // the pharmacy acts.
        waitFor("the meeting agreed", () -> meeting().get("state").getAsInt() == 2);
        // State 6 marks the meeting as opened by the pharmacy, after which the screen joins and
        // finishes.
        pharmacySets(6);
        waitFor("the meeting joined", call::isFinishing);
        assertEquals(View.VISIBLE, call.findViewById(R.id.layout_trans).getVisibility());
        assertEquals("视频初始化失败，请稍候再试", latestToast()); // the video SDK stand-in reaches no service
    }

    @Test
    public void refusedMeetingIsStoredAndTheCallCloses() {
        ReceiveVideoActivity call = incomingCall();
        click(call, R.id.btn_refuse);
        assertTrue(call.isFinishing());
        // State 8 is the refused value written after the screen has already begun finishing.
        waitFor("the meeting refused", () -> meeting().get("state").getAsInt() == 8);
    }

    @Test
    public void meetingThePharmacyEndsClosesTheCall() {
        ReceiveVideoActivity call = incomingCall();
        click(call, R.id.btn_accept);
        waitFor("the meeting agreed", () -> meeting().get("state").getAsInt() == 2);
        // State 10 marks the meeting as ended by the pharmacy, which closes the call with a toast.
        pharmacySets(10);
        waitFor("the call closed", call::isFinishing);
        assertEquals("视频已关闭", latestToast());
    }

    @Test
    public void meetingCancelledBeforeTheAnswerCannotBeAgreed() {
        ReceiveVideoActivity call = incomingCall();
        // The store moves to state 1 before the answer, so the accept gets a failure toast, the
        // screen stays open and the state is not overwritten.
        meeting().addProperty("state", 1);
        click(call, R.id.btn_accept);
        waitFor("the answer", () -> "接通视频失败".equals(latestToast()));
        assertFalse(call.isFinishing());
        assertEquals(1, meeting().get("state").getAsInt());
    }

    @Test
    public void adviceWithMedicinesForAVideoOrder() {
        // Order type 3 opens a video order; the voice order tests below use type 2.
        OrderAudioDetailActivity detail = OrderAudioDetailActivityTest.open(3, "20240301009");
        click(detail, R.id.btn_add_advice);
        AddAdviceActivity advice = next(AddAdviceActivity.class);
        ViewGroup phrases = (ViewGroup) advice.findViewById(R.id.fl_adviceList);
        // Two earlier advice phrases fill the flow layout; tapping one copies its text into the
        // advice field.
        waitFor("the earlier advice", () -> phrases.getChildCount() == 2);
        phrases.getChildAt(1).performClick();
        assertEquals("多喝水，注意休息。", text(advice, R.id.et_advice));
        click(advice, R.id.btn_nextStep);
        // The intent is kept so that its result can be delivered back later, because Robolectric
        // does not pass activity results back by itself.
        ShadowActivity.IntentForResult toDrugs = shadowOf(advice).getNextStartedActivityForResult();

        AddDrugsActivity drugs = next(AddDrugsActivity.class);
        ListView types = list(drugs, R.id.listView_drugs_type), medicines = list(drugs, R.id.listView_drugsInfo);
        // A ListView's getCount includes any header rows, so both lists are checked at five once
        // loaded.
        waitFor("the pharmacy's medicines", () -> types.getCount() == 5 && medicines.getCount() == 5);
        types.performItemClick(null, 2, 2); // 抗生素
        // Choosing a type narrows the medicines list to that type's entries.
        assertEquals(3, medicines.getCount());
        medicines.performItemClick(null, 1, 1); // 阿莫西林胶囊
        // The selection counter shows one chosen medicine.
        assertEquals("1", text(drugs, R.id.tv_selectNumber));
        click(drugs, R.id.btn_nextStep);
        ShadowActivity.IntentForResult toConfirm = shadowOf(drugs).getNextStartedActivityForResult();

        ConfirmAdviceActivity confirm = next(ConfirmAdviceActivity.class);
        assertEquals("陈患者", text(confirm, R.id.tv_userName));
        // the advice is still editable here, and the edited text is what is sent
        type(confirm, R.id.et_advice, "多喝水，忌辛辣。");
        ListView chosen = list(confirm, R.id.listView);
        // The add button on the chosen medicine raises its number from 1 to 2; the row is built
        // again to read the new number.
        row(chosen, 0).findViewById(R.id.img_selectAdd).performClick();
        assertEquals("2", ((TextView) row(chosen, 0).findViewById(R.id.tv_number)).getText().toString());
        // The confirm button sits in the list's last row, so that row is built and its button
        // clicked.
        chosen.getAdapter().getView(chosen.getCount() - 1, null, chosen).findViewById(R.id.btn_yes).performClick();
        waitFor("the advice added", confirm::isFinishing);
        assertEquals("添加成功", latestToast());
        JsonObject stored = Store.find("advices", "request_token", "meet-9");
        assertEquals("多喝水，忌辛辣。", stored.get("content").getAsString());
        // The prescription is stored as a JSON array holding the name, the raised number 2 and the
        // maker.
        assertEquals("[{\"name\":\"阿莫西林胶囊\",\"number\":2,\"company\":\"华北制药\"}]", stored.get("prescription").toString());

        // Results go back innermost first: the confirm screen's result closes the drug screen, and
        // that screen's result then closes the advice screen.
        shadowOf(drugs).receiveResult(toConfirm.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        assertTrue(drugs.isFinishing());
        shadowOf(advice).receiveResult(toDrugs.intent, shadowOf(drugs).getResultCode(), shadowOf(drugs).getResultIntent());
        assertTrue(advice.isFinishing());
        // The order detail then shows the edited advice and x2 as the medicine count.
        waitFor("the order showing the advice", () -> "多喝水，忌辛辣。".equals(text(detail, R.id.tv_doctor_advices)));
        assertEquals("x2", text(detail, R.id.tv_numbers));
    }

    @Test
    public void adviceWithoutMedicinesForAVoiceOrderEndsTheCall() {
        OrderAudioDetailActivity detail = OrderAudioDetailActivityTest.open(2, "20240301008");
        click(detail, R.id.btn_add_advice);
        AddAdviceActivity advice = next(AddAdviceActivity.class);
        type(advice, R.id.et_advice, "清淡饮食，少熬夜。");
        click(advice, R.id.btn_nextStep);
        AddDrugsActivity drugs = next(AddDrugsActivity.class);
        waitFor("the pharmacy's medicines", () -> list(drugs, R.id.listView_drugsInfo).getCount() == 5);
        click(drugs, R.id.btn_nextStep);
        // With no medicine chosen, a dialog with the no-medicines message has to be confirmed
        // before the confirm screen opens.
        OrderDetailActivityTest.confirm("您还未添加任何建议用药");

        ConfirmAdviceActivity confirm = next(ConfirmAdviceActivity.class);
        // The confirm screen then states that no medicine is advised.
        assertEquals("不建议用药", text(confirm, R.id.et_durgs));
        ListView chosen = list(confirm, R.id.listView);
        chosen.getAdapter().getView(chosen.getCount() - 1, null, chosen).findViewById(R.id.btn_yes).performClick();
        // For a voice order, confirming ends the call, seen as order status 8 in the store.
        waitFor("the call ended", () -> Store.find("orders", "id", "20240301008").get("status").getAsInt() == 8);
        JsonObject stored = Store.find("advices", "voice_id", "voice-8");
        assertEquals("清淡饮食，少熬夜。", stored.get("content").getAsString());
        // The advice is stored under the voice id with an empty prescription array.
        assertEquals(0, stored.getAsJsonArray("prescription").size());
    }

    @Test
    public void skippingTheAdviceEndsTheCall() {
        OrderAudioDetailActivity detail = OrderAudioDetailActivityTest.open(2, "20240301008");
        click(detail, R.id.btn_add_advice);
        AddAdviceActivity advice = next(AddAdviceActivity.class);
        click(advice, R.id.btn_skip);
        // Skipping asks for confirmation first; once it is confirmed, the screen closes, the call
        // ends and no advice record is stored.
        OrderDetailActivityTest.confirm("您还没有填写医嘱和建议用药。\n您确定要退出吗？");
        assertTrue(advice.isFinishing());
        waitFor("the call ended", () -> Store.find("orders", "id", "20240301008").get("status").getAsInt() == 8);
        assertEquals(null, Store.find("advices", "voice_id", "voice-8"));
    }
}

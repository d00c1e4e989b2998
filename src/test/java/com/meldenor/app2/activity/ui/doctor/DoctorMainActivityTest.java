/*
 * Signs in as a doctor or a clinic manager and drives the main screen: tab buttons swap the
 * fragment in the content container, the left button opens the sliding menu, a chat message raises
 * the unread dot, a pending video meeting rings, and logging out stays logged out after a restart.
 * shown() is the shared probe for which fragment a container displays.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MainActivity;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.appstart.AppStartTest;
import com.meldenor.app2.activity.ui.video.ReceiveVideoActivity;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragment;
import com.meldenor.app2.doctor.fragment.ChatFragment;
import com.meldenor.app2.doctor.fragment.ClinicLeftFragment;
import com.meldenor.app2.doctor.fragment.ClinicManagementFragment;
import com.meldenor.app2.doctor.fragment.ClinicOrderFragment;
import com.meldenor.app2.doctor.fragment.DocLeftFragment;
import com.meldenor.app2.doctor.fragment.DoctorAccountFragment;
import com.meldenor.app2.doctor.fragment.DoctorOrderFragment;
import com.meldenor.app2.doctor.fragment.ServicesFragment;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Auth;
import stubs.backend.Store;

public class DoctorMainActivityTest extends AppTestCase {

    /** The one fragment that shows in the container (tab content or menu). */
    private static Fragment shown(DoctorMainActivity main, int container) {
        // Null means no fragment of the container is added and visible; callers then fail on
        // isInstance or getView.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fragments still held by the manager but hidden or not added don't count, and a
            // second visible one fails the test.
            if (f.getId() == container && f.isAdded() && !f.isHidden()) {
                assertNull("two fragments show", shown);
                shown = f;
            }
        }
        return shown;
    }

    /** Clicks each tab and checks its fragment; the appointments tab's left button opens the menu. */
    private static void checkTabsAndMenu(DoctorMainActivity main, Class<?>... tabs) {
        // tabs must hold five classes: the four tab contents in button order, then the menu
        // fragment. The third button depends on the role: rad_clinic_management when the third tab
        // is ServicesFragment, otherwise rad_clinic.
        int[] buttons = {R.id.rad_chat, R.id.rad_order, tabs[2] == ServicesFragment.class ? R.id.rad_clinic_management
                : R.id.rad_clinic, R.id.rad_account};
        assertTrue(tabs[0].isInstance(shown(main, R.id.tacontent)));
        // Tab 0 shows after sign-in; the order 1, 2, 3, 0, 1 visits every other tab and returns to
        // tabs shown before, ending on tab 1, whose left button is used below.
        for (int i : new int[] {1, 2, 3, 0, 1}) {
            click(main, buttons[i]);
            assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(shown(main, R.id.tacontent)));
        }
        // The left button sits in the fragment's own view, so it is looked up there.
        shown(main, R.id.tacontent).getView().findViewById(R.id.tv_left).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(tabs[4].isInstance(shown(main, R.id.menu)));
    }

    @Test
    public void theDoctorsTabsSwitchAndTheMenuOpens() {
        checkTabsAndMenu(signInAsDoctor(), ChatFragment.class, DoctorOrderFragment.class, ServicesFragment.class,
                DoctorAccountFragment.class, DocLeftFragment.class);
    }

    @Test
    public void theManagersTabsSwitchAndTheMenuOpens() {
        checkTabsAndMenu(signInAsManager(), ChatFragment.class, ClinicOrderFragment.class,
                ClinicManagementFragment.class, BrokersAccountFragment.class, ClinicLeftFragment.class);
    }

    @Test
    public void theChatSignsInAndTheUnreadDotFollowsNewMessages() {
        // Logging out first makes the current-user check below depend on the sign-in this test
        // starts.
        EMChatManager.getInstance().logout();
        DoctorMainActivity main = signInAsDoctor();
        waitFor("the chat log-in", () -> "doc_13800000001".equals(EMChatManager.getInstance().getCurrentUser()));
        View dot = main.findViewById(R.id.img_chat_reddot);
        assertEquals(View.GONE, dot.getVisibility());
        // The message arrives through the chat manager alone; no tab is clicked before the dot
        // must show.
        EMChatManager.getInstance().receiveTextMessage("pat_1001", "医生您好", null);
        waitFor("the unread dot", () -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPendingVideoMeetingOpensTheCallScreen() {
        // A meeting row for doctor 1 with state 0 is stored before sign-in; signing in must then
        // lead to the call screen.
        Store.insert("meetings", new Gson().fromJson("{'doctor_id':1,'state':0,'request_token':'rt-1','meeting_id':'m-1',"
                + "'tenant_id':7,'tenant':{'id':7,'name':'康民药房'},'patient':{'name':'王患者','sex':1,'age':44}}",
                JsonObject.class));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Robolectric's media player needs media info for a data source; this provider gives every
        // source 500 ms with no preparation delay, so the ring tone can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Set before sign-in so the player the call screen creates is recorded; the last one
        // created is checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        signInAsDoctor();
        ReceiveVideoActivity call = next(ReceiveVideoActivity.class);
        assertEquals("康民药房申请与您视频", text(call, R.id.tv_pharmacyName));
        // it rings: the ring tone of the app's assets plays
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }

    @Test
    public void loggingOutFromTheAccountTabStaysSignedOut() {
        DoctorMainActivity main = signInAsDoctor();
        // Read before logging out so the backend can be asked afterwards whether the token still
        // maps to a user.
        String token = MyApplication.getInstance().getAccessToken();
        click(main, R.id.rad_account);
        shown(main, R.id.tacontent).getView().findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
        next(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", SPUtil.getString(main, "loginType"));
        assertNull(Auth.userOf(token));
        // After a restart and launch the app must land on MainActivity again, not on the doctor's
        // screen.
        AppStartTest.restart();
        AppStartTest.launch();
        next(MainActivity.class);
    }
}

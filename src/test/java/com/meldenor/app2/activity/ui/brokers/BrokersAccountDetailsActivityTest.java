/*
 * Covers the clinic manager's account details screen, opened from the account tab that
 * BrokersAccountFragmentTest.openAccountTab builds. The tab view is kept in a field so later steps
 * can read or refresh it. One test changes the name and sees it on both open screens, and another
 * picks and crops a new avatar, then sees it in the Store and loaded back after a pull refresh.
 * The last changes the password with an SMS code and then switches to the doctor account. MANAGER
 * is the manager's phone number, both shown on screen and used for the SMS lookup.
 */
package com.meldenor.app2.activity.ui.brokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ChangePasswordActivity;
import com.meldenor.app2.activity.ui.IconDetailsActivity;
import com.meldenor.app2.activity.ui.UpdateNameActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragmentTest;
import com.meldenor.app2.widget.listview.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

public class BrokersAccountDetailsActivityTest extends AppTestCase {
    /**
     * Set by openDetails and null until it runs, so refreshTab and the tab checks work only after
     * it.
     */
    private View tab;

    private BrokersAccountDetailsActivity openDetails() {
        tab = BrokersAccountFragmentTest.openAccountTab();
        BrokersAccountFragmentTest.click(tab, R.id.rl_account_top);
        return next(BrokersAccountDetailsActivity.class);
    }

    /** Pulls the account tab down, as the user does to see the manager's info again. */
    private void refreshTab(java.util.function.BooleanSupplier shown) {
        ((PullToRefreshScrollView) tab.findViewById(R.id.pullToRefreshScrollView)).setRefreshing();
        // setRefreshing starts the tab's reload, and the supplier is polled until it holds.
        // Callers therefore pass the condition that proves the new data arrived.
        waitFor("the manager's info again", shown);
    }

    @Test
    public void theNameIsSavedAndShownBack() {
        BrokersAccountDetailsActivity details = openDetails();
        assertEquals("李院长", text(details, R.id.tv_brokers_name));
        assertEquals(MANAGER, text(details, R.id.tv_phonenumber));
        click(details, R.id.layout_brokers_name);
        UpdateNameActivity edit = next(UpdateNameActivity.class);
        // Pressing OK with the name unchanged must be refused with the no-change toast, before any
        // save.
        click(edit, R.id.ib_ok);
        assertEquals("数据未变更，无需保存", latestToast());
        type(edit, R.id.et_name, "李明");
        click(edit, R.id.ib_ok);
        waitFor("the name to be saved", edit::isFinishing);
        assertEquals("操作成功", latestToast());
        // the open screens show it at once
        assertEquals("李明", text(details, R.id.tv_brokers_name));
        // The tab's manager name updates without a refresh, whereas the avatar needs refreshTab.
        assertEquals("李明", BrokersAccountFragmentTest.text(tab, R.id.tv_brokersname));
    }

    @Test
    public void aNewPictureIsUploadedAndShownBack() {
        BrokersAccountDetailsActivity details = openDetails();
        click(details, R.id.account_image_header);
        IconDetailsActivity icon = next(IconDetailsActivity.class);
        click(icon, R.id.tv_changeicon);
        BrokersAccountFragmentTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择头像").performClick();
        // The dialog click posts work to the main looper. Idling lets the album request start
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(icon).getNextStartedActivityForResult().intent;
        shadowOf(icon).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Returning the picked image makes the screen start a second request, a crop, whose result
        // carries the bitmap in its data extra.
        Intent crop = shadowOf(icon).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(icon).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(133, 133, Bitmap.Config.ARGB_8888)));
        waitFor("the upload", () -> "头像修改成功".equals(latestToast()));
        // Reads manager 1's avatar path from the Store. The uploaded file must be a .png.
        String avatar = Store.find("managers", "id", "1").get("avatar").getAsString();
        assertTrue(avatar.endsWith(".png"));
        // The application's brokersBean gets the new avatar only after the tab reloads, so it is
        // polled after a pull.
        refreshTab(() -> avatar.equals(MyApplication.getInstance().brokersBean.getAvatar()));
    }

    @Test
    public void aNewPasswordIsWhatTheSwitchToTheDoctorAccountSignsInWith() {
        BrokersAccountDetailsActivity details = openDetails();
        click(details, R.id.layout_update_pwd);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        assertEquals(MANAGER, text(change, R.id.tv_phone));
        click(change, R.id.btn_send_code);
        waitFor("the SMS code", () -> text(change, R.id.btn_send_code).endsWith("秒后重发"));
        type(change, R.id.et_code, Store.find("sms_codes", "mobile", MANAGER).get("code").getAsString());
        type(change, R.id.et_new_pwd, "newpass123");
        type(change, R.id.et_confirm_pwd, "newpass123");
        click(change, R.id.btn_submit);
        // showedToast matches any toast shown so far, not only the latest one.
        waitFor("the new password", () -> ShadowToast.showedToast("密码修改成功"));
        // User 2's row must hold the new password, which the switch to the doctor account below
        // then depends on.
        assertEquals("newpass123", Store.find("users", "id", 2).get("password").getAsString());
        BrokersAccountFragmentTest.click(tab, R.id.btn_changetodoc);
        // Confirming the switch dialog must lead to the doctor main screen and the success toast.
        BrokersAccountFragmentTest.confirm();
        next(DoctorMainActivity.class);
        assertEquals("切换成功", latestToast());
    }
}

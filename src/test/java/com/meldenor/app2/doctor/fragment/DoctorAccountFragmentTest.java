/*
 * Tests the doctor's account tab: the profile, balance and status it shows, and the screens its
 * rows open. It also covers a doctor who manages a clinic switching into the clinic role, which
 * starts a new main activity with role "1" and sets the application's current clinic.
 */
package com.meldenor.app2.doctor.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountDetailsActivity;
import com.meldenor.app2.activity.ui.doctor.DoctorAccountTestCase;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.activity.ui.doctor.MyWalletActivity;

import org.junit.Test;

public class DoctorAccountFragmentTest extends DoctorAccountTestCase {

    @Test
    public void accountTabShowsTheDoctorAndOpensHisScreens() {
        DoctorMainActivity main = openAccountTab();
        assertEquals("主治医师  北京协和医院", text(main, R.id.tv_professional));
        assertEquals("1280.50元", text(main, R.id.tv_money));
        assertEquals("正在服务", text(main, R.id.tv_status));

        click(main, R.id.layout_mystatus);
        // The status screen is checked through the intent that starts it, which must carry
        // onlineStatus 1.
        Intent status = nextStartedIntent();
        assertEquals(MyStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(1, status.getIntExtra("onlineStatus", 0));
        click(main, R.id.layout_mywallet);
        assertEquals("1280.50元", text(next(MyWalletActivity.class), R.id.tv_money));
        click(main, R.id.rl_account_top);
        assertEquals("13800000001", text(next(DoctorAccountDetailsActivity.class), R.id.tv_phonenumber));
    }

    @Test
    public void doctorWhoManagesAClinicSwitchesToIt() {
        DoctorMainActivity main = signIn(true, MANAGER, MANAGER_PASSWORD);
        click(main, R.id.rad_account);
        waitFor("the account tab", () -> "李院长".equals(text(main, R.id.tv_doctorname)));
        click(main, R.id.btn_changetobrokers);
        // The switch waits on a confirmation dialog, and the clinic-role main activity is taken
        // only after the dialog is confirmed.
        confirmDialog();
        DoctorMainActivity clinic = next(DoctorMainActivity.class);
        assertEquals("1", clinic.getIntent().getStringExtra("role"));
        assertEquals("协和诊所", MyApplication.getInstance().clinicBean.getName());
    }
}

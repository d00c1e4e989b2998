package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.activity.ui.doctor.DoctorMainActivity;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void doctorSignsInToTheMainScreen() {
        DoctorMainActivity main = signInAsDoctor();
        assertEquals("2", main.getIntent().getStringExtra("role"));
        assertEquals("张医生", MyApplication.getInstance().doctorBean.getRealname());
        assertEquals(DOCTOR, SPUtil.getString(main, "account"));
        assertNotNull(SPUtil.readObjectExt(main, "loginBean"));
    }

    @Test
    public void managerSignsInToTheClinicTheyLastUsed() {
        DoctorMainActivity main = signInAsManager();
        assertEquals("1", main.getIntent().getStringExtra("role"));
        assertEquals("协和诊所", MyApplication.getInstance().clinicBean.getName());
    }
}

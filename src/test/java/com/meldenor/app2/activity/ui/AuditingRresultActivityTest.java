package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;

import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;

public class AuditingRresultActivityTest extends ServicesTestCase {

    /** A rejected service shows why; it cannot be sent again while its times are not set. */
    @Test
    public void anIncompleteServiceIsNotSubmitted() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_submit);
        AuditingRresultActivity audit = next(AuditingRresultActivity.class);
        assertEquals("服务描述不完整", text(audit, R.id.tv_result));
        assertEquals("我已更新资料，重新提交审核", text(audit, R.id.btn_submit));
        click(audit, R.id.btn_submit);
        assertEquals("服务时间未设置，不能提交审核", latestToast());
        assertEquals(10, stored(2).get("publish").getAsInt());
    }

    /** A shown service applies for an update: its review state moves to 18 and the edit screen says so. */
    @Test
    public void aShownServiceAppliesForAnUpdate() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_submit);
        AuditingRresultActivity audit = next(AuditingRresultActivity.class);
        assertEquals("申请修改资料", text(audit, R.id.btn_submit));
        click(audit, R.id.btn_submit);
        clickInDialog("确定");
        waitFor("the new state on the edit screen",
                () -> edit.getString(R.string.str_apply_update).equals(text(edit, R.id.tv_strSubmit)));
        assertEquals(18, stored(1).get("publish").getAsInt());
    }
}

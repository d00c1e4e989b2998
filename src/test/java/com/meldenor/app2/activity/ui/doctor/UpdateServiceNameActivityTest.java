/*
 * Checks renaming a custom service from its edit screen: the name screen opens holding the current
 * name, refuses a blank entry with a toast, and saves a trimmed entry back to the edit screen and
 * to stored record 2.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;

public class UpdateServiceNameActivityTest extends ServicesTestCase {

    @Test
    public void renamesACustomService() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_serviceName);
        UpdateServiceNameActivity name = next(UpdateServiceNameActivity.class);
        assertEquals("家庭随访", text(name, R.id.et_serviceName));
        // Input of only spaces must count as empty, not as a name.
        type(name, R.id.et_serviceName, "   ");
        click(name, R.id.ib_ok);
        assertEquals("服务名称不能为空", latestToast());
        type(name, R.id.et_serviceName, " 夜间随访 ");
        click(name, R.id.ib_ok);
        waitFor("the new name on the edit screen", () -> "夜间随访".equals(text(edit, R.id.tv_serviceName)));
        assertEquals("夜间随访", stored(2).get("service_name").getAsString());
    }
}

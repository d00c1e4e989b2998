/*
 * Edits a service's price on the price screen opened from the service's edit screen: a typed
 * price, a unit picked from a list or typed for a custom service, a video price picked on a wheel,
 * and refusals of an empty or too high price. Each change is checked on the screen that shows it
 * and in the stored service read back through stored.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PriceActivityTest extends ServicesTestCase {

    @Test
    public void savesATypedPrice() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_money);
        PriceActivity price = next(PriceActivity.class);
        // The service starts at 200; after saving, the edit screen shows 260 followed by 元.
        assertEquals("200", text(price, R.id.et_mony));
        type(price, R.id.et_mony, "260");
        click(price, R.id.ib_ok);
        waitFor("the new price on the edit screen", () -> "260元".equals(text(edit, R.id.tv_money)));
        assertEquals(260, stored(1).get("price").getAsInt());
    }

    /** A custom service's unit: one of the listed units, or one typed in after 自定义. */
    @Test
    public void setsTheUnitOfACustomService() {
        EditServiceActivity edit = openService("家庭随访");
        click(edit, R.id.layout_money);
        PriceActivity price = next(PriceActivity.class);
        click(price, R.id.layout_frequencyunit);
        clickInDialog("每小时");
        click(price, R.id.ib_ok);
        // The price of 300 stays and the chosen unit follows a slash.
        waitFor("the new unit on the edit screen", () -> "300元/每小时".equals(text(edit, R.id.tv_money)));
        assertEquals("每小时", stored(2).get("unit").getAsString());

        click(edit, R.id.layout_money);
        price = next(PriceActivity.class);
        click(price, R.id.layout_frequencyunit);
        clickInDialog("自定义");
        UpdateServiceNameActivity unit = next(UpdateServiceNameActivity.class);
        type(unit, R.id.et_serviceName, "每疗程");
        click(unit, R.id.ib_ok);
        // price is reassigned above, so an effectively final copy is kept for the polling lambda.
        PriceActivity shown = price;
        waitFor("the typed unit on the price screen", () -> "每疗程".equals(text(shown, R.id.tv_frequencyunit)));
        // The typed unit is stored without pressing the price screen's ok button.
        assertEquals("每疗程", stored(2).get("unit").getAsString());
    }

    /** A video service's price is picked from the doctor's price list. */
    @Test
    public void picksAVideoPriceFromTheList() {
        EditServiceActivity edit = openService("视频服务");
        click(edit, R.id.layout_money);
        PriceActivity price = next(PriceActivity.class);
        click(price, R.id.rl_EditText);
        waitFor("the price list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wv_view) != null);
        AlertDialog wheel = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button takes the wheel's current entry, which shows as 30.
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("30", text(price, R.id.tv_mony));
        click(price, R.id.ib_ok);
        waitFor("the new price", () -> stored(3).get("price").getAsInt() == 30);
    }

    @Test
    public void refusesAnEmptyOrTooHighPrice() {
        EditServiceActivity edit = openService("约诊");
        click(edit, R.id.layout_money);
        PriceActivity price = next(PriceActivity.class);
        type(price, R.id.et_mony, "");
        click(price, R.id.ib_ok);
        assertEquals("价格不能为空", latestToast());
        // 10000000 is one above the 9999999 limit named in the toast.
        type(price, R.id.et_mony, "10000000");
        click(price, R.id.ib_ok);
        assertEquals("充值金额不允许超出9999999元", latestToast());
        // Neither refusal closes the screen or changes the stored price of 200.
        assertFalse(price.isFinishing());
        assertEquals(200, stored(1).get("price").getAsInt());
    }
}

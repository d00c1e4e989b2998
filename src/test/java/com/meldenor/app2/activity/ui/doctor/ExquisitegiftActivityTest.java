/*
 * Opens the gift list for the signed-in doctor and follows gifts into their claim screens: a
 * shipped gift shows its delivery, an unreviewed doctor is refused, and a reviewed doctor submits
 * a receiving address that ends in a stored claim.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.backend.Store;

public class ExquisitegiftActivityTest extends DoctorAccountTestCase {

    /** The gift list as the host starts it, for the signed-in doctor. */
    private static ExquisitegiftActivity openGifts(ListView[] list) {
        openAccountTab();
        // Built directly with Robolectric once the account tab has signed the doctor in.
        ExquisitegiftActivity gifts = Robolectric.buildActivity(ExquisitegiftActivity.class).setup().get();
        // The list is handed back through a one-element array, since the method returns the
        // activity and the polling lambda needs an effectively final holder.
        list[0] = ((PullToRefreshListView) gifts.findViewById(R.id.listview)).getRefreshableView();
        // The header-wrapping adapter's count includes its header views; 3 marks the gifts as
        // loaded.
        waitFor("the gifts", () -> list[0].getAdapter() instanceof HeaderViewListAdapter && list[0].getAdapter().getCount() == 3);
        return gifts;
    }

    private static String state(ListView list, int gift) {
        // Unwrapping drops the headers, so gift 0 is the first gift.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        return ((TextView) adapter.getView(gift, null, list).findViewById(R.id.tv_gift_state)).getText().toString();
    }

    @Test
    public void shippedGiftShowsItsDeliveryAndAnUnreviewedDoctorCannotClaim() {
        ListView[] list = new ListView[1];
        openGifts(list);
        assertEquals("立即领取", state(list[0], 0));
        assertEquals("已领取", state(list[0], 1));
        // Item-click positions count the header: position 2 opens gift 1, the claimed one, and
        // position 1 opens gift 0.
        list[0].performItemClick(null, 2, 2);
        ReceiveagiftActivity shipped = next(ReceiveagiftActivity.class);
        waitFor("the delivery", () -> shows(shipped, R.id.btn_mix, "已发货，查看详情"));
        click(shipped, R.id.btn_mix);
        assertEquals("SF1029384756", text(next(GiftDetailsActivity.class), R.id.tv_expressoddnumbers));

        list[0].performItemClick(null, 1, 1);
        ReceiveagiftActivity crystal = next(ReceiveagiftActivity.class);
        click(crystal, R.id.btn_sample);
        next(GiftSampleActivity.class);
        click(crystal, R.id.btn_mix);
        assertEquals("您的信息当前未审核通过，无法领取水晶摆台。", latestToast());
    }

    @Test
    public void reviewedDoctorClaimsTheGiftToAnAddress() {
        // Changing publish on doctor 1 before the list loads turns the refusal of the first test
        // into an allowed claim.
        Store.find("doctors", "id", 1).addProperty("publish", 15);
        ListView[] list = new ListView[1];
        ExquisitegiftActivity gifts = openGifts(list);
        list[0].performItemClick(null, 1, 1);
        click(next(ReceiveagiftActivity.class), R.id.btn_mix);
        GiftReceivingAddressActivity address = next(GiftReceivingAddressActivity.class);
        type(address, R.id.et_giftreceivingname, "张医生");
        // A seven-digit phone is refused on submit and replaced by a full number further down.
        type(address, R.id.et_giftreceivingphone, "1380000");
        click(address, R.id.layout_province);
        click(address, R.id.layout_city);
        click(address, R.id.layout_district);
        assertEquals("东城区", text(address, R.id.tv_district_name));
        type(address, R.id.et_filladdress, "帅府园1号");
        type(address, R.id.et_zipcode, "100730");
        type(address, R.id.et_profile, "高血压、糖尿病的诊治");
        // The preview shows what was typed; submitting is then clicked on the address screen
        // without closing the preview.
        click(address, R.id.layout_preview);
        assertEquals("高血压、糖尿病的诊治", text(next(ExquisitegiftPreviewActivity.class), R.id.tv_doctorexpertise));
        click(address, R.id.layout_submit);
        waitForToast("收货人电话不合法");
        type(address, R.id.et_giftreceivingphone, "13800000001");
        click(address, R.id.layout_submit);
        ReceiveagiftActivity claimed = next(ReceiveagiftActivity.class);
        assertEquals("等待平台处理", text(claimed, R.id.btn_mix));
        click(claimed, R.id.ib_back);
        // Back on the list, gift 0 must move from claimable to claimed.
        waitFor("the gift claimed", () -> "已领取".equals(state(list[0], 0)));
        assertEquals("北京市", Store.find("gift_claims", "gift_id", 1).get("province").getAsString());
    }
}

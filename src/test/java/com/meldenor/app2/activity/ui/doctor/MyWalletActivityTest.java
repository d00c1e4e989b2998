/*
 * Checks the doctor's withdrawal to the bound card: the form is prefilled, the amount is cut to
 * two decimals, the balance drops by it, and the withdrawal leads the revenue records. A second
 * test walks the form's refusals in order, and openWallet and openWithdrawal lead both tests to
 * the form.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;

public class MyWalletActivityTest extends DoctorAccountTestCase {

    private static MyWalletActivity openWallet() {
        DoctorMainActivity main = openAccountTab();
        click(main, R.id.layout_mywallet);
        return next(MyWalletActivity.class);
    }

    private static DoctorWithDrawcashActivity openWithdrawal(MyWalletActivity wallet) {
        click(wallet, R.id.layout_withdrawcash);
        DoctorWithDrawcashActivity withdraw = next(DoctorWithDrawcashActivity.class);
        // The bank name showing marks the bound card as loaded into the form.
        waitFor("the bound card", () -> shows(withdraw, R.id.tv_bank, "招商银行"));
        return withdraw;
    }

    private static ListAdapter revenues(RevenueDetailsActivity details) {
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        // Waits for the header-wrapping adapter to hold more than one entry, then unwraps it so
        // position 0 is the first record.
        waitFor("the revenue list", () -> list.getAdapter() instanceof HeaderViewListAdapter
                && list.getAdapter().getCount() > 1);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String row(ListAdapter adapter, int position, int id) {
        View view = adapter.getView(position, null, null);
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void withdrawalToTheBoundCardShowsInTheRevenueDetails() {
        MyWalletActivity wallet = openWallet();
        DoctorWithDrawcashActivity withdraw = openWithdrawal(wallet);
        assertEquals("张医生", text(withdraw, R.id.et_name));
        assertEquals("6225880112345678", text(withdraw, R.id.et_card_number));
        type(withdraw, R.id.et_withdraw_money, "100.456");
        // The third decimal is cut, not rounded: 100.456 becomes 100.45, not 100.46.
        assertEquals("100.45", text(withdraw, R.id.et_withdraw_money));
        click(withdraw, R.id.btn_finish);
        waitFor("the withdrawal", withdraw::isFinishing);
        // 1280.50 − 100.45 = 1180.05, shown on the wallet that stayed open under the form.
        assertEquals("1180.05元", text(wallet, R.id.tv_money));

        click(wallet, R.id.layout_revenuedetails);
        RevenueDetailsActivity details = next(RevenueDetailsActivity.class);
        ListAdapter list = revenues(details);
        // Four records, the new withdrawal first and the earlier ones after it.
        assertEquals(4, list.getCount());
        assertEquals("提现", row(list, 0, R.id.tv_title));
        assertEquals("提现审核", row(list, 0, R.id.tv_description));
        assertEquals("-100.45元", row(list, 0, R.id.tv_money));
        assertEquals("陈患者  视频咨询", row(list, 1, R.id.tv_description));
        assertEquals("1180.05元", text(details, R.id.tv_money));
    }

    @Test
    public void withdrawalChecksNameCardAndAmount() {
        DoctorWithDrawcashActivity withdraw = openWithdrawal(openWallet());
        type(withdraw, R.id.et_withdraw_money, "5");
        click(withdraw, R.id.btn_finish);
        // Below the 10 minimum the toast is read at once; the later refusals are awaited.
        assertEquals("提现金额不得少于10元", latestToast());
        // 2000 is above the 1280.50 balance.
        type(withdraw, R.id.et_withdraw_money, "2000");
        click(withdraw, R.id.btn_finish);
        waitForToast("余额不足");
        type(withdraw, R.id.et_withdraw_money, "20");
        // A short card number with a space is refused; a 16-digit one is typed back before the
        // name check.
        type(withdraw, R.id.et_card_number, "6225 8801");
        click(withdraw, R.id.btn_finish);
        waitForToast("银行卡号不合法");
        type(withdraw, R.id.et_card_number, "6225880112345678");
        type(withdraw, R.id.et_name, "Zhang");
        click(withdraw, R.id.btn_finish);
        waitForToast("收款人姓名不合法");
        // None of the refused attempts changed the balance.
        assertEquals("1280.50元", text(withdraw, R.id.tv_money));
    }
}

/*
 * Opens the clinic manager's wallet from the brokers' account tab and its revenue records,
 * checking that the balance matches them: 300.00 + 360.00 − 100.00 = 560.00.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragmentTest;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The wallet and its revenue records as the clinic manager sees them (the screens are shared with the doctor). */
public class ManagerWalletTest extends AppTestCase {

    /**
     * Reads each row after the headers as title, money and description joined by spaces; a null
     * adapter gives an empty list, so it can be polled before the records arrive.
     */
    private static List<String> rows(RevenueDetailsActivity details) {
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each call inflates a fresh row from the adapter, so every poll reads current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_money)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tv_description)).getText());
        }
        return rows;
    }

    @Test
    public void theManagersBalanceAndRevenueRecords() {
        View tab = BrokersAccountFragmentTest.openAccountTab();
        BrokersAccountFragmentTest.click(tab, R.id.layout_mywallet);
        MyWalletActivity wallet = next(MyWalletActivity.class);
        assertEquals("560.00元", text(wallet, R.id.tv_money));
        click(wallet, R.id.layout_revenuedetails);
        RevenueDetailsActivity details = next(RevenueDetailsActivity.class);
        waitFor("the revenue records", () -> rows(details).size() == 3);
        assertEquals(List.of("分成 +300.00元 陈患者  视频咨询", "分成 +360.00元 王患者  语音咨询", "提现 -100.00元 提现成功"),
                rows(details));
        // The records screen repeats the wallet's balance.
        assertEquals("560.00元", text(details, R.id.tv_money));
    }
}

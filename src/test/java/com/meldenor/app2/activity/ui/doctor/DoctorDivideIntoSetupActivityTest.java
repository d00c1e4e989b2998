/*
 * Opens a consultation service from the services screen, follows its share setting to the share
 * screen, and checks the platform's two splits and one partner's share as the list renders them.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.EditServiceActivity;
import com.meldenor.app2.doctor.fragment.ServicesTestCase;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;

public class DoctorDivideIntoSetupActivityTest extends ServicesTestCase {

    /** The doctor sees the partners' shares of his service and the platform's split. */
    @Test
    public void showsTheSharesOfAService() {
        EditServiceActivity edit = openService("约诊");
        assertEquals("已设置", text(edit, R.id.tv_fenchengState));
        click(edit, R.id.layout_divideinto);
        DoctorDivideIntoSetupActivity shares = next(DoctorDivideIntoSetupActivity.class);
        // The pull-to-refresh wrapper holds the real ListView, and its adapter positions include
        // the header views.
        ListView list = ((PullToRefreshListView) shares.findViewById(R.id.listview)).getRefreshableView();
        // Waiting on the first split lets the loaded data arrive; the other splits are then read
        // at once, and each pair adds up to 100 (80 + 20, 70 + 30).
        waitFor("the platform's split", () -> "80.0%".equals(text(shares, R.id.eighty2)));
        assertEquals("20.0%", text(shares, R.id.twenty2));
        assertEquals("70.0%", text(shares, R.id.seventy2));
        assertEquals("30.0%", text(shares, R.id.thirty2));
        // Header count plus one skips the headers and the first partner, giving the second partner
        // row.
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("体验医生", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30.0%", ((TextView) second.findViewById(R.id.tv_percent)).getText().toString());
    }
}

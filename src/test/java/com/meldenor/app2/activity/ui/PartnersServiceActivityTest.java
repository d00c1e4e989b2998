/*
 * Starts the partners' services screen directly as the doctor, checks the two listed items and
 * opens the second. On its share screen it checks the amount and two share rows stacked
 * vertically, with names, roles and proportions. It also checks the preview address started from
 * the service row.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.json.bean.CooperativeBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PartnersServiceActivityTest extends AppTestCase {

    /** The services the doctor shares in (started by the host), and one's shares, largest first. */
    @Test
    public void listsTheServicesSharedInAndTheirShares() {
        signInAsDoctor();
        // Built from an explicit intent to the class, as the host starts it, not reached through
        // another screen.
        PartnersServiceActivity services = Robolectric.buildActivity(PartnersServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PartnersServiceActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) services.findViewById(R.id.listview)).getRefreshableView();
        // The adapter count, which includes any header views, must be exactly two; item 1 is the
        // service checked below.
        waitFor("the services", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        CooperativeBean shared = (CooperativeBean) list.getAdapter().getItem(1);
        assertEquals("约诊", shared.getService_name());
        assertEquals("李院长", shared.getDoctor_name());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        PartnersDivideIntoActivity divide = next(PartnersDivideIntoActivity.class);
        assertEquals("150元", text(divide, R.id.tv_money));
        LinearLayout rows = (LinearLayout) divide.findViewById(R.id.layout_partnersdivideinto);
        waitFor("the shares", () -> rows.getChildCount() == 2);
        settle();
        // Layout is settled first so the rows have real positions; a larger top for the second row
        // shows they stack vertically.
        assertTrue("one under another", rows.getChildAt(1).getTop() > rows.getChildAt(0).getTop());
        assertEquals("李院长", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("医生", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_role)).getText().toString());
        // The proportion shows one decimal and a percent sign.
        assertEquals("40.0%", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_proportion)).getText().toString());
        assertEquals("合作伙伴", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_role)).getText().toString());
        click(divide, R.id.layout_service);
        // Clicking the service row starts an activity whose url extra is this service's preview
        // address.
        assertEquals("http://app.clinic-service.example/preview/service/6", nextStartedIntent().getStringExtra("url"));
    }
}

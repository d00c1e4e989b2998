/*
 * Drives the system-message records screen as the signed-in doctor. It waits for a first page of
 * ten rows after the list's header views, pulls up twice to get one more row and then the
 * no-more-data toast, and clicks the first row after the headers. That click must set read to 1 on
 * record 11 in the Store's informations table. It must also turn the row title from its unread
 * colour to the normal tab text colour.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class MessagerecordActivityTest extends AppTestCase {

    @Test
    public void listsTheSystemMessagesPageByPageAndMarksOneRead() {
        signInAsDoctor();
        // the host starts the screen through its manifest entry, for the system messages (type 1)
        MessagerecordActivity records = Robolectric.buildActivity(MessagerecordActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), MessagerecordActivity.class.getName())
                .putExtra("type", "1")).setup().get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        // Every count and position below is offset by the header views: ten rows means first + 10,
        // and the first data row sits at position first.
        int first = list.getHeaderViewsCount();
        waitFor("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == first + 10);
        records.onPullUpToRefresh(null);
        // The second pull-up returns a single row, making eleven in all; the next pull finds
        // nothing more and only toasts.
        waitFor("the second page", () -> list.getAdapter().getCount() == first + 11);
        records.onPullUpToRefresh(null);
        assertEquals("没有更多数据", latestToast());

        View newest = list.getAdapter().getView(first, null, list);
        TextView title = (TextView) newest.findViewById(R.id.tv_title);
        assertEquals("服务提醒", title.getText().toString());
        // The colour is captured before the click, so the wait below detects any change whatever
        // the unread colour is.
        int unread = title.getCurrentTextColor();
        list.performItemClick(newest, first, 0);
        waitFor("read", () -> Store.find("informations", "id", 11).get("read").getAsInt() == 1);
        waitFor("shown read", () -> title.getCurrentTextColor() != unread);
        assertEquals(records.getResources().getColor(R.color.order_tab_normal_textColor), title.getCurrentTextColor());
    }
}

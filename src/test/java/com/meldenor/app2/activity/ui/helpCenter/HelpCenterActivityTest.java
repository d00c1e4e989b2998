/*
 * Checks the help centre reached from the clinic manager's account tab. Online, it shows two
 * channel tabs; the first channel lists its articles, and an article opens in the shared web page
 * screen under the help centre title, with no right-hand button. Offline, it shows a no-network
 * toast and the pager gets no adapter.
 */
package com.meldenor.app2.activity.ui.helpCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragmentTest;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HelpCenterActivityTest extends AppTestCase {

    @Test
    public void channelTabsListTheirArticlesWhichOpenInTheWebPage() {
        BrokersAccountFragmentTest.click(BrokersAccountFragmentTest.openAccountTab(), R.id.layout_yjk_helpcenter);
        HelpCenterActivity help = next(HelpCenterActivity.class);
        ViewPager pager = (ViewPager) help.findViewById(R.id.vp_information);
        // The pager's adapter is null until the channels arrive, so both conditions are checked.
        waitFor("the channels", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("帮助中心", text(help, R.id.tv_title));
        assertEquals("新手指南", pager.getAdapter().getPageTitle(0));
        assertEquals("常见问题", pager.getAdapter().getPageTitle(1));
        // Fragment 0 holds the first channel's page; its list sits inside the pull-to-refresh
        // wrapper.
        ListView list = ((PullToRefreshListView) help.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.listView)).getRefreshableView();
        // Count 3 is the header at position 0 plus two articles at positions 1 and 2.
        waitFor("the articles", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("如何完成实名认证", ((ArticleBean) list.getAdapter().getItem(1)).getTitle());
        assertEquals("如何开通图文咨询", ((ArticleBean) list.getAdapter().getItem(2)).getTitle());

        // Position 2 is the second article; the web screen must then load that article's address.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        PubWebViewActivity page = next(PubWebViewActivity.class);
        assertEquals("帮助中心", text(page, R.id.tv_title));
        assertEquals("http://app.helpcenter.example/preview/article/details/401",
                shadowOf((WebView) page.findViewById(R.id.pub_webview)).getLastLoadedUrl());
        // The right-hand title button is hidden for help articles.
        assertEquals(View.GONE, page.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void offlineTheHelpCentreSaysSoAndShowsNoTabs() {
        View tab = BrokersAccountFragmentTest.openAccountTab();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; it is set before the
        // click so that the help centre starts offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BrokersAccountFragmentTest.click(tab, R.id.layout_yjk_helpcenter);
        HelpCenterActivity help = next(HelpCenterActivity.class);
        settle();
        assertEquals("未连接网络", latestToast());
        // The pager keeps a null adapter, so no channel tabs are built.
        assertNull(((ViewPager) help.findViewById(R.id.vp_information)).getAdapter());
    }
}

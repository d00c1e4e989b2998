/*
 * Tests two screens that show channel tabs over a ViewPager, the information screen and
 * PubWebViewActivity2. In both, the pager's adapter is set only after the channel list loads.
 * Package-visible helpers open the information screen, read article titles from a channel's
 * pull-to-refresh list and tap a data row. One test covers paging, the new-article red dot and the
 * time it saves, and opening an article. The other checks that the help screen rebuilds its pages
 * after being recreated.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.InformationFragment;
import com.meldenor.app2.json.bean.ArticleBean;
import com.meldenor.app2.widget.listview.PullToRefreshListView;
import com.meldenor.app2.yjk.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class InformationActivityTest extends AppTestCase {

    /** The host opens the information screen; returns it once the channel tabs are built. */
    static InformationActivity openInformation() {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, new Intent()).setup().get();
        ViewPager pager = (ViewPager) info.findViewById(R.id.vp_information);
        // The adapter stays null until the channels have loaded.
        waitFor("the channels", () -> pager.getAdapter() != null);
        return info;
    }

    /** The article titles a channel page lists, once it lists at least min of them. */
    static List<String> titles(Fragment page, int min) {
        // The pull-to-refresh widget wraps the real ListView, and header views come before the
        // article rows.
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
        List<String> titles = new ArrayList<>();
        waitFor(min + " articles", () -> {
            // waitFor calls this lambda again until it returns true, so the list is cleared on
            // each try to stop titles piling up.
            titles.clear();
            // Counting starts after the headers so that index 0 of titles is the first article;
            // the null check covers an adapter not yet set.
            for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                titles.add(((ArticleBean) list.getAdapter().getItem(i)).getTitle());
            }
            return titles.size() >= min;
        });
        return titles;
    }

    /** Taps the article in the given data row of a channel page. */
    static void tapArticle(Fragment page, int row) {
        ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.listview)).getRefreshableView();
        // Data rows come after the header rows; with one header, row 0 is at position 1.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void channelsListTheirArticlesPageByPageAndOpenThem() {
        InformationActivity info = openInformation();
        assertEquals("资讯", text(info, R.id.tv_title));
        ViewPager pager = (ViewPager) info.findViewById(R.id.vp_information);
        assertEquals("行业动态", pager.getAdapter().getPageTitle(0));
        assertEquals("健康科普", pager.getAdapter().getPageTitle(1));
        InformationFragment first = (InformationFragment) info.getSupportFragmentManager().getFragments().get(0);
        // The first load of a channel gives ten articles, newest first.
        List<String> newest = titles(first, 10);
        assertEquals(10, newest.size());
        assertEquals("智慧医院评价标准", newest.get(0));
        // a pull up asks for the articles published before the last one shown
        first.onPullUpToRefresh(null);
        // The older page adds two more articles, so the twelfth title comes from it.
        List<String> all = titles(first, 12);
        assertEquals("互联网诊疗管理办法解读", all.get(11));

        // a channel with newer articles than last seen has a red dot until it is opened
        View tab = ((ViewGroup) ((ViewGroup) info.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1);
        // The tab at child 1 of the tab strip, the second channel, has newer articles, so its dot
        // shows.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.redDot).getVisibility());
        tab.performClick();
        assertEquals(1, pager.getCurrentItem());
        // Opening the channel hides the dot and records the time now seen under ArticleType22, so
        // the dot stays off next time.
        assertEquals(View.GONE, tab.findViewById(R.id.redDot).getVisibility());
        assertEquals("2024-04-22 10:00:00", SPUtil.getString(info, "ArticleType22", ""));

        tapArticle(first, 0);
        Intent article = nextStartedIntent();
        assertEquals(PubWebViewActivity.class.getName(), article.getComponent().getClassName());
        // The article address is built from the article id, 112 here, and the same address is
        // passed as the share content.
        assertEquals("http://app.clinic-portal.example/preview/article/details/112", article.getStringExtra("url"));
        assertEquals(article.getStringExtra("url"), article.getStringExtra("shareContent"));
    }

    @Test
    public void pubWebViewActivity2ShowsTheGivenPageUnderEachHelpChannel() {
        String url = "http://app.helpcenter.example/preview/article/details/401";
        ActivityController<PubWebViewActivity2> screen = Robolectric.buildActivity(PubWebViewActivity2.class,
                new Intent().putExtra("title", "帮助").putExtra("url", url)).setup();
        // The first pages must exist before recreating, so the rebuild has pages for the framework
        // to restore.
        waitFor("the first channels", () -> screen.get().getSupportFragmentManager().getFragments().size() > 0);
        // turning the phone: the framework rebuilds the screen and its pages
        PubWebViewActivity2 activity = screen.recreate().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_information);
        // The recreated activity has a new pager, which again gets its adapter only after the
        // channels load.
        waitFor("the channels", () -> pager.getAdapter() != null);
        assertEquals("帮助", text(activity, R.id.tv_title));
        assertEquals("新手指南", pager.getAdapter().getPageTitle(0));
        assertEquals("常见问题", pager.getAdapter().getPageTitle(1));
        WebView page = (WebView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.pub_webview);
        // The first channel page loads the url from the intent, even after being rebuilt.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}

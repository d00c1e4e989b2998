/*
 * Opens an article from the information screen and checks the web view screen. The checks cover
 * the title, the loaded address, links followed inside the page loading in the same view, the back
 * button stepping through page history before closing, and the share button showing the share
 * dialog.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.widget.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class PubWebViewActivityTest extends AppTestCase {
    /**
     * Public and static, so other test classes can compare against the address the newest article
     * loads.
     */
    public static final String ARTICLE = "http://app.clinic-portal.example/preview/article/details/112";

    /** Opens the newest article of the information screen the host started. */
    public static PubWebViewActivity openArticle() {
        InformationActivity info = InformationActivityTest.openInformation();
        android.support.v4.app.Fragment first = info.getSupportFragmentManager().getFragments().get(0);
        InformationActivityTest.titles(first, 1);
        InformationActivityTest.tapArticle(first, 0);
        return next(PubWebViewActivity.class);
    }

    @Test
    public void loadsThePageGoesBackInItsHistoryAndShares() {
        PubWebViewActivity page = openArticle();
        assertEquals("详情", text(page, R.id.tv_title));
        WebView web = (WebView) page.findViewById(R.id.pub_webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(ARTICLE, shadow.getLastLoadedUrl());
        // a link followed in the page loads in the same view
        String link = "http://app.clinic-portal.example/preview/article/details/111";
        // True means the client handled the link itself, and the last loaded address shows it went
        // into this same view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadow.getLastLoadedUrl());

        // With history available, back calls goBack once and keeps the screen open; without
        // history the same button finishes the screen.
        shadow.setCanGoBack(true);
        click(page, R.id.ib_back);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        click(page, R.id.ib_back);
        assertTrue(page.isFinishing());

        // The share button must be visible before it is clicked.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_right).getVisibility());
        click(page, R.id.tv_right);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

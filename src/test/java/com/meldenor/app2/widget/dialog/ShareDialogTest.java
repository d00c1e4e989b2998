/*
 * Exercises an article page's share dialog and WXEntryActivity. share opens the dialog from the
 * page's right title button, finds the grid entry whose adapter map has the given title, and
 * clicks it. The first test follows each entry with no share apps installed. The second registers
 * the package com.tencent.mm and builds the entry activity twice: once as the sender of the share,
 * and again as the receiver of its result codes.
 */
package com.meldenor.app2.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivityTest;
import com.meldenor.app2.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShareDialogTest extends AppTestCase {

    /** Opens an article's share dialog and taps the entry with the given label. */
    private static void share(PubWebViewActivity page, String label) {
        click(page, R.id.tv_right);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        // Entries are matched on each adapter item's "title" key, so the items must be maps. A
        // missing label fails the test instead of clicking nothing.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("title"))) {
                // getView builds a fresh row to pass as the clicked view, and position and id are
                // both i.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void sharesWithoutWeChatOrQqInstalled() {
        PubWebViewActivity page = PubWebViewActivityTest.openArticle();
        share(page, "微信好友");
        Intent wx = nextStartedIntent();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // scene is 0 for the first entry and 1 for the second, as the next share asserts.
        assertEquals(0, wx.getIntExtra("scene", -1));
        assertEquals(PubWebViewActivityTest.ARTICLE, wx.getStringExtra("body"));
        // Built with setup so its creation runs. With WeChat missing, it toasts and finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        assertEquals("您还未安装微信客户端", latestToast());
        assertTrue(entry.isFinishing());

        share(page, "微信朋友圈");
        assertEquals(1, nextStartedIntent().getIntExtra("scene", -1));

        share(page, "QQ好友");
        // The QQ entry answers later, so the test waits for the failure toast.
        waitFor("QQ's answer", () -> "分享失败".equals(latestToast()));

        share(page, "短信");
        Intent sms = nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS entry is a VIEW intent carrying the article text in sms_body.
        assertEquals(PubWebViewActivityTest.ARTICLE, sms.getStringExtra("sms_body"));
    }

    @Test
    public void withWeChatInstalledTheTextGoesToWeChatAndItsAnswerIsShown() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering this package makes the entry activity treat WeChat as installed, so it
        // forwards the text.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Intent wx = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("isShare", true).putExtra("title", "").putExtra("body", PubWebViewActivityTest.ARTICLE)
                .putExtra("scene", 1);
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        Intent send = nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // scene 1 selects the timeline screen as the send target.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", send.getComponent().getClassName());
        assertEquals(PubWebViewActivityTest.ARTICLE, send.getStringExtra(Intent.EXTRA_TEXT));

        // WeChat opens the entry again with the result of the share
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_baseresp_errcode", -2)).setup();
        assertEquals("分享取消", latestToast());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup();
        assertEquals("分享成功", latestToast());
    }
}

/*
 * Tests the help centre screens opened by startHelpCenterActivity. Its second argument picks the
 * first screen: 0 and 1 open the three categories, 2 the four forums, and 3 the five posts. Each
 * list leads on to the next until a single post. Search is driven both through the editor action
 * and through raw Enter key events, and its results replace the main list with a separate search
 * list.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvelix.model.CYVELIXConfig;
import com.meldenor.app2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: help centre categories -> forums -> posts -> a post, the search, and the other entry points. */
public class HelpCenterTest extends HelpDeskTestCase {

    @Test
    public void browsesFromCategoriesToAPost() {
        signIn();
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 0);
        HelpCenterActivity center = next(HelpCenterActivity.class);
        assertEquals("帮助中心", text(center, R.id.title));
        // Three categories are listed, and a clicked row's name becomes the next screen's title.
        ListView categories = rows(center, R.id.help_center_listview, 3);
        assertEquals("账号与认证", cell(categories, 0, R.id.help_center_item_title));

        clickRow(categories, 0);
        HelpCenterTypeActivity type = next(HelpCenterTypeActivity.class);
        assertEquals("账号与认证", text(type, R.id.title));
        ListView forums = rows(type, R.id.help_center_listview, 2);
        assertEquals("资质认证", cell(forums, 1, R.id.help_center_item_title));

        clickRow(forums, 0);
        HelpCenterTypeChildActivity child = next(HelpCenterTypeChildActivity.class);
        assertEquals("登录问题", text(child, R.id.title));
        ListView posts = rows(child, R.id.help_center_listview, 2);
        assertEquals("忘记密码怎么办", cell(posts, 0, R.id.help_center_item_title));
        assertEquals("收不到短信验证码", cell(posts, 1, R.id.help_center_item_title));

        clickRow(posts, 0);
        HelpCenterTypeDetailsActivity details = next(HelpCenterTypeDetailsActivity.class);
        // The post loads after its screen opens, so the title is waited for before time and
        // content are read. The content is trimmed before comparing.
        waitFor("the post", () -> text(details, R.id.details_title).length() > 0);
        assertEquals("忘记密码怎么办", text(details, R.id.details_title));
        assertEquals("2026-11-02 09:30:00", text(details, R.id.details_time));
        assertEquals("在登录页点击忘记密码，输入注册手机号获取验证码后即可重设密码。", text(details, R.id.details_content).trim());
    }

    @Test
    public void searchesPostsAndOpensOneOrTheFeedback() {
        signIn();
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 1);
        HelpCenterActivity center = next(HelpCenterActivity.class);
        rows(center, R.id.help_center_listview, 3);
        // The search box is used only after the reminder layout is tapped.
        click(center, R.id.serch_reminder_layout);
        EditText search = (EditText) center.findViewById(R.id.search_content_edittext);
        search.setText("密码");
        // the keyboard's search key
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = rows(center, R.id.help_center_search_listview, 1);
        assertEquals(View.VISIBLE, found.getVisibility());
        // While results show, the main list is hidden.
        assertEquals(View.GONE, center.findViewById(R.id.help_center_listview).getVisibility());
        assertEquals("忘记密码怎么办", cell(found, 0, R.id.help_center_item_title));

        clickRow(found, 0);
        // The chosen post's id reaches the detail screen as the "id" string extra.
        assertEquals("1", next(HelpCenterTypeDetailsActivity.class).getIntent().getStringExtra("id"));
        // The contact entry on the same screen opens the new-request screen.
        click(center, R.id.help_center_connect_us);
        next(FeedBackActivity.class);
    }

    /** Types the text and presses Enter once: its key down, then its key up. */
    private static void pressEnter(Activity screen, String text) {
        click(screen, R.id.serch_reminder_layout);
        EditText box = (EditText) screen.findViewById(R.id.search_content_edittext);
        box.setText(text);
        // A real press sends both events. A handler that acted on each would search twice, the
        // second time with the box already emptied.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** The search runs once, and its cleared box brings no "enter something" message. */
    @Test
    public void oneEnterPressSearchesOnceOnEachSearchScreen() throws InterruptedException {
        signIn();
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 0);
        HelpCenterActivity center = next(HelpCenterActivity.class);
        rows(center, R.id.help_center_listview, 3);
        pressEnter(center, "密码");
        // One search result proves the first screen's search ran with the typed text.
        rows(center, R.id.help_center_search_listview, 1);
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 2);
        HelpCenterTypeActivity forums = next(HelpCenterTypeActivity.class);
        rows(forums, R.id.help_center_listview, 4);
        pressEnter(forums, "密码");
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 3);
        HelpCenterTypeChildActivity posts = next(HelpCenterTypeChildActivity.class);
        rows(posts, R.id.help_center_listview, 5);
        pressEnter(posts, "密码");
        // The toast check comes after waitForRequests, so searches answered late are covered too.
        waitForRequests();
        assertFalse(ShadowToast.showedToast("请输入搜索内容..."));
    }

    @Test
    public void typesTwoAndThreeOpenAllForumsAndAllPosts() {
        signIn();
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 2);
        rows(next(HelpCenterTypeActivity.class), R.id.help_center_listview, 4);
        CYVELIXConfig.INSTANCE.startHelpCenterActivity(host, 3);
        // the draft is never listed
        ListView posts = rows(next(HelpCenterTypeChildActivity.class), R.id.help_center_listview, 5);
        // The all-posts list starts with the same post reached through the categories.
        assertEquals("忘记密码怎么办", cell(posts, 0, R.id.help_center_item_title));
    }
}

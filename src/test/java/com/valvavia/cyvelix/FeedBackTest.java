/*
 * Tests the help desk's request screens against the hd_ rows in the Store. FeedBackActivity sends
 * a new request with optional pictures, LookFeedBackActivity lists the signed-in user's requests,
 * and FeedBackDetailsActivity shows a request's comments and takes replies. Each test signs in
 * first, then reaches a screen through CYVELIXConfig's start calls and next. The user starts with
 * two requests, which is why counts begin at 2 and the detail tests pick rows 0 and 1. Results are
 * read back from the last rows written to hd_attachments, hd_requests and hd_comments.
 */
package com.valvavia.cyvelix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.app.KF5Application;
import com.cyvelix.model.CYVELIXConfig;
import com.cyvelix.model.Comment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.meldenor.app2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.Store;

/** Job 3: a new request with a picture, the list of one's requests, and a request's comments with replies. */
public class FeedBackTest extends HelpDeskTestCase {

    private FeedBackActivity openFeedBack() {
        CYVELIXConfig.INSTANCE.startFeedBackActivity(host);
        FeedBackActivity feedBack = next(FeedBackActivity.class);
        // The screen is returned only after the application's title holds the doctor-side name.
        waitFor("the help desk's name", () -> "医生端".equals(KF5Application.getInstance().getTitle()));
        return feedBack;
    }

    @Test
    public void sendsARequestWithAPicture() throws Exception {
        signIn();
        FeedBackActivity feedBack = openFeedBack();
        // The text includes a percent sign, which must reach the stored description unchanged.
        type(feedBack, R.id.feed_back_content_et, "视频时画面卡顿 100%");
        click(feedBack, R.id.feed_back_choice_img);
        // pickPicture answers the image chooser with screen.jpg, and the picture row then shows
        // that file name.
        pickPicture(feedBack, "screen.jpg");
        LinearLayout pictures = (LinearLayout) feedBack.findViewById(R.id.feed_back_image_layout);
        assertEquals(1, pictures.getChildCount());
        assertEquals("screen.jpg", ((TextView) pictures.getChildAt(0).findViewById(R.id.value)).getText().toString());

        click(feedBack, R.id.feed_back_submit);
        waitFor("the request", feedBack::isFinishing);
        assertEquals("提交成功，我们会尽快处理", latestToast());
        // The picture is uploaded as an attachment first. Its token must be the one sent in the
        // attachments of the request's comment.
        JsonObject attachment = last("hd_attachments");
        assertEquals("screen.jpg", attachment.get("name").getAsString());
        assertEquals("7", attachment.get("size").getAsString());
        JsonObject request = last("hd_requests");
        // The title is set by the app, not typed by the user, and a new request starts with status
        // "new".
        assertEquals("来自医生端的工单请求", request.get("title").getAsString());
        assertEquals("视频时画面卡顿 100%", request.get("description").getAsString());
        assertEquals("new", request.get("status").getAsString());
        assertEquals("1", request.get("requester_id").getAsString());
        JsonArray sent = last("hd_comments").getAsJsonArray("attachments");
        assertEquals(attachment.get("token"), sent.get(0).getAsJsonObject().get("token"));
    }

    @Test
    public void refusesAnEmptyRequestAndLeavesOutARemovedPicture() throws Exception {
        signIn();
        FeedBackActivity feedBack = openFeedBack();
        click(feedBack, R.id.feed_back_choice_img);
        pickPicture(feedBack, "wrong.jpg");
        LinearLayout pictures = (LinearLayout) feedBack.findViewById(R.id.feed_back_image_layout);
        // Tapping the row's scan view removes the picture. Once none remain, the layout is hidden.
        pictures.getChildAt(0).findViewById(R.id.scan).performClick();
        assertEquals(0, pictures.getChildCount());
        assertEquals(View.GONE, pictures.getVisibility());

        // Whitespace-only text counts as empty: a message box shows, and hd_requests keeps its two
        // starting rows.
        type(feedBack, R.id.feed_back_content_et, "   ");
        click(feedBack, R.id.feed_back_submit);
        assertEquals("反馈内容不能为空", boxMessage());
        settle();
        assertEquals(2, Store.list("hd_requests").size());

        type(feedBack, R.id.feed_back_content_et, "没有图片");
        click(feedBack, R.id.feed_back_submit);
        waitFor("the request", feedBack::isFinishing);
        assertEquals("没有图片", last("hd_requests").get("description").getAsString());
        // The removed picture was never uploaded, so hd_attachments stays empty.
        assertEquals(0, Store.list("hd_attachments").size());
    }

    @Test
    public void listsOnesRequestsNewestFirstAndReloads() {
        signIn();
        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        ActivityController<LookFeedBackActivity> controller =
                Robolectric.buildActivity(LookFeedBackActivity.class, nextStartedIntent()).setup();
        LookFeedBackActivity look = controller.get();
        // Newest first: the in-progress request is row 0 and the closed one is row 1.
        ListView rows = rows(look, R.id.look_feed_back_listview, 2);
        assertEquals("视频问诊时患者听不到声音", cell(rows, 0, R.id.look_feed_back_item_content));
        assertEquals("处理中", cell(rows, 0, R.id.look_feed_back_item_status));
        assertEquals("已关闭", cell(rows, 1, R.id.look_feed_back_item_status));

        click(look, R.id.look_feed_back_new);
        // The list is paused and stopped while the new-request screen is in front. It is then
        // restarted, so the reload on return shows three rows with the new request first.
        controller.pause().stop();
        FeedBackActivity feedBack = next(FeedBackActivity.class);
        type(feedBack, R.id.feed_back_content_et, "处方打印不出来");
        click(feedBack, R.id.feed_back_submit);
        waitFor("the request", feedBack::isFinishing);
        controller.restart().start().resume();
        rows(look, R.id.look_feed_back_listview, 3);
        assertEquals("处方打印不出来", cell(rows, 0, R.id.look_feed_back_item_content));
        assertEquals("新建", cell(rows, 0, R.id.look_feed_back_item_status));

        // a user the help desk has not seen yet has no requests
        init(HOST, "newdoc@helpdesk.example", APP_ID);
        // For the unseen user, both the empty view's visibility and the adapter count are checked.
        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        LookFeedBackActivity empty = next(LookFeedBackActivity.class);
        waitFor("the empty list", () -> empty.findViewById(R.id.look_feed_back_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list(empty, R.id.look_feed_back_listview).getAdapter().getCount());

        // a help desk out of reach: the list says so
        KF5Application.getInstance().setHelpAddress("nohost.example");
        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        next(LookFeedBackActivity.class);
        waitFor("the failure", () -> host.getString(R.string.server_unsul).equals(latestToast()));
    }

    /**
     * Expects the list to hold two rows before clicking the given row.
     */
    private FeedBackDetailsActivity openRequest(int row) {
        CYVELIXConfig.INSTANCE.startFeedBackListActivity(host);
        ListView requests = rows(next(LookFeedBackActivity.class), R.id.look_feed_back_listview, 2);
        clickRow(requests, row);
        return next(FeedBackDetailsActivity.class);
    }

    @Test
    public void showsTheCommentsAndRepliesWithAPicture() throws Exception {
        signIn();
        FeedBackDetailsActivity details = openRequest(0);
        assertEquals("来自医生端的工单请求", text(details, R.id.title));
        ListView comments = rows(details, R.id.activity_feed_back_details_listview, 2);
        assertEquals("客服小美", cell(comments, 1, R.id.feed_back_detail_name));

        type(details, R.id.activity_feed_back_content, "还是听不到");
        // The reply is added to the list before the server answers. It shows as row 2 with its
        // state view visible, and isSuccess turns true once the comment is stored.
        details.findViewById(R.id.activity_feed_back_submit).performClick();
        assertEquals(3, comments.getAdapter().getCount());
        assertEquals(View.VISIBLE, comments.getAdapter().getView(2, null, comments)
                .findViewById(R.id.feed_back_detail_state).getVisibility());
        waitFor("the reply", () -> ((Comment) comments.getAdapter().getItem(2)).isSuccess());
        assertEquals("还是听不到", last("hd_comments").get("content").getAsString());

        // choice_img switches the bottom bar to the picture panel, and back_img later switches it
        // back to the text box.
        click(details, R.id.activity_feed_back_choice_img);
        assertEquals(View.VISIBLE, details.findViewById(R.id.image_layout).getVisibility());
        click(details, R.id.activity_feed_back_select_img);
        pickPicture(details, "settings.jpg");
        LinearLayout thumbnails = (LinearLayout) details.findViewById(R.id.image_container_layout);
        assertEquals(1, thumbnails.getChildCount());
        click(details, R.id.activity_feed_back_back_img);
        assertEquals(View.VISIBLE, details.findViewById(R.id.send_content_layout).getVisibility());
        type(details, R.id.activity_feed_back_content, "设置截图");
        click(details, R.id.activity_feed_back_submit);
        // After the send, the thumbnail container is emptied, and the stored reply lists the
        // picture by name.
        waitFor("the reply with its picture", () -> comments.getAdapter().getCount() == 4
                && ((Comment) comments.getAdapter().getItem(3)).isSuccess());
        assertEquals(0, thumbnails.getChildCount());
        JsonObject reply = last("hd_comments");
        assertEquals("设置截图", reply.get("content").getAsString());
        assertEquals("settings.jpg", reply.getAsJsonArray("attachments").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void aRefusedReplyShowsTheHelpDesksMessage() {
        signIn();
        // Row 1 is the closed request, which has one comment.
        FeedBackDetailsActivity details = openRequest(1);
        rows(details, R.id.activity_feed_back_details_listview, 1);
        type(details, R.id.activity_feed_back_content, "请再看看");
        click(details, R.id.activity_feed_back_submit);
        waitFor("the answer", () -> latestToast() != null);
        assertEquals("工单已关闭，不能再回复", latestToast());
        // The refused reply leaves request 2 with its single comment.
        assertEquals(1, Store.where("hd_comments", c -> Store.is(c, "request_id", "2")).size());
    }
}

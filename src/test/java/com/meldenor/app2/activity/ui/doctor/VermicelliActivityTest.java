/*
 * Checks two screens of the doctor's account: the fans list, which loads pages of ten as the user
 * pulls up, and the doctor's QR code screen, whose picture is fetched from the server, followed by
 * the recommendation records screen. Each test opens the account tab first, then builds the screen
 * directly with Robolectric.
 */
package com.meldenor.app2.activity.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.widget.listview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VermicelliActivityTest extends DoctorAccountTestCase {

    @Test
    public void fansArePagedTenAtATime() {
        openAccountTab();
        VermicelliActivity fans = Robolectric.buildActivity(VermicelliActivity.class).setup().get();
        PullToRefreshListView pull = fans.findViewById(R.id.listview);
        ListView list = pull.getRefreshableView();
        // Eleven rows are the ten fans of the first page plus the header row, which the
        // HeaderViewListAdapter wrapper counts.
        waitFor("the first page", () -> list.getAdapter() instanceof HeaderViewListAdapter && list.getAdapter().getCount() == 11);
        // The wrapped adapter is indexed without the header, so position 0 is the first fan.
        TextView role = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.tv_role);
        assertEquals("实名认证", role.getText().toString());
        fans.onPullUpToRefresh(pull);
        // Thirteen means the second page added a short page of two fans; the following pull then
        // ends with the no-more-data toast.
        waitFor("the second page", () -> list.getAdapter().getCount() == 13);
        fans.onPullUpToRefresh(pull);
        assertEquals("没有更多数据", latestToast());
    }

    @Test
    public void qrCodeOfTheDoctorComesFromTheServer() {
        openAccountTab();
        DoctorTwodimensioncodeActivity code = Robolectric.buildActivity(DoctorTwodimensioncodeActivity.class).setup().get();
        assertEquals("张医生", text(code, R.id.tv_doctorname));
        assertTrue(text(code, R.id.tv_recommend_prompt).contains("张医生"));
        ImageView image = code.findViewById(R.id.img_qrcode);
        // The picture counts as loaded only once it is a bitmap 200 pixels wide.
        waitFor("the code picture", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 200);

        RecommendedRecordActivity records = Robolectric.buildActivity(RecommendedRecordActivity.class).setup().get();
        assertEquals("推荐有奖记录", text(records, R.id.tv_title));
    }
}

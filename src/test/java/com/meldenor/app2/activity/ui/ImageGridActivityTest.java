/*
 * Picks chat pictures from the phone's albums. The test seeds two temporary folders into the media
 * store, starts the picker that the chat screen asks for, then chooses pictures, switches folders,
 * previews and confirms. Each activity is built by hand from the intent the previous one started.
 * The preview's result is fed back to the grid with receiveResult, and the grid then finishes with
 * the chosen pictures as its result.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.ChatFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageGridActivityTest extends AppTestCase {
    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder phone = new TemporaryFolder();

    /** A view of the newest windows shown (the activity's pop-ups). */
    private static View inWindows(ImagePreviewActivity activity, int id) {
        // Pop-ups are separate windows in the window manager, not part of the activity's view
        // tree; searching from the last window added finds the newest one.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
    }

    private static void tapCell(GridView cells, int i) {
        // Builds the cell's view for position i and clicks its image, so the cell need not be on
        // screen.
        cells.getAdapter().getView(i, null, cells).findViewById(R.id.image).performClick();
    }

    @Test
    public void picksPicturesByFolderUpToTheLimitAndPreviewsThem() throws Exception {
        List<String> all = new ArrayList<>(PhoneContent.pictures(phone.newFolder("Pictures", "Screenshots"), 2));
        // With 2 screenshots and 9 camera pictures, the grid first opens the fullest folder,
        // Camera.
        all.addAll(PhoneContent.pictures(phone.newFolder("DCIM", "Camera"), 9));
        PhoneContent.inMediaStore(all);
        EMChatManager.getInstance().logout();
        ShadowActivity.IntentForResult pick = ChatActivityTest.pickFromAlbum(ChatFragmentTest.chatWithWang());
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class,
                PhoneContent.handedOver(pick.intent)).setup().get();
        GridView cells = (GridView) grid.findViewById(R.id.gridview);
        waitFor("the fullest folder", () -> cells.getAdapter() != null && cells.getAdapter().getCount() == 9);
        assertEquals("/Camera", text(grid, R.id.tv_select));
        waitFor("the cells laid out", () -> cells.getChildCount() > 0);
        // Each cell is a fixed 100 dp tall, converted to pixels with the display density; at
        // density 1.5 that is 150.
        assertEquals("a cell's fixed height", Math.round(100 * grid.getResources().getDisplayMetrics().density),
                cells.getChildAt(0).getHeight());
        // Nine taps against a limit of eight: the ninth is refused with a toast, and the count
        // stays at 8.
        for (int i = 0; i < 9; i++) {
            tapCell(cells, i);
        }
        assertEquals("最多只能选择8张图片", latestToast());
        assertEquals("完成(8/8)", text(grid, R.id.btn_confirm));
        assertEquals(8, ImageGridActivity.map.size());

        click(grid, R.id.tv_select);
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.id_list_dir);
        // The folder list's first entry is Screenshots with its 2 pictures; choosing it shows only
        // those two.
        assertEquals("2张", ((TextView) folders.getAdapter().getView(0, null, folders)
                .findViewById(R.id.list_dir_item_count)).getText().toString());
        folders.performItemClick(null, 0, 0);
        assertEquals("Screenshots", text(grid, R.id.tv_select));
        assertEquals(2, cells.getAdapter().getCount());

        click(grid, R.id.tv_preview);
        ShadowActivity.IntentForResult preview = shadowOf(grid).getNextStartedActivityForResult();
        // The preview's title and check box sit in pop-up windows, so they are found with
        // inWindows.
        ImagePreviewActivity pages = Robolectric.buildActivity(ImagePreviewActivity.class,
                PhoneContent.handedOver(preview.intent)).setup().windowFocusChanged(true).get();
        // The preview covers the 8 chosen pictures and starts at the first.
        assertEquals("1/8", ((TextView) inWindows(pages, R.id.tv_title)).getText().toString());
        CheckBox picked = (CheckBox) inWindows(pages, R.id.cb_img);
        assertTrue(picked.isChecked());
        // Unticking a picture in the preview lowers the grid's count to 7 at once.
        picked.performClick();
        assertEquals("完成(7/8)", text(grid, R.id.btn_confirm));
        inWindows(pages, R.id.btn_confirm).performClick();
        // The preview's result code and intent are handed back to the grid, which then finishes
        // with its own result.
        shadowOf(grid).receiveResult(preview.intent, shadowOf(pages).getResultCode(),
                PhoneContent.handedOver(shadowOf(pages).getResultIntent()));
        Intent chosen = shadowOf(grid).getResultIntent();
        assertTrue(grid.isFinishing());
        assertEquals(ChatActivity.IMAGE_FORRESULT_LIST, shadowOf(grid).getResultCode());
        // Only the seven pictures still ticked are returned under "selectImageMap".
        assertEquals(7, ((Map<?, ?>) chosen.getSerializableExtra("selectImageMap")).size());
    }
}

/*
 * Walks the update flow that starts at the account tab's check-for-updates row. A newer version
 * opens UpdateActivity with a dialog, and pressing its positive button downloads the package and
 * starts the installer. The same version, or no version info, ends in a toast only. A failed
 * download finishes every open activity. Each test edits the app_versions rows in the Store to
 * choose its case, and the last test calls VersionStringComparator directly.
 */
package com.meldenor.app2.update.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.meldenor.app2.doctor.fragment.BrokersAccountFragmentTest;
import com.meldenor.app2.json.bean.NewVersionInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.backend.Store;

public class UpdateTest extends AppTestCase {

    /** Asks for updates from the manager's account tab. */
    private static void checkForUpdates() {
        BrokersAccountFragmentTest.click(BrokersAccountFragmentTest.openAccountTab(), R.id.layout_checkforupdates);
    }

    private static void pressUpgrade() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_pos).performClick();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() {
        // The package is written to external storage, so that storage is mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        checkForUpdates();
        UpdateActivity update = next(UpdateActivity.class);
        NewVersionInfo info = (NewVersionInfo) update.getIntent().getSerializableExtra("info");
        assertEquals("1.10.0", info.getVersion());
        assertEquals("1. 新增视频会诊\n2. 优化消息提醒", text(ShadowDialog.getLatestDialog().findViewById(R.id.ios_alert_prompt)));
        pressUpgrade();
        Intent[] install = new Intent[1];
        // The same one-element array trick keeps the installer intent found by the poll.
        waitFor("the installer", () -> (install[0] = nextStartedIntent()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The download lands in apkdownload/test.apk under external storage, with all 65536 bytes
        // written.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "apkdownload/test.apk"), apk);
        assertEquals(65536, apk.length());
        // Once the installer has been handed the file, UpdateActivity finishes.
        assertTrue(update.isFinishing());
    }

    @Test
    public void theSameVersionOrNoVersionInfoOffersNothing() {
        View tab = BrokersAccountFragmentTest.openAccountTab();
        // With 1.10.0 removed, the check answers with the up-to-date toast. Removing every row
        // afterwards gives the no-version-info toast, and neither case starts an activity.
        Store.remove("app_versions", v -> Store.is(v, "version", "1.10.0"));
        BrokersAccountFragmentTest.click(tab, R.id.layout_checkforupdates);
        waitFor("the answer", () -> "当前已是最新版本".equals(latestToast()));
        Store.remove("app_versions", v -> true);
        BrokersAccountFragmentTest.click(tab, R.id.layout_checkforupdates);
        waitFor("the answer", () -> "暂无版本信息".equals(latestToast()));
        assertNull(nextStartedIntent());
    }

    @Test
    public void aDownloadThatFailsClosesTheApp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Setting version_url to another address makes the download fail. That must toast, finish
        // UpdateActivity and finish every activity in MyApplication.list.
        Store.find("app_versions", "version", "1.10.0")
                .addProperty("version_url", "http://app.clinicapp.example/files/clinicapp-1.10.0.apk");
        checkForUpdates();
        UpdateActivity update = next(UpdateActivity.class);
        pressUpgrade();
        waitFor("the failure", () -> "下载失败了".equals(latestToast()));
        assertTrue(update.isFinishing());
        assertTrue(MyApplication.list.stream().allMatch(Activity::isFinishing));
    }

    @Test
    public void versionsCompareByTheirNumbers() {
        VersionStringComparator comparator = new VersionStringComparator();
        // Parts compare as numbers: 10 > 8 puts 1.10.0 above 1.8.0, even though it sorts lower as
        // text. "1.8" is below "1.8.0" because it has fewer parts, and null sorts before any
        // version.
        assertTrue(comparator.compare("1.10.0", "1.8.0") > 0);
        assertTrue(comparator.compare("1.8", "1.8.0") < 0);
        assertEquals(0, comparator.compare("1.8.0", "1.8.0"));
        assertTrue(comparator.compare(null, "1.8.0") < 0);
    }

    private static String text(View view) {
        // The cast assumes the view is a TextView.
        return ((android.widget.TextView) view).getText().toString();
    }
}

/*
 * Feeds decoded QR text straight into the scanner activity and checks where each kind of text
 * leads. A friend code opens the detail screen and records an invitation in the Store, and a web
 * log-in code opens a confirm prompt that marks the Store row confirmed. Text with a foreign
 * scheme shows a format toast and scanning goes on, while an app link opens the web page screen.
 * The @Before method signs in and starts the scanner with its preview surface created, and scan()
 * idles the main looper after each delivery so posted work has run before the next screen is
 * checked.
 */
package com.meldenor.app2.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;

import com.meldenor.app2.AppTestCase;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.chat.DetailedInformationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Store;

public class ScanCodeActivityTest extends AppTestCase {
    private ScanCodeActivity scanner;

    /** Signed in, the host starts the scanner through its manifest entry; its camera preview starts. */
    @Before
    public void openScanner() {
        signInAsDoctor();
        scanner = Robolectric.buildActivity(ScanCodeActivity.class, new Intent()
                .setClassName(RuntimeEnvironment.getApplication(), ScanCodeActivity.class.getName())).setup().get();
        // The surface callback is invoked by hand with the preview's own holder, so the scanner
        // starts its preview as it would on a device.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.capture_preview)).getHolder());
    }

    private void scan(String text) {
        // deliverDecodedText must accept the text, returning true. Idling the looper then runs
        // whatever the scanner posted to the main thread.
        assertTrue(scanner.deliverDecodedText(text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPatientsFriendCodeAsksThemToBeFriends() {
        scan("http://app.qrhost.example/f/m1001");
        DetailedInformationActivity details = next(DetailedInformationActivity.class);
        assertEquals("王患者", text(details, R.id.tv_associator_name));
        assertEquals("添加为好友", text(details, R.id.btn_operation));
        assertTrue(scanner.isFinishing());
        // Checks that the serialized invite row holds member 1001 with status 0 and the scan
        // remark. The substring match ties the check to that field order in the dump.
        assertTrue(Store.dump("friend_invites").contains("{\"kind\":\"member\",\"id\":1001},\"status\":0,\"remark\":\"扫码添加\""));
    }

    @Test
    public void afterARefusedFriendCodeTheNextCodeIsRead() {
        // A friend code the server refuses: after the refusal toast, the scanner must still accept
        // and handle the next scan.
        scan("http://app.qrhost.example/f/m9999");
        waitFor("the refusal", () -> "二维码已失效".equals(latestToast()));
        scan("http://app.qrhost.example/f/m1001");
        assertEquals("王患者", text(next(DetailedInformationActivity.class), R.id.tv_associator_name));
    }

    @Test
    public void aWebLogInCodeLogsThatPageInOnConfirm() {
        scan("http://i.qrhost.example/login/9f3c2a71");
        QrcodeloginPromptActivity prompt = next(QrcodeloginPromptActivity.class);
        assertTrue(scanner.isFinishing());
        click(prompt, R.id.btn_login);
        waitFor("logged in", prompt::isFinishing);
        // Once the prompt finishes, the Store's qr_logins row for that guid has moved to
        // confirmed.
        assertEquals("confirmed", Store.find("qr_logins", "qr_code", "9f3c2a71").get("state").getAsString());

        // the same code again: the server no longer waits for it
        QrcodeloginPromptActivity again = Robolectric.buildActivity(QrcodeloginPromptActivity.class,
                new Intent().putExtra("guid", "9f3c2a71")).setup().get();
        // The prompt is built with only the guid extra. Because the code is already used, the
        // click must end in the expired-code toast and the prompt must stay open.
        click(again, R.id.btn_login);
        waitFor("refused", () -> "二维码已失效，请刷新网页后重新扫描".equals(latestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void anAppLinkOpensInThePageScreenAndForeignTextIsRefused() {
        // A foreign scheme is rejected at once: the toast is checked right after scan with no
        // wait, and the scanner keeps running.
        scan("weixin://dl/scan?id=42");
        assertEquals("格式不正确，请重新扫描", latestToast());
        assertFalse(scanner.isFinishing());

        scan("http://app.qrhost.example/q/clinic/1");
        PubWebViewActivity page = next(PubWebViewActivity.class);
        assertEquals("扫二维码", text(page, R.id.tv_title));
        // The scanned URL is passed on unchanged as the url extra.
        assertEquals("http://app.qrhost.example/q/clinic/1", page.getIntent().getStringExtra("url"));
    }
}

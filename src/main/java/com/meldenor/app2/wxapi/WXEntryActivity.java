/*
 * Picks one of two jobs by the isShare extra, and every path ends in finish(). Without that extra,
 * the extras are read as a share result and shown as a toast. With it, the app id is registered
 * with the WeChat API first. Only if that succeeds is the text sent to WeChat's own share screen
 * through an explicit send intent.
 */
package com.meldenor.app2.wxapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.meldenor.app2.yjk.utils.ToastUtils;

/**
 * 微信分享与微信回调的入口，没有界面。ShareDialog 以 "isShare" 打开它，"scene" 为 0 发给微信好友、1 发到朋友圈，
 * 文字由 "title"、"body"、"webPageUrl" 组成。没装微信时提示后关闭；微信回调打开时（不带 isShare）提示分享结果后关闭。
 */
public class WXEntryActivity extends Activity {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle is also handled as a callback, and onResp then shows nothing.
        if (bundle == null || !bundle.getBoolean("isShare", false)) {
            onResp(bundle);
            finish();
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        // A failed registration is reported as WeChat not being installed, and nothing is sent.
        if (!api.registerApp(APP_ID)) {
            ToastUtils.showMessage("您还未安装微信客户端", getApplicationContext());
            finish();
            return;
        }
        share(bundle);
        finish();
    }

    /**
     * 微信回调：分享的结果码在 "_wxapi_baseresp_errcode"（0 成功，-2 用户取消，其余失败），没有结果码时不提示
     */
    private void onResp(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(ERR_CODE)) {
            return;
        }
        int errCode = bundle.getInt(ERR_CODE);
        ToastUtils.showMessage(errCode == 0 ? "分享成功" : errCode == -2 ? "分享取消" : "分享失败", getApplicationContext());
    }

    /**
     * 把分享文字交给微信的分享界面
     */
    private void share(Bundle bundle) {
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined in this fixed order with newlines between them. For example,
        // a title "A" and a url "u" with no body give "A\nu".
        for (String key : new String[]{"title", "body", "webPageUrl"}) {
            String part = bundle.getString(key);
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.putExtra("Kdescription", text.toString());
        // A scene of 1 picks the timeline screen. Any other value, including a missing one that
        // defaults to 0, picks the friend share screen.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, bundle.getInt("scene", 0) == 1
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        // startActivity throws when the named component cannot be found, so that failure becomes a
        // toast instead of a crash.
        try {
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showMessage("分享失败", getApplicationContext());
        }
    }
}

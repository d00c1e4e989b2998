/*
 * Start screen where the user picks doctor or broker login, or opens a help page, and which exits
 * the app on a quick second Back press. onCreate looks up the views, hides the back button, then
 * registers this activity as the click listener. onClick routes by view id either to LoginActivity
 * with a "user" extra or to PubWebViewActivity with title and url extras. The exit timing is kept
 * in the static Constant.MEXITTIME, which is shared across the app.
 */
package com.meldenor.app2;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.meldenor.app2.activity.base.BaseFragmentActivity;
import com.meldenor.app2.activity.ui.LoginActivity;
import com.meldenor.app2.activity.ui.PubWebViewActivity;
import com.meldenor.app2.yjk.utils.Constant;
import com.meldenor.app2.yjk.utils.ToastUtils;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private Button doctor_login_btn, agent_login_btn;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The lookup must come first, because initView and initListener dereference the fields it
        // fills and would throw a NullPointerException otherwise.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        doctor_login_btn = (Button) findViewById(R.id.doctor_login_btn);
        agent_login_btn = (Button) findViewById(R.id.agent_login_btn);
    }

    @Override
    protected void initView() {
        ib_back.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        doctor_login_btn.setOnClickListener(this);
        agent_login_btn.setOnClickListener(this);
        findViewById(R.id.tv_user_howToUser).setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doctor_login_btn:
                intent = new Intent(this, LoginActivity.class);
                // LoginActivity reads the "user" extra to tell roles apart: "doctor" here,
                // "broker" for the agent button.
                intent.putExtra("user", "doctor");
                startActivity(intent);
                break;
            case R.id.agent_login_btn:
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("user", "broker");
                startActivity(intent);
                break;
            case R.id.tv_user_howToUser:
                // This branch builds a local Intent rather than reusing the field; the page URL is
                // the configured main host plus a fixed help path.
                Intent intent = new Intent(this, PubWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "健康助手");
                bundle.putString("url", com.meldenor.app2.BuildConfig.NET_MAIN_HOST + "/help/attention-user");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Only the first ACTION_DOWN of Back is handled, since repeats from a held key are
        // excluded; every other key goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            // Example: a first press at t sets MEXITTIME to t and shows the toast; a second press
            // at t+600 ms is within 1000 ms and exits, while one at t+1500 ms shows the toast
            // again and resets the timer.
            if (System.currentTimeMillis() - Constant.MEXITTIME > 1000) {
                ToastUtils.showMessage("再按一次退出程序", this);
                Constant.MEXITTIME = System.currentTimeMillis();
            } else {
                // exitSystem finishes the tracked activities first, then System.exit ends the
                // process.
                MyApplication.exitSystem();
                System.exit(0);
            }
            // Returning true consumes the Back press, so the activity is never closed by the
            // default Back handling.
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}

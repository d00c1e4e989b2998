/*
 * Shows the gift sample: a fixed image and a fixed description, both loaded from app resources,
 * with a back button that closes the screen.
 */
package com.meldenor.app2.activity.ui.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;

/**
 * 礼品样品：领取礼品页的"查看样品"，展示礼品实物样图和说明。
 */
public class GiftSampleActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_back;
    private ImageView img_sample;
    private TextView tv_sample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_sample);
        // findViewById must run before initView and initListener, which use the views it assigns.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        img_sample = (ImageView) findViewById(R.id.img_sample);
        tv_sample = (TextView) findViewById(R.id.tv_sample);
    }

    @Override
    protected void initView() {
        tv_title.setText("样品展示");
        // The content is static and comes from resources, so the screen needs no extras and makes
        // no request.
        img_sample.setImageResource(R.drawable.screens_gift_sample);
        tv_sample.setText(R.string.screens_gift_sample_text);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is the only click this screen handles.
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }
}

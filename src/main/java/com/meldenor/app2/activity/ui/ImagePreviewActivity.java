/*
 * Shows a full-screen, swipeable preview of the image paths passed in the intent, and lets the
 * user tick images into the selection held in the static ImageGridActivity.map. A CustomViewPager
 * fills the whole window. Two PopupWindows float over it: a title bar with back, position text and
 * confirm, and a footer with the checkbox, which is hidden when type equals
 * ImageGridActivity.ONLYSEE. Swiping updates selectPosition, and the checkbox listener adds or
 * removes the path at that index, adjusts selectCount and posts an event. Confirm returns result
 * code 11 once the map holds at least one entry.
 */
package com.meldenor.app2.activity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.widget.CustomViewPager;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.ImageLoaderTools;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private SamplePagerAdapter adapter;
    private ViewPager mViewPager;
    /**
     * Becomes true when a drag starts and false once the pager begins settling.
     */
    private boolean isScrolling = false;
    /**
     * Image paths shown by the pager; a selected path is stored as both key and value in
     * ImageGridActivity.map.
     */
    private List<String> list;
    /**
     * Index into list of the page on screen; the checkbox listener always acts on this index, so
     * it must be updated before the checkbox is synced in onPageSelected.
     */
    private int selectPosition;
    private PopupWindow popupWindow_title;//标题栏
    private PopupWindow popupWindow_footer;//底部栏
    private ImageButton ib_back;
    private FButton btn_confirm;
    private CheckBox cb_img;
    /**
     * Count of selected images, seeded from the intent and changed by the checkbox listener; it is
     * formatted with maxCount into the confirm button text.
     */
    private int selectCount = 0;
    /**
     * Upper bound on selections; stays 8 when the intent has no maxCount extra.
     */
    private int maxCount = 8;
    /**
     * Compared with ImageGridActivity.ONLYSEE to decide whether the footer with the checkbox is
     * shown.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flag are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The pager is built in code and becomes the whole content view, so there is no layout to
        // look controls up in; the popups provide them.
        mViewPager = new CustomViewPager(this);
        setContentView(mViewPager);
        // The order matters: findViewById inflates the popups that create tv_title, btn_confirm
        // and cb_img, and initView and initListener then use them.
        findViewById();
        initView();
        initListener();
    }

    @Override
    protected void findViewById() {
        initPopupWindow();
    }

    @Override
    protected void initView() {
        // Intent data is read first because list and selectPosition feed the title, adapter and
        // checkbox; for example selectPosition 2 with five paths shows "3/5" and opens on the
        // third page.
        getIntentData();
        tv_title.setText((selectPosition + 1) + "/" + list.size());
        btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
        setAdapter();
        mViewPager.setCurrentItem(selectPosition);
        // Pre-checks the box when the first shown path is already selected; this runs before
        // initListener, so no listener reacts to it.
        if (ImageGridActivity.map.get(list.get(selectPosition)) != null) {
            cb_img.setChecked(true);
        }
    }

    public void getIntentData() {
        if (getIntent() != null) {
            list = (List<String>) getIntent().getSerializableExtra("list");
            selectPosition = getIntent().getIntExtra("selectPosition", 0);
            selectCount = getIntent().getIntExtra("selectCount", 0);
            maxCount = getIntent().getIntExtra("maxCount", 8);
            type = getIntent().getStringExtra("type");
        }
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new FragmentOnPageChangeListener());
        cb_img.setOnCheckedChangeListener(new MyCheckBoxChangeListener());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost; by then the pager is
        // attached to a window, which showAtLocation uses as its anchor.
        popupWindow_title.showAtLocation(mViewPager, Gravity.TOP | Gravity.RIGHT, 0, 0);
        // In view-only mode the footer is never shown, so the selection cannot be changed from
        // this screen.
        if (!ImageGridActivity.ONLYSEE.equals(type)) {
            popupWindow_footer.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
        }
    }

    public void initPopupWindow() {
        popupWindow_title = new PopupWindow(this);
        popupWindow_footer = new PopupWindow(this);
        RelativeLayout layout_title = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.showimg_popupwindow_title, null);
        // The title popup supplies the back button, confirm button and position text.
        ib_back = (ImageButton) layout_title.findViewById(R.id.ib_back);
        btn_confirm = (FButton) layout_title.findViewById(R.id.btn_confirm);
        tv_title = (TextView) layout_title.findViewById(R.id.tv_title);
        popupWindow_title.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow_title.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_title.setContentView(layout_title);
        // Both popups use the same transban colour as their background.
        popupWindow_title.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.transban)));
        RelativeLayout layout_footer = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.showimg_popupwindow_footer, null);
        popupWindow_footer.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow_footer.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow_footer.setContentView(layout_footer);
        popupWindow_footer.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.transban)));
        // The checkbox lives in the footer layout, so it exists and is synced even when the footer
        // is never shown.
        cb_img = (CheckBox) layout_footer.findViewById(R.id.cb_img);
    }

    public void setAdapter() {
        adapter = new SamplePagerAdapter(list);
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;

            case R.id.btn_confirm:
                // Checks the shared map rather than selectCount, so images selected before this
                // screen opened also count.
                if (ImageGridActivity.map.size() == 0) {
                    ToastUtils.showMessage("请至少选择一张图片", this);
                    return;
                }
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra("info", "fillData");
                // The caller receives result code 11 and the extra info "fillData"; the selection
                // itself travels through the static map, not the intent.
                setResult(11, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Mirrors the checkbox state into the shared map for the path at selectPosition.
     */
    class MyCheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Rejects a new check once the count reaches maxCount and unchecks the box again.
            if (isChecked && selectCount >= maxCount) {
                Toast.makeText(ImagePreviewActivity.this, "最多只能选择" + maxCount + "张图片",
                        Toast.LENGTH_SHORT).show();
                buttonView.setChecked(false);
                return;
            }
            // Because the path is the key, checking the same path again keeps a single map entry.
            if (isChecked) {
                ImageGridActivity.map.put(list.get(selectPosition),
                        list.get(selectPosition));
                selectCount++;
            } else {
                ImageGridActivity.map.remove(list.get(selectPosition));
                selectCount--;
            }
            btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
            // Posted only after an accepted change; the over-limit branch returns before reaching
            // it.
            EventBus.getDefault().post(119);
        }
    }

    @Override
    protected void onDestroy() {
        // Popups are dismissed before the activity's window is torn down.
        destoryPopupwindow();
        super.onDestroy();
    }

    class FragmentOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // The position text is one-based, so position 0 of 4 shows "1/4".
            tv_title.setText((position + 1) + "/" + list.size());
            selectPosition = position;
            // The listener is detached while syncing, so the programmatic setChecked does not
            // touch the map or selectCount; a fresh listener is attached afterwards.
            cb_img.setOnCheckedChangeListener(null);
            if (ImageGridActivity.map.get(list.get(selectPosition)) != null) {
                cb_img.setChecked(true);
            } else {
                cb_img.setChecked(false);
            }
            cb_img.setOnCheckedChangeListener(new MyCheckBoxChangeListener());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isScrolling = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isScrolling = false;
            }
        }
    }

    /**
     * ViewPager适配器
     */
    class SamplePagerAdapter extends PagerAdapter {
        /**
         * Keeps the reference to the list it was given, which is the activity's list.
         */
        private List<String> list;

        public SamplePagerAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page inflates item_viewpager_image and fills its PhotoView img_01.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_viewpager_image, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.img_01);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(getResources().getColor(R.color.trans));
            ImageLoaderTools.getInstance(3, ImageLoaderTools.Type.LIFO).loadImage(list.get(position), imageView);
            container.addView(view, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The page view itself serves as the key object; isViewFromObject matches it by
            // identity and destroyItem removes it.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The null checks allow repeated calls, since each popup field is cleared after it is
     * dismissed.
     */
    public void destoryPopupwindow() {
        if (popupWindow_title != null) {
            popupWindow_title.dismiss();
            popupWindow_title = null;
        }

        if (popupWindow_footer != null) {
            popupWindow_footer.dismiss();
            popupWindow_footer = null;
        }
    }
}

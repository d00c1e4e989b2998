/*
 * Shows a full-screen viewer that pages through the image URLs from the intent, starting at
 * selectPosition. Each page is a PhotoView loaded through Universal Image Loader. Tapping a photo
 * or pressing back calls finishActivity, which finishes and plays a slide-out-to-bottom animation.
 */
package com.meldenor.app2.activity.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagesActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener{
    private ViewPager viewPager;
    private List<String> list;
    private int selectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        findViewById();
        initListener();
        // Must run before setAdapter, because MAdapter.getCount reads list, which stays null until
        // the intent data is read.
        getIntentData();
        viewPager.setAdapter(new MAdapter());
        viewPager.setCurrentItem(selectPosition);
    }

    @Override
    protected void findViewById() {
        viewPager=(ViewPager)findViewById(R.id.vp_images);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    public void getIntentData() {
        if (getIntent() != null) {
            list = (List<String>) getIntent().getSerializableExtra("list");
            // Opens on the first image when no position is given.
            selectPosition = getIntent().getIntExtra("selectPosition", 0);

        }
    }



    /**
     * Reads the activity's list directly for page count and URLs.
     */
    class MAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Pages are built in code, one PhotoView per position, with the activity as the tap
            // listener, so a tap on any image closes the viewer.
            PhotoView imageView=new PhotoView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnPhotoTapListener(ImagesActivity.this);
            imageView.setBackgroundColor(getResources().getColor(R.color.trans));
            ImageLoader.getInstance().displayImage(list.get(position), imageView, getDocImgOption());
            container.addView(imageView, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The PhotoView doubles as the page key, matched by identity in isViewFromObject.
            return imageView;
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
     * Each call builds a new options object. The same default figure shows while loading, for an
     * empty URI and on failure, and loaded bitmaps are not kept in the memory cache.
     */
    public DisplayImageOptions getDocImgOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.services_default_figure) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.services_default_figure)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.services_default_figure) // 设置图片加载/解码过程中错误时候显示的图片
                .considerExifParams(true)// 接受EXIF信息
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .build();
        return options;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        // Only the ACTION_DOWN of back is consumed, and it goes through finishActivity so the exit
        // animation plays; other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishActivity();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finishActivity();
    }

    public void finishActivity()
    {
        finish();
        // Called right after finish(): the next screen enters with animation_no while this one
        // slides out to the bottom.
        overridePendingTransition(R.anim.animation_no, R.anim.slide_out_to_bottom);
    }
}

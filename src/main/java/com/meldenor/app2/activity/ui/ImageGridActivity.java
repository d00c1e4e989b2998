/*
 * Lets the user pick up to maxCount JPEG or PNG images from the device and hands the chosen paths
 * back to the calling screen. On creation it restores an earlier selection from the launching
 * intent. It then queries MediaStore on a worker thread, groups the results by parent folder into
 * ImageFloder entries and picks the folder holding the most images. A main-thread Handler then
 * fills the grid and builds the folder popup. The selection lives in the static map, keyed by
 * absolute path, with selectCount kept beside it. The checkbox and item listeners both edit the
 * map and refresh the confirm and preview labels, and confirming returns the map with result code
 * 11.
 */
package com.meldenor.app2.activity.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.adapter.ImageGridAdapter;
import com.meldenor.app2.json.bean.ImageFloder;
import com.meldenor.app2.screening.ListImageDirPopupWindow;
import com.meldenor.app2.widget.fbutton.FButton;
import com.meldenor.app2.yjk.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends BaseActivity implements View.OnClickListener, ListImageDirPopupWindow.OnImageDirSelected {

    public static String ONLYSEE = "onlySee";
    /**
     * Folder whose images fill the grid: set by the scan to the folder with the most images and
     * replaced by selected(); it stays null when the scan found no image.
     */
    private File mImgDir;
    /**
     * Absolute paths shown in the grid, indexed by grid position; the position tags on cells are
     * used as indexes into this list.
     */
    private List<String> mImgs = new ArrayList<String>();
    /**
     * Parent folders already turned into folder entries during the scan; it is set to null once
     * the scan ends.
     */
    private HashSet<String> mDirPaths = new HashSet<String>();
    /**
     * Entries listed by the folder popup, one for each distinct parent folder seen by the scan.
     */
    private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
    /**
     * Largest per-folder image count seen so far in the scan, compared against each new folder to
     * choose mImgDir.
     */
    private int mPicsSize;

    private ImageButton ib_back;
    private FButton btn_confirm;
    private TextView tv_select;
    private TextView tv_preview;
    /**
     * 图片展示
     */
    private GridView gridView;
    /**
     * 图片集合
     */
    private List<String> imgurl = new ArrayList<String>();
    /**
     * 适配器
     */
    private ImageGridAdapter adapter;
    private ListImageDirPopupWindow mListImageDirPopupWindow;
    /**
     * Snapshot of the selected paths, rebuilt from map just before preview and passed to
     * ImagePreviewActivity.
     */
    public static List<String> mSelectedImage = new ArrayList<String>();
    /**
     * Shared selection: key and value are both the image's absolute path. It is replaced from the
     * intent in getIntentData and cleared in onDestroy.
     */
    public static Map<String, String> map;

    //当前的个数
    private int selectCount = 0;
    //最大的个数
    private int maxCount = 8;
    /**
     * Created on the main thread, so messages sent from the scan thread are handled on the UI
     * thread.
     */
    private MyHandler mHandler;
    private RelativeLayout layout_bottom;
    /**
     * Used only to size the folder popup at 70% of the screen height.
     */
    private int mScreenHeight = 0;//屏幕高度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_image_grid);
        // Needed for onEventMainThread to receive events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        mHandler = new MyHandler();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        // Order matters: views must be looked up before initView uses them, and initView starts
        // the scan.
        findViewById();
        initView();
        initListener();

    }

    @Override
    protected void findViewById() {
        gridView = (GridView) findViewById(R.id.gridview);
        //设置点击时 背景为空
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        btn_confirm = (FButton) findViewById(R.id.btn_confirm);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);

    }

    @Override
    protected void initView() {
        tv_select.setText(getString(R.string.str_picture));
        tv_preview.setText(getString(R.string.str_preview));
        // Preview stays disabled until there is a selection; getIntentData enables it when an
        // earlier count is passed in.
        tv_preview.setEnabled(false);
        btn_confirm.setText(getString(R.string.str_imgselect_prompt, "0", "0"));
        // Reads the intent before the scan starts, so map and the counts are set before any grid
        // cell or listener can use them.
        getIntentData();
        getImages();
    }

    /**
     * 获取之前预览时选中的值
     */
    @SuppressWarnings("unchecked")
    public void getIntentData() {
        if (getIntent() != null) {
            // Earlier selection passed back in; an absent extra becomes an empty HashMap, so map
            // is never null after this branch.
            map = (Map<String, String>) getIntent().getSerializableExtra("selectImageMap");
            if (map == null) {
                map = new HashMap<String, String>();
            }
            selectCount = getIntent().getIntExtra("selectCount", 0);
            maxCount = getIntent().getIntExtra("maxCount", 8);
            // For example, selectCount 3 and maxCount 8 format the prompt with 3 and 8, replacing
            // the "0", "0" text set in initView.
            btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
            if (selectCount > 0) {
                tv_preview.setText(getString(R.string.str_preview_prompt, "" + selectCount));
                tv_preview.setEnabled(true);
            }
        }
    }

    /**
     * 初始化展示所有存有图片的文件夹的PopupWindw
     */
    private void initListDirPopupWindw() {
        // Full width and 70% of the screen height, so a 1920 px tall screen gives a 1344 px popup.
        mListImageDirPopupWindow = new ListImageDirPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
                mImageFloders, LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_list_dir, null));

        mListImageDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.3 window dimming applied when the popup is shown.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        /**
         * 设置选择文件夹的回调
         */
        mListImageDirPopupWindow.setOnImageDirSelected(this);
    }

    @Override
    protected void initListener() {
        ib_back.setOnClickListener(this);
        tv_select.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_preview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_preview:
                doImagPreview();
                break;
            case R.id.btn_confirm:
                // Confirming with nothing selected only shows a toast and keeps the screen open.
                if (map.size() == 0) {
                    ToastUtils.showMessage("请至少选择一张图片", this);
                    return;
                }
                /**
                 * 点击完成，保存数据保存并返回值索引添加参数
                 */
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("info", "fillData");
                // Null when the scan found no image folder.
                intent.putExtra("AbsolutePath", mImgDir == null ? null : mImgDir.getAbsolutePath());
                intent.putExtra("selectImageMap", (Serializable) map);
                // Result code 11 is the same code onActivityResult checks for when passing a
                // preview result through.
                setResult(11, intent);
                finish();
                break;
            /**
             * 文件夹选中时
             */
            case R.id.tv_select:
            /**
             * 设置Popuwindow的动画，和显示
             */
            {
                mListImageDirPopupWindow.setAnimationStyle(R.style.anim_popup_dir);
                // Shows the folder list anchored under the bottom bar, then dims the rest of the
                // window to 30% opacity until the popup is dismissed.
                mListImageDirPopupWindow.showAsDropDown(layout_bottom, 0, 0);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = .3f;
                getWindow().setAttributes(lp);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Runs from the handler after the scan. It lists mImgDir's files whose names end in .jpg, .png
     * or .jpeg, builds absolute paths, and installs a fresh adapter. For example, Camera holding
     * a.jpg and b.png gives mImgs [".../Camera/a.jpg", ".../Camera/b.png"].
     */
    public void setAdapter() {
        if (mImgDir == null) {
            Toast.makeText(getApplicationContext(), "一张图片没扫描到", Toast.LENGTH_SHORT).show();
        } else {
            tv_select.setText("/" + mImgDir.getName());
            mImgs.clear();
            imgurl.clear();
            imgurl.addAll(Arrays.asList(mImgDir.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // endsWith is case-sensitive, so a name such as A.JPG is not listed.
                    return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
                }
            })));
            for (int i = 0; i < imgurl.size(); i++) {
                mImgs.add(mImgDir.getAbsolutePath() + "/" + imgurl.get(i));
            }
            // New listener instances are passed to each new adapter; both read mImgs by position.
            adapter = new ImageGridAdapter(this, mImgs, new MyCheckBoxChangeListener(), new MyOnItemClickListener());
            gridView.setAdapter(adapter);
        }

    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得图片最多的那个文件夹
     */
    private void getImages() {
        // The dialog is dismissed by the handler on ImageLoader_OK, or by the catch block below.
        showDialog("正在加载，请稍候...");

        try {
            // The worker thread writes mImgDir, mPicsSize and mImageFloders. The UI reads them
            // only after the handler message, so the message must stay the last step of run().
            new Thread(new Runnable() {


                @Override
                public void run() {
                    String firstImage = null;

                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = getContentResolver();

                    // 只查询jpeg和png的图片
                    Cursor mCursor = mContentResolver.query(mImageUri, null,
                            MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED);

                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));

                        Log.e("TAG", path);
                        // 拿到第一张图片的路径
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        // 获取该图片的父路径名
                        File parentFile = null;
                        parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        ImageFloder imageFloder = null;
                        // 利用一个HashSet防止多次扫描同一个文件夹
                        if (mDirPaths.contains(dirPath)) {
                            continue;
                        } else {
                            mDirPaths.add(dirPath);
                            // 初始化imageFloder
                            imageFloder = new ImageFloder();
                            imageFloder.setDir(dirPath);
                            imageFloder.setFirstImagePath(path);
                        }
                        // The count comes from listing the folder on disk with the same suffix
                        // filter as the grid, not from counting cursor rows.
                        int picSize = parentFile.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg")
                                        || filename.endsWith(".png")
                                        || filename.endsWith(".jpeg"))
                                    return true;
                                return false;
                            }
                        }).length;
                        imageFloder.setCount(picSize);
                        mImageFloders.add(imageFloder);
                        // Strict greater-than keeps the earlier folder on a tie. For example,
                        // folder A with 12 images and then B with 30 makes B mImgDir, while a
                        // later C with 30 does not replace B.
                        if (picSize > mPicsSize) {
                            mPicsSize = picSize;
                            mImgDir = parentFile;
                        }
                    }
                    // Marks the folder list entry whose folder is the chosen folder.
                    for (int i = 0; i < mImageFloders.size(); i++) {
                        if (mImgDir != null && mImageFloders.get(i).getDir()
                                .equals(mImgDir.getAbsolutePath())) {
                            mImageFloders.get(i).setSelected(true);
                        } else {
                            mImageFloders.get(i).setSelected(false);
                        }
                    }
                    mCursor.close();
                    // 扫描完成，辅助的HashSet也就可以释放内存了
                    mDirPaths = null;

                    // 通知Handler扫描图片完成
                    Message message = new Message();
                    Bundle mBundle = new Bundle();
                    mBundle.putString("info", "ImageLoader_OK");
                    message.setData(mBundle);
                    mHandler.sendMessage(message);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            // This catch covers only creating and starting the thread; exceptions thrown inside
            // run() are not caught here.
            disMissDialog();
        }
    }

    /**
     * 获取返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the preview screen finishes with code 11 and info "fillData", this screen finishes
        // too and passes the current map to its own caller. Only the info and map extras are set.
        if (data != null && data.getExtras() != null) {
            Bundle mBundle = data.getExtras();
            if (resultCode == 11 && "fillData".equals(mBundle.getString("info"))) {
                /**
                 * 点击完成，保存数据保存并返回值索引添加参数
                 */
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("info", "fillData");
                intent.putExtra("selectImageMap", (Serializable) map);
                setResult(11, intent);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 文件选择的回调方法
     */
    @Override
    public void selected(ImageFloder floder) {
        // Rebuilds the grid for the chosen folder with the same filter and path building as
        // setAdapter, then marks the popup entries and closes the popup.
        mImgDir = new File(floder.getDir());
        mImgs.clear();
        imgurl.clear();
        imgurl.addAll(Arrays.asList(mImgDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"));
            }
        })));
        for (int i = 0; i < imgurl.size(); i++) {
            mImgs.add(mImgDir.getAbsolutePath() + "/" + imgurl.get(i));
        }
        adapter = new ImageGridAdapter(this, mImgs, new MyCheckBoxChangeListener(), new MyOnItemClickListener());
        gridView.setAdapter(adapter);

        for (int i = 0; i < mImageFloders.size(); i++) {
            mImageFloders.get(i).setSelected(false);
            // An entry is marked when its first image path is contained in the chosen folder's
            // first image path; the chosen entry always matches itself.
            if (floder.getFirstImagePath().contains(
                    mImageFloders.get(i).getFirstImagePath())) {
                mImageFloders.get(i).setSelected(true);
            }
        }
        tv_select.setText(floder.getName());
        mListImageDirPopupWindow.dismiss();
    }

    /**
     * GridView点击事件 从图片预览界面回来
     */
    public void onEventMainThread(Integer Status) {
        // Reacts only to the Integer 119; other values are ignored. The count is recomputed from
        // map rather than adjusted, so the labels and grid match whatever map now holds.
        if (119 == Status) {
            selectCount = map.size();
            btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
            if (selectCount == 0) {
                tv_preview.setText(getString(R.string.str_preview));
                tv_preview.setEnabled(false);
            } else {
                tv_preview.setText(getString(R.string.str_preview_prompt, selectCount + ""));
                tv_preview.setEnabled(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 图片预览
     */
    private void doImagPreview() {
        // Order follows the map's iteration order, not the order in which images were picked.
        mSelectedImage.clear();
        for (String key : map.keySet()) {
            mSelectedImage.add(map.get(key));
        }
        // Posted through the handler, so ImagePreviewActivity starts on a later pass of the main
        // loop with the snapshot already built.
        Message message = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("info", "doImagPreview");
        message.setData(mBundle);
        mHandler.sendMessage(message);
    }


    /**
     * Handles two "info" values: ImageLoader_OK finishes the scan by dismissing the dialog,
     * filling the grid and building the popup; doImagPreview opens the preview screen.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Bundle mBundle = msg.getData();
            if ("ImageLoader_OK".equals(mBundle.getString("info"))) {
                disMissDialog();
                setAdapter();
                initListDirPopupWindw();

            } else if ("doImagPreview".equals(mBundle.getString("info"))) {
                Intent intent = new Intent(ImageGridActivity.this, ImagePreviewActivity.class);
                intent.putExtra("list", (Serializable) mSelectedImage);
                intent.putExtra("selectCount", selectCount);
                intent.putExtra("maxCount", maxCount);
                intent.putExtra("selectPosition", 0);
                // Request code 11; the result is handled by onActivityResult.
                startActivityForResult(intent, 11);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Keeps map and selectCount in step when a cell's checkbox toggles. The checkbox tag is the
     * cell's index into mImgs. At the limit, a new check is undone with a toast and nothing is
     * added; for example, with maxCount 8 and 8 selected, a ninth check is cleared.
     */
    class MyCheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked && selectCount == maxCount) {
                Toast.makeText(getApplicationContext(), "最多只能选择" + maxCount + "张图片",
                        Toast.LENGTH_SHORT).show();
                buttonView.setChecked(false);
                return;
            }
            if (isChecked) {
                // Key and value are the same path, which the membership test in
                // MyOnItemClickListener relies on.
                map.put(mImgs.get((int) buttonView.getTag()), mImgs.get((int) buttonView.getTag()));
                selectCount++;
            } else {
                map.remove(mImgs.get((int) buttonView.getTag()));
                selectCount--;
            }
            btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
            if (selectCount == 0) {
                tv_preview.setText(getString(R.string.str_preview));
                tv_preview.setEnabled(false);
            } else {
                tv_preview.setText(getString(R.string.str_preview_prompt, selectCount + ""));
                tv_preview.setEnabled(true);
            }

        }
    }

    /**
     * Toggles selection when the image itself is tapped. The checkbox listener is detached first
     * so the setChecked calls here do not run MyCheckBoxChangeListener and count the change twice;
     * a new listener is attached afterwards on every path. The tapped view's parent is expected to
     * be a RelativeLayout holding cb_right and image.
     */
    class MyOnItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag(R.id.select_position);
            ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)
            ).setOnCheckedChangeListener(null);
            // A missing key means the image is not selected yet.
            if (map.get(mImgs.get(position)) == null) {
                // 没有取到该文件地址，没有选择
                if (selectCount == maxCount) {
                    Toast.makeText(getApplicationContext(), "最多只能选择" + maxCount + "张图片",
                            Toast.LENGTH_SHORT).show();
                    ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(false);
                    ((ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.image)
                    ).setColorFilter(null);
                    ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)
                    ).setOnCheckedChangeListener(new MyCheckBoxChangeListener());
                    return;
                }
                map.put(mImgs.get(position), mImgs.get(position));
                // The colour filter has alpha 0x77 (about 47%), so a selected thumbnail is shown
                // darkened.
                selectCount++;
                ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(true);
                ((ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.image)
                ).setColorFilter(Color.parseColor("#77000000"));
            } else {
                // 取到该文件地址，已经选择
                map.remove(mImgs.get(position));
                selectCount--;
                ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)).setChecked(false);
                ((ImageView) ((RelativeLayout) v.getParent()).findViewById(R.id.image)
                ).setColorFilter(null);
            }

            ((CheckBox) ((RelativeLayout) v.getParent()).findViewById(R.id.cb_right)
            ).setOnCheckedChangeListener(new MyCheckBoxChangeListener());
            // Same label refresh as the checkbox listener: the preview text shows the count and is
            // enabled only when the count is above zero.
            btn_confirm.setText(getString(R.string.str_imgselect_prompt, selectCount, maxCount));
            if (selectCount == 0) {
                tv_preview.setText(getString(R.string.str_preview));
                tv_preview.setEnabled(false);
            } else {
                tv_preview.setText(getString(R.string.str_preview_prompt, selectCount + ""));
                tv_preview.setEnabled(true);
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the static selection so a later instance starts without it unless the intent
        // supplies one; the unregister matches the register in onCreate.
        if (map != null) {
            map.clear();
        }
        EventBus.getDefault().unregister(this);
    }

}

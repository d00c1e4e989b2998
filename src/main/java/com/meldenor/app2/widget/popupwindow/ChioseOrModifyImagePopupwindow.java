/*
 * A full-screen popup sheet with two action rows and a cancel row, whose texts and second-row
 * color depend on the type, either choose or edit. Any click dismisses the popup first, then the
 * two action rows report an OperateType to the listener, mapped from the current type. setType can
 * switch the mode after construction and refreshes the rows at once. Two static helpers start the
 * camera or the image grid activity for a result, which the host activity receives with the
 * request code it passed.
 */
package com.meldenor.app2.widget.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldenor.app2.R;
import com.meldenor.app2.activity.ui.ImageGridActivity;

import java.io.File;

public class ChioseOrModifyImagePopupwindow extends PopupWindow implements OnClickListener {
    private TextView tvFirst;
    private TextView tvSecond;
    private TextView tvCalcle;
    public static final int TYPE_CHOISE = 1;
    public static final int TYPE_EDIT = 2;
    /**
     * 从相册返回
     */
    public static final int SELECTED_FORM_ALAUM_BACK_OK = 11;

    private Context context;
    /**
     * Defaults to TYPE_CHOISE; a value other than 1 or 2 leaves the rows with the layout's own
     * text, and clicks then map as in edit mode.
     */
    private int type = 1;
    private OnOperateTypeListener onOperateTypeListener;

    public ChioseOrModifyImagePopupwindow(Context ctx, OnOperateTypeListener onOperatTypeListener) {
        this(ctx, TYPE_CHOISE, onOperatTypeListener);
    }

    /**
     * init runs inside the constructor, so the rows are found and filled before any setType call.
     */
    public ChioseOrModifyImagePopupwindow(Context ctx, int type, OnOperateTypeListener onOperatTypeListener) {
        super(ctx);
        this.context = ctx;
        this.type = type;
        this.onOperateTypeListener = onOperatTypeListener;
        init();
    }

    /**
     * Refreshing the rows here lets one popup instance switch between choose and edit mode without
     * inflating its layout again.
     */
    public void setType(int type) {
        this.type = type;
        if (tvFirst != null && tvSecond != null) {
            setTextAndColor();

        }
    }

    private void init() {
        // Inflated with a null parent, so the root layout params of the XML are not applied; the
        // width and height set below decide the popup size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_choise_or_modify_image, null);
        tvFirst = (TextView) contentView.findViewById(R.id.tv_first);
        tvSecond = (TextView) contentView.findViewById(R.id.tv_second);
        tvCalcle = (TextView) contentView.findViewById(R.id.tv_cancel);
        tvCalcle.setOnClickListener(this);
        tvFirst.setOnClickListener(this);
        tvSecond.setOnClickListener(this);
        setTextAndColor();
        setContentView(contentView);
        // Filling the whole screen lets the translucent black background, with alpha 0x7f, dim
        // everything behind the sheet; setFocusable(true) gives the popup key and touch focus.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottomInBottomOut);
        setBackgroundDrawable(new ColorDrawable(0x7f000000));

    }

    /**
     * Any exception thrown by dismiss is ignored, so each click path can dismiss without checking
     * first.
     */
    public void canclePopupWindow() {
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Only the second row's color changes by type; the first row keeps the layout's color in both
     * modes.
     */
    private void setTextAndColor() {
        switch (type) {
            case TYPE_CHOISE:
                tvFirst.setText(R.string.take_photo);
                tvSecond.setText(R.string.selected_from_alaum);

                tvSecond.setTextColor(context.getResources().getColor(R.color.actionsheet_green));
                break;
            case TYPE_EDIT:
                tvFirst.setText(R.string.change_photo);
                tvSecond.setText(R.string.delete_photo);

                tvSecond.setTextColor(Color.parseColor("#FD4A2E"));
                break;
        }
    }

    public interface OnOperateTypeListener {
        void onOperateChecked(OperateType type);
    }

    @Override
    public void onClick(View v) {
        // Each case dismisses before notifying, so the popup is already gone when the listener
        // runs.
        switch (v.getId()) {
            case R.id.tv_cancel:
                canclePopupWindow();
                break;
            case R.id.tv_first:
                canclePopupWindow();
                if (onOperateTypeListener != null) {
                    // Example: in TYPE_CHOISE the first row yields TYPE_CAMERA; in any other type
                    // it yields TYPE_CHANGE_PHOTO.
                    onOperateTypeListener.onOperateChecked(type == TYPE_CHOISE ? OperateType.TYPE_CAMERA : OperateType.TYPE_CHANGE_PHOTO);
                }
                break;
            case R.id.tv_second:
                canclePopupWindow();
                if (onOperateTypeListener != null) {
                    onOperateTypeListener.onOperateChecked(type == TYPE_CHOISE ? OperateType.TYPE_SELECT_PHOTO_ALAUM : OperateType.TYPE_DELETE_PHOTO);
                }
                break;
        }

    }

    /**
     * Shown at offset 0,0 with no gravity; since the window fills the screen, the anchor view is
     * used only to place the popup in its window. Exceptions from showing are ignored.
     */
    public void show(View view) {
        try {
            showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * The camera writes its image to the Uri of the given file; with a null file no intent is
     * started, so no result for requstCode ever arrives.
     */
    public static void pickPhotoByCamera(Activity act, File file, int requstCode) {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (file != null) {
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            act.startActivityForResult(openCameraIntent, requstCode);
        }

    }

    /**
     * totalCount travels to ImageGridActivity under the extra key "maxCount"; the result comes
     * back to act with requsetCode.
     */
    public static void pickPhotoFromAlaum(Activity act, int requsetCode, int totalCount) {
        Intent intent = new Intent(act, ImageGridActivity.class);
        intent.putExtra("maxCount", totalCount);
        act.startActivityForResult(intent, requsetCode);

    }

    /**
     * Each action row maps to one constant per mode: camera and album in choose mode, change and
     * delete in edit mode.
     */
    public static enum OperateType {
        TYPE_CAMERA, TYPE_SELECT_PHOTO_ALAUM, TYPE_DELETE_PHOTO, TYPE_CHANGE_PHOTO;
    }
}

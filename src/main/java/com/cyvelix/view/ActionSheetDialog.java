/*
 * Builds an iOS-style bottom action sheet entirely in code, with no layout file. builder() creates
 * the Dialog, a rounded scrollable box for the items and a separate bottom button. addSheetItem
 * and addSheetItems only queue SheetItem records in items. show() rebuilds the item rows from that
 * list on every call, so items added after builder() still appear. show() needs builder() to have
 * run first because it uses itemLayout, itemScroll and dialog. The cancel flags and the bottom
 * color are kept in fields and are also pushed to the live dialog or view once those exist.
 */
package com.cyvelix.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 仿iOS的底部操作菜单：一组选项加一个底部按钮（默认"取消"），从屏幕底部弹出。
 * 选项和可否取消在 builder() 之前或之后设置都可以，show() 时才排布；点选项先关闭菜单再回调，
 * which 从1开始计数。
 */
public class ActionSheetDialog {

    /** 选项文字的颜色 */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Green("#34B45B");

        /**
         * Hex string that is passed to Color.parseColor wherever an item's text color is resolved.
         */
        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        /** which：被点选项的序号，第一个为1 */
        void onClick(int which);
    }

    /**
     * One queued menu entry. A null color falls back to Blue in show(), and a null listener means
     * a tap only closes the sheet.
     */
    private static final class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    /** 选项超过这个数时列表限高滚动 */
    private static final int MAX_VISIBLE_ITEMS = 7;

    private final Context context;
    /**
     * Screen density is read once at construction, and dp() uses it for every size conversion.
     */
    private final float density;
    /**
     * Entries are kept in insertion order, and each position plus one becomes the which value. The
     * list is never cleared, so repeated show() calls render the same entries.
     */
    private final List<SheetItem> items = new ArrayList<SheetItem>();
    private Dialog dialog;
    private ScrollView itemScroll;
    private LinearLayout itemLayout;
    private TextView bottomView;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private String bottomText = "取消";
    /**
     * The default bottom text color comes from the Blue entry. The four-argument constructor or
     * setCancelColor overrides it.
     */
    private int bottomColor = Color.parseColor(SheetItemColor.Blue.color);
    private View.OnClickListener bottomListener;

    public ActionSheetDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 底部按钮换成给定的文字、颜色（如 "#FF3334"）和点击动作；点它后菜单也会关闭。
     */
    public ActionSheetDialog(Context context, String text, String color, View.OnClickListener listener) {
        this(context);
        this.bottomText = text;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // color fails here, at construction.
        this.bottomColor = Color.parseColor(color);
        this.bottomListener = listener;
    }

    /** 建立对话框（选项在 show() 时放入） */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(8);
        root.setPadding(margin, margin, margin, margin);

        // A ScrollView accepts only one child, so the rows go into the inner itemLayout, which
        // show() fills later.
        itemScroll = new ScrollView(context);
        itemScroll.setBackgroundDrawable(rounded());
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemScroll.addView(itemLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(itemScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // bottomText and bottomColor are read only here. A later color change must therefore go
        // through bottomView, and bottomText has no setter at all.
        bottomView = itemView(bottomText, bottomColor);
        bottomView.setBackgroundDrawable(rounded());
        bottomView.getPaint().setFakeBoldText(true);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomListener != null) {
                    bottomListener.onClick(v);
                }
                // The bottom listener runs before the dismiss, which is the reverse of the order
                // used for item rows. dialog is assigned further down, but it exists before any
                // click can arrive.
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.topMargin = margin;
        root.addView(bottomView, bottomParams);

        dialog = new Dialog(context);
        // A window feature has to be requested before setContentView, so this call must stay ahead
        // of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // The transparent window background lets the white rounded drawables and the root padding
        // show as two separate cards. Bottom gravity with full width pins the sheet across the
        // bottom edge of the screen.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // These lines apply flags that were set before builder(). The setters forward any later
        // changes themselves.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    /**
     * The value is stored as well as forwarded, so a call made before builder() still takes effect
     * when the dialog is created.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        cancelable = cancel;
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    /** 底部按钮的文字颜色 */
    public void setCancelColor(int color) {
        bottomColor = color;
        if (bottomView != null) {
            bottomView.setTextColor(color);
        }
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, listener));
        return this;
    }

    /** 一次加入多个同色选项，共用一个监听器，按 which 区分 */
    public ActionSheetDialog addSheetItems(List<String> names, SheetItemColor color, OnSheetItemClickListener listener) {
        for (String name : names) {
            items.add(new SheetItem(name, color, listener));
        }
        return this;
    }

    public void show() {
        // Clearing first lets show() be called repeatedly: each call rebuilds the rows instead of
        // appending duplicates.
        itemLayout.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final SheetItem item = items.get(i);
            // For example, the third queued item gets which = 3.
            final int which = i + 1;
            // A gray divider goes between rows only, never before the first row. Its height of 1
            // is raw pixels, not dp.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                itemLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView view = itemView(item.name,
                    Color.parseColor((item.color == null ? SheetItemColor.Blue : item.color).color));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is already dismissed when the item listener runs.
                    dialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            itemLayout.addView(view);
        }
        // With no items the scroll box is hidden, which leaves only the bottom button.
        itemScroll.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // This cast holds because builder() added itemScroll to the LinearLayout root with
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemScroll.getLayoutParams();
        // More than MAX_VISIBLE_ITEMS (7) items caps the box at half the screen height and lets it
        // scroll. For example, 8 items on a 1920-pixel-tall screen get a 960-pixel box, while 7 or
        // fewer items wrap their content.
        params.height = items.size() > MAX_VISIBLE_ITEMS
                ? context.getResources().getDisplayMetrics().heightPixels / 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
        itemScroll.setLayoutParams(params);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private TextView itemView(String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(48));
        view.setPadding(dp(12), dp(10), dp(12), dp(10));
        return view;
    }

    /**
     * Returns a new drawable on each call, so the item box and the bottom button each get their
     * own instance.
     */
    private GradientDrawable rounded() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(dp(10));
        return drawable;
    }

    private int dp(int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.75, dp(8) =
        // (int)(22.0 + 0.5) = 22 and dp(10) = (int)(27.5 + 0.5) = 28.
        return (int) (value * density + 0.5f);
    }
}

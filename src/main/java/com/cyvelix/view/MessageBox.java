/*
 * Wraps AlertDialog.Builder. The chained setters only store the title, the message and two
 * text-and-listener pairs. show() builds and shows a new AlertDialog from them on every call and
 * keeps the latest one in dialog for dismiss().
 */
package com.cyvelix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框：标题、内容和一到两个按钮（button1 在左，button2 在右），按钮点击后提示框关闭，
 * 给了监听器的按钮还会回调它。设置方法可链式调用，最后 show()。
 */
public class MessageBox {

    /** 按钮点击的回调，参数是所在的提示框 */
    public interface onClickListener {
        void onClick(MessageBox msgbox);
    }

    private final Context context;
    private String title;
    private String message;
    private String button1Text;
    private onClickListener button1Listener;
    private String button2Text;
    private onClickListener button2Listener;
    /**
     * Holds only the most recent dialog created by show(). It stays null until show() is first
     * called.
     */
    private AlertDialog dialog;

    public MessageBox(Context context) {
        this.context = context;
    }

    public MessageBox setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageBox setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageBox setButton1(String text, onClickListener listener) {
        this.button1Text = text;
        this.button1Listener = listener;
        return this;
    }

    public MessageBox setButton2(String text, onClickListener listener) {
        this.button2Text = text;
        this.button2Listener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // A button is added only when its text is set, so a listener given without text does
        // nothing. button1 goes into the negative slot and button2 into the positive slot.
        if (button1Text != null) {
            builder.setNegativeButton(button1Text, new Click(button1Listener));
        }
        if (button2Text != null) {
            builder.setPositiveButton(button2Text, new Click(button2Listener));
        }
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        // Skips a dialog that was never shown or is already closed, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Adapts the platform click to this class's callback and passes the owning MessageBox instead
     * of the DialogInterface. AlertDialog closes itself after a button click, so no dismiss is
     * needed here.
     */
    private class Click implements DialogInterface.OnClickListener {
        private final onClickListener listener;

        Click(onClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            if (listener != null) {
                listener.onClick(MessageBox.this);
            }
        }
    }
}

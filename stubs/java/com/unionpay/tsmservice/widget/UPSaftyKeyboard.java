package com.unionpay.tsmservice.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for UnionPay's UPSaftyKeyboard (com.unionpay.tsmservice.widget): the plugin's secure
 * PIN keyboard. The keys are the plugin's own and are not here, so nothing can be confirmed with
 * it; it keeps whether it is shown and tells its listeners through the message callback the
 * first commit holds (UPSaftyKeyboard$1: 0 shown, 1 hidden, 2 editor changed).
 */
public class UPSaftyKeyboard {

    public interface OnShowListener {
        void onShow();
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnEditorListener {
        void onEditorChanged(int index);
    }

    OnShowListener showListener;
    OnHideListener hideListener;
    OnEditorListener editorListener;
    int editorIndex;
    private boolean showing;
    private final Handler handler;

    public UPSaftyKeyboard(Context context) {
        handler = new Handler(Looper.getMainLooper(), new UPSaftyKeyboard$1(this));
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    public void setOnEditorListener(OnEditorListener listener) {
        editorListener = listener;
    }

    public boolean show() {
        if (showing) {
            return false;
        }
        showing = true;
        handler.sendEmptyMessage(0);
        return true;
    }

    public boolean hide() {
        if (!showing) {
            return false;
        }
        handler.sendEmptyMessage(1);
        return true;
    }

    /** Called by the message callback once the keyboard is hidden. */
    static void access$4400(UPSaftyKeyboard keyboard) {
        keyboard.showing = false;
    }
}

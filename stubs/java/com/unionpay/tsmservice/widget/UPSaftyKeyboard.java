/*
 * The context is ignored and no keys are built: show() and hide() only post messages 0 and 1 to a
 * main-thread handler. UnionPay's keyboard puts a real PIN keyboard on screen.
 */
package com.unionpay.tsmservice.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for UnionPay's UPSaftyKeyboard (com.unionpay.tsmservice.widget): the plugin's secure
 * PIN keyboard. The keys are the plugin's own and are not here, so nothing can be confirmed with
 * it; it keeps whether it is shown and tells its listeners through its message callback
 * (KeyboardMessageCallback: 0 shown, 1 hidden, 2 editor changed).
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
        handler = new Handler(Looper.getMainLooper(), new KeyboardMessageCallback(this));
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
    static void markHidden(UPSaftyKeyboard keyboard) {
        keyboard.showing = false;
    }

    /**
     * Routes keyboard events posted to a Handler onto the listeners of the owning keyboard; message
     * codes 0, 1 and 2 mean show, hide and editor change.
     */
    private static final class KeyboardMessageCallback implements Handler.Callback {
        final UPSaftyKeyboard keyboard;

        KeyboardMessageCallback(UPSaftyKeyboard keyboard) {
            this.keyboard = keyboard;
        }

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (this.keyboard.showListener != null) {
                        this.keyboard.showListener.onShow();
                    }
                    return true;
                }
                case 1: {
                    if (this.keyboard.hideListener != null) {
                        this.keyboard.hideListener.onHide();
                    }
                    UPSaftyKeyboard.markHidden(this.keyboard);
                    return true;
                }
                case 2: {
                    if (this.keyboard.editorListener != null) {
                        // The index is stored only when a listener exists, so without one editorIndex
                        // keeps its old value.
                        this.keyboard.editorIndex = msg.arg1;
                        this.keyboard.editorListener.onEditorChanged(this.keyboard.editorIndex);
                    }
                    return true;
                }
                default: {
                    // Returning false lets the Handler's own handleMessage process unknown codes.
                    return false;
                }
            }
        }
    }
}

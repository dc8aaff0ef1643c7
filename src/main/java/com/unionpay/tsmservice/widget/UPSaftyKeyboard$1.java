package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

/**
 * Routes keyboard events posted to a Handler onto the listeners of the owning keyboard; message
 * codes 0, 1 and 2 mean show, hide and editor change.
 */
final class UPSaftyKeyboard$1 implements Handler.Callback {
    final UPSaftyKeyboard keyboard;

    UPSaftyKeyboard$1(UPSaftyKeyboard keyboard) {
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
                UPSaftyKeyboard.access$4400(this.keyboard);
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

/*
 * Wires login fields together. bindFocusLine colours an underline view by the field's focus, and
 * bindPasswordToggle makes a button switch a password field between masked and plain text. The
 * bind and attach overloads only forward to those two, chosen by the static types of their
 * arguments.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;

public class PasswordToggleHelper {
    private Context context;

    public PasswordToggleHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * One flag for the whole helper, so every toggle bound through the same instance reads and
     * flips it together.
     */
    private boolean passwordMasked = true;

    private View focusLine;

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                focusLine.setBackgroundResource(R.color.main_color);
            } else {
                focusLine.setBackgroundResource(R.color.login_line_gray);
            }
        }
    };

    /**
     * Replaces any focus listener the field already had; the line uses main_color while the field
     * is focused and login_line_gray otherwise.
     */
    @SuppressLint("ResourceAsColor")
    public void bindFocusLine(EditText pwd, final View line) {
        pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    line.setBackgroundResource(R.color.main_color);
                } else {
                    line.setBackgroundResource(R.color.login_line_gray);
                }
            }
        });
    }

    /**
     * btn must be an ImageView, because its icon is swapped through a cast on each click. Since
     * passwordMasked starts true, the first click shows the text.
     */
    public void bindPasswordToggle(final View btn, final EditText passwordInput) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordMasked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ((ImageView) btn).setImageResource(R.drawable.password_visible_selector);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ((ImageView) btn).setImageResource(R.drawable.password_invisble_selector);
                }
                passwordMasked = !passwordMasked;
                passwordInput.postInvalidate();
                // 光标移到文本末尾
                CharSequence text = passwordInput.getText();
                // Only Spannable text can take a selection. The caret is placed after the last
                // character so typing continues at the end.
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
            }
        });
    }

    public void bind(View btn, EditText passwordInput) {
        bindPasswordToggle(btn, passwordInput);
    }

    public void bind(EditText pwd, View line) {
        bindFocusLine(pwd, line);
    }

    public void attach(View btn, EditText passwordInput) {
        bindPasswordToggle(btn, passwordInput);
    }

    public void attach(EditText pwd, View line) {
        bindFocusLine(pwd, line);
    }
}

/*
 * A toast whose view comes from the login_toast layout, with two text views bound through ViewId.
 * After the base view is built, it overwrites the texts with string resources taken from
 * titleResId and subtitleResId.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

@ContentLayout(layout = R.layout.login_toast)
public class LoginToast extends BaseToast {
    @ViewId(id = R.id.login_toast_txt)
    TextView titleText;
    @ViewId(id = R.id.login_toast_txt2)
    TextView subtitleText;

    public LoginToast(Context context) {
        super(context);
    }

    public View createView(Context context) {
        // titleText and subtitleText are used right after this, so the base createView must
        // already have bound them.
        View v = super.createView(context);
        // A titleResId of 0 means the layout text is kept. Without a subtitle, the second line is
        // hidden.
        if (this.titleResId != 0) {
            if (this.subtitleResId == 0) {
                this.titleText.setText(context.getResources().getString(this.titleResId));
                this.subtitleText.setVisibility(View.GONE);
            } else {
                this.titleText.setText(context.getResources().getString(this.titleResId));
                this.subtitleText.setText(context.getResources().getString(this.subtitleResId));
            }
        }
        return v;
    }
}

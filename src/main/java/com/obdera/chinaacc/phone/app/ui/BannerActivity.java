/*
 * Shows a web page whose address comes from the "url" intent extra, with an empty title and no
 * long-press image action. Back steps through the web history and closes the screen only when
 * there is nothing left to go back to.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.KeyEvent;

import com.obdera.web.X5WebActivity;

public class BannerActivity extends X5WebActivity {
	private String url;

	@Override
	protected void onSetView() {
		// Read here so webUrl() can return it; a missing extra leaves it null.
		url = getIntent().getStringExtra("url");

	}

	@Override
	protected String webUrl() {
		return url;
	}

	@Override
	protected String setTitle() {
		return "";
	}

	@Override
	protected void imageLongClick() {

	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, and other keys get the default handling.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeBanner();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void closeBanner() {
        finish();
    }

}

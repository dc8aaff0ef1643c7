/*
 * Inflates an ImageView banner page and starts an asynchronous image load into it through the
 * Universal Image Loader singleton, which must already be initialized before this is called.
 */
package com.obdera.chinaacc.phone.find.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.phone.R;

public class BannerLoader {
    public static ImageView load(Context context, String url) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_banner, null);
        // Inflating with a null parent leaves the view without layout params, so it is given
        // params that fill its container.
        if (imageView.getLayoutParams() == null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }
}

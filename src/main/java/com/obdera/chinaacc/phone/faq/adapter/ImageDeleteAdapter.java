/*
 * Lists local image paths as thumbnails, each with a delete button whose tap reports the row
 * position to a listener given at construction. Images come from the shared ImageLoader using file
 * URIs and display options built once. The adapter only reports the tap; removing the path and
 * refreshing are left to the listener.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;

import java.util.List;

public class ImageDeleteAdapter extends BaseAdapter {

    /**
     * Plain file paths; getView turns each one into a file URI for the loader.
     */
    private List<String> items;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * May be null; in that case delete taps are ignored.
     */
    private OnDeleteListener listener;

    public ImageDeleteAdapter(Context context, List<String> items,
                              OnDeleteListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Shows a stub drawable while decoding, uses RGB_565 bitmaps with memory and disc caching
        // and exact scaling, and resets the view first so a reused row drops its old bitmap.
        displayOptions = (new DisplayImageOptions.Builder())
                .showStubImage(R.drawable.bright_volume_bg)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
                .build();
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view ;
        ViewHolder holder;
        // Fresh rows get their image and delete views found once and kept in the tag; reused rows
        // take the holder back from it.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.faq_delete_imageview, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.faq_delete_image);
            holder.deleteButton = (ImageView) view
                    .findViewById(R.id.faq_delete_btn);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String path = items.get(position);
        imageLoader.displayImage("file://" + path, holder.image,
                displayOptions);

        // Rebound on every call so a reused row reports its current position, not the one it was
        // created for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemDelete(position);
                }
            }
        });


        return view;
    }

    public interface OnDeleteListener {
        void onItemDelete(int position);
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
    }

}

/*
 * Shows local image files in a grid for picking, each cell with an overlay and a check icon that
 * reflect the item's selected flag. Thumbnails load through the shared ImageLoader from file URIs
 * with caching options built once in the constructor. A tap on the check icon is passed to an
 * optional listener with the position and the icon; the adapter never changes the selected flag
 * itself, so the listener or its owner must update the items and refresh.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.ImageItem;

import java.util.ArrayList;

public class ImageChooseAdapter extends BaseAdapter {

	/**
	 * Held by reference; each bind reads the selected flag and path from the item at that
	 * position.
	 */
	private ArrayList<ImageItem> items;
	private Context context;

	public ImageChooseAdapter(Context context, ArrayList<ImageItem> items) {
		this.context = context;
		this.items = items;
        imageLoader = ImageLoader.getInstance();
        // While loading, a stub drawable is shown; bitmaps are decoded as RGB_565, cached in
        // memory and on disc, and scaled exactly. The view is reset before each load, so a reused
        // cell does not briefly show the previous image.
        displayOptions = (new DisplayImageOptions.Builder())
                .showStubImage(R.drawable.faq_list_img_big)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
                .build();
	}

	private ImageLoader imageLoader;
	private final DisplayImageOptions displayOptions;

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
        ViewHolder holder;
        View view;

		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_image_choose, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.overlay = view.findViewById(R.id.faq_localitem_view);
			holder.checkBox = (ImageView) view.findViewById(R.id.cb);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

        ImageItem imageItem = items.get(position);
        imageLoader.displayImage("file://" + imageItem.getPath(), holder.image, displayOptions);

        // Both the overlay and the icon are set in both branches, because a reused cell would
        // otherwise keep the state of the item it showed before.
        holder.overlay.setVisibility(imageItem.selected ? View.VISIBLE : View.GONE);
        if (imageItem.selected) {
            holder.checkBox.setImageResource(R.drawable.radiobutton_selected);
        } else {
            holder.checkBox.setImageResource(R.drawable.radiobutton_unselected);
        }

        // A new listener is attached on every bind so the captured position matches the item now
        // in this cell.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemSelect(position, (ImageView) v);
                }
            }
        });

		return view;
	}

    public static class ViewHolder {
		public ImageView image;
		public ImageView checkBox;
		public View overlay;
	}

    /**
     * Optional; while null, taps on the check icon do nothing.
     */
    private OnItemSelectListener listener;

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position, ImageView view);
    }
}

/*
 * Binds each row of a cursor into the shopping_major_item layout. The major_name column becomes
 * the displayed HTML text, and the major_id column is stored as the view's tag.
 */
package com.obdera.chinaacc.phone.shopping.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class MajorCursorAdapter extends ResourceCursorAdapter
{

	public MajorCursorAdapter(Context context, Cursor cursor, boolean autoRequery)
	{
		super(context, R.layout.shopping_major_item, cursor, autoRequery);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		TextView majorText = (TextView) view.findViewById(R.id.major_name);
		// The cursor must contain both the major_id and major_name columns. The int id is stored
		// on the TextView so code holding the view can read it back with getTag.
		majorText.setTag(cursor.getInt(cursor.getColumnIndex("major_id")));
		// trim removes surrounding whitespace before HTML parsing. A null major_name would throw
		// here.
		String subjectName = cursor.getString(cursor.getColumnIndex("major_name")).trim();
		majorText.setText(Html.fromHtml(subjectName));
	}

}

/*
 * Keeps a sorted copy of IndexedMajorItem entries and shows each one as a plain white TextView
 * with its courseEduName. setItems copies the incoming list, sorts it with "@" first, "#" last and
 * the other sort letters in String order, then notifies the list. The SectionIndexer methods map
 * between a section, given as the character code of a sort letter, and row positions. getSections
 * returns null, so no section labels are supplied.
 */
package com.obdera.chinaacc.phone.shopping.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.chinaacc.phone.shopping.model.IndexedMajorItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 分区适配器
 */
public class MajorAreaAdapter extends BaseAdapter implements SectionIndexer
{

	private List<IndexedMajorItem> items;
	private Context context;

	public MajorAreaAdapter(Context context)
	{
		this.context = context;
		// Starts empty so getCount is 0 before setItems is first called.
		this.items = new ArrayList<IndexedMajorItem>();
	}

	public void setItems(List<IndexedMajorItem> items)
	{
		this.items.clear();
		// Sorting happens on the adapter's own list, so the caller's list keeps its order.
		this.items.addAll(new ArrayList<IndexedMajorItem>(items));

		// 排序："@" 排在最前，"#" 排在最后，其余按字母顺序
		Collections.sort(this.items, new Comparator<IndexedMajorItem>()
		{
			@Override
			public int compare(IndexedMajorItem lhs, IndexedMajorItem rhs)
			{
				return compareItems(lhs, rhs);
			}

			// Traces: ("@","B") gives -1; ("B","#") gives -1; ("#","B") gives 1; ("B","@") gives
			// 1; ("A","C") uses compareTo and gives a negative value. sortLetter must be non-null.
			public int compareItems(IndexedMajorItem f1, IndexedMajorItem f2)
			{
				int ret;

				// When both letters are equal the result is 0, so ties at the ends are
				// symmetric.
				if (f1.sortLetter.equals(f2.sortLetter))
				{
					ret = 0;
				}
				else if (!f1.sortLetter.equals("@") && !f2.sortLetter.equals("#"))
				{
					if (f1.sortLetter.equals("#") || f2.sortLetter.equals("@"))
					{
						ret = 1;
					}
					else
					{
						ret = f1.sortLetter.compareTo(f2.sortLetter);
					}
				}
				else
				{
					ret = -1;
				}

				return ret;
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The assignment compiles because IndexedMajorItem is a GsonMajorAreaItem; only
		// courseEduName is displayed.
		GsonMajorAreaItem item = items.get(position);
		// A new TextView is built for every position, and convertView is not used.
		TextView text = new TextView(context);
		text.setHeight(dpToPx(context, 45));
		text.setPadding(dpToPx(context, 15), text.getPaddingTop(), text.getPaddingRight(), text.getPaddingBottom());
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setBackgroundColor(Color.WHITE);
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		text.setText(item.courseEduName);
		return text;
	}

	public static int dpToPx(Context context, float dp)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by density relative to the 160 dpi baseline. At 480 dpi, 45dp gives 45 * 3 = 135
		// px. The int cast truncates any fraction.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		for (int i = 0; i < getCount(); i++)
		{
			// Compares the upper-cased first character with sectionIndex as a char code, so 66
			// matches "B". Because the list is sorted, the first match is the start of that
			// letter's block. -1 means no row has that letter.
			if (items.get(i).sortLetter.toUpperCase().charAt(0) == sectionIndex) { return i; }
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Returns the first character's code without upper-casing: "B" gives 66.
		return items.get(position).sortLetter.charAt(0);
	}
}

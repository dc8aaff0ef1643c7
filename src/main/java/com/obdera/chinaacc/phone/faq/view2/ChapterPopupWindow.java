/*
 * Shows a chapter list in a popup half as wide as the display. The constructor inflates the list
 * layout, binds the given chapters through ChapterAdapter and passes each row click straight to
 * the caller's listener. The popup is fully configured once the constructor returns, so callers
 * only need to show it.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.adapter.ChapterAdapter;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem;

import java.util.List;

public class ChapterPopupWindow extends PopupWindow {

	public ChapterPopupWindow(Activity activity, List<ChapterItem> chapters, AdapterView.OnItemClickListener onItemClickListener) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.select_chapter_list_layout, null);

		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// 设置View
		this.setContentView(contentView);

		// 设置listview
		ListView chapterListView = (ListView) contentView.findViewById(R.id.chapter_list);
		ChapterAdapter chapterAdapter = new ChapterAdapter(activity, chapters);       //列表数据适配器
		chapterListView.setAdapter(chapterAdapter);
		// Clicks go to the caller's listener unchanged, so the positions it receives index into
		// the same chapters list given here.
		chapterListView.setOnItemClickListener(onItemClickListener);

		// 设置宽和高矩形PopupWindow
		this.setWidth(width / 2);
		// The width above is half the display width, so 1080 px gives 540; the height follows the
		// list's content.
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置动画
		this.setAnimationStyle(R.style.AnimationPreview);
		// 刷新状态
		this.update();
		// 实例化背景
		ColorDrawable background = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		// 设置PopudWindow的背景
		this.setBackgroundDrawable(background);
		// 设置PopupWindow是否能响应外部点击事件
		this.setOutsideTouchable(false);
		// 设置PopupWindow是否能响应点击事件
		this.setFocusable(true);
	}
}

/*
 * Builds an overlay list of point tests for the player, attaches it to a container the caller
 * supplies, and opens the question screen when a row is tapped. The constructor copies the
 * manager's tests into name/id maps once, and createView binds those maps to the list. Later
 * changes to manager.pointTests therefore do not show up in the rows. A tap still indexes back
 * into manager.pointTests by position, so both lists must keep the same length and order. The
 * close button detaches the panel and then calls the callback's onConfirm.
 */
package com.obdera.chinaacc.phone.course.player.pointtest;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频听课页面的知识点测试列表
 */
public class PointTestPanel implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set true by show and cleared by a dismiss that completes, so callers can tell whether the
	 * panel is attached.
	 */
	public boolean showing = false;

	private Context context;

	private View contentView;

	private List<Map<String, Object>> pointItems;

	private PointTestManager manager;

	private LinearLayout noPointLayout;

	private String isMobileClass;

	private ViewGroup container;

	private PointTestCallback callback;

	public PointTestPanel(Context context, PointTestManager manager, String isMobileClass,
			PointTestCallback callback) {
		this.context = context;
		this.manager = manager;
		this.callback = callback;
		this.isMobileClass = isMobileClass;
		// 获取知识点列表
		this.fillPointTests(this.manager.pointTests);
	}

	/**
	 * A null list leaves pointItems empty rather than null, so createView falls through to the
	 * empty-state layout.
	 */
	private void fillPointTests(ArrayList<PointTest> pointTests) {
		pointItems = new ArrayList<Map<String, Object>>();
		if (pointTests != null) {
			for (PointTest test : pointTests) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", test.getName());
				map.put("id", test.getTestId());
				pointItems.add(map);
			}
		}
	}

	private View createView() {
		// Inflated only once; later show calls reuse the same view, adapter and listeners.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.player_pointtest_list_layout, null);
			ListView listView = (ListView) contentView.findViewById(R.id.question_opions_list);
			noPointLayout = (LinearLayout) contentView.findViewById(R.id.question_option_no_point);
			SimpleAdapter adapter = new SimpleAdapter(context, pointItems,
					R.layout.player_point_list_item, new String[] { "name", "id" }, new int[] {
							R.id.player_point_list_item_name, R.id.player_point_list_item_id });
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			Button rightButton = (Button) contentView.findViewById(R.id.rightButton);
			rightButton.setOnClickListener(this);
			ViewUtil.expandTouchArea(rightButton, 100, 100, 100, 100);
		}

		// Only ever made visible; pointItems is fixed at construction, so the empty state never
		// needs reversing.
		if (this.pointItems == null || (this.pointItems != null && this.pointItems.size() == 0)) {
			this.noPointLayout.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	public void show(ViewGroup container) {
		this.container = container;
		// An empty listener makes the container clickable, so taps on it are consumed instead of
		// reaching views behind it.
		this.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		this.container.addView(this.createView());
		this.showing = true;
	}

	/**
	 * If show was never called, container is null and the catch absorbs the failure. In that case
	 * showing is not reset, because the assignment is skipped.
	 */
	public void dismiss() {
		try {
			if (this.contentView != null) {
				this.container.removeView(contentView);
			}
			this.showing = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			Intent toIntent = new Intent(context, DoQuestionActivity.class);
			// The row position maps straight into manager.pointTests, because pointItems was built
			// from that list in the same order.
			PointTest pointTest = this.manager.pointTests.get(position);

			// The board id and cware id travel on the test object's remark and note fields, set
			// just before it goes into the intent.
			String boardid = CourseCwareDao.getBoardId(this.manager.getCwareId());
			pointTest.setRemark(boardid);

			String cwareId = this.manager.getCwareId();
			pointTest.setNote(cwareId);

			toIntent.putExtra("isMobileClass", this.isMobileClass);
			toIntent.putExtra("pointTest", pointTest);
			toIntent.putExtra("cmd", 10);
			this.context.startActivity(toIntent);
		} else {
			Toast.makeText(this.context, "请连接网络", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Dismiss runs first, so the panel is already detached when onConfirm fires.
		this.dismiss();
		this.callback.onConfirm();
	}
}

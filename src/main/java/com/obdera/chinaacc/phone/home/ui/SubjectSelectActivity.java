/*
 * Lets the user pick one of their checked majors, or one of their checked videos when category is
 * "1", and returns the tapped index as "position". The result code is 1 for category "1" and 2
 * otherwise. loadItems turns the CourseDao lists into CategoryItem rows. The footer's add row
 * opens CareExamActivity, whose result code 1 rebuilds the rows. On back, checkChangesAndFinish
 * compares the current lists with their snapshots and notifies observers of columnUpdateUri if
 * anything differs.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.adapter.SubscribeAdapter;
import com.obdera.chinaacc.phone.home.adapter.SubscribeAdapter2;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SubjectSelectActivity extends BaseActivity {
	// 订阅内容更新URI
	public static final Uri columnUpdateUri = Uri.parse("content://observer/update/column");
	private TextView titleView;
	private TextView leftButton;
	private RelativeLayout subscribeLayout;
	private ListView subjectListView;
	private ListView subscribeListView;
	private RelativeLayout promptLayout;
	private ImageView closeButton;
	private List<CategoryItem> items = new ArrayList<CategoryItem>();
	private String[] tabNames = new String[] { "兴趣课程推荐", "复习经验", "答疑精华" };
	private RelativeLayout addLayout;
	/**
	 * Only the first loadItems call stores originalCourses or originalSubjects, so the exit
	 * comparison measures changes since the screen opened.
	 */
	private boolean firstLoad = true;
	private ArrayList<Subject> subjects;
	private ArrayList<Subject> originalSubjects;
	private List<Video> courses;
	private List<Video> originalCourses;
	private List<Topic> subscribed;
	private List<Topic> originalSubscribed;
	private SubscribeAdapter subjectAdapter;
	private SubscribeAdapter2 subscribeAdapter;
	private String flag;
	/**
	 * Once set it is never cleared, so a difference found anywhere triggers the notification.
	 */
	private boolean changed;
	private String category;
	private boolean animated;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_subject_select_layout);
	}

	@Override
	protected void initData() {
		this.flag = getIntent().getStringExtra("flag");
		this.category = getIntent().getStringExtra("category");
		// When the "hasAnim" extra is true, finish applies the slide transition.
		this.animated = getIntent().getBooleanExtra("hasAnim", false);
	}

	@Override
	protected void initViews() {
		this.subscribeLayout = (RelativeLayout) this.findViewById(R.id.subscribe_layout);
		this.leftButton = (TextView) this.findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		this.findViewById(R.id.rightButton).setVisibility(View.GONE);
		this.subjectListView = (ListView) this.findViewById(R.id.subject_listview);
		this.subscribeListView = (ListView) this.findViewById(R.id.subscribe_listview);
		this.titleView = (TextView) this.findViewById(R.id.titlebarTextView);
		// Callers pass "1" to show the subscription section; InforActivity passes "0".
		if (this.flag != null && "1".equals(flag)) {
			this.subscribeLayout.setVisibility(View.VISIBLE);
		}
		if (this.category != null && "1".equals(category)) {
			this.titleView.setText("科目选择");
		} else {
			this.titleView.setText("辅导选择");
		}
		// prompt
		promptLayout = (RelativeLayout) this.findViewById(R.id.prompt_relayout);
		closeButton = (ImageView) this.findViewById(R.id.close_btn);
		ViewUtil.expandTouchArea(closeButton, 100, 100, 100, 100);
		// The prompt stays visible on each visit until the close button stores the flag.
		if (!AppPreferences.getInstance().isSubjectPrompt()) {
			promptLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindListeners() {
		this.leftButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		loadItems();
		if (items != null || items.size() > 0) {
			// The footer is added before setAdapter, which older ListView versions require.
			View footerView = getLayoutInflater().inflate(R.layout.add_bottom_layout, null);
			this.addLayout = (RelativeLayout) footerView.findViewById(R.id.add_layout);
			this.addLayout.setOnClickListener(this);
			this.subjectListView.addFooterView(footerView);
			this.subjectAdapter = new SubscribeAdapter(this, items);
			this.subjectListView.setAdapter(subjectAdapter);
			this.subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (category != null && "1".equals(category) && courses != null) {
						// The footer row sits at position items.size(), so these bounds ignore it;
						// its own add_layout listener handles it. Example: three videos put the
						// footer at position 3, and 3 < 3 fails.
						if (position < courses.size()) {
							Intent intent = new Intent();
							intent.putExtra("position", position);
							if (category != null && "1".equals(category)) {
								setResult(1, intent);
							} else {
								setResult(2, intent);
							}
							finish();
						}
					} else if (items == null || position < items.size()) {
						Intent intent = new Intent();
						intent.putExtra("position", position);
						if (category != null && "1".equals(category)) {
							setResult(1, intent);
						} else {
							setResult(2, intent);
						}
						finish();
					}
				}
			});
		}
		// 订阅选择
		this.subscribed = SubscribeStore.loadSubscribed(UserSession.getUid());
		if (subscribed != null && subscribed.size() > 0) {
			this.subscribeAdapter = new SubscribeAdapter2(this, subscribed);
			this.subscribeListView.setAdapter(subscribeAdapter);
		}
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Back returns code 1 without data; InforActivity handles only codes 0 and 2, so it
			// simply resumes.
			setResult(1, null);
			checkChangesAndFinish();
			break;
		case R.id.close_btn:
			AppPreferences.getInstance().setSubjectPrompt(true);
			promptLayout.setVisibility(View.GONE);
			break;
		case R.id.add_layout:
			Intent intent = new Intent(this, CareExamActivity.class);
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// items is the same list object cleared and refilled by loadItems, handed back to the
		// existing adapter.
		if (resultCode == 1) {
			loadItems();
			subjectAdapter.setItems(items);
		}
	}

	private void loadItems() {
		// For videos, the title becomes the item code, the subtitle its name and the thumbnail its
		// type.
		items.clear();
		if (category != null && "1".equals(category)) {
			courses = CourseDao.listCheckedVideos(UserSession.getUid());
			if (firstLoad) {
				firstLoad = false;
				originalCourses = courses;
			}
			for (Video model : courses) {
				CategoryItem item = new CategoryItem();
				item.setCode(model.getTitle());
				item.setName(model.getSubtitle());
				item.setType(model.getThumbnail());
				items.add(item);
			}
		} else {
			subjects = CourseDao.listCheckedMajors(UserSession.getUid());
			if (firstLoad) {
				firstLoad = false;
				originalSubjects = subjects;
			}
			for (Subject subject : subjects) {
				CategoryItem item = new CategoryItem();
				item.setCode(subject.getSubjectCode());
				item.setName(subject.getSubjectName());
				items.add(item);
			}
		}
		// Re-read on every call, while subscribed is read once in loadData. At exit, subscribed
		// therefore holds the state at opening and this list the state at the latest load.
		originalSubscribed = SubscribeStore.loadSubscribed(UserSession.getUid());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1, null);
			checkChangesAndFinish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Differing sizes count as a change without comparing elements. Otherwise entries are compared
	 * by position, and subscription flags are checked only if no entry differs. Example: snapshot
	 * codes [A,B] against current [A,C] differ at index 1, so observers are notified.
	 */
	private void checkChangesAndFinish() {
		if (category != null && "1".equals(category)) {
			if (courses != null && originalCourses != null) {
				if (courses.size() == originalCourses.size()) {
					for (int i = 0; i < courses.size(); i++) {
						if (!courses.get(i).getTitle().equals(originalCourses.get(i).getTitle())) {
							changed = true;
							break;
						}
					}
					if (!changed) {
						compareSubscribed();
					}
				} else {
					changed = true;
				}
			}
		} else {
			if (subjects != null && originalSubjects != null) {
				if (subjects.size() == originalSubjects.size()) {
					for (int i = 0; i < subjects.size(); i++) {
						if (!subjects.get(i).getSubjectCode().equals(originalSubjects.get(i).getSubjectCode())) {
							changed = true;
							break;
						}
					}
					if (!changed) {
						compareSubscribed();
					}
				} else {
					changed = true;
				}
			}
		}
		if (changed) {
			getContentResolver().notifyChange(columnUpdateUri, null);
		}
		finish();
	}

	private void compareSubscribed() {
		if (subscribed != null && originalSubscribed != null) {
			for (int i = 0; i < subscribed.size(); i++) {
				// Compares checked flags index by index across the two subscription lists,
				// stopping at the first difference.
				if (subscribed.get(i).getChecked() != originalSubscribed.get(i).getChecked()) {
					changed = true;
					break;
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (animated) {
			overridePendingTransition(R.anim.activity_up_in, R.anim.activity_down_out);
		}
	}
}

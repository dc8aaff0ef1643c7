/*
 * Shows the subjects and courses of one major, whose id comes from the fragment arguments, in a
 * pull-to-refresh expandable list. A fetch runs a CourseListLoader through a TaskRunner and hands
 * it the fragment's database helper. On success the fragment checks that each stored subject has
 * courses, refetching when one does not, and then rebuilds the list from the database. The helper
 * is opened in onCreate and closed in onDestroy, so every query must fall between them. The host
 * activity must be a BaseTitleActivity, because each result path casts to it to hide its loading
 * progress.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.adapter.CartCourseAdapter;
import com.obdera.chinaacc.phone.shopping.model.CourseGroup;
import com.obdera.chinaacc.phone.shopping.task.TaskRunner;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.network.CourseListLoader;
import com.obdera.chinaacc.phone.shopping.util.ExpandListHelper;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;

import io.vov.vitamio.utils.Log;

import java.util.List;

public class ChooseSubjectFragment extends Fragment {

	private EListView listView;
	private CartCourseAdapter adapter;

	private Cursor subjectCursor;
	private ShoppingSyncHelper database;

	/**
	 * Both retry sites share this counter, and nothing in this class resets it. The post-increment
	 * test passes only for 0 and 1, so at most two extra fetches happen over the fragment's life,
	 * which keeps the success callback from refetching forever.
	 */
	int retryCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		database = new ShoppingSyncHelper(getActivity());

	}

	@Override
	public void onDestroy() {
		if (database != null) {
			database.close();
		}
		super.onDestroy();
	}

	/**
	 * Walks the major's stored subjects and queries each one's courses. An empty subject table, or
	 * the first subject with no courses, triggers a refetch while retries remain, and that
	 * refetch's success calls this method again.
	 */
	private void checkSubjectsLoaded() {
		int majorId = getMajorId();
		if (majorId != -1) {
			Cursor cursor = database.querySubjects(majorId);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Cursor courseCursor = null;
						try {
							int subjectID = cursor.getInt(cursor
									.getColumnIndex("subject_id"));
							courseCursor = database.queryCoursesBySubject(subjectID);
							if (courseCursor == null || courseCursor.getCount() <= 0) {
								if (retryCount++ < 2) {
									fetchSubjects(majorId);
								}
								// Returning at the first subject without courses limits each check
								// to one refetch; the finally block still closes that subject's
								// course cursor.
								return;
							}
						} finally {
							if (courseCursor != null) {
								courseCursor.close();
							}
						}
						cursor.moveToNext();
					}
				} else {
					cursor.close();
					if (retryCount++ < 2) {
						fetchSubjects(majorId);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private EListView.LoadListener pullListener = new EListView.LoadListener() {
		@Override
		public void onRefresh() {
			int majorId = getMajorId();
			if (majorId != -1) {
				fetchSubjects(majorId);
			} else {
				// Without a major id no fetch runs that would end the refresh, so the spinner is
				// stopped here.
				if (listView != null) {
					listView.stopRefresh();
				}
			}
		}

		@Override
		public void onLoadMore() {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.fragment_choose_subject_and_course, null);
		listView = (EListView) root.findViewById(R.id.exlv);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setLoadListener(pullListener, 0);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int majorId = getMajorId();
		if (majorId != -1) {
			// Shows the refresh indicator before the first fetch; both callbacks of fetchSubjects
			// end it through onLoadComplete.
			listView.startRefresh();
			fetchSubjects(majorId);
		}
	}

	/**
	 * Closes the previous cursor before requerying and turns the rows into groups. The adapter is
	 * built once and afterwards only receives new groups. When there are no groups the adapter is
	 * left untouched, so the list keeps its old rows.
	 */
	public void showSubjects() {
		int majorId = getMajorId();
		if (majorId != -1) {
			if (subjectCursor != null) {
				subjectCursor.close();
			}
			subjectCursor = null;
			subjectCursor = database.querySubjects(majorId);
			// getActivity() is null once the fragment is detached, which a late task result can
			// reach.
			if (subjectCursor != null && getActivity() != null) {
				List<CourseGroup> groups = database
						.readSubjects(subjectCursor, database);
				if (groups.size() > 0) {
					if (adapter == null) {
						adapter = new CartCourseAdapter(getActivity(), groups,
								majorId);
					} else {
						adapter.setGroups(groups);
						adapter.notifyDataSetChanged();
					}
					listView.setVisibility(View.VISIBLE);
					listView.setAdapter(adapter);
					// Returning true consumes group clicks, so groups opened by expandAll cannot
					// be collapsed by tapping.
					listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							return true;
						}
					});
					ExpandListHelper.expandAll(listView, adapter);
				} else {
					Log.d("shop", "chooose subject and course cursor count is 0");
					subjectCursor.close();
					subjectCursor = null;
				}
			}
		}
	}

	/**
	 * Returns -1 when there are no arguments or no "Major_Id" entry, and every caller treats -1 as
	 * nothing to load.
	 */
	private int getMajorId() {
		int majorId = -1;
		Bundle args = getArguments();
		if (args != null) {
			majorId = args.getInt("Major_Id", -1);
		}
		return majorId;
	}

	private void fetchSubjects(int majorId) {
		// Offline, no task starts; the failure cleanup runs with a network warning instead of the
		// failure toast. A logged-in user's uid is also passed to the loader.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			TaskRunner runner;
			if (UserSession.isLoggedIn()) {
				String uid = UserSession.getUid();
				CourseListLoader loader = new CourseListLoader(database, majorId,
						uid, getContext());
				runner = new TaskRunner(loader);
			} else {
				CourseListLoader loader = new CourseListLoader(database, majorId, getContext());
				runner = new TaskRunner(loader);
			}

			runner.setListener(new TaskRunner.ResultListener() {

						@Override
						public void onSuccess(Object result) {
							if (listView != null) {
								listView.onLoadComplete();
							}
							if (getActivity() != null) {
								((BaseTitleActivity) getActivity())
										.hideLoadingProgress();
							}
							// The check runs before the list is shown, so a refetch it starts
							// leaves the current rows on screen until that refetch's own success
							// rebuilds them.
							checkSubjectsLoaded();
							showSubjects();
						}

						@Override
						public void onFailure(Object error) {
							if (getActivity() != null) {
								((BaseTitleActivity) getActivity())
										.hideLoadingProgress();
							}
							if (listView != null) {
								listView.onLoadComplete();
							}
							ToastHelper.showText(getActivity(), "数据获取失败");
						}

					});
			runner.startTask();
		} else {
			if (getActivity() != null) {
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			}
			if (listView != null) {
				listView.onLoadComplete();
			}
			ToastHelper.showWarn(getActivity(), ToastHelper.WarnType.NET_WARN);
		}
	}
}

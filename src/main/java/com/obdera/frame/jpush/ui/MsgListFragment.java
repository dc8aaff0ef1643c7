/*
 * Shows the push-message history as a paged list that is always drawn from local storage.
 * onCreateView binds the views and calls refreshData. When online, and the ONLINE_MESSAGE_FLAG
 * property is not "1", a network request runs, saves what it receives through
 * PushHistoryStore.saveAll, and then calls loadMessages, which rereads the store. Otherwise the
 * stored history is shown directly. loadMessages shows the first currentPage pages of pageSize
 * items, and pull-to-load-more raises currentPage and calls it again. Tapping an item's detail
 * marks that item read and passes it to PushDispatcher.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.AppResources;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.adapter.MsgListAdapter;
import com.obdera.frame.jpush.core.PushDispatcher;
import com.obdera.frame.jpush.core.PushHistoryStore;
import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.jpush.util.JpushListRequest;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送历史记录页面
 */
public class MsgListFragment extends BaseMsgFragment {

	/**
	 * Nothing in this class assigns category, so every request sends null here.
	 */
	private String category = null;
	/** 页面展示的推送消息列表 */
	private ArrayList<PushMessage> messages;
	/** 消息列表适配器 */
	private MsgListAdapter adapter;
	/** 当前启动的推送获取请求 */
	private JpushListRequest pushRequest;
	/** 加载进度 */
	private LoadMsgProgress progressView;
	/** 列表 */
	private XListView listView;
	/** 加载失败页面 */
	private LoadErrMsgPager errorPager;
	/** 没有消息页面 */
	private NoneMsgPager emptyPager;
	private Context context;
	private String userId;

	public MsgListFragment() {
	}

	/**
	 * The user id is stored under "moduleName" in the arguments so that onAttach can recover it
	 * after the system recreates the fragment through the no-argument constructor.
	 */
	public MsgListFragment(Context context, String userId) {
		super(context);
		this.context = context;
		this.userId = userId;
		Bundle args = new Bundle();
		args.putString("moduleName", userId);
		setArguments(args);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A page the system made again (no-argument constructor) takes its activity and user here.
		if (this.context == null) {
			this.context = context;
			baseContext = context;
			userId = getArguments().getString("moduleName");
		}
	}

	/**
	 * 加载消息，并生成消息
	 * 
	 */
	public void loadMessages(boolean enableLoadMore) {
		// 从本地加载历史消息
		this.messages = PushHistoryStore.loadHistory(context);
		if (messages != null && messages.size() > 0) {
			hideProgress();
			ArrayList<PushMessage> list = new ArrayList<PushMessage>();
			// 每页加载6条数据
			int pageCount = messages.size() % pageSize == 0 ? messages.size()
					/ pageSize : (messages.size() / pageSize + 1);
			// pageCount is a ceiling division. With 14 stored messages and pageSize 6 it is 3. At
			// currentPage 1 or 2 the first 6 or 12 messages are copied and load-more stays
			// enabled. At page 3 the whole list is shown and load-more is switched off.
			if (pageCount > currentPage) {
				for (int i = 0; i < currentPage * pageSize; i++) {
					list.add(messages.get(i));
				}
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
				// From here the adapter shares the same list object as messages.
				list = messages;
			}
			// The adapter is created once; later calls only swap its data.
			if (adapter == null) {
				adapter = new MsgListAdapter(context, list);
				listView.setAdapter(adapter);
			} else {
				adapter.setMessages(list);
				adapter.notifyDataSetChanged();
			}
			// The listener is set again on every call. position indexes the full stored list,
			// which matches because the displayed list is always a prefix of it.
			adapter.setListener(new MsgListAdapter.OnDetailClickListener() {

				@Override
				public void onDetailClick(int position) {
					PushMessage message = messages.get(position);
					// 设置消息为已读
					PushHistoryStore.updateReadState(baseContext, message,
							true);
					// 分发消息
					PushDispatcher.dispatch(baseContext, message);
				}
			});
			errorPager.setVisibility(View.GONE);
			emptyPager.setVisibility(View.GONE);
		} else {
			// With no stored messages, the empty pager appears only when enableLoadMore is true,
			// but the list is hidden either way.
			if (enableLoadMore) {
				emptyPager.setVisibility(View.VISIBLE);
			}
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(AppResources.Layout2.jpush_msg_list, container,
				false);
		bindViews(view);
		refreshData();
		return view;
	}

	public void refreshData() {
		/* 判断网络 */
		ArrayList<PushMessage> messages = PushHistoryStore
				.loadHistory(context);
		// This local copy only decides the offline path. Offline, the error pager shows and both
		// pulls are disabled, yet any cached history is still rendered.
		if (NetworkUtil.isNetworkAvailable(baseContext)) {
			showProgress();
			requestOnlineMessages();
		} else {
			errorPager.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.INVISIBLE);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			if (messages != null && messages.size() > 0) {
				loadMessages(true);
			}
		}
	}

	/** 从网上请求消息 */
	private void requestOnlineMessages() {
		String isOnlineFlag = ConfigManager.getInstance().getProperties()
				.getProperty("ONLINE_MESSAGE_FLAG");
		// A value of "1" skips the network and renders only local history.
		if (!"1".equals(isOnlineFlag)) {
			// Cancelling the earlier request keeps only one in flight, so stale callbacks do not
			// redraw the list.
			if (pushRequest != null)
				pushRequest.cancel();
			pushRequest = null;
			pushRequest = new JpushListRequest(context, userId,
					category, startIndex, requestSize,
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the list falls back to the stored history.
							progressView.setVisibility(View.GONE);
							loadMessages(true);
						}
					}, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							ArrayList<PushMessage> listResponses = new ArrayList<PushMessage>();
							// A missing pushMsgList key throws before any entry is built, so an
							// empty list is what gets saved.
							try {
								JSONArray listArray = response
										.getJSONArray("pushMsgList");
								if (listArray != null && listArray.length() > 0) {
									for (int i = 0; i < listArray.length(); i++) {
										PushMessage entity = new PushMessage();
										entity.fromJson(listArray.optJSONObject(i));
										listResponses.add(entity);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 把请求到的数据存到本地并加载
							PushHistoryStore
									.saveAll(baseContext,
											listResponses);
							loadMessages(true);
							progressView.setVisibility(View.GONE);
						}
					});
			// The request only runs once it is added to the application's queue.
			BaseApplication.getInstance().addRequest(pushRequest);
		} else {
			hideProgress();
			loadMessages(true);
		}
	}

	private void bindViews(View view) {
		errorPager = (LoadErrMsgPager) view.findViewById(AppResources.Id.load_err);
		progressView = (LoadMsgProgress) view.findViewById(AppResources.Id.layerProgress);

		emptyPager = (NoneMsgPager) view
				.findViewById(AppResources.Id.load_msg);
		listView = (XListView) view.findViewById(AppResources.Id.lv);
		// Both pulls start disabled; loadMessages enables load-more when more pages remain.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		progressView.setVisibility(View.GONE);
		emptyPager.setVisibility(View.GONE);
		// 下拉刷新与加载更多
		listView.setLoadListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				// 判断网络情况
				checkNetwork();
				// The request is made even when checkNetwork found no network; its error callback
				// then shows local history.
				refreshing = false;
				requestOnlineMessages();
			}

			@Override
			public void onLoadMore() {
				// Load-more only reveals another page of messages that are already stored; it
				// makes no network call.
				currentPage++;
				loadMessages(true);
				listView.stopLoadMore();
			}
		}, new String[] { "jpush" });
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so no other handling follows.
				return true;
			}

		});

	}
	private boolean refreshing = false;
	/**
	 * currentPage counts the pages shown, starting at 1; startIndex and requestSize are passed to
	 * each network request.
	 */
	public final int pageSize = 6;
	public int startIndex = 0;
	public int requestSize = 30;
	public int currentPage = 1;

	/**
	 * 结束列表刷新和加载状态
	 */
	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 检查网络情况
	 */
	private void checkNetwork() {
		if (!NetworkUtil.isNetworkAvailable(baseContext)) {
			ToastUtil.showToast(baseContext, "请检查网络");
			stopListLoading();
		}
	}

	@Override
	public void onPageShow() {
	}

	@Override
	public void onPageHide() {
	}

	@Override
	public void onPageDestroy() {
	}

	@Override
	public void onClick(View v) {
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressView.setVisibility(View.GONE);
	}


}

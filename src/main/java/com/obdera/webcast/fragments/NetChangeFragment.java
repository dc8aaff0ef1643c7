/*
 * Shows the network lines held by the application singleton as a list. Each row shows a line type
 * and a grid of buttons, one per line item. The button whose ip matches the shared
 * Global.currentIp is drawn as selected. Clicking another button stores its ip in Global.currentIp
 * and the item in Global.videoPlayUrl. It then repaints every button the adapter has built and
 * asks MainScene to switch lines and close this fragment. The adapter's viewList and the static
 * Global fields are the state shared between row building and click handling.
 */
package com.obdera.webcast.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.webcast.PritarenApp;
import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.components.FixGridLayout;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.vo.NetLineInfoVO;
import com.obdera.webcast.vo.NetLineItemVO;

import java.util.ArrayList;
import java.util.List;

public class NetChangeFragment extends Fragment {
	private Button closeBtn;
	private View view;
	private ListView lineList;
	private List<NetLineInfoVO> netlineInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.netchange_layout, container, false);
		closeBtn = (Button) view.findViewById(R.id.id_closeBtn);
		// When the singleton has no list, no adapter is set, so the list stays empty while the
		// close button still works.
		netlineInfo = PritarenApp.getInstance().getNetlineList();
		if (netlineInfo != null) {
			lineList = (ListView) view.findViewById(R.id.id_lineList);
			NetChangeAdpter adapter = new NetChangeAdpter(getActivity(),
					netlineInfo);
			lineList.setAdapter(adapter);
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((MainScene) getActivity()).closeNetChangeFragment();
			}
		});

		return view;
	}

	public class NetChangeAdpter extends BaseAdapter {
		private Context context; // 运行上下文
		private List<NetLineInfoVO> data; // 线路信息集合
		private LayoutInflater layoutInflater;
		private NetlineItem item;
		/**
		 * Every button that getView creates is appended here and never removed, and the click
		 * handler repaints all of them.
		 */
		private ArrayList<View> viewList = new ArrayList<View>();
		private boolean hasSelectedLine = false;

		public NetChangeAdpter(Context context, List<NetLineInfoVO> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * 组件集合的数量
		 */
		public int getCount() {
			return data.size();
		}

		/**
		 * 获取数据集中与指定索引对应的数据项
		 */
		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * 获取指定行位置的ID
		 */
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		/**
		 * 组装每个数据对象在集合中的状态
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is replaced by a fresh inflation on every call, so rows are rebuilt from
			// scratch each time rather than recycled.
			item = null;
			NetLineInfoVO itemValue = data.get(position);
			item = new NetlineItem();
			convertView = this.layoutInflater.inflate(R.layout.netline_item,
					null);
			item.typeTXT = (TextView) convertView
					.findViewById(R.id.id_lineTypeTXT);
			item.btnContainer = (FixGridLayout) convertView
					.findViewById(R.id.id_itemContainer);
			// Cells are 40 dp high and 120 dp wide; at density 2.0 these become (int)80.5 = 80 px
			// and (int)240.5 = 240 px.
			item.btnContainer
					.setmCellHeight((int) calculateDpToPx(40));
			item.btnContainer
					.setmCellWidth((int) calculateDpToPx(120));
			item.btnContainer.setWidth(parent.getWidth());
			convertView.setTag(item);
			for (int k = 0; k < itemValue.getItems().size(); k++) {
				final NetLineItemVO lineItem = itemValue.getItems().get(k);
				View btn = this.layoutInflater.inflate(
						R.layout.netline_item_btn, null);
				item.btnContainer.addView(btn);
				btn.setTag(lineItem);
				viewList.add(btn);
				final TextView title = (TextView) btn
						.findViewById(R.id.id_lineNameTXT);
				title.setText(lineItem.getName());
				ImageView icon = (ImageView) btn
						.findViewById(R.id.id_lineStatusIcon);
				icon.setImageResource(R.drawable.netgood);
				// Initial highlighting matches when the item's ip contains Global.currentIp as a
				// substring, while the click handler below compares the two with equals.
				if (lineItem.getIp().contains(Global.currentIp)) {
					btn.setBackgroundResource(R.drawable.netline_selected);
				} else {
					btn.setBackgroundResource(R.drawable.netline_boader);
				}
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NetLineItemVO selectedObj = (NetLineItemVO) v.getTag();
						Log.d("rtmp ip---->>", selectedObj.getIp());
						// Clicking the line already in use returns early, so netLineChange is not
						// called and the fragment stays open.
						if (selectedObj.getIp().equals(Global.currentIp))
							return;
						// Both Global fields are set before the repaint loop, which compares each
						// button against the new currentIp.
						Global.currentIp = selectedObj.getIp();
						Global.videoPlayUrl = selectedObj;
						for (int j = 0; j < viewList.size(); j++) {
							View vv = viewList.get(j);
							// This local item shadows the adapter's item field inside the loop.
							NetLineItemVO item = (NetLineItemVO) vv.getTag();
							if (item.getIp().equals(Global.currentIp)) {
								vv.setBackgroundResource(R.drawable.netline_selected);
							} else {
								vv.setBackgroundResource(R.drawable.netline_boader);
							}
						}

						((MainScene) getActivity()).netLineChange();
						((MainScene) getActivity()).closeNetChangeFragment();
					}
				});// 为View增加点击动作
			}
			item.typeTXT.setText(itemValue.getType());

			return convertView;
		}
	}

	/**
	 * 定义控件集合，用于缓存控件对象
	 */
	public final class NetlineItem {

		public FixGridLayout btnContainer; // 按钮容器
		public TextView typeTXT; // 类型
	}

	/**
	 * 选择网络类型
	 * 
	 * @param viewList
	 */
	private void selectedNetLine(ArrayList<View> viewList) {
		for (int i = 0; i < viewList.size(); i++) {
			View vv = viewList.get(i);
			NetLineItemVO item = (NetLineItemVO) vv.getTag();
			if (item.getIp().equals(Global.currentIp)) {
				vv.setBackgroundResource(R.drawable.netline_selected);
			} else {
				vv.setBackgroundResource(R.drawable.netline_boader);
			}
		}
	}

	private float calculateDpToPx(int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.3125, 40 dp
		// gives 52.5 + 0.5 = 53.0, which becomes 53.
		return getResources().getDisplayMetrics().density * dp + 0.5f;
	}

}

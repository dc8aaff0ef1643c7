/*
 * Shows a titled screen of device facts as label and value rows. The activity sets the title and
 * adds DeviceInfoFragment, whose onCreateView inflates a container and appends one row per fact
 * through addInfoItem, in call order. Storage rows appear only for storage paths that are found,
 * and a failure while reading storage drops the remaining storage rows but keeps the rows already
 * added.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.FileSpaceUtil;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseTitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设备信息");
		addFragment(new DeviceInfoFragment());
	}
	
	/**
	 * Public and static, as the support library requires of a fragment it adds (it recreates it
	 * from its class); the memory rows read the host activity.
	 */
	@SuppressLint("ValidFragment")
	public static class DeviceInfoFragment extends Fragment {
		private View rootView;
		private LinearLayout infoContainer;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.activity_device_info, null);
			// infoContainer has to be assigned before the first addInfoItem call, which appends to
			// it.
			infoContainer = (LinearLayout) rootView.findViewById(R.id.device_layout);
			
			// 设备名称
			addInfoItem("设备名称", DeviceUtil.getModel());
			// SDK版本
			addInfoItem("SDK版本", DeviceUtil.getSdkVersion());
			// 系统版本
			addInfoItem("系统版本", DeviceUtil.getReleaseVersion());
			// CPU频率
			addInfoItem("CPU频率", DeviceUtil.getCpuFrequency());
			// CPU名称
			addInfoItem("CPU名称", DeviceUtil.getCpuName());
			// 系统时间
			addInfoItem("系统时间", DeviceUtil.getCurrentTime());
			// 手机内存
			addInfoItem("手机内存", DeviceUtil.getTotalMemory(getActivity()));
			// 可用内存
			addInfoItem("可用内存", DeviceUtil.getAvailableMemory(getActivity()));
			// An exception here is swallowed, so rows added earlier stay and the view is still
			// returned.
			try {
				// 内置存储大小
				String internalPath = FileSpaceUtil.getInternalPath();
				if (internalPath != null) {
					addInfoItem("内置存储大小", DeviceUtil.getTotalStorage(internalPath));
					// 内置存储可用大小
					addInfoItem("内置存储可用大小", DeviceUtil.getAvailableStorage(internalPath));
				}
				// 外置存储SD卡大小
				String externalPath = FileSpaceUtil.getExternalPath();
				if (externalPath != null) {
					addInfoItem("外置存储SD卡大小", DeviceUtil.getTotalStorage(externalPath));
					// 外置存储SD卡可用大小
					addInfoItem("外置存储SD卡可用大小",
							DeviceUtil.getAvailableStorage(externalPath));
				}
			} catch (Exception e) {
			}

			return rootView;
		}
		
		/**
		 * Needs the fragment to be attached, since it inflates with getActivity(); clearing
		 * compound drawables shows the value with no icon beside it.
		 */
		private void addInfoItem(String infoTitle,String info) {
			View item = View.inflate(getActivity(), R.layout.personal_info_item, null);
			TextView desc = (TextView) item.findViewById(R.id.tv_desc);
			TextView content = (TextView) item.findViewById(R.id.tv_content);
			content.setCompoundDrawables(null, null, null, null);
			desc.setText(infoTitle);
			content.setText(info);
			infoContainer.addView(item);
		}
	}
}

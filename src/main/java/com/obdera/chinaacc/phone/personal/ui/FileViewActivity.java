/*
 * Lets the user browse and delete entries under the "cdel" folder of external storage, shown as a
 * list of DownloadRecord items. Each load rebuilds fileItems from one directory, and the adapter
 * is then given that list and refreshed. Tapping a directory descends into it and pushes its
 * record onto pathHistory. The title-bar back button and the back key pop that stack and reload
 * the parent, and they close the screen at the root. A long press offers deletion and then reloads
 * the same folder. The sort type comes from shared preferences, so initListType must run before
 * the first loadFiles.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.personal.adapter.FileListAdapter;
import com.obdera.chinaacc.phone.personal.profile.DownloadRecord;
import com.obdera.chinaacc.phone.personal.profile2.FileListUtils;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileViewActivity extends BaseActivity {
	private ListView fileListView;
	private List<DownloadRecord> fileItems;
	private View titleBar;
	private TextView leftButton;
	private TextView rightButton;
	private TextView titleTextView;
	private FileListAdapter fileAdapter;
	private DownloadRecord currentItem;
	private String currentPath;
	private String rootPath;
	/**
	 * Stack of the directory records entered, with historyDepth as its size. The top entry's
	 * getFilePath() is the folder to return to.
	 */
	private List<DownloadRecord> pathHistory;
	private final String prefFileName = "GUGLE_FILE";
	private final String listTypeKey = "LIST_TYPE";
	private SharedPreferences preferences = null;
	private int historyDepth = 0;

	@Override
	protected void setupLayout() {
		this.setContentView(R.layout.fileviewactivity);
	}

	@Override
	protected void initData() {
		currentItem = new DownloadRecord();
		pathHistory = new ArrayList<DownloadRecord>();
	}

	@Override
	protected void initViews() {
		fileListView = (ListView) findViewById(R.id.file_list_view);
		titleBar = findViewById(R.id.file_title);
		leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
		titleTextView = (TextView) titleBar
				.findViewById(R.id.titlebarTextView);
		rightButton.setVisibility(View.GONE);
		titleTextView.setText("查看文件");
		ViewUtil.enlargeTouchArea(leftButton, 80, 80, 80, 80);
		// The root is fixed at creation. goBack compares currentPath against this exact string to
		// decide whether to close the screen.
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "cdel";
		currentPath = rootPath;
		// Must come before loadFiles, which reads the sort type through preferences. Without it
		// preferences would still be null.
		initListType();
		loadFiles(rootPath);
		fileAdapter = new FileListAdapter(this);
		// The cast holds because loadFiles always assigns a new ArrayList.
		fileAdapter.setItems((ArrayList<DownloadRecord>) fileItems);
		fileAdapter.notifyDataSetChanged();
		fileListView.setAdapter(fileAdapter);
		fileListView.setOnItemClickListener(itemClickListener);
		fileListView.setOnItemLongClickListener(itemLongClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			DownloadRecord item = fileItems.get(position);
			// Completed is set from isDirectory() in loadFiles, so only directories can be
			// entered. Plain files just show a toast.
			if (item.isCompleted()) {
				currentItem = item;
				historyDepth++;
				pathHistory.add(item);
				// A record's title holds the absolute path of the entry, so this is the path of
				// the directory being entered.
				currentPath = item.getTitle();
				loadFiles(currentPath);
				fileAdapter.setItems((ArrayList<DownloadRecord>) fileItems);
				fileAdapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(activity, "没有更多文件了！");
			}
		}

	};

	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			DownloadRecord item = fileItems.get(position);
			// Stores the parent folder, not the entry itself, so the reload after deleting lists
			// the folder that held the entry.
			currentPath = item.getFilePath();
			showDeleteDialog(item.getTitle());
			return true;
		}
	};

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void loadData() {

	}

	private void showDeleteDialog(final String path) {
		final ExitDialog dialog = new ExitDialog(FileViewActivity.this);
		dialog.show();
		final ExitDialog.ExitDialogView views = dialog.getContentView();
		views.messageView.setText("确定删除文件" + path);
		views.exitView.setText("确定");
		views.cancelView.setText("取消");
		views.exitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileUtil.deleteFile(path);
				dialog.dismiss();
				loadFiles(currentPath);
				fileAdapter.setItems((ArrayList<DownloadRecord>) fileItems);
				fileAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * On first launch the key is missing and getInt returns -1, so the sort type 1 is written.
	 * Later launches keep whatever value is stored.
	 */
	private void initListType() {
		if (preferences == null) {
			preferences = getSharedPreferences(prefFileName, MODE_PRIVATE);
		}
		int listType = preferences.getInt(listTypeKey, -1);
		if (-1 == listType) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(listTypeKey, 1);
			edit.commit();
		}
	}

	/**
	 * Example: root → root/a → root/a/b gives a history of [a, b]. Going back pops b and loads b's
	 * parent, root/a. Going back again pops a and loads root. A third press finishes the activity.
	 */
	private void goBack() {
		if (rootPath.equals(currentPath)) {
			FileViewActivity.this.finish();
		} else {
			if (historyDepth > 0) {
				currentItem = pathHistory.remove(historyDepth - 1);
				historyDepth--;
			}
			// Any exception while reloading is swallowed, and the list keeps its previous
			// contents.
			try {
				currentPath = currentItem.getFilePath();
				loadFiles(currentPath);
				fileAdapter.setItems((ArrayList<DownloadRecord>) fileItems);
				fileAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Back is routed to goBack, and every key, back included, is reported as not handled.
		return false;
	}

	private void loadFiles(String path) {
		DownloadRecord downloadRecord;
		fileItems = new ArrayList<DownloadRecord>();
		List<File> allFiles = FileListUtils.sortFiles(new File(path),
				preferences.getInt(listTypeKey, 1), false);
		for (File file : allFiles) {
			downloadRecord = new DownloadRecord();
			String fileName = file.getName();
			int iconId = FileListUtils.getFileType(fileName);
			downloadRecord.setFileName(fileName);
			downloadRecord.setTitle(file.getAbsolutePath());
			downloadRecord.setFilePath(file.getParent());
			downloadRecord.setCompleted(file.isDirectory());
			// Only files get a sort order, taken from the type that FileListUtils.getFileType
			// derives from the name. Directories keep the record's default.
			if (!file.isDirectory()) {
				downloadRecord.setSortOrder(iconId);
			}
			fileItems.add(downloadRecord);
		}
	}

}

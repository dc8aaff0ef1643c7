/*
 * Lets the user browse storage directories and pick one as the course import path. The list starts
 * at the storage roots; each tap descends into a subdirectory and the back key climbs up again.
 * depth counts levels below the roots, and currentPath holds the directory being shown. One items
 * list is reused for every level and handed to the adapter, so list indexes in the click handler
 * match what is on screen. selectPath stores the chosen path in AppPreferences and returns result
 * code 1.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.adapter.PathAdapter;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * phone 在应用上导入课程
 *              
 */
@SuppressWarnings("deprecation")
public class PathActivity extends BaseActivity {
    private TextView titleTextView;
    private TextView leftButton;
    private ListView fileListView;
    private TextView pathTextView;

    private String currentPath = "";
    /**
     * At depth 0 this holds full root paths; deeper it holds bare directory names. It is cleared
     * and refilled on every listing.
     */
    private List<String> items;

    /**
     * 0 means the roots are shown. Each descent adds 1, and each back step below the roots removes
     * 1.
     */
    private int depth = 0;
    private String[] rootPaths;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.path_layout);

    }

    @Override
    protected void initData() {
        items = new ArrayList<String>();
    }

    @Override
    protected void initViews() {
        titleTextView = (TextView) findViewById(R.id.titlebarTextView);
        pathTextView = (TextView) findViewById(R.id.pathTextView);
        fileListView = (ListView) findViewById(R.id.fileListView);
        titleTextView.setText(R.string.import_path_tab);
        // 为返回按钮添加、设置事件
        leftButton = (TextView) findViewById(R.id.leftButton);
        leftButton.setVisibility(View.VISIBLE);
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        pathTextView.setText("/");
        showRootPaths();
    }

    @Override
    protected void bindListeners() {
        fileListView.setOnItemClickListener(itemClickListener);
        leftButton.setOnClickListener(backClickListener);
    }

    @Override
    protected void loadData() {

    }

    private void showRootPaths() {
        // Storage paths are looked up once and cached. If that gives null or an empty array, the
        // available paths are used instead.
        if (rootPaths == null) {
            rootPaths = FileSpaceUtil.getStoragePaths();
        }
        if (rootPaths == null || rootPaths.length < 1) {
            rootPaths = FileSpaceUtil.getAvailablePaths();
        }

        if (items != null) {
            items.clear();// 先清除当前路径内容
        }

        for (String path : rootPaths) {
            if (StringUtil.isNotEmpty(path)) {
                String itemPath = path;
                // From KitKat on, a root that fails the write test is replaced by the app's own
                // files/zip folder under Android/data, which is created if needed. If that folder
                // still does not exist, the plain root is kept.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && !FileSpaceUtil.canWrite(path + "/test")) {
                    itemPath = path + "/Android/data/" + activity.getPackageName() + "/files/zip";
                    FileUtil.createDirectory(itemPath);
                    File file = new File(itemPath);
                    if (!file.exists()) {
                        itemPath = path;
                    }
                }
                items.add(itemPath);
            }
        }

        if (items != null) {
            fileListView.setAdapter(new PathAdapter(this, items));
        }
    }

    // 输出当前路径下的文件目录
    private void showCurrentPath() {
        pathTextView.setText(currentPath);
        // listSubDirectories refills items, so the adapter here holds the same list object that
        // the click handler indexes.
        List<String> subDirs = listSubDirectories();
        fileListView.setAdapter(new PathAdapter(this, subDirs));
    }

    // 在给定的路径下进行文件遍历
    private List<String> listSubDirectories() {
        if (!items.isEmpty()) {
            items.clear();
        }
        // 列出给定路径下的文件
        File[] files = new File(currentPath).listFiles();

        if (files != null) {
            for (File file : files) {
                // Only readable and writable directories whose names contain no dot are listed.
                if (file.isDirectory() && !file.getName().contains(".") && file.canRead()
                        && file.canWrite()) {
                    // 将该目录下面的子目录加入到列表中
                    items.add(file.getName());
                }
            }
        }
        return items;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                int index, long id) {
            String selPath;
            // At depth 0 items hold full paths; deeper they hold names that are joined to
            // currentPath.
            if (depth == 0) {
                selPath = items.get(index);
            } else {
                selPath = currentPath + File.separator + items.get(index);
            }
            try {
                File sel = new File(selPath);
                if (sel.exists() && sel.isDirectory()) {
                    File[] files = sel.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // The move happens only if the chosen directory has a subdirectory
                            // without a dot in its name; choosing a leaf leaves the view
                            // unchanged. Unlike the listing, this check does not require the
                            // subdirectory to be readable or writable.
                            if (file.isDirectory() && !file.getName().contains(".")) {
                                currentPath = selPath;
                                depth++;
                                showCurrentPath();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 返回按钮的跳转事件
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PathActivity.this.finish();
        }
    };

    // 保存所选的导入路径并关闭界面
    public void selectPath(String path) {
        try {
            // A name starting with '/' is appended as it is; otherwise a separator is added. For
            // example, currentPath /sdcard with course gives /sdcard/course.
            if (StringUtil.isNotEmpty(path) && path.charAt(0) == '/') {
                path = currentPath + path;
            } else {
                path = currentPath + File.separator + path;
            }
            AppPreferences.getInstance().setImportPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Result code 1 with an empty intent; the path is passed only through AppPreferences.
        setResult(1, new Intent());
        finish();
    }

    // 获取返回键绑定的事件，此处让其返回上一层
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the roots, back closes the screen, and one level down it reloads the roots.
            // Deeper, it cuts currentPath at its last slash, so /storage/emulated/0/Download at
            // depth 3 becomes /storage/emulated/0 at depth 2.
            if (depth <= 0) {
                finish();
            } else if (depth == 1) {
                depth--;
                currentPath = "";
                pathTextView.setText("/");
                showRootPaths();
                fileListView.setAdapter(new PathAdapter(this, items));
            } else {
                if (currentPath.contains("/")) {
                    int addPos = currentPath.lastIndexOf("/");
                    if (addPos > 0) {
                        try {
                            // The step up is taken only when currentPath is longer than 8
                            // characters and has a slash past index 0. Otherwise depth and the
                            // view stay unchanged.
                            if (currentPath.length() > 8) {
                                depth--;
                                currentPath = currentPath.substring(0,
                                        addPos);
                                showCurrentPath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Consumes every back key press, so the default finish is not triggered.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseResources() {

    }

}

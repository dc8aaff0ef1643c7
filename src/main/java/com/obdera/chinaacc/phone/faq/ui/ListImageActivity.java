/*
 * Shows the groups of local images returned by BitmapUtil and opens the chosen group's images in
 * FaqLocalImageActivity. The selection limit from the starting intent is passed on, and a result
 * coming back from that screen is passed to this activity's caller before it finishes.
 * BaseActivity's lifecycle hooks are left empty; all setup happens in onCreate.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.adapter.LocalImageAdapter;
import com.obdera.chinaacc.phone.faq.entity.LocalImage;
import com.obdera.chinaacc.phone.faq.image.BitmapUtil;
import com.obdera.frame.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListImageActivity extends BaseActivity {

    /**
     * Starts empty and is replaced by loadImages before the adapter is built.
     */
    private List<LocalImage> images = new ArrayList<>();
    private ListView listView;
    private LocalImageAdapter adapter;
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;
    private BitmapUtil bitmapUtil;
    private ListImageActivity thisActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_imgs);
        // Kept so the anonymous listeners can pass this activity as a Context.
        thisActivity = this;
        bitmapUtil = BitmapUtil.getInstance(getApplicationContext());
        // Images must be loaded before setupViews, because the adapter is constructed with this
        // list.
        loadImages();
        setupViews();
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setupLayout() {

    }

    /**
     * 加载图片
     */
    private void loadImages() {
        images = bitmapUtil.loadLocalImages(false);
    }

    /**
     * View相关初始化
     */
    private void setupViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("相册");
        leftButton = (TextView) findViewById(R.id.bar_left);
        rightButton = (TextView) findViewById(R.id.bar_right);
        rightButton.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new LocalImageAdapter(thisActivity, images);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped group is marked selected before the next screen opens.
                selectImage(position);
                Intent intent = new Intent(thisActivity, FaqLocalImageActivity.class);
                // The selection limit defaults to 0 when the starting intent does not carry one.
                intent.putExtra("canSelectNum", getIntent().getIntExtra("canSelectNum", 0));
                intent.putExtra("image_list", (Serializable) images.get(position).imageList);
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void selectImage(int position) {
        int size = images.size();
        // Exactly the tapped index ends up selected, and every other group is cleared.
        for (int i = 0; i != size; i++) {
            if (i == position) {
                images.get(i).selected = true;
            } else {
                images.get(i).selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取选中的图片的路径
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            // A result code of 2 with request code 2 is passed to the caller unchanged, and the
            // activity closes with a slide-down exit animation.
            case 2:
                if (2 == requestCode) {
                    setResult(2, data);
                    finish();
                    overridePendingTransition(0, R.anim.activity_down_out);
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the list is cleared and BitmapUtil is asked to recycle its bitmaps.
        images.clear();
        if (bitmapUtil != null) {
            bitmapUtil.recycle();
        }
    }
}

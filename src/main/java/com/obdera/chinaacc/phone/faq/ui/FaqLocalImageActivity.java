/*
 * Lets the user pick up to a caller-given number of images from a grid and returns their file
 * paths. The incoming ImageItem list and limit come from the "image_list" and "canSelectNum"
 * extras. The adapter calls onItemSelect to toggle an item, which keeps the item's selected flag,
 * selectedImages and the remaining-count label in step. Tapping a cell opens FaqTouchActivity to
 * preview that one image. Confirming returns paths under "selectImages" with result code 2. The
 * title-bar back returns an empty list with 101, and the hardware back returns an empty list with
 * 2.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.adapter.ImageChooseAdapter;
import com.obdera.chinaacc.phone.faq.entity.ImageItem;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

public class FaqLocalImageActivity extends BaseUIActivity implements
        AdapterView.OnItemClickListener, ImageChooseAdapter.OnItemSelectListener{
    
    private GridView gridView;
    /**
     * Shows how many more images may be chosen, not how many are chosen. It starts at the limit.
     */
    private TextView number;
    private ImageChooseAdapter adapter ;
    
    /**选择的总的图片个数**/
    private int maxSelectNum = 0;
    private ArrayList<ImageItem>imageList ;
    private ArrayList<ImageItem>selectedImages;

    @Override
    protected View createBodyView(){
        titleView.setRightText("确定");
        titleView.setTitle("本地图片");
        View view = inflater.inflate(R.layout.faq_localimage_layout, null);
        gridView = (GridView) view.findViewById(R.id.faq_local_gridview);
        number = (TextView) view.findViewById(R.id.faq_local_number);
        return view;
    }

    @Override
    protected void initData() {
        
        selectedImages = new ArrayList<ImageItem>();
        
        Intent intent = getIntent();
        imageList = (ArrayList<ImageItem>) intent.getSerializableExtra("image_list");
        maxSelectNum = intent.getIntExtra("canSelectNum", 0);
        number.setText(String.valueOf(maxSelectNum));
        adapter = new ImageChooseAdapter(activity, imageList);
        adapter.setListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**直接删除**/
    private void removeImage(ImageItem imageItem){
        for(int i=0;i<selectedImages.size();i++){
            selectedImages.remove(imageItem);
        }
    }
    
   
    @Override
    protected void bindListeners() {
        
    }

    @Override
    protected void loadData() {
        
    }

    @Override
    protected void onRightClick() {
        // An empty selection shows a toast and keeps the screen open.
        if(selectedImages.size() == 0){
            Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
        }else{
            setLoadingText("正在处理图片，请稍候...");
            Intent intent = new Intent();
            ArrayList<String>imagePaths = new ArrayList<String>();
            for(ImageItem item : selectedImages){
                imagePaths.add(item.getPath());
            }
            intent.putExtra("selectImages", imagePaths);
            // The caller receives the chosen paths as an ArrayList<String> under "selectImages",
            // in selection order.
            setResult(2, intent);
            overridePendingTransition(0, R.anim.activity_down_out);
            finish();
        }
    }

    @Override
    protected void onBackClick() {
        selectedImages.clear();
        Intent intent = new Intent();
        ArrayList<String>imagePaths = new ArrayList<String>();
        intent.putExtra("selectImages", imagePaths);
        // Title-bar back reports code 101 with an empty path list.
        setResult(101, intent);
        finish();
        overridePendingTransition(0, R.anim.activity_down_out);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                selectedImages.clear();
                Intent intent = new Intent();
                // The hardware back key puts the now-empty ImageItem list under the same key with
                // code 2, and super.onKeyDown still runs afterwards.
                intent.putExtra("selectImages", selectedImages);
                setResult(2, intent);
                this.finish();
                overridePendingTransition(0, R.anim.activity_down_out);
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Dismisses the base class's progress dialog when the screen is destroyed.
        dismissProgressDialog();
    }

    /**切换图片的选中状态**/
    @Override
    public void onItemSelect(int position, final ImageView selectedView) {
        ImageItem imageItem = imageList.get(position);
        // Deselecting always succeeds. Selecting succeeds only below the limit. For example, with
        // a limit of 3 and two chosen, a third choice sets the label to "0" and a fourth shows
        // R.string.pic_max.
        if(imageItem.selected){
            imageItem.selected = false;
            removeImage(imageItem);
            number.setText(String.valueOf(maxSelectNum-selectedImages.size()));
            adapter.notifyDataSetChanged();
        }else{
            if(selectedImages.size() < maxSelectNum){
                imageItem.selected = true;
                selectedImages.add(imageItem);
                number.setText(String.valueOf(maxSelectNum-selectedImages.size()));
                adapter.notifyDataSetChanged();
            }else{
                ToastUtil.showRes(activity, R.string.pic_max);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
       // Previews only the tapped image, as a one-item list at index 0 with "from" 1 and "isLocal"
       // true.
       ImageItem imageItem = imageList.get(position);
       Intent intent = new Intent(activity, FaqTouchActivity.class);
       ArrayList<String>imagePaths = new ArrayList<String>();
       imagePaths.add(imageItem.getPath());
       intent.putExtra("images", imagePaths);
       intent.putExtra("index", 0);
       intent.putExtra("from", 1);
       // left and top hold the cell's screen position, while right and bottom hold its width and
       // height rather than its edge coordinates.
       int[] location=new int[2];
       view.getLocationOnScreen(location);
       FaqBounds bounds=new FaqBounds();
       bounds.left = location[0];
       bounds.top = location[1];
       bounds.right = view.getWidth();
       bounds.bottom = view.getHeight();
       intent.putExtra("locs", bounds);
       intent.putExtra("isLocal", true);
       startActivity(intent); 
    }
}

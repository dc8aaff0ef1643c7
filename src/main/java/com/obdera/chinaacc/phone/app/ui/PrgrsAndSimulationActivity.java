/*
 * Reads the PaperInfo passed under the "center" extra, builds the title bar from it when it is
 * present, and hosts a SimulationFragment that receives the same object under the "center"
 * argument. The title bar shows a "历史" button on the right, and after the first layout pass it
 * gives the title equal side margins so it stays centred between the side views.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.ui.fragments.SimulationFragment;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;

/**
 * 进度&模拟页面
 */
public class PrgrsAndSimulationActivity extends BaseTitleActivity{
    public int selectedPosition = -1;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaperInfo center = (PaperInfo) getIntent().getSerializableExtra("center");
        if(null != center){
        	 setupTitleBar(center);
        }
        SimulationFragment fragment = new SimulationFragment();
        Bundle args = new Bundle();
        // The fragment is created even when center is null, and then gets a null argument; only
        // the title setup is skipped.
        args.putSerializable("center", center);
        fragment.setArguments(args);
        replaceFragment(fragment);
    }
    
    /**
     * 初始化标题栏
     * 
     * @param center
     */
    private void setupTitleBar(PaperInfo center) {
        final TextView title = getTitleView();
        final TextView left = getLeftView();
        final TextView right = getRightView();
        right.setVisibility(View.VISIBLE);  //历史
        right.setText("历史");
        
        right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
        
        // Margins are computed in a layout callback because measured widths are still zero before
        // the first layout pass.
        title.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // title居中
                        View parent = (View) left.getParent();
                        // Each side's width includes both of the parent's paddings, so the title
                        // clears the wider side plus that padding.
                        int leftSide = left.getMeasuredWidth()
                                + parent.getPaddingLeft()
                                + parent.getPaddingRight();
                        int rightSide = right.getMeasuredWidth()
                                + parent.getPaddingLeft()
                                + parent.getPaddingRight();
                        // Using the larger side for both margins keeps the title centred. For
                        // example, left 40 and right 100 with paddings 10 and 10 give 60 and 120,
                        // so both margins become 120.
                        int padding = Math.max(leftSide, rightSide);
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) title
                                .getLayoutParams();
                        param.leftMargin = padding;
                        param.rightMargin = padding;
                        title.setLayoutParams(param);
                        // The listener removes itself so the margins are applied once;
                        // setLayoutParams triggers another layout that would otherwise call it
                        // again.
                        title.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }
                });
        setTitle(center.getYear());
    }
}

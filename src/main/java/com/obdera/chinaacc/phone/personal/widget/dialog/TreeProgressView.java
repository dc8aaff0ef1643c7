/*
 * Shows a progress value as a row of trees that appear one by one, a sun that slides above them to
 * the last tree, and a percentage that counts up. setProgress resets the view and works out one
 * tree per started ten percent. It then either draws a single tree at once or schedules handler
 * messages, each of which adds one tree and schedules the next until currentStep reaches
 * stepCount. A separate delayed message starts the sun and counter animations, which run 500 ms
 * per tree. The handler, animators and layout listener all share currentStep, stepCount, sunParams
 * and the tree container.
 */
package com.obdera.chinaacc.phone.personal.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.util.ViewUtil;

public class TreeProgressView extends ExpandableItem<String, Object> {
	LinearLayout treeContainer;
	ImageView sunView;
	TextView percentText;
	LinearLayout.LayoutParams sunParams;
	Context context;
	/**
	 * Base time unit: the sun travels 500 ms per tree, and tree messages are spaced 500 * 2 / 3 =
	 * 333 ms apart.
	 */
	private static int animDuration = 500;
	
	int currentStep = 0;
	int stepCount = 0;
	/**
	 * Starts at -1 so the first setProgress call, even with 0, is never skipped.
	 */
	int progress = -1;
	
	public TreeProgressView(Context context) {
		super(View.inflate(context, R.layout.tree_layout, null));
		treeContainer = (LinearLayout) this.view.findViewById(R.id.tree_container);
		sunView = (ImageView) this.view.findViewById(R.id.sun);
		percentText = (TextView) this.view.findViewById(R.id.tv_percent);
		sunParams = (LinearLayout.LayoutParams) sunView.getLayoutParams();
		resetView();
		// context is stored after resetView, which doesn't use it; addStep needs it and only runs
		// later, from setProgress or the handler.
		this.context = context;
	}
	
	/**
	 * Created with no looper argument, so messages run on the thread that built this view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int percent;
			switch(msg.what) {
				case 40:
					percent = msg.arg1;
					animateSun(percent);
					break;
				case 90:
					percent = msg.arg1;
					// Chains itself: while more than one tree is still missing, add a full tree
					// and schedule the next. Example: progress 45 gives stepCount 5, so four full
					// trees arrive 333 ms apart, then the last step adds a short tree because 45
					// is not a multiple of ten.
					if(currentStep < stepCount - 1) {
						// 树
						currentStep++;
						addStep(90);
						sendDelayedMessage(90, percent, animDuration * 2 / 3);
					} else if(currentStep == stepCount - 1) {
						currentStep++;
						addStep(percent % 10 == 0 ? 90 : 60);
					}
					break;
				// Adds a single short tree.
				case 60:
					addStep(60);
					break;
			}
		}
	};

	ValueAnimator.AnimatorUpdateListener moveListener = new ValueAnimator.AnimatorUpdateListener() {
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The sun moves by its left margin; setLayoutParams requests the layout that applies
			// the new value.
			sunParams.leftMargin = (Integer)animation.getAnimatedValue();
			sunView.setLayoutParams(sunParams);
		}
	};
	
	ValueAnimator.AnimatorUpdateListener percentListener = new ValueAnimator.AnimatorUpdateListener() {
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			Integer percent = (Integer) animation.getAnimatedValue();
			percentText.setText(percent + "%");
		}
	};
	
	/**
	 * 太阳开始移动
	 * @param percent 进度
	 */
	private void animateSun(final int percent) {
		// 先获得第一棵树的宽度
		sunView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				View firstTree = treeContainer.getChildAt(0);
				LinearLayout.LayoutParams treeParams = (LinearLayout.LayoutParams) firstTree.getLayoutParams(); 
				int treeLeft = treeParams.leftMargin;
				int treeRight = treeParams.rightMargin;
				
				int firstTreeWidth = firstTree.getMeasuredWidth();
				int sunWidth = sunView.getMeasuredWidth();
				
				// Centers the sun over the last tree, assuming every tree has the first tree's
				// width and margins. It uses stepCount rather than the current child count, so the
				// target holds while trees are still arriving. Example: margins 10px, tree 40px,
				// sun 30px, stepCount 5 gives 10 + 20 + 60 * 4 - 15 = 255.
				int movePoint = treeLeft +  firstTreeWidth / 2 + (treeLeft + treeRight + firstTreeWidth) * (stepCount - 1) - sunWidth / 2;
				// Removed at once so the animations start only on the first layout pass.
				sunView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				
				ValueAnimator anim = ValueAnimator.ofInt(new int[]{0, movePoint});
				anim.addUpdateListener(moveListener);
				// Both animations share this duration, so the sun and the number finish together.
				anim.setDuration(animDuration * stepCount);
				anim.start();
				// 数字变化
				ValueAnimator percentAnim = ValueAnimator.ofInt(new int[]{0, percent});
				percentAnim.addUpdateListener(percentListener);
				percentAnim.setDuration(animDuration * stepCount);
				percentAnim.start();
			}
		});
	}
	
	private void resetView() {
		treeContainer.removeAllViews();
		percentText.setText("0%");
		currentStep = 0;
		sunParams.leftMargin = 0;
	}
	
	public void setProgress(int progress) {
		// Setting the current value again does nothing, so running animations aren't restarted.
		if (this.progress != progress) {
			this.progress = progress;
			resetView();
			// Up to ten percent uses one tree drawn at once: short for 1 to 9, full for 10. At 0
			// it is short but hidden, so animateSun still has a first tree to measure. Negative
			// values get only the reset.
			if (progress >= 0 && progress <= 10) {
				stepCount = 1;
				addStep(progress == 0 || progress % 10 != 0 ? 60 : 90);
				animateSun(progress);
				if (progress == 0) {
					treeContainer.getChildAt(0).setVisibility(View.INVISIBLE);
				}
			} else if (progress > 10) {
				// Caps at 100, which needs exactly 10 trees; below that one tree per started ten
				// percent, e.g. 45 gives 5 and 50 gives 5.
				progress = progress >= 100 ? 100 : progress;
				if (progress == 100) {
					stepCount = 10;
				} else {
					stepCount = progress % 10 == 0 ? progress / 10 : progress / 10 + 1;
				}
				// The first tree message fires at 333 ms and the sun at 500 ms, so at least one
				// tree exists for animateSun to measure.
				sendDelayedMessage(90, progress, animDuration * 2 / 3);
				sendDelayedMessage(40, progress, animDuration);
				
			}
			treeContainer.invalidate();
		}
		
	}
	
	private void sendDelayedMessage(int what, int percent, long delay) {
		// percent goes in both arg1 and arg2; the handler reads arg1.
		handler.sendMessageDelayed(handler.obtainMessage(what, percent, percent), delay);
	}
	
	/**
	 * type 60 draws the short tree anchored to the bottom, any other value the full tree; weight 1
	 * and 5dp side margins spread the trees evenly.
	 */
	private void addStep(int type) {
		LinearLayout.LayoutParams treeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		ImageView treeImg = new ImageView(this.context);
		if (type == 60) {
			treeParams.gravity = Gravity.BOTTOM;
			treeImg.setBackgroundResource(R.drawable.my_data_percentage2_tree);
		} else {
			treeImg.setBackgroundResource(R.drawable.my_data_percentage1_tree);
		}
		treeParams.rightMargin = ViewUtil.dip2px(5);
		treeParams.leftMargin = ViewUtil.dip2px(5);
		
		treeImg.setLayoutParams(treeParams);
		this.treeContainer.addView(treeImg);
	}
	
}

/*
 * Shows queued chat messages as single-line barrage items that slide right to left across this
 * layout. setData queues messages and starts BarrageHandler. The handler polls once a second and
 * calls generateItem once the previous item has left enough room. generateItem builds a TextView
 * from the oldest message, measures it and passes it to showBarrageItem, which adds the view and
 * runs a linear translation. The animation listener and the handler share speed, startT and
 * currentItem to decide when the next item may start.
 */
package com.obdera.webcast.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.webcast.R;
import com.obdera.webcast.consts.Global;
import com.obdera.webcast.vo.ChatMsgEntity;
import com.obdera.webcast.vo.ChatTextEntity;
import com.obdera.webcast.vo.MsgEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarrageView extends RelativeLayout {
	private Context mContext;
	private int totalDistant;
	private BarrageHandler mHandler = new BarrageHandler();
	private int maxSize = 30; // 全局字体最大字号
	private int totalHeight = 0;
	private int lineHeight = 0;
	private int totalLine = 0;
	/**
	 * Sample text; getLineHeight measures only the first entry, and it is never displayed.
	 */
	private String[] itemText = { "这是我见过的最", "这是我见过的最" };
	/**
	 * The handler starts the next item once the current item's tail is this far left of the right
	 * edge.
	 */
	private int mGaps = 200; // 两次弹幕间的间隔是200像素
	/**
	 * Index that generateItem reads and then removes. It stays 0 in this class, so messages play
	 * oldest first.
	 */
	private int currentNews = 0;
	/**
	 * Duration used while speed is still 0, which is the case for the first item.
	 */
	private int moveSpeed = 15 * 1000; // 弹幕的初始速度
	private long startT;
	/**
	 * Pixels per millisecond. generateTranslateAnim sets it from the first item, and every later
	 * item's duration is then derived from it so all items move at the same rate.
	 */
	private float speed;
	private boolean inited;
	private BarrageItem currentItem;
	private int fontSize = 20;
	private int maxNum = 30; // 最多批注个数
	/**
	 * Pending messages. setData adds to the list and generateItem removes from it, both also
	 * inside synchronized(mList).
	 */
	private List<MsgEntity> mList = Collections
			.synchronizedList(new ArrayList<MsgEntity>());
	private boolean initHandler = false;
	private boolean isVisible = true;

	/**
	 * The src of each generated img tag is a drawable resource id written as decimal text. It is
	 * parsed back here, and the drawable gets its intrinsic bounds so the span has a size.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String imgId) {
			int imgResource = Integer.parseInt(imgId);
			Drawable drawable = getResources().getDrawable(imgResource);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	public BarrageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarrageView(Context c) {
		this(c, null);
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Set when the queue runs dry. It tells the handler not to reschedule and tells setData to
	 * restart polling.
	 */
	private Boolean canStartTimer = false;

	/**
	 * The size check runs before the add, so the queue can reach maxNum + 1 entries; after that,
	 * new messages are dropped silently. The first call, or the first call after the queue
	 * emptied, posts message 0 with a one-second delay.
	 */
	public void setData(MsgEntity text) {
		if (mList.size() <= maxNum) {
			synchronized (mList) {
				mList.add(text);
			}
			if (!initHandler || canStartTimer) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
				initHandler = true;
				canStartTimer = false;
			}
		}
	}

	/**
	 * Resetting initAnimation means that, while hidden, showBarrageItem still shows exactly one
	 * more item before it starts skipping.
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
		initAnimation = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The measured height is valid once the window has focus. generateItem repeats this
		// calculation if totalLine is still 0.
		totalHeight = getMeasuredHeight();
		lineHeight = getLineHeight();
		totalLine = totalHeight / lineHeight;
	}

	@SuppressLint("HandlerLeak")
	class BarrageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first message always generates an item, because there is no currentItem yet to
			// measure spacing from.
			if (isFirstStr) {
				generateItem();
				isFirstStr = false;
			} else {
				// Integer division truncates elapsed time to whole seconds before converting it to
				// pixels. With speed 0.08 and 5400 ms elapsed, dis is 5 × 0.08 × 1000 = 400.
				float dis = (System.currentTimeMillis() - startT) / 1000
						* speed * 1000;
				// dis minus width is the gap between the item's tail and the right edge. For width
				// 200 and dis 400 that gap is 200, which meets mGaps and starts the next item.
				if (dis - currentItem.textMeasuredWidth >= mGaps) {
					generateItem();
				}
			}
			if (!canStartTimer) {
				sendEmptyMessageDelayed(0, 1000);
			}
		}
	}

	/**
	 * 
	 * 功能：组装批注内容并设置批注内容<br/>
	 * 
	 * 返回值类型： void<br/>
	 */
	private void generateItem() {
		// An empty queue stops polling: pending handler messages are cleared, and setData will
		// restart the handler.
		if (mList.size() <= 0) {
			canStartTimer = true;
			mHandler.removeMessages(0);
			return;
		}
		BarrageItem item = new BarrageItem();
		MsgEntity info = mList.get(currentNews);
		int type = info.getMsgType();
		Spanned msg = null;
		String barrageText;
		String userName = info.getName() + ":";

		item.textView = new TextView(mContext);
		item.textView.setText(userName);
		if (type == MsgEntity.audioMsg) {
			// 语音批注
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) info;
			String message = "<img src='" + R.drawable.default_audio + "'/>";
			msg = Html.fromHtml(message, imgGetter, null);
			// Concatenating a Spanned keeps only its text, a placeholder character for the image.
			// The measured width therefore covers the name and that character, not the drawable or
			// the time suffix.
			barrageText = userName + msg;
			String timeLen = " " + chatMsgEntity.getTimeLen() + "〞";
			item.textView.append(" ");
			item.textView.append(msg);
			item.textView.append(timeLen);
		}else if (type == MsgEntity.videoMsg) {
			// 视频批注
			ChatMsgEntity chatMsgEntity = (ChatMsgEntity) info;
			String message = "<img src='" + R.drawable.default_video + "'/>";
			msg = Html.fromHtml(message, imgGetter, null);
			barrageText = userName + msg;
			String timeLen = " " + chatMsgEntity.getTimeLen() + "〞";
			item.textView.append(" ");
			item.textView.append(msg);
			item.textView.append(timeLen);
		}else if (type == MsgEntity.imgMsg) {
			// 图片批注
			String message = "<img src='" + R.drawable.default_img + "'/>";
			msg = Html.fromHtml(message, imgGetter, null);
			barrageText = userName + msg;
			item.textView.append(" ");
			item.textView.append(msg);
		}else {
			// 文字批注
			String msgText=((ChatTextEntity) info).getText();
			if (msgText.contains("\t") || msgText.contains("\n")
					|| msgText.contains("\r"))
				msgText = msgText.replaceAll("[\\t\\n\\r]", " ");
			item.textView.append(msgText);
			barrageText = userName + msgText;
		}
		synchronized (mList) {
			mList.remove(currentNews);
		}
		// The text size must be set before getTextWidth, because that method measures with this
		// view's paint.
		item.textView.setTextSize(fontSize);
		item.textView.setTextColor(Color.WHITE);
		item.textView.setSingleLine();
		item.textView.setEllipsize(TextUtils.TruncateAt.END);
		item.textMeasuredWidth = (int) getTextWidth(item, barrageText, fontSize);

		if (item.textMeasuredWidth > Global.screenW) {
			item.textMeasuredWidth = Global.screenW;
		}

		// Once speed is known, duration = (distance + width) / speed. For example, distance 1000,
		// width 200 and speed 0.08 give 15000 ms.
		int distance = getRight() - getLeft() - getPaddingLeft();
		if (speed > 0) {
			item.moveSpeed = (int) ((distance + item.textMeasuredWidth) / speed);
		} else {
			item.moveSpeed = moveSpeed;
		}

		if (totalLine == 0) {
			totalHeight = getMeasuredHeight();
			lineHeight = getLineHeight();
			totalLine = totalHeight / lineHeight;
		}

		// Every item uses the same 20 px top margin, so all items share one row and mGaps alone
		// keeps them apart.
		item.verticalPos = 20;
		currentItem = item;
		showBarrageItem(item);
	}

	private boolean isFirstStr = true;

	private boolean initAnimation;

	private void showBarrageItem(final BarrageItem item) {
		// While hidden, only the first item after setVisible is shown. Later items return here,
		// and because generateItem already removed them from mList, they are lost.
		if (!isVisible) {
			if (initAnimation) {
				return;
			} else {
				initAnimation = true;
			}
		}

		totalDistant = getRight() - getLeft() - getPaddingLeft();

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.topMargin = item.verticalPos;
		addView(item.textView, layoutParams);

		TranslateAnimation translateAnimation = generateTranslateAnim(item,
				totalDistant);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Records when movement begins; the handler measures currentItem's travel from
				// this time.
				startT = System.currentTimeMillis();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				item.textView.clearAnimation();
				removeView(item.textView);
			}
		});
		item.textView.startAnimation(translateAnimation);
	}

	/**
	 * 从右侧横向移出左侧的平移动画，首次调用时据此计算弹幕速度
	 */
	private TranslateAnimation generateTranslateAnim(BarrageItem item,
			int fromX) {
		// Offsets are absolute pixels from the view's left-aligned position. The view starts at
		// fromX, just beyond the right edge, and finishes once its whole width has passed the left
		// edge.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromX, -item.textMeasuredWidth, 0, 0);
		translateAnimation.setDuration(item.moveSpeed);
		// Only the first item sets speed. For width 200 and fromX 1000 over the 15000 ms default,
		// speed is 1200 / 15000 = 0.08 px/ms.
		if (!inited) {
			speed = (float) (item.textMeasuredWidth + fromX)
					/ item.moveSpeed;
			inited = true;
		}
		translateAnimation.setInterpolator(new LinearInterpolator());
		// Keeps the view at its end position until onAnimationEnd removes it.
		translateAnimation.setFillAfter(true);
		return translateAnimation;
	}

	public float getTextWidth(BarrageItem item, String text, float fontSize) {
		int width = 0;
		Rect bounds = new Rect();
		item.textView.getPaint()
				.getTextBounds(text, 0, text.length(), bounds);
		width = bounds.width();
		return width;
	}

	/**
	 * Height of the sample text at maxSize, used as the line height when computing totalLine.
	 */
	private int getLineHeight() {
		BarrageItem item = new BarrageItem();
		String text = itemText[0];
		item.textView = new TextView(mContext);
		item.textView.setText(text);
		item.textView.setTextSize(maxSize);
		Rect bounds = new Rect();
		item.textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
		return bounds.height();
	}
}

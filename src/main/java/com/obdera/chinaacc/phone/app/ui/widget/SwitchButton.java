/*
 * A toggle switch drawn as a track bitmap with a thumb bitmap over it at thumbX. A tap flips the
 * state through onClick. A drag that starts on the thumb moves it, and on release the thumb snaps
 * on or off depending on which half of its travel it is in. updateState sets the track image and
 * thumb position and tells the listener; refreshThumb keeps thumbX in range and redraws. The
 * view's size is always the track bitmap's size.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.chinaacc.phone.R;

public class SwitchButton extends View implements View.OnClickListener {

    //底部背景图
    private Bitmap trackBitmap;
    //当前显示的开关图片
    private Bitmap thumbBitmap;
    //正常状态的开关图片
    private Bitmap thumbNormalBitmap;
    //按下状态的开关图片
    private Bitmap thumbPressedBitmap;
    //开关开启的背景图
    private Bitmap trackOnBitmap;
    //开关关闭的背景图
    private Bitmap trackOffBitmap;
    //绘制的画笔
    private Paint paint;
    //开关是否打开，默认关闭
    private boolean checked = false;
    /**
     * Reset to true on each touch down and cleared once the finger moves more than 1 px, so
     * onClick skips the toggle after a drag.
     */
    private boolean canToggle = true;
    /**
     * Set on touch down by hitThumb; only then do move events shift the thumb or release snap it.
     */
    private boolean touchOnThumb = true;
    private int lastX;
    private int downX;

    //滑动过程中开关的X坐标
    private float thumbX;
    //开关的X最大坐标
    private int maxThumbX;
    private OnStateChangeListener stateListener;

    public SwitchButton(Context context) {
        super(context);
        initBitmaps();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is drawn at the origin and the thumb at thumbX, with both tops at 0.
        canvas.drawBitmap(trackBitmap, 0, 0, paint);
        canvas.drawBitmap(thumbBitmap, thumbX, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size always equals the current track bitmap.
        int width = trackBitmap.getWidth();
        int height = trackBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    /**
     * 初始化开关背景图片
     */
    private void initBitmaps() {
        paint = new Paint();
        paint.setAntiAlias(true);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_thumb_disabled);
        thumbNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_thumb_disabled);
        thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_thumb_disabled_pressed);
        trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track);
        trackOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track_activited);
        trackOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.switch_track);
        // The thumb's travel range is fixed once from the starting track: a 100 px track and a 40
        // px thumb give 60.
        maxThumbX = trackBitmap.getWidth() - thumbBitmap.getWidth();
        this.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling still runs, which is what delivers the tap to onClick.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) event.getX();
                downX = (int) event.getX();
                canToggle = true;
                thumbBitmap = thumbPressedBitmap;
                // Runs after the pressed bitmap is swapped in, so the hit test uses that bitmap's
                // width.
                touchOnThumb = hitThumb(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int move = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                if (touchOnThumb) {
                	// The thumb follows the finger by the change since the last event;
                	// refreshThumb below clamps it.
                	thumbX = move + thumbX;
				}
                // 没有移动超过一定距离认为是没有移动
                if (Math.abs(event.getX() - downX) > 1) {
                    canToggle = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (!canToggle && touchOnThumb) {
                    // maxThumbX / 2 uses integer division: with 60, a thumb at 30 or more ends
                    // checked.
                    if (thumbX >= maxThumbX / 2) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                    // Runs even when the state ends up the same, so the listener may hear an
                    // unchanged value.
                    updateState();
                }
                thumbBitmap = thumbNormalBitmap;
                break;
            }
        }
        // Runs for every action, keeping thumbX inside 0..maxThumbX and redrawing.
        refreshThumb();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * 更新开关状态
     */
    private void updateState() {
        // On moves the thumb to the far end and shows the on track; off moves it to 0 with the off
        // track. The listener is told in both cases.
        if (checked) {
            thumbX = maxThumbX;
            trackBitmap = trackOnBitmap;
            if (stateListener != null) {
            	stateListener.onStateChanged(true);
            }
        } else {
            trackBitmap = trackOffBitmap;
            thumbX = 0;
            if (stateListener != null) {
            	stateListener.onStateChanged(false);
            }
        }
        refreshThumb();
    }

    /**
     * 刷新按钮
     */
    private void refreshThumb() {
        // Clamps thumbX into 0..maxThumbX before redrawing.
        if (thumbX < 0) {
            thumbX = 0;
        }
        if (thumbX > maxThumbX) {
            thumbX = maxThumbX;
        }
        invalidate();
    }

    /**
     * 判断是不是点击在了按钮上
     */
	private boolean hitThumb(MotionEvent event) {
        int thumbWidth = thumbBitmap.getWidth();
        int viewWidth = getWidth();
        int x = (int) event.getX();
        boolean hit = true;
        // Checked puts the thumb at the right, so a hit needs x beyond viewWidth - thumbWidth
        // (above 60 for 100 and 40). Unchecked needs x no greater than thumbWidth.
        if (checked) {
            if (viewWidth - thumbWidth < x) {
                hit = true;
            } else {
                hit = false;
            }
        } else {
            if (x > thumbWidth) {
                hit = false;
            }
        }
        return hit;
    }

    @Override
    public void onClick(View v) {
        // A tap flips the state only when no drag cleared canToggle; updateState then moves the
        // thumb and notifies.
        if (canToggle) {
            checked = !checked;
            updateState();
        }
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnStateChangeListener(OnStateChangeListener listener) {
    	stateListener = listener;
    }

    /**
     * 开关的状态改变的监听器
     */
    public interface OnStateChangeListener {
        void onStateChanged(boolean checked);
    }
}

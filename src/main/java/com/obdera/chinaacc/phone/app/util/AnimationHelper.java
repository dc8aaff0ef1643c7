/*
 * Starts view animations that are defined as animation resources. Each method loads the resource
 * with AnimationUtils and starts it on the given view. The two rotation helpers also force a
 * linear interpolator and make the view visible first. The arrow helper keeps the resource's own
 * timing and leaves visibility unchanged.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obdera.chinaacc.phone.R;

/**
 * 动画工具类
 * 
 */
public class AnimationHelper {
    /**
     * 播放加载动画
     * 
     * @param context
     *            上下文对象
     * @param img_rotate
     *            需要旋转的图片对象
     */
    public static void startLoadingAnimation(Context context,
            View img_rotate) {
        Animation rotateAnim = AnimationUtils.loadAnimation(context,
                R.anim.rotate_loading_circle);
        // A linear interpolator keeps the angular speed constant, so a repeating spin has no
        // visible ease-in or ease-out at each cycle boundary.
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        // The view is made visible before the animation starts, because an animation on a hidden
        // view shows nothing.
        img_rotate.setVisibility(View.VISIBLE);
        img_rotate.startAnimation(rotateAnim);
    }
    
    /**
     * 播放播放器旋转动画
     * 
     * @param context
     *            上下文对象
     * @param tokenView
     *            需要旋转的图片对象
     */
    public static void startPlayerRotation(Context context,
            View tokenView) {
        Animation rotateAnim = AnimationUtils.loadAnimation(context,
                R.anim.player_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnim.setInterpolator(lin);
        tokenView.setVisibility(View.VISIBLE);
        tokenView.startAnimation(rotateAnim);
    }

    /**
     * 播放箭头跳动动画
     * 
     * @param context
     *            上下文对象
     * @param img_rotate
     *            执行动画的视图
     */
    public static void startJumpArrow(Context context,View img_rotate) {
        // Unlike the rotation helpers, this sets neither an interpolator nor visibility, so the
        // caller must make the view visible and the resource decides the easing.
        Animation rotateAnim = AnimationUtils.loadAnimation(context,
                R.anim.jump_arow);
    
        img_rotate.startAnimation(rotateAnim);
    }
}

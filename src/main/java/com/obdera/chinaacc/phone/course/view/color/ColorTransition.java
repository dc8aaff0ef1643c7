/*
 * Linearly interpolates each ARGB channel between two colors over a fixed number of steps, so
 * getColor(i) returns the i-th color of the gradient. Both colors are split into channels once in
 * the constructor and reused on every call.
 */
package com.obdera.chinaacc.phone.course.view.color;

import android.graphics.Color;

/**
 * 描述: 颜色渐变器.
 */

public class ColorTransition {
    /** 颜色渐变起始颜色, 结束颜色*/
    private int startColor, endColor;
    /** 渐变需要的步长*/
    private int steps;

    /** 颜色分量值*/
    private int[] startChannels;
    private int[] endChannels;

    public ColorTransition(int startColor, int endColor, int steps) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.steps = steps;

        // 获取颜色分量值
        startChannels = toChannels(startColor);
        endChannels = toChannels(endColor);

    }

    /**
     *
     * @param index 当前为第几步
     */
    public int getColor(int index) {
        int[] channels = new int[4];

        // Example: steps 4, red from 0 to 200, index 1 gives 0 + 200 * 1.0 / 4 * 1 = 50; the cast
        // truncates, index 0 yields the start channels, and steps must not be zero.
        for (int i = 0; i < endChannels.length; i++) {
            // 颜色渐变公式: start + (end - start) * (currentStep / steps)
            channels[i] = (int) (startChannels[i] + (endChannels[i] - startChannels[i]) * 1.0 / steps * index);
        }
        // Channel order alpha, red, green, blue matches both toChannels and Color.argb.
        return Color.argb(channels[0], channels[1], channels[2], channels[3]);
    }

    /**
     * 将颜色值转换成颜色分量值数组: alpha, red, green, blue
     */
    private int[] toChannels(int color) {
        int[] colors = new int[4];
        colors[0] = Color.alpha(color);
        colors[1] = Color.red(color);
        colors[2] = Color.green(color);
        colors[3] = Color.blue(color);
        return colors;
    }

}

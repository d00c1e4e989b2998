/*
 * Loads one tween animation from a resource when constructed. setLinearInterpolator returns the
 * same object, so it can be chained before startAnimation plays the animation on a view.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * 从动画资源加载补间动画，链式设置后作用到一个 View 上。
 */
public class AnimationUtil {

    private final Animation animation;

    public AnimationUtil(Context context, int animResId) {
        // loadAnimation throws if the resource id does not name an animation.
        animation = AnimationUtils.loadAnimation(context, animResId);
    }

    /** 匀速播放 */
    public AnimationUtil setLinearInterpolator() {
        animation.setInterpolator(new LinearInterpolator());
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(animation);
    }
}

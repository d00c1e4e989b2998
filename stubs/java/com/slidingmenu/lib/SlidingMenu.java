/*
 * Imitates the library with two stacked frames, one holding the menu and one holding the moved
 * activity content; the only state is the showing flag plus the settings read when the menu opens
 * or a swipe is judged.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a menu beside the activity's content. attachToActivity moves the content
 * into this view; showMenu shows the menu (behind width wide, on the mode's side) and slides the content aside
 * while the menu fades in from 1 - fade degree; showContent hides the menu and slides the content back. Unless
 * the touch mode is TOUCHMODE_NONE, a horizontal swipe does the same.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    private static final long SLIDE_MS = 250;

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private float fadeDegree;
    private boolean showing;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        menuFrame.setLayoutParams(params);
    }

    /** The menu's content, inflated from a layout. */
    public void setMenu(int layoutId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, menuFrame, true);
    }

    public void setBehindWidth(int width) {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.width = width;
        menuFrame.setLayoutParams(params);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Moves the activity's content into this view and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Only SLIDING_CONTENT is accepted; the library also takes SLIDING_WINDOW, which slides
        // the whole window, but this stub throws for it.
        if (slideStyle != SLIDING_CONTENT) {
            throw new IllegalArgumentException("slideStyle must be SLIDING_CONTENT");
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            contentFrame.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        showing = true;
        menuFrame.setVisibility(VISIBLE);
        menuFrame.bringToFront();
        menuFrame.setAlpha(1 - fadeDegree);
        menuFrame.animate().alpha(1).setDuration(SLIDE_MS).start();
        int width = menuFrame.getLayoutParams().width > 0 ? menuFrame.getLayoutParams().width : getWidth();
        contentFrame.animate().translationX(mode == RIGHT ? -width : width).setDuration(SLIDE_MS).start();
    }

    public void showContent() {
        showing = false;
        menuFrame.animate().cancel();
        menuFrame.setVisibility(INVISIBLE);
        contentFrame.animate().translationX(0).setDuration(SLIDE_MS).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > 48 * getResources().getDisplayMetrics().density) {
            // The menu flips all at once past a 48 dp swipe, whereas the library drags the content
            // along with the finger.
            boolean towardsMenu = (event.getX() > downX) == (mode == LEFT);
            if (towardsMenu != showing) {
                toggle();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchModeAbove != TOUCHMODE_NONE;
    }
}

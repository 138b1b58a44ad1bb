/*
 * Wraps SwipeRefreshLayout so its touch interception can be switched off. While paused,
 * onInterceptTouchEvent returns false, so the layout never takes a touch stream away from its
 * children at that step.
 */
package com.quavolio.evsato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PausableSwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean paused;

    public PausableSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (paused) return false;
        return super.onInterceptTouchEvent(event);
    }

    public PausableSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next intercept check and stays in force until it is called again with
     * false.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}

/*
 * Reports once through OnLastFrameListener when the animation first selects its final frame; later
 * loops and restarts stay silent because the flag is never cleared.
 */
package com.quavolio.evsato.util;

import android.graphics.drawable.AnimationDrawable;

/**
 * Callback listener to check if the last frame of animation is playing.
 */
public class FrameAnimationDrawable extends AnimationDrawable {
    private OnLastFrameListener listener;
    private boolean lastFrameReached = false;

    @Override
    public boolean selectDrawable(int idx) {
        boolean selected = super.selectDrawable(idx);

        // For a five-frame animation the listener fires on index 4; a one-frame animation never
        // fires because its last index is 0.
        if (idx != 0 && idx == getNumberOfFrames() - 1 && !lastFrameReached) {
            lastFrameReached = true;
            if (listener != null) {
                listener.onLastFrame();
            }
        }

        return selected;
    }

    public OnLastFrameListener getListener() {
        return listener;
    }

    public void setListener(OnLastFrameListener listener) {
        this.listener = listener;
    }

    public interface OnLastFrameListener {
        void onLastFrame();
    }
}

package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for DxLoadingButton's LoadingButton: a button that shows its state. While loading it
 * reads "…" on grey; success shows "✓" on green and failure "✗" on red for a moment, then the
 * animation-end listener is told which it was. reset() brings back the idle text and colours.
 */
public class LoadingButton extends Button {
    public enum AnimationType {
        SUCCESSFUL, FAILED
    }

    public interface AnimationEndListener {
        void onAnimationEnd(AnimationType animationType);
    }

    /**
     * States given by getCurrentState; callers know 0 as idle.
     */
    private static final int STATE_IDLE = 0, STATE_LOADING = 1, STATE_SUCCESSFUL = 2, STATE_FAILED = 3;
    private static final long RESULT_SHOWN_MS = 800;

    private int currentState = STATE_IDLE;
    private boolean resetAfterFailed = false;
    private AnimationEndListener animationEndListener;
    private CharSequence idleText;
    private Drawable idleBackground;
    private ColorStateList idleTextColors;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentState() {
        return currentState;
    }

    /**
     * When set, a failure returns the button to idle once it has been shown.
     */
    public void setResetAfterFailed(boolean resetAfterFailed) {
        this.resetAfterFailed = resetAfterFailed;
    }

    public void setAnimationEndListener(AnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public void startLoading() {
        show(STATE_LOADING, "…", Color.GRAY);
    }

    public void loadingSuccessful() {
        show(STATE_SUCCESSFUL, "✓", 0xFF2E7D32);
        endAnimation(AnimationType.SUCCESSFUL);
    }

    public void loadingFailed() {
        show(STATE_FAILED, "✗", 0xFFC62828);
        endAnimation(AnimationType.FAILED);
    }

    public void reset() {
        if (currentState == STATE_IDLE)
            return;
        currentState = STATE_IDLE;
        setText(idleText);
        setBackground(idleBackground);
        setTextColor(idleTextColors);
    }

    private void show(int state, String text, int color) {
        if (currentState == STATE_IDLE) {
            idleText = getText();
            idleBackground = getBackground();
            idleTextColors = getTextColors();
        }
        currentState = state;
        setText(text);
        setBackgroundColor(color);
        setTextColor(Color.WHITE);
    }

    private void endAnimation(final AnimationType type) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (type == AnimationType.FAILED && resetAfterFailed)
                    reset();
                if (animationEndListener != null)
                    animationEndListener.onAnimationEnd(type);
            }
        }, RESULT_SHOWN_MS);
    }
}

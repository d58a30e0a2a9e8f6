package com.util.categories;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class AnimationUtil {
    protected AnimationUtil() {
    }

    /**
     * blink the target view
     *
     * @param targetView view which require animation
     * @param duration   the duration of one loop blink animation
     * @param delay      the delay before next loop blink animation
     * @return view with animation
     */
    public static View blink(View targetView, int duration, int delay) {
        // Fades from fully transparent to fully opaque; with REVERSE mode each following pass runs
        // back the other way, giving a blink.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        // The start offset applies before the first pass, so the first blink waits for delay.
        animation.setStartOffset(delay);
        animation.setRepeatMode(Animation.REVERSE);
        // INFINITE repeat never stops by itself; the view keeps blinking until its animation is
        // cleared or replaced.
        animation.setRepeatCount(Animation.INFINITE);
        targetView.startAnimation(animation);
        return targetView;
    }

    /**
     * animate the target view
     *
     * @param v           view which require animation
     * @param animationId the animation to be performed on the view
     */
    public static void animate(View v, int animationId) {
        // The animation id must name an animation resource, loaded with the view's own context.
        Animation anim = AnimationUtils.loadAnimation(v.getContext(), animationId);
        v.startAnimation(anim);
    }
}

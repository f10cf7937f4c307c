// Small replacement for the view-animation library's player: that library is served by no
// registry this project reaches, so only the calls the app makes (with, duration, playOn) are
// here, played with android.animation.
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Plays one of the Techniques on a view: YoYo.with(technique).duration(ms).playOn(view).
 */
public class YoYo {
    private static final long DEFAULT_DURATION = 1000;

    // A view plays one effect at a time: a new one stops the one still running on it.
    private static final Map<View, Animator> running = new WeakHashMap<>();

    private final Techniques technique;
    private long duration = DEFAULT_DURATION;

    private YoYo(Techniques technique) {
        this.technique = technique;
    }

    public static YoYo with(Techniques technique) {
        return new YoYo(technique);
    }

    public YoYo duration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    public void playOn(View view) {
        Animator previous = running.remove(view);
        if (previous != null) {
            previous.cancel();
        }

        // Each effect starts from the view at rest, whatever an earlier effect left behind
        // (FadeOutUp leaves the view invisible and raised).
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setScaleX(1);
        view.setScaleY(1);

        Animator animator = technique.build(view);
        animator.setDuration(duration);
        running.put(view, animator);
        animator.start();
    }
}

// Small replacement for the view-animation library's list of effects: that library is served by
// no registry this project reaches, so only the effects the app names are here, each built with
// android.animation.
package com.daimajia.androidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The effects YoYo can play on a view. Each one starts from the view at rest.
 */
public enum Techniques {
    /** The view lies back and rises to upright, pivoting on its bottom edge. */
    StandUp {
        @Override
        Animator build(View view) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight());
            return ObjectAnimator.ofFloat(view, "rotationX", 60, -25, 12, -6, 0);
        }
    },
    /** The view rises by a quarter of its height while it fades away. */
    FadeOutUp {
        @Override
        Animator build(View view) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(view, "translationY", 0, -view.getHeight() / 4f));
            return set;
        }
    },
    /** The view shakes from side to side, less each time, and stops where it was. */
    Shake {
        @Override
        Animator build(View view) {
            float d = view.getResources().getDisplayMetrics().density;
            return ObjectAnimator.ofFloat(view, "translationX",
                    0, 12 * d, -12 * d, 9 * d, -9 * d, 5 * d, -5 * d, 2 * d, 0);
        }
    },
    /** The view swings like a sign hanging from the middle of its top edge. */
    Swing {
        @Override
        Animator build(View view) {
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(0);
            return ObjectAnimator.ofFloat(view, "rotation", 0, 12, -9, 6, -4, 2, 0);
        }
    };

    abstract Animator build(View view);
}

/*
 * Places a set of views on a quarter circle around a main button, adding them to the main button's
 * parent on open and removing them on close, optionally with a grow-and-fade animation. The
 * Builder collects the views, the main button and the animation flag. The constructor sets the
 * main button's click listener, which toggles on the shared open flag. Positions come from the
 * main button's laid-out bounds. Each sub-view needs FrameLayout.LayoutParams with a fixed width
 * and height, since its margins are derived from them.
 */
package mic.app.gastosdiarios.floatingbutton;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that open around a FloatingActionButton. A tap on the main button opens them on a
 * quarter circle to its left and above it (the button sits in the bottom right corner); another
 * tap closes them. While open they are views of the same content frame as the main button.
 */
public class FloatingActionMenu {
    private static final int RADIUS_DP = 90;
    // Canvas angles, clockwise from 3 o'clock: 180 is left of the button, 270 straight above it.
    private static final float START_ANGLE = 180f;
    private static final float END_ANGLE = 270f;
    private static final long ANIMATION_DURATION = 250;

    private final View mainButton;
    private final List<View> subActionViews;
    private final boolean animated;
    private final int radius;
    private boolean open;

    private FloatingActionMenu(Activity activity, View mainButton, List<View> subActionViews,
                               boolean animated) {
        this.mainButton = mainButton;
        this.subActionViews = subActionViews;
        this.animated = animated;
        // The dp radius becomes pixels through the screen density, so at density 1.5 it is 135 px.
        this.radius = Math.round(RADIUS_DP * activity.getResources().getDisplayMetrics().density);

        // A tap always uses the animation flag fixed at build time, while open and close called
        // directly may pass another value.
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close(FloatingActionMenu.this.animated);
                } else {
                    open(FloatingActionMenu.this.animated);
                }
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean animated) {
        ViewGroup container = (ViewGroup) mainButton.getParent();
        float centerX = mainButton.getLeft() + mainButton.getWidth() / 2f;
        float centerY = mainButton.getTop() + mainButton.getHeight() / 2f;
        int count = subActionViews.size();
        // The flag is set before the loop, so a tap while the buttons are still animating out
        // closes them.
        open = true;

        for (int i = 0; i < count; i++) {
            View view = subActionViews.get(i);
            // A close still running on this view must not remove it once it has been reopened.
            view.animate().cancel();

            // Angles are spread evenly over the arc: three views get 180, 225 and 270, a single
            // view gets 225, and an empty list leaves the loop unrun.
            float angle = count > 1
                    ? START_ANGLE + (END_ANGLE - START_ANGLE) * i / (count - 1)
                    : (START_ANGLE + END_ANGLE) / 2;
            double radians = Math.toRadians(angle);
            float x = centerX + (float) Math.cos(radians) * radius;
            // Screen y grows downward, so sin(270°) = -1 puts that view straight above the centre.
            float y = centerY + (float) Math.sin(radians) * radius;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            // The margins centre the view on the point, so a 132 px wide view at x = 500 gets
            // leftMargin 434.
            params.leftMargin = Math.round(x - params.width / 2f);
            params.topMargin = Math.round(y - params.height / 2f);
            // A view that is still attached is only moved, since adding a view that already has a
            // parent throws.
            if (view.getParent() == null) {
                container.addView(view, params);
            } else {
                view.setLayoutParams(params);
            }

            if (animated) {
                // Each button comes out of the middle of the main button.
                view.setTranslationX(centerX - x);
                view.setTranslationY(centerY - y);
                view.setScaleX(0f);
                view.setScaleY(0f);
                view.setAlpha(0f);
                view.animate().translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).alpha(1f)
                        .setDuration(ANIMATION_DURATION).start();
            } else {
                resetView(view);
            }
        }
        // The sub-buttons come out from under the main button.
        mainButton.bringToFront();
    }

    public void close(boolean animated) {
        open = false;
        float centerX = mainButton.getLeft() + mainButton.getWidth() / 2f;
        float centerY = mainButton.getTop() + mainButton.getHeight() / 2f;

        for (final View view : subActionViews) {
            // Cancelling stops a running open animation, so the close starts from the view's
            // current offset and scale.
            view.animate().cancel();
            // A view that was never added, or was already removed, has nothing to close.
            if (view.getParent() == null) {
                continue;
            }
            if (animated) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                // The view's centre is read back from the margins that open set.
                float x = params.leftMargin + params.width / 2f;
                float y = params.topMargin + params.height / 2f;
                view.animate().translationX(centerX - x).translationY(centerY - y)
                        .scaleX(0f).scaleY(0f).alpha(0f).setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // The view leaves its parent only once it has shrunk into the main
                                // button.
                                removeView(view);
                            }
                        }).start();
            } else {
                removeView(view);
            }
        }
    }

    private void removeView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Restoring full size and opacity lets a later open without animation show the view as it
        // is.
        resetView(view);
    }

    private void resetView(View view) {
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The order of adding sets the order on the arc: the first view goes left of the button,
         * the last straight above it.
         */
        private final List<View> subActionViews = new ArrayList<>();
        private View mainButton;
        private boolean animated;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addSubActionView(View view) {
            subActionViews.add(view);
            return this;
        }

        public Builder attachTo(View mainButton) {
            this.mainButton = mainButton;
            return this;
        }

        public Builder enableAnimations() {
            this.animated = true;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(activity, mainButton, subActionViews, animated);
        }
    }
}

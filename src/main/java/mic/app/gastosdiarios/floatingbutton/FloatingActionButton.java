package mic.app.gastosdiarios.floatingbutton;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mic.app.gastosdiarios.R;

/**
 * The round button that floats over the bottom right corner of the activity. It lives in the
 * activity's content frame, above the layout, and a FloatingActionMenu opens from it.
 */
public class FloatingActionButton extends FrameLayout {

    private FloatingActionButton(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        private View contentView;
        private int backgroundResource;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBackgroundDrawable(int backgroundResource) {
            this.backgroundResource = backgroundResource;
            return this;
        }

        /**
         * Makes the button and puts it in the activity's content frame, in the bottom right
         * corner with the same size and margins that ActivityMain.updateFAB uses.
         */
        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(activity);
            button.setBackgroundResource(backgroundResource);
            button.setClickable(true);

            int size = activity.getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int margin = activity.getResources().getDimensionPixelSize(R.dimen.action_button_margin);

            if (contentView != null) {
                // The icon takes the middle half of the button.
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                        size / 2, size / 2, Gravity.CENTER);
                button.addView(contentView, iconParams);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                    Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(margin, margin, margin, margin);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.addView(button, params);
            return button;
        }
    }
}

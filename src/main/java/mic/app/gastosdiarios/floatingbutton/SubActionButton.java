package mic.app.gastosdiarios.floatingbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A small round button of a FloatingActionMenu. It is not on screen until the menu opens, which
 * places it around the main button.
 */
public class SubActionButton extends FrameLayout {
    private static final int SIZE_DP = 44;

    private SubActionButton(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private Drawable background;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundDrawable(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public SubActionButton build() {
            SubActionButton button = new SubActionButton(context);
            button.setBackground(background);
            button.setClickable(true);

            int size = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
            if (contentView != null) {
                // The icon takes the middle half of the button.
                button.addView(contentView,
                        new FrameLayout.LayoutParams(size / 2, size / 2, Gravity.CENTER));
            }
            button.setLayoutParams(new FrameLayout.LayoutParams(size, size,
                    Gravity.TOP | Gravity.LEFT));
            return button;
        }
    }
}

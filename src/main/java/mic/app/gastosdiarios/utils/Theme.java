package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mic.app.gastosdiarios.R;

/**
 * Colours the views of one screen, row or card by the app's theme preference. Each set method
 * finds a view by id under the root view it was given, colours it for its role and returns it;
 * the get methods give the theme's colours and backgrounds to views that are coloured by hand.
 *
 * The theme is stored under the preference "theme" as "light_blue" (the default), "dark_blue",
 * "light_white" or "dark_white": the first part picks light or dark screens and cards, the second
 * the colour of the toolbar, drawer and buttons.
 */
public class Theme {

    private static final String PREFERENCE_THEME = "theme";
    private static final String DEFAULT_THEME = "light_blue";

    /** The theme's name as stored. Adapters read it to pick their own light or dark art. */
    public String color;

    private Context context;
    private View view;
    private SharedPreferences preferences;
    private boolean isDark;
    private boolean isWhite;

    public Theme(Context context, View view) {
        this.context = context;
        this.view = view;
        preferences = new Function(context).getSharedPreferences();
        update();
    }

    /**
     * Reads the preference again, so a theme chosen in the settings applies to the views coloured
     * from now on. Views coloured before keep their colours until they are set again.
     */
    public void update() {
        color = preferences.getString(PREFERENCE_THEME, DEFAULT_THEME);
        // Same rule as AdapterBudgets: any name containing "dark" is a dark theme.
        isDark = color.contains("dark");
        isWhite = color.contains("white");
    }

    /*
     * Colours
     */

    public int getToolbarTextColor() {
        return getColor(isWhite ? R.color.grey_900 : R.color.white);
    }

    /** Text of plain labels and of fields that still show their hint, such as an unchosen category. */
    public int getTextColor() {
        return getColor(isDark ? R.color.theme_text_dark : R.color.grey_700);
    }

    /** Text of what the user typed or chose. */
    public int getEditTextColor() {
        return getColor(isDark ? R.color.white : R.color.grey_900);
    }

    public int getRowTextColor() {
        return getEditTextColor();
    }

    public int getAccentColor() {
        return getColor(isWhite ? R.color.blue_500 : R.color.orange_700);
    }

    public int getCardviewBackgroundColor() {
        return getColor(isDark ? R.color.theme_row_dark : R.color.white);
    }

    public int getCardviewTitleColor() {
        if (isWhite) {
            return getEditTextColor();
        }
        return getColor(isDark ? R.color.blue_200 : R.color.blue_500);
    }

    public int getCardviewTextColor() {
        return getEditTextColor();
    }

    public int getButtonTextColor() {
        return getToolbarTextColor();
    }

    public int getDrawerDividerColor() {
        return getColor(isWhite ? R.color.grey_300 : R.color.theme_divider_blue);
    }

    /*
     * Drawable resources
     */

    public int getToolbarBackgroundResource() {
        return isWhite ? R.drawable.theme_toolbar_white : R.drawable.theme_toolbar_blue;
    }

    public int getDrawerBackgroundResource() {
        if (isWhite) {
            return R.drawable.theme_drawer_white;
        }
        return isDark ? R.drawable.theme_drawer_dark : R.drawable.theme_drawer_blue;
    }

    /** Background of the checked drawer row. */
    public int getAccentBackgroundResource() {
        return isWhite ? R.drawable.theme_accent_white : R.drawable.theme_accent_blue;
    }

    public int getButtonResource() {
        return isWhite ? R.drawable.theme_button_white : R.drawable.theme_button_blue;
    }

    public int getFloatingButtonBackgroundDrawable() {
        return isWhite ? R.drawable.theme_fab_blue : R.drawable.theme_fab_orange;
    }

    /** The toolbar's back arrow, in the toolbar's text colour. */
    public Drawable getNavigationIcon() {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material).mutate();
        drawable.setColorFilter(getToolbarTextColor(), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Tints the image the view shows now. The drawable is mutated first, because drawables loaded
     * from one resource share their state and would all take the tint. A later setImageResource
     * shows the new image untinted.
     */
    public void changeDrawableColor(ImageView image, int color) {
        Drawable drawable = image.getDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            image.invalidate();
        }
    }

    /*
     * Toolbar
     */

    public Toolbar setToolbar(int id) {
        Toolbar toolbar = (Toolbar) view.findViewById(id);
        toolbar.setBackgroundResource(getToolbarBackgroundResource());
        toolbar.setTitleTextColor(getToolbarTextColor());

        // The screens with their own title view in the toolbar expect it coloured too.
        TextView textTitle = (TextView) toolbar.findViewById(R.id.textTitle);
        if (textTitle != null) {
            textTitle.setTextColor(getToolbarTextColor());
        }
        return toolbar;
    }

    public ImageButton setActionButton(int id) {
        return (ImageButton) setImageColor(id, getToolbarTextColor());
    }

    /*
     * Screens
     */

    public View setLayoutMain(int id) {
        return setBackgroundColor(id, getBackgroundColor());
    }

    public RelativeLayout setRelativeLayout(int id) {
        return (RelativeLayout) setBackgroundColor(id, getBackgroundColor());
    }

    public View setScrollMain(int id) {
        return setBackgroundColor(id, getBackgroundColor());
    }

    /**
     * The divider takes the screen's background, so rows on their own background look apart.
     * dividerHeight is in dp.
     */
    public ListView setListView(int id, int dividerHeight) {
        ListView listView = (ListView) setBackgroundColor(id, getBackgroundColor());
        // setDivider resets the height, so the height goes second.
        listView.setDivider(new ColorDrawable(getBackgroundColor()));
        listView.setDividerHeight(dpToPixels(dividerHeight));
        return listView;
    }

    public TextView setTextView(int id) {
        return setTextColor(id, getTextColor());
    }

    public TextView setTotalText(int id) {
        TextView textView = setTextColor(id, getEditTextColor());
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        return textView;
    }

    public EditText setEditText(int id) {
        EditText editText = (EditText) setTextColor(id, getEditTextColor());
        editText.setHintTextColor(getTextColor());
        return editText;
    }

    /** A text view that opens a list to choose from and then shows the choice. */
    public TextView setSpinner(int id) {
        return setTextColor(id, getEditTextColor());
    }

    public TextView setDateTime(int id) {
        return setTextColor(id, getEditTextColor());
    }

    /** The copy of a saved value that floats away after a save, in the accent colour. */
    public TextView setTextEffect(int id) {
        return setTextColor(id, getAccentColor());
    }

    public ImageView setImageView(int id) {
        return setImageColor(id, getTextColor());
    }

    public Button setButton(int id) {
        Button button = (Button) view.findViewById(id);
        button.setBackgroundResource(getButtonResource());
        button.setTextColor(getButtonTextColor());
        return button;
    }

    /*
     * List rows. Rows are recycled, so each bind sets the colours again.
     */

    public LinearLayout setRowLayout(int id) {
        return (LinearLayout) setBackgroundColor(id, getCardviewBackgroundColor());
    }

    public RelativeLayout setRowRelativeLayout(int id) {
        return (RelativeLayout) setBackgroundColor(id, getCardviewBackgroundColor());
    }

    public FrameLayout setRowFrameLayout(int id) {
        return (FrameLayout) setBackgroundColor(id, getCardviewBackgroundColor());
    }

    public TextView setRowText(int id) {
        return setTextColor(id, getRowTextColor());
    }

    /** Category icons keep their own colours; the row's background is behind them. */
    public ImageView setRowImage(int id) {
        return (ImageView) setBackgroundColor(id, getCardviewBackgroundColor());
    }

    /*
     * Drawer
     */

    public ListView setListDrawer(int id) {
        ListView listView = (ListView) view.findViewById(id);
        listView.setBackgroundResource(getDrawerBackgroundResource());
        // The drawer has its own separator rows.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        return listView;
    }

    /** The header image of the drawer, on the toolbar's background. */
    public ImageView setImageDrawer(int id) {
        ImageView imageView = (ImageView) view.findViewById(id);
        imageView.setBackgroundResource(getToolbarBackgroundResource());
        return imageView;
    }

    public ImageView setIconDrawer(int id) {
        return setImageColor(id, getDrawerTextColor());
    }

    public TextView setTextDrawer(int id) {
        return setTextColor(id, getDrawerTextColor());
    }

    /*
     * Helpers
     */

    private int getBackgroundColor() {
        return getColor(isDark ? R.color.theme_background_dark : R.color.theme_background_light);
    }

    private int getDrawerTextColor() {
        return getColor(isWhite ? R.color.grey_900 : R.color.white);
    }

    private View setBackgroundColor(int id, int color) {
        View target = view.findViewById(id);
        target.setBackgroundColor(color);
        return target;
    }

    private TextView setTextColor(int id, int color) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setTextColor(color);
        return textView;
    }

    private ImageView setImageColor(int id, int color) {
        ImageView imageView = (ImageView) view.findViewById(id);
        changeDrawableColor(imageView, color);
        return imageView;
    }

    private int getColor(int colorId) {
        return context.getResources().getColor(colorId);
    }

    private int dpToPixels(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

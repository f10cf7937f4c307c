/*
 * Expense-entry screen on ActivityAddRecords: its onCreate sets the title from getTitleResource,
 * hands over the toolbar buttons through setActionButtons, then adds the FragmentAddExpense from
 * newFragment only when there is no saved state.
 */
package mic.app.gastosdiarios.activities;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentAddExpense;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Screen for entering expenses: FragmentAddExpense under a toolbar with its save and categories
 * buttons.
 */
public class ActivityAddExpense extends ActivityAddRecords {

    /**
     * Public statics let the fragment reach these toolbar buttons; each onCreate overwrites them
     * with the newest views.
     */
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonAddCategories;

    @Override
    protected int getTitleResource() {
        return R.string.title_activity_add_expense;
    }

    @Override
    protected void setActionButtons(Theme appTheme) {
        actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
        actionButtonAddCategories = appTheme.setActionButton(R.id.actionButtonAddCategories);
    }

    @Override
    protected Fragment newFragment() {
        return new FragmentAddExpense();
    }
}

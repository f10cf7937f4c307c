package mic.app.gastosdiarios.activities;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentTransfer;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Screen for moving an amount between two accounts: FragmentTransfer under a toolbar with its save
 * button.
 */
public class ActivityTransfer extends ActivityAddRecords {

    public static ImageButton actionButtonSave;

    @Override
    protected int getTitleResource() {
        return R.string.dialog_transfer;
    }

    @Override
    protected void setActionButtons(Theme appTheme) {
        actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
        // A transfer has no category, so the shared toolbar's categories button is hidden.
        findViewById(R.id.actionButtonAddCategories).setVisibility(View.GONE);
    }

    @Override
    protected Fragment newFragment() {
        return new FragmentTransfer();
    }
}

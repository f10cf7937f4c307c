package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Host of an add screen (expense, income, transfer): the toolbar with its title, back arrow and
 * buttons, and the container its fragment is added to. Each subclass names its title, hands the
 * toolbar's buttons to its fragment through its static fields and makes the fragment.
 */
abstract class ActivityAddRecords extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_records);

        Theme appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(appTheme.getNavigationIcon());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        TextView textTitle = (TextView) toolbar.findViewById(R.id.textTitle);
        textTitle.setText(getTitleResource());

        // The fragment binds these buttons when it makes its view, so they are handed on first:
        // before it is added here, and before a retained fragment makes its view again after
        // re-creation.
        setActionButtons(appTheme);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameContainer, newFragment())
                    .commit();
        }
    }

    /**
     * Back, from the toolbar's arrow or the key, slides back to the caller as
     * ActivityEditCategories does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    protected abstract int getTitleResource();

    protected abstract void setActionButtons(Theme appTheme);

    protected abstract Fragment newFragment();
}

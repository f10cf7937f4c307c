/*
 * Shows the themed help screen and hides a switch in it: tapping the movement-list description
 * three or more times opens a dialog that stores "si" or "no" under the "filters_list" preference.
 * The activity is captured in onAttach, and the context, dialog helper and preferences are set up
 * in onCreateView. Those steps come before onResume, which logs an analytics event with the
 * activity and context. The tap counter lives in the fragment instance, so it counts across taps
 * until the fragment is recreated.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHelp extends Fragment {

    /**
     * Taken from getActivity in onAttach; the CustomDialog and the isFinishing check both depend
     * on it.
     */
    private Activity activity;
    /**
     * Taken from the container in onCreateView, which runs before onResume reads it for analytics.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * One helper is created per view and reused on every later filterDialog call.
     */
    private CustomDialog dialog;
    /**
     * Nothing resets this, so taps one and two do nothing, tap three opens the dialog, and tap
     * four and every later tap open it again.
     */
    private int filterCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores getActivity() rather than the context argument, so the field is the hosting
        // Activity that CustomDialog and isFinishing need.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new Analytics object is made on each resume, so every return to this screen logs one
        // event.
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        context = container.getContext();
        Function func = new Function(container.getContext());
        // Uses the activity from onAttach, which has already run when onCreateView is called.
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();

        // Applies the current theme to each view id in this layout; setTextView also returns the
        // view it styled.
        Theme appTheme = new Theme(context, view);
        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        appTheme.setImageView(R.id.image_add_income);
        appTheme.setImageView(R.id.image_add_expense);
        appTheme.setImageView(R.id.image_transfer);
        appTheme.setImageView(R.id.image_movement_list);
        appTheme.setImageView(R.id.image_budgets);
        appTheme.setImageView(R.id.image_report_by_date);
        appTheme.setImageView(R.id.image_report_by_category);
        appTheme.setImageView(R.id.image_trends);
        appTheme.setImageView(R.id.image_agenda);
        appTheme.setImageView(R.id.image_accounts);
        appTheme.setImageView(R.id.image_frequent_records);
        appTheme.setImageView(R.id.image_projections);
        appTheme.setImageView(R.id.image_settings);
        appTheme.setTextView(R.id.title_add_income);
        appTheme.setTextView(R.id.title_add_expense);
        appTheme.setTextView(R.id.title_transfer);
        appTheme.setTextView(R.id.title_movement_list);
        appTheme.setTextView(R.id.title_budgets);
        appTheme.setTextView(R.id.title_report_by_date);
        appTheme.setTextView(R.id.title_report_by_category);
        appTheme.setTextView(R.id.title_trends);
        appTheme.setTextView(R.id.title_agenda);
        appTheme.setTextView(R.id.title_accounts);
        appTheme.setTextView(R.id.title_frequent_records);
        appTheme.setTextView(R.id.title_projections);
        appTheme.setTextView(R.id.title_settings);
        appTheme.setTextView(R.id.text_add_income);
        appTheme.setTextView(R.id.text_add_expense);
        appTheme.setTextView(R.id.text_transfer);
        // The returned TextView is kept so the hidden tap gesture can be attached to it below.
        TextView textList = appTheme.setTextView(R.id.text_movement_list);
        appTheme.setTextView(R.id.text_budgets);
        appTheme.setTextView(R.id.text_report_by_date);
        appTheme.setTextView(R.id.text_report_by_category);
        appTheme.setTextView(R.id.text_trends);
        appTheme.setTextView(R.id.text_agenda);
        appTheme.setTextView(R.id.text_accounts);
        appTheme.setTextView(R.id.text_frequent_records);
        appTheme.setTextView(R.id.text_projections);
        appTheme.setTextView(R.id.text_settings);

        textList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts taps on the movement-list description; the dialog only appears once the
                // count reaches 3.
                filterCount = filterCount + 1;
                if (filterCount >= 3){

                    filterDialog();
                }
            }
        });

        return view;
    }

    private void filterDialog(){

        // Skips the dialog when the activity is going away, so no window is shown for a closing
        // activity.
        if (!activity.isFinishing()) {

            final Dialog dlg;
            // Built first, because the text and button setters below are called on the same
            // CustomDialog after it.
            dlg = dialog.buildDialog(R.layout.dialog_confirm);
            // Plays a one-second StandUp animation on the dialog title.
            YoYo.with(Techniques.StandUp)
                    .duration(1000)
                    .playOn(dlg.findViewById(R.id.titleDialog));

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // The confirm layout's OK button acts as "Enable" and its cancel button as "Disable";
            // each one writes the preference and then closes.
            buttonOk.setText("Enable");
            buttonCancel.setText("Disable");

            text.setText("Enable or disable filters from the list of movements?");

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Writes "si" for enable and "no" for disable under the same key; apply saves
                    // asynchronously.
                    preferences.edit().putString("filters_list", "si").apply();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    preferences.edit().putString("filters_list", "no").apply();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }
}

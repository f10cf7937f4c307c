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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Settings: the preferences that other screens read and none sets (the theme and the floating
 * button), and the rows that open the help and the PRO screens.
 */
public class FragmentSettings extends Fragment {

    /** The values utils.Theme reads under "theme", in the order of R.array.themes. */
    private static final String[] THEMES = {"light_blue", "dark_blue", "light_white", "dark_white"};

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private View view;
    private TextView spinnerTheme;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();

        spinnerTheme = (TextView) view.findViewById(R.id.spinnerTheme);
        int theme = Arrays.asList(THEMES).indexOf(preferences.getString("theme", THEMES[0]));
        spinnerTheme.setText(func.getElementFromResource(Math.max(theme, 0), R.array.themes));
        setThemeColors();

        spinnerTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListThemes();
            }
        });

        // A missing key shows the button, as ActivityMain.showFloatingButton reads it.
        CheckBox checkFloatingButton = (CheckBox) view.findViewById(R.id.checkFloatingButton);
        checkFloatingButton.setChecked(preferences.getBoolean("show_floating_button", true));
        checkFloatingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("show_floating_button", isChecked).apply();
                ActivityMain.showFloatingButton();
            }
        });

        final TextView textHelp = (TextView) view.findViewById(R.id.textHelp);
        textHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new FragmentHelp(), textHelp);
            }
        });

        final TextView textAboutPro = (TextView) view.findViewById(R.id.textAboutPro);
        textAboutPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new FragmentAboutPRO(), textAboutPro);
            }
        });

        return view;
    }

    /**
     * Colours this screen by the stored theme; run again after a change, since the views keep
     * the colours they were given.
     */
    private void setThemeColors() {
        Theme appTheme = new Theme(context, view);
        appTheme.setScrollMain(R.id.scrollMain);
        appTheme.setTextView(R.id.text1);
        appTheme.setSpinner(R.id.spinnerTheme);
        appTheme.setTextView(R.id.checkFloatingButton);
        appTheme.setTextView(R.id.textHelp);
        appTheme.setTextView(R.id.textAboutPro);
    }

    private void getListThemes() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            final List<String> list = func.getListFromResource(R.array.themes);
            ListView listChoice = func.createListToChoose(dlg, spinnerTheme.getText().toString(), list);
            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    preferences.edit().putString("theme", THEMES[position]).apply();
                    spinnerTheme.setText(list.get(position));
                    // The toolbar, drawer and floating button take the theme at once; the
                    // screens take it as they are drawn again.
                    ActivityMain.updateTheme();
                    setThemeColors();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Shows the screen in place of this one; back then goes home, as from any screen.
     */
    private void showFragment(Fragment fragment, TextView row) {
        ActivityMain.setToolbarTitle(row.getText().toString());
        getFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }
}

/*
 * Provides the form that records an income movement from an amount, account, category, detail,
 * date and time. onCreateView picks the starting account from preferences, builds the views
 * through Theme and wires listeners, including on the host activity's static save and category
 * buttons. saveMovement checks the amount, then the category, then the account, and writes the
 * movement with the sign "+". It then plays a fade of the entered values, and resetViews clears
 * the form after SAVE_ANIMATION_DELAY. Shared preferences pass values to and from the category
 * editor: "new_category" and "icon_category" are read on resume, and "real_date" is read at save.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityEditCategories;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.datetime.time.RadialPickerLayout;
import mic.app.gastosdiarios.datetime.time.TimePickerDialog;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements OnTimeSetListener so that the time picker opened from textTime reports the chosen
 * time back through onTimeSet.
 */
public class FragmentAddIncome extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Both values are milliseconds. SAVE_ANIMATION_DELAY is both the fade length and the
     * postDelayed delay, so the form resets just as the fade ends.
     */
    private final static int SHAKE_ANIMATION_DELAY = 1500;
    private final static int SAVE_ANIMATION_DELAY = 500;

    private EditText editIncome, editDetail;
    private TextView spinnerAccount, spinnerCategory, textDate, textTime;
    private ArrayList<TextView> listEffect = new ArrayList<>();
    private ImageView imageAccount, imageCategory;
    /**
     * hour holds the 24-hour value (HOUR_OF_DAY), and am_pm holds the Calendar AM/PM flag handed
     * to the picker.
     */
    private int hour, minute, am_pm;
    /**
     * accountName drives validation, the category lookup and the reset text, while write takes the
     * account from spinnerAccount's text.
     */
    private String accountName, realDate;
    private Function func;
    private Database database;
    private CustomDialog dialog;
    private Theme appTheme;
    private Context context;
    private Activity activity;
    private RelativeLayout layoutAmount, layoutAccount, layoutCategory;
    /**
     * Set when a valid save starts and cleared only in resetViews, so repeated taps during the
     * save animation write nothing.
     */
    private boolean isSaving = false;
    private SharedPreferences preferences;

    @Override
    public void onAttach(Context context) {
        // activity is captured here because onResume, the dialogs and every listener use it.
        super.onAttach(context); activity = getActivity();}

    @Override
    public void onResume() {
        super.onResume(); updateTime(); updateNewCategory();
        // Looks up a picker shown under the same tag used when opening it, and points it back at
        // this fragment, so that a picker the fragment manager restores still delivers its time
        // here.
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        if (tpd != null) {
            tpd.setOnTimeSetListener(this);
        }
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps fields such as listEffect across configuration changes,
        // which is why listEffect is cleared before it is refilled.
        super.onCreate(savedInstanceState); this.setRetainInstance(true);

        View view_add_fragment = inflater.inflate(R.layout.fragment_add_records, container, false);
        context = container.getContext(); func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context); appTheme = new Theme(context, view_add_fragment);
        preferences = func.getSharedPreferences();
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));
        // The "all" label is not a real account to write to. The code falls back to the first
        // stored account, or to the cash label when there are none. For example, if the stored
        // label is all and the accounts are [Bank, Cash], Bank is used.
        if (accountName.equals(func.getstr(R.string.all))) {
            List<String> listAccounts = database.getAccounts();
            if (!listAccounts.isEmpty()) {
                accountName = listAccounts.get(0);
            } else {
                accountName = func.getstr(R.string.cash);
            }
        }

        appTheme.setScrollMain(R.id.scrollMain);
        layoutAmount = (RelativeLayout) view_add_fragment.findViewById(R.id.layoutAmount);
        layoutAccount = (RelativeLayout) view_add_fragment.findViewById(R.id.layoutAccount);
        layoutCategory = (RelativeLayout) view_add_fragment.findViewById(R.id.layoutCategory);
        imageCategory = (ImageView) view_add_fragment.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) view_add_fragment.findViewById(R.id.imageAccount);
        editIncome = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);
        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(func.getAccountIcon(accountName));
        resetSpinnerCategory();
        // Starts with today's date and passes it to the dialog helper that textDate's calendar
        // uses.
        realDate = func.getDate(); dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        updateTime();

        // Insertion order matters: setAnimationSave reads indexes 0..5 as amount, account,
        // category, detail, date, time. The views of an earlier layout (before a rotation) go.
        listEffect.clear();
        listEffect.add(appTheme.setTextEffect(R.id.textEffectAmount));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectAccount));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectCategory));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDetail));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDate));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectTime));
        // Running the save effect at creation also ends in resetViews, which hides the effect
        // views, re-enables the save button and clears isSaving.
        setAnimationSave();

        // The save and category buttons are static views on ActivityAddIncome, so each new view of
        // this fragment reinstalls its own listeners on them.
        ActivityAddIncome.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { saveMovement(); }});

        ActivityAddIncome.actionButtonAddCategories.setImageResource(R.drawable.action_category_income);
        appTheme.changeDrawableColor(ActivityAddIncome.actionButtonAddCategories, appTheme.getToolbarTextColor());
        ActivityAddIncome.actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { editCategories(); } });

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {new Calculator(editIncome, context, activity);} });

        spinnerCategory.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) { getListCategories(); }});

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { getListAccounts(); } });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { dialog.Calendar(textDate); } });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opens at the time currently held in the fields, in 24-hour or 12-hour mode as
                // func reports.
                TimePickerDialog tpd = TimePickerDialog.newInstance(FragmentAddIncome.this,
                        hour, minute, func.is24HoursMode(), am_pm);
                tpd.show(activity.getFragmentManager(), "TimePickerDialog"); }});
        return view_add_fragment;
    }

    private void editCategories() {
        // Leaves the account and the income sign in preferences before the category editor opens.
        // A category picked there comes back through updateNewCategory on resume.
        preferences.edit().putString("account_name", accountName).apply();
        preferences.edit().putString("fragment_add_sign", "+").apply();
        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    private void updateNewCategory() {
        // An empty value means there is nothing to apply. "delete_category" reverts the spinner to
        // its placeholder, and any other value becomes the selected category with its stored icon.
        String categoryNew = preferences.getString("new_category", "");
        if (!categoryNew.isEmpty()) {
            if (categoryNew.equals("delete_category")) {
                resetSpinnerCategory();
            } else {
                int iconResource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(iconResource);
                spinnerCategory.setText(categoryNew);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }
        // Clearing both keys makes each editor result apply only once, so later resumes leave the
        // chosen category alone.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Only the first failing check shakes its field. An amount of "0" shakes the amount even when
     * no category is chosen. Only the exact strings "" and "0" count as no amount, so "0.00" goes
     * on to the category check.
     */
    public void saveMovement() {
        if (!isSaving) {
            String valueIncome = editIncome.getText().toString();
            String valueCategory = spinnerCategory.getText().toString();
            String text = func.getstr(R.string.spinner_category);
            if (valueIncome.equals("") || valueIncome.equals("0")) {
                setAnimationAmount();
            } else if (valueCategory.equals(text)) {
                setAnimationCategory();
            } else if (accountName.equals("")) {
                setAnimationAccount();
            } else if (!valueIncome.equals("") && !valueCategory.equals(text)) {
                isSaving = true;
                // The displayed time is turned into the app's stored format. The date comes from
                // the "real_date" preference, with today as the fallback, and not from the
                // realDate field.
                String timeApp = func.getTimeApp(textTime.getText().toString());
                realDate = preferences.getString("real_date", func.getDate());
                write(spinnerAccount.getText().toString(), spinnerCategory.getText().toString(),
                        func.roundString(valueIncome), editDetail.getText().toString(), realDate, timeApp);
                func.toast(R.string.message_toast_01);
                setAnimationSave();
            }
        }
    }

    private void write(String account, String category, String amount,
                       String detail, String date, String time) {
        // The sign "+" marks the movement as income, and the amount has already been rounded by
        // func.roundString.
        database.writeMovement(0, account, category, amount, "+", detail, date, time);
    }

    /**
     * The current text of each field is copied into its overlay view before the fade, so the
     * overlays show the saved values while resetViews clears the real fields underneath. The save
     * button stays disabled until that reset.
     */
    private void setAnimationSave() {
        ActivityAddIncome.actionButtonSave.setEnabled(false);
        Techniques animation = Techniques.FadeOutUp;
        setTextEffect(listEffect.get(0), editIncome.getText().toString());
        setTextEffect(listEffect.get(1), spinnerAccount.getText().toString());
        setTextEffect(listEffect.get(2), spinnerCategory.getText().toString());
        setTextEffect(listEffect.get(3), editDetail.getText().toString());
        setTextEffect(listEffect.get(4), textDate.getText().toString());
        setTextEffect(listEffect.get(5), textTime.getText().toString());
        for (TextView textView : listEffect) {
            textView.setVisibility(View.VISIBLE);
            YoYo.with(animation).duration(SAVE_ANIMATION_DELAY).playOn(textView);
        }
        // Created on the UI thread, so resetViews runs there once the fade time has passed.
        final Handler handler = new Handler(); // Delay
        handler.postDelayed(new Runnable() {
            @Override public void run() { resetViews(); }
        }, SAVE_ANIMATION_DELAY);
    }

    private void setTextEffect(TextView textView, String string) {
        textView.setText(string);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The three setAnimation methods each shake the layout of the field that failed for
     * SHAKE_ANIMATION_DELAY and show a matching toast.
     */
    private void setAnimationAmount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAmount);
        func.toast(R.string.message_attention_01);
    }

    private void setAnimationAccount() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutAccount);
        func.toast(R.string.message_attention_24);
    }

    private void setAnimationCategory() {
        YoYo.with(Techniques.Shake).duration(SHAKE_ANIMATION_DELAY).playOn(layoutCategory);
        func.toast(R.string.message_attention_11);
    }

    /**
     * accountName is kept, so the next entry goes to the same account. The category returns to the
     * placeholder and must be chosen again.
     */
    private void resetViews() {
        ActivityAddIncome.actionButtonSave.setEnabled(true);
        editIncome.setText("");
        editDetail.setText("");
        resetSpinnerCategory();
        spinnerAccount.setText(accountName);
        for (TextView view : listEffect) {
            view.setVisibility(View.GONE);
        }
        isSaving = false;
    }

    /**
     * Lists the income categories of the current account, passing the currently shown text to the
     * query. When the account has none, the dialog for creating categories opens instead.
     */
    private void getListCategories() {
        final String category = spinnerCategory.getText().toString();
        final List<RowImageText> list;
        list = database.getCategoriesImageText(accountName, category, "+");
        if (!list.isEmpty()) {
            // The dialog is shown only while the activity is not finishing.
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        RowImageText row; row = list.get(i);
                        imageCategory.setImageResource(row.getResource());
                        spinnerCategory.setText(row.getText());
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());
                        dlg.dismiss();
                    }});
                dlg.show();
            }
        } else {
            dialog.dialogCreateCategories(accountName);
        }
    }

    /**
     * Picking an account stores it under "account_name" and resets the category, because the
     * category list is looked up per account.
     */
    private void getListAccounts() {
        final List<RowImageText> list = database.getAccountsImagesText(accountName, false);
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    RowImageText row = list.get(i);
                    accountName = row.getText();
                    preferences.edit().putString("account_name", accountName).apply();
                    imageAccount.setImageResource(row.getResource());
                    spinnerAccount.setText(accountName);
                    resetSpinnerCategory(); dlg.dismiss();
                }});
            dlg.show();
        }
    }

    private void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        // The placeholder text is also the value saveMovement compares against to detect that no
        // category was chosen.
        spinnerCategory.setText(func.getstr(R.string.spinner_category));
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    private void updateTime() {
        Calendar now = Calendar.getInstance();
        // Fills the picker's starting fields from the clock and shows the current time through
        // func's own formatting.
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        am_pm = now.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
        // The seconds value is ignored. am_pm is recomputed from the 24-hour hour, so the next
        // picker opens with the matching half of the day.
        this.hour = hour; this.minute = minute;
        am_pm = func.getAmPm(this.hour);
        textTime.setText(func.getTime(hour, minute));
    }
}

/*
 * Collects one expense entry and saves it as a movement with the "-" sign. The user picks an
 * account and a category from database-backed list dialogs, enters an amount and a detail, and
 * sets the date and time through dialogs. Saving checks the fields, writes the movement, fades out
 * the entered values and then clears the form. The category editor activity hands its choice back
 * through shared preferences, and onResume applies it. For PRO users the account's owed balance
 * and its limit are loaded, and a save that pushes the balance past an enabled limit shows a
 * warning dialog.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import mic.app.gastosdiarios.activities.ActivityAddExpense;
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
 * Implements the time picker callback so the picker dialog can report the chosen time to this
 * fragment; see onTimeSet and the listener that onResume sets again.
 */
public class FragmentAddExpense extends Fragment implements TimePickerDialog.OnTimeSetListener {

    private Context context;
    private Theme appTheme;
    private Function func;
    private Database database;
    private SharedPreferences preferences;
    private CustomDialog dialog;

    /**
     * Overlay texts that replay the saved values as a fade. There are six entries in a fixed
     * order, filled in onCreateView.
     */
    private ArrayList<TextView> listEffect = new ArrayList<>();
    private Activity activity;

    private TextView spinnerCategory;
    private TextView spinnerAccount;
    private TextView textDate;
    private TextView textTime;
    private EditText editAmount;
    private EditText editDetail;
    private ImageView imageAccount;
    private ImageView imageCategory;
    private RelativeLayout layoutAmount, layoutAccount, layoutCategory;

    /**
     * Date of the movement in its stored form, separate from the text shown in textDate;
     * saveMovement reads it again from the real_date preference.
     */
    private String real_date;
    private String accountName;
    /**
     * Kept with the sign flipped, so a positive value means the account owes money. Only filled
     * for PRO users.
     */
    private double accountBalance;
    private double limitNegative;
    /**
     * Both come from the account's row in getBalanceAccount. The warning in saveMovement needs
     * checkLimit to be true and the balance to be above limitNegative.
     */
    private boolean checkLimit = false;
    /**
     * Set when a save starts and cleared by resetViews after the save animation, so taps during
     * those 500 ms write nothing.
     */
    private boolean isSaving = false;

    /**
     * Starting values for the time picker. updateTime sets them from the clock, and onTimeSet sets
     * them from the picker.
     */
    private int hour;
    private int minute;
    private int am_pm;

    /**
     * Durations in milliseconds: the shake for a missing field, and the fade after a save, which
     * also delays the form reset.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500;
    private static final int SAVE_ANIMATION_DELAY = 500;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
    }

    /**
     * Runs on first display and on return from the category editor. The time goes back to now, and
     * any category the editor left in preferences is applied.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTime();
        updateNewCategory();

        // The fragment manager restores a picker that was open before a recreation under its tag,
        // but the picker still holds the old listener, so it gets this instance again; the result
        // is null when no picker is open.
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().
                findFragmentByTag("TimePickerDialog");
        if (tpd != null) tpd.setOnTimeSetListener(this);

        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields keep their values across a
        // rotation while the views are inflated anew.
        setRetainInstance(true);
        View rootView = inflater.inflate(R.layout.fragment_add_records, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        appTheme = new Theme(context, rootView);
        database = new Database(context);
        preferences = func.getSharedPreferences();

        // Starts on the account saved as current, defaulting to cash. The "all" choice is not a
        // real account, so the first account from the database replaces it, or cash when there is
        // none.
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));
        if (accountName.equals(func.getstr(R.string.all))) {
            List<String> listAccounts = database.getAccounts();

            if (!listAccounts.isEmpty()) accountName = listAccounts.get(0);
            else accountName = func.getstr(R.string.cash);
        }

        appTheme.setScrollMain(R.id.scrollMain);

        layoutAmount = (RelativeLayout) rootView.findViewById(R.id.layoutAmount);
        layoutAccount = (RelativeLayout) rootView.findViewById(R.id.layoutAccount);
        layoutCategory = (RelativeLayout) rootView.findViewById(R.id.layoutCategory);

        imageCategory = (ImageView) rootView.findViewById(R.id.imageCategory);
        imageAccount = (ImageView) rootView.findViewById(R.id.imageAccount);

        editAmount = appTheme.setEditText(R.id.editAmount);
        editDetail = appTheme.setEditText(R.id.editDetail);

        spinnerAccount = appTheme.setSpinner(R.id.spinnerAccount);
        spinnerCategory = appTheme.setSpinner(R.id.spinnerCategory);

        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);

        spinnerAccount.setText(accountName);
        imageAccount.setImageResource(func.getAccountIcon(accountName));

        resetSpinnerCategory();

        // Today's date is both the stored value and, after the display format, the shown text.
        real_date = func.getDate();

        dialog.updateRealDate(real_date);
        textDate.setText(func.getDateToDisplay(real_date));

        updateTime();

        // Order matters: setAnimationSave reads these by index 0 to 5 as amount, account,
        // category, detail, date, time. The views of an earlier layout (before a rotation) go.
        listEffect.clear();
        listEffect.add(appTheme.setTextEffect(R.id.textEffectAmount));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectAccount));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectCategory));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDetail));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDate));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectTime));

        // Also called once at setup. It plays the fade with the initial values, then after the
        // delay resetViews hides the overlays and leaves isSaving false.
        setAnimationSave();

        // These buttons are static views of the host activity, so each new view of this fragment
        // replaces their click handlers.
        ActivityAddExpense.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMovement();
            }
        });

        ActivityAddExpense.actionButtonAddCategories.setImageResource(R.drawable.action_category_expense);
        appTheme.changeDrawableColor(ActivityAddExpense.actionButtonAddCategories, appTheme.getToolbarTextColor());
        ActivityAddExpense.actionButtonAddCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCategories();
            }
        });

        getBalanceAccount();

        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editAmount, context, activity);
            }
        });

        spinnerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts();
            }
        });

        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.Calendar(textDate);
            }
        });

        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(FragmentAddExpense.this,
                        hour, minute, func.is24HoursMode(), am_pm);
                tpd.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        return rootView;
    }

    /**
     * Hands the account and the "-" sign to the category editor through preferences. The editor's
     * choice comes back through new_category and icon_category, which updateNewCategory reads on
     * resume.
     */
    private void editCategories() {
        preferences.edit().putString("account_name", accountName).apply();
        preferences.edit().putString("fragment_add_sign", "-").apply();

        startActivity(new Intent(activity, ActivityEditCategories.class));
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * A value of "delete_category" brings the placeholder back. Any other non-empty value becomes
     * the selected category, shown with its stored icon.
     */
    private void updateNewCategory() {
        String categoryNew = preferences.getString("new_category", "");
        if (!categoryNew.isEmpty()) {
            if (categoryNew.equals("delete_category")) resetSpinnerCategory();
            else {
                int iconResource = preferences.getInt("icon_category", R.drawable.cat_symbol_10);
                imageCategory.setImageResource(iconResource);
                spinnerCategory.setText(categoryNew);
                spinnerCategory.setTextColor(appTheme.getEditTextColor());
            }
        }
        // The hand-off values are cleared every time, so a later resume with no trip to the editor
        // leaves the selection as it is.
        preferences.edit().putInt("icon_category", R.drawable.category_empty).apply();
        preferences.edit().putString("new_category", "").apply();
    }

    /**
     * Checks run in the order amount, category, account, and only the first failing field shakes.
     * Only an empty amount or exactly "0" counts as missing, so "0.00" goes on to the category
     * check. The category counts as unset while the spinner still shows its placeholder text.
     */
    private void saveMovement() {
        if (!isSaving) {
            String valueExpense = editAmount.getText().toString();
            String valueCategory = spinnerCategory.getText().toString();
            String text = func.getstr(R.string.spinner_category);

            if (!valueExpense.equals("") && !valueExpense.equals("0"))
                if (valueCategory.equals(text)) setAnimationCategory();
                else {
                    if (accountName.equals("")) setAnimationAccount();
                    else {
                        if (!valueExpense.equals("") && !valueCategory.equals(text)) {

                            // Blocks repeat saves until resetViews clears the flag after the fade.
                            isSaving = true;
                            String time = func.getTimeApp(textTime.getText().toString());
                            // The date comes from the real_date preference, with today as the
                            // fallback, not from the text of the date field.
                            real_date = preferences.getString("real_date", func.getDate());

                            write(spinnerAccount.getText().toString(), spinnerCategory.getText().toString(),
                                    func.roundString(valueExpense),
                                    editDetail.getText().toString(),
                                    real_date, time);

                            editAmount.requestFocus();
                            func.toast(R.string.message_toast_01);
                            // The overlays copy the entered values before resetViews clears the
                            // inputs half a second later.
                            setAnimationSave();

                            if (func.isPRO()) {
                                // accountBalance holds what the account owes, so an expense adds
                                // to it. Example: incomes 100 and expenses 250 give 150. A new
                                // expense of 60 makes it 210, and with a limit of 200 the warning
                                // is shown.
                                accountBalance += Double.parseDouble(valueExpense);

                                if (checkLimit) {
                                    if (accountBalance > limitNegative) {
                                        dialog.createDialog(R.string.message_attention_26,
                                                func.getstr(R.string.add_balance) + " " + func.formatDouble(accountBalance)
                                                        + "\n" + func.getstr(R.string.account_text_03) + " " + func.formatDouble(limitNegative),
                                                R.layout.dialog_attention);
                                    }
                                }
                            }
                        }
                    }
                }
            else setAnimationAmount();
        }
    }

    /**
     * The "-" sign marks the movement as an expense, and the amount is passed as a positive
     * string.
     */
    private void write(String account, String category, String amount, String detail, String date, String time) {
        database.writeMovement(0, account, category, amount, "-", detail, date, time);
    }

    /**
     * The listEffect index order must match the views read here. Each overlay gets the current
     * text, becomes visible and fades upward. The reset is posted with the same delay, so the
     * inputs clear as the fade ends.
     */
    private void setAnimationSave() {
        Techniques animation = Techniques.FadeOutUp;

        long milliseconds;
        setTextEffect(listEffect.get(0), editAmount.getText().toString());
        setTextEffect(listEffect.get(1), spinnerAccount.getText().toString());
        setTextEffect(listEffect.get(2), spinnerCategory.getText().toString());
        setTextEffect(listEffect.get(3), editDetail.getText().toString());
        setTextEffect(listEffect.get(4), textDate.getText().toString());
        setTextEffect(listEffect.get(5), textTime.getText().toString());
        milliseconds = SAVE_ANIMATION_DELAY;

        for (TextView textBox : listEffect) {
            textBox.setVisibility(View.VISIBLE);
            YoYo.with(animation).duration(milliseconds).playOn(textBox);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetViews();
            }
        }, milliseconds);
    }

    private void setTextEffect(TextView editText, String text) {
        editText.setText(text);
        editText.setVisibility(View.VISIBLE);
    }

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
     * The account stays selected for the next entry, while amount, detail and category are
     * cleared.
     */
    private void resetViews() {
        editAmount.setText("");
        editDetail.setText("");

        resetSpinnerCategory();
        spinnerAccount.setText(accountName);

        for (TextView view : listEffect) {
            view.setVisibility(View.GONE);
        }
        isSaving = false;
    }

    /**
     * The placeholder text set here is the value saveMovement compares against to detect that no
     * category was chosen.
     */
    private void resetSpinnerCategory() {
        imageCategory.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageCategory, appTheme.getTextColor());
        spinnerCategory.setText(func.getstr(R.string.spinner_category));
        spinnerCategory.setTextColor(appTheme.getTextColor());
    }

    /**
     * Categories are loaded for the current account and the "-" sign. When there are none, a
     * dialog to create categories opens instead of an empty list.
     */
    private void getListCategories() {
        String category = spinnerCategory.getText().toString();
        final List<RowImageText> list = database.getCategoriesImageText(accountName, category, "-");

        if (!list.isEmpty()) {
            // While the activity is finishing, a tap does nothing, so no dialog is attached to a
            // closing window.
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        RowImageText item = list.get(position);

                        imageCategory.setImageResource(item.getResource());
                        spinnerCategory.setText(item.getText());
                        spinnerCategory.setTextColor(appTheme.getEditTextColor());

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else dialog.dialogCreateCategories(accountName);
    }

    /**
     * Picking an account stores it as account_name, reloads its balance and limit, and clears the
     * category, because the category list depends on the account.
     */
    private void getListAccounts() {
        final List<RowImageText> list = database.getAccountsImagesText(accountName, false);

        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            final ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, list, false));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RowImageText item = list.get(position);

                    accountName = item.getText();
                    preferences.edit().putString("account_name", accountName).apply();
                    imageAccount.setImageResource(item.getResource());
                    spinnerAccount.setText(accountName);
                    // The limit warning is for the chosen account.
                    getBalanceAccount();

                    resetSpinnerCategory();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Only runs for PRO users. limitNegative is reset to 0 first. If the account has no row, it
     * stays 0 while checkLimit keeps its earlier value.
     */
    private void getBalanceAccount() {
        if (func.isPRO()) {
            limitNegative = 0.0;

            double accountIncomes = func.getSum(accountName, "+");
            double accountExpenses = func.getSum(accountName, "-");
            accountBalance = accountIncomes - accountExpenses;
            // Kept as what the account owes: -150 becomes 150, matching the positive expense
            // amounts added in saveMovement, and a credit of 150 becomes -150.
            accountBalance *= -1;

            // Maximum allowed
            Cursor c = database.getCursor(
                    "SELECT * FROM cuentas WHERE cuenta = '" + accountName.replace("'", "''") + "'");
            // Each single quote in the account name is doubled inside the SQL literal, so Car's
            // fund is matched as 'Car''s fund'. Only the first matching row is read.
            if (c.moveToFirst()) {
                limitNegative = c.getDouble(c.getColumnIndex("maximo_negativo"));
                String check = c.getString(c.getColumnIndex("limite_negativo"));

                // Only the exact text "si" turns the limit check on; any other value turns it off.
                if (check.equals("si")) checkLimit = true;
                else checkLimit = false;
            }
            c.close();
        }
    }

    /**
     * Calendar.HOUR is the 12-hour field, 0 to 11, paired with AM_PM. At 15:40 this gives hour 3,
     * minute 40 and am_pm 1. The shown text is formatted separately from func.getTime().
     */
    private void updateTime() {
        Calendar calendar = Calendar.getInstance();

        hour = calendar.get(Calendar.HOUR);
        minute = calendar.get(Calendar.MINUTE);
        am_pm = calendar.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    /**
     * The picker reports a 24-hour hour, which is stored as is, and am_pm is derived from it.
     * Seconds are ignored. Only the shown time text changes here.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes, int second) {
        hour = hourOfDay;
        minute = minutes;
        am_pm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minutes));
    }
}

/*
 * Records a transfer of an amount from one account to another. The save button that
 * ActivityTransfer hosts calls saveTransfer. That method checks the form in a fixed order, and on
 * the first failure it shakes the field at fault and shows a toast. When every check passes it
 * writes a debit row for the source and a credit row for the target, both with the same amount,
 * detail, date and time. A good save fades out the entered values and clears the form a short time
 * later; the isSaving flag and the disabled button block a second save until then. The funds check
 * sums account balances from the movements table.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import mic.app.gastosdiarios.activities.ActivityTransfer;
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

public class FragmentTransfer extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * A field that fails a check shakes for 1500 ms. After a save, 500 ms is both the fade length
     * and the delay before the form is cleared, so the clear comes as the fade ends.
     */
    private static final int SHAKE_ANIMATION_DELAY = 1500, SAVE_ANIMATION_DELAY = 500;
    /**
     * Holds six overlay labels in the order amount, source, target, detail, date, time.
     * setAnimationSave fills them by index, so the add order in onCreateView must match that
     * order.
     */
    private ArrayList<TextView> listEffect = new ArrayList<>();
    /**
     * Set when a save passes its checks and cleared only in resetViews. While it is set,
     * saveTransfer does nothing, so a double tap cannot write the pair of movements twice.
     */
    private boolean isSaving = false;
    private RelativeLayout layoutAmount, layoutSource, layoutTarget;
    private TextView textDate, textTime, spinnerSource, spinnerTarget;
    private String realDate;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private Database database;
    private Function func;
    private Activity activity;
    private Context context;
    private Theme appTheme;
    private EditText editAmount, editDetail;
    private ImageView imageSource, imageTarget;
    /**
     * These seed the time picker. They come from the clock in updateTime or from the user's choice
     * in onTimeSet.
     */
    private int hour, minute,am_pm;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update time
        updateTime();
        // Setup listener for TimePickerDialog
        TimePickerDialog tpd = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        // A picker that stayed open while the screen was rebuilt is found again by its tag and
        // pointed back at this fragment, so a chosen time still reaches onTimeSet.
        if(tpd != null) tpd.setOnTimeSetListener(this);
        // Send data to Analytics
        Analytics analyticsGA= new Analytics(context);
        // context is assigned in onCreateView, which runs before onResume, so it is set by this
        // point.
        analyticsGA.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across a rotation, yet onCreateView still runs for
        // each new layout, so every view reference below is assigned again.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_transfer, container, false);
        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // Setup scrollView
        appTheme.setScrollMain(R.id.scrollMain);
        // Setup ImageView
        ImageView imageCalculator = appTheme.setImageView(R.id.imageCalculator);
        // Setup RelativeLayout
        layoutAmount = (RelativeLayout) view.findViewById(R.id.layoutAmount);
        layoutSource = (RelativeLayout) view.findViewById(R.id.layoutSource);
        layoutTarget = (RelativeLayout) view.findViewById(R.id.layoutTarget);
        // Setup views
        imageSource = (ImageView) view.findViewById(R.id.imageSource);
        imageTarget = (ImageView) view.findViewById(R.id.imageTarget);
        editAmount = appTheme.setEditText(R.id.editAmount);
        spinnerSource = appTheme.setSpinner(R.id.spinnerSource);
        spinnerTarget = appTheme.setSpinner(R.id.spinnerTarget);
        editDetail = appTheme.setEditText(R.id.editDetail);
        textDate = appTheme.setDateTime(R.id.textDate);
        textTime = appTheme.setDateTime(R.id.textTime);
        // Events actionButtonSave
        ActivityTransfer.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button belongs to ActivityTransfer and is reached through a static field, so
                // each new view creation replaces this listener.
                saveTransfer();
            }
        });
        // Reset spinners
        resetSpinnersAccount();
        // Set date and time
        realDate = func.getDate();
        // realDate starts as func.getDate(). The dialog gets that value, and the date label shows
        // its display form.
        dialog.updateRealDate(realDate);
        textDate.setText(func.getDateToDisplay(realDate));
        textTime.setText(func.getTimeToDisplay(func.getTime()));
        updateTime();
        // Setup TextView list effect; the views of an earlier layout (before a rotation) go
        listEffect.clear();
        listEffect.add(appTheme.setTextEffect(R.id.textEffectAmount));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectSource));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectTarget));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDetail));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectDate));
        listEffect.add(appTheme.setTextEffect(R.id.textEffectTime));
        // Setup animation
        setAnimationSave();
        // Call calculator
        imageCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Calculator(editAmount, context, activity);
            }
        });
        // Select source account
        spinnerSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both account pickers share getListAccounts; the chosen icon and text go to the
                // view pair passed in.
                getListAccounts(spinnerSource, imageSource);
            }
        });
        // Select target account
        spinnerTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAccounts(spinnerTarget, imageTarget);
            }
        });
        // Get Calendar
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.Calendar(textDate);
            }
        });
        // Get TimePickerDialog
        textTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at hour, minute and am_pm, in the 12- or 24-hour mode that
                // func.is24HoursMode reports.
                TimePickerDialog tpd = TimePickerDialog.newInstance(FragmentTransfer.this, hour, minute, func.is24HoursMode(), am_pm);
                tpd.show(activity.getFragmentManager(), "TimePickerDialog");
            }
        });

        return view;
    }

    /**
     * Does nothing while a save is in progress. Each text is read back from the views, so the
     * account "names" are whatever the spinner labels show.
     */
    private void saveTransfer(){
        if(!isSaving){
            String source, target, amount, detailAccount, timeApp;
            boolean transferOK = true;
            // Get data
            source = spinnerSource.getText().toString();
            target = spinnerTarget.getText().toString();
            amount = editAmount.getText().toString();
            // For a detail "rent" with Cash as source and Bank as target, this gives "rent
            // (<transfer> <from text> Cash -> <to text> Bank)". The same string goes on both rows.
            detailAccount = editDetail.getText().toString() + " (" + func.getstr(R.string.dialog_transfer) + " " + func.getstr(R.string.account_text_05) + " " + spinnerSource.getText().toString() + " -> " + func.getstr(R.string.account_text_06) + " " + spinnerTarget.getText().toString() + ")";
            // Check data
            if(amount.equals("") || amount.equals("0")){
                // The checks stop at the first failure, in this order: amount empty or exactly
                // "0", source still showing its placeholder, target placeholder, same account on
                // both sides, then funds. Only one message shows per attempt.
                setAnimationAmount(R.string.message_attention_01);
                transferOK = false;
            } else if(source.equals(func.getstr(R.string.spinner_source))){
                setAnimationSource();
                transferOK = false;
            } else if(target.equals(func.getstr(R.string.spinner_target))){
                setAnimationTarget();
                transferOK = false;
            } else if(source.equals(target)){
                setAnimationSameAccount();
                transferOK = false;
            } else if(isSufficientFunds(source, amount)){
                setAnimationAmount(R.string.message_attention_32);
                transferOK = false;
            }

            // Sets the flag before writing. setAnimationSave then disables the button, and
            // resetViews clears both the flag and the button 500 ms later.
            if(transferOK){
                // Block a second save while this one is in progress
                isSaving = true;
                // Get real date app
                realDate = preferences.getString("real_date", func.getDate());
                // Get time app
                timeApp = func.getTimeApp(textTime.getText().toString());
                // Save Data
                database.writeMovement(0, spinnerSource.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "-", detailAccount, realDate, timeApp);
                database.writeMovement(0, spinnerTarget.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "+", detailAccount, realDate, timeApp);
                // Notify save ok
                func.toast(R.string.message_toast_01);
                // Reset data
                setAnimationSave();
            }
        }
    }

    // Return TRUE if source-account is income and has insufficient funds
    private boolean isSufficientFunds(String account, String amount){
        // The balance is the sum of "+" movements minus the sum of "-" movements. Example:
        // deposits of 100 and 50 and a withdrawal of 30 give 120. An amount of "150" exceeds that,
        // so a "+" account returns true. An account with any other sign returns false whatever its
        // balance.
        boolean isSufficientFunds = false;
        double cashAmount = func.strToDouble(amount);
        double cashAccount = getSum(account, " AND signo = '+'") - getSum(account, " AND signo = '-'");
        if (cashAmount > cashAccount && isIncomeAccount(account)) {
            isSufficientFunds = true;
        }
        return isSufficientFunds;
    }

    // Return TRUE if account has positive sign
    private boolean isIncomeAccount(String account){
        boolean isIncomeAccount = false;
        // Reads the sign from the first matching row. With no row the result stays false, so an
        // unknown account skips the funds limit. The account name is escaped before it goes into
        // the SQL.
        Cursor c = database.getCursor("SELECT * FROM cuentas WHERE cuenta = " + DatabaseUtils.sqlEscapeString(account));
        if (c.moveToFirst()) {
            String sign = c.getString(c.getColumnIndex("signo"));
            if(sign.equals("+")) {
                isIncomeAccount = true;
            }
        }
        c.close();

        return isIncomeAccount;
    }

    private void getListAccounts(final TextView spinnerView, final ImageView imageView){
        // The text the spinner shows now, either a placeholder or the last account chosen, goes to
        // getAccountsImagesText.
        String account = spinnerView.getText().toString();
        // Get list for List-Dialog
        final List<RowImageText> list = database.getAccountsImagesText(account, false);
        // Call Dialog
        if(!activity.isFinishing()){
            // The dialog is built only if the activity is not finishing, since showing a window on
            // a finishing activity can fail.
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // Get ListView
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            // Call adapter
            listView.setAdapter(new AdapterImageText(context, list, false));
            // Respond click to select account
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Get current item
                    RowImageText row = list.get(position);
                    // Get values
                    int image = row.getResource();
                    // The chosen row's text becomes the spinner label, and saveTransfer later
                    // compares that label with the placeholders and with the other side.
                    String text = row.getText();
                    // Set values
                    imageView.setImageResource(image);
                    spinnerView.setText(text);
                    // Switching to the edit-text colour marks the spinner as filled;
                    // resetSpinnersAccount restores the plain text colour.
                    spinnerView.setTextColor(appTheme.getEditTextColor());
                    // Dismiss dialog
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * query is added unescaped after the escaped account name. Callers pass fragments such as "
     * AND signo = '+'", so the fragment must start with a space.
     */
    private double getSum(String account, String query){
        double value = 0;
        Cursor c = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE cuenta = " + DatabaseUtils.sqlEscapeString(account) + query);
        if (c.moveToFirst()) {
            // SUM over no matching rows is NULL, which the cursor reads as 0, so an account with
            // no movements has a balance of 0.
            value = c.getDouble(0);
        }
        c.close();

        return value;
    }

    /**
     * onCreateView also calls this once. There it fades the first, mostly empty values and keeps
     * the button disabled until resetViews runs 500 ms later.
     */
    private void setAnimationSave(){
        // Disable button during saving animation
        ActivityTransfer.actionButtonSave.setEnabled(false);
        // Animation
        Techniques animation = Techniques.FadeOutUp;
        // Set text to list
        setTextEffect(listEffect.get(0), editAmount.getText().toString());
        setTextEffect(listEffect.get(1), spinnerSource.getText().toString());
        setTextEffect(listEffect.get(2), spinnerTarget.getText().toString());
        setTextEffect(listEffect.get(3), editDetail.getText().toString());
        setTextEffect(listEffect.get(4), textDate.getText().toString());
        setTextEffect(listEffect.get(5), textTime.getText().toString());

        // Setup and start animator
        for(TextView view : listEffect){
            // Each label is made visible before its fade starts. resetViews hides them all again
            // once the delay has passed.
            view.setVisibility(View.VISIBLE);
            YoYo.with(animation)
                    .duration(SAVE_ANIMATION_DELAY)
                    .playOn(view);
        }
        // Run delayed
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reset views
                resetViews();
            }
        }, SAVE_ANIMATION_DELAY);
    }

    /**
     * The only place that clears isSaving and enables the save button again, so every path that
     * disables them must lead here.
     */
    private void resetViews(){
        // Restore save button
        ActivityTransfer.actionButtonSave.setEnabled(true);
        isSaving = false;
        // Reset views
        resetSpinnersAccount();
        editAmount.setText("");
        editDetail.setText("");
        // Hides the overlays again. They are only visible during the save fade.
        for(TextView view : listEffect) view.setVisibility(View.GONE);
    }

    private void resetSpinnersAccount(){
        // Both sides go back to their placeholder text. saveTransfer compares against those same
        // strings to spot an account not yet chosen.
        imageSource.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
        spinnerSource.setText(func.getstr(R.string.spinner_source));
        spinnerSource.setTextColor(appTheme.getTextColor());
        imageTarget.setImageResource(R.drawable.category_empty);
        appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
        spinnerTarget.setText(func.getstr(R.string.spinner_target));
        spinnerTarget.setTextColor(appTheme.getTextColor());
    }

    private void setTextEffect(TextView textView, String string){
        textView.setText(string);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * The message is passed in because two checks use this shake, an empty or zero amount and the
     * funds limit.
     */
    private void setAnimationAmount(int message){
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutAmount);
        func.toast(message);
    }

    private void setAnimationSource(){
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        func.toast(R.string.message_attention_16);
    }

    private void setAnimationTarget(){
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        func.toast(R.string.message_attention_17);
    }

    /**
     * Both account rows shake together because neither one alone is at fault.
     */
    private void setAnimationSameAccount(){
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutSource);
        YoYo.with(Techniques.Shake)
                .duration(SHAKE_ANIMATION_DELAY)
                .playOn(layoutTarget);
        func.toast(R.string.message_attention_18);
    }

    private void updateTime(){
        // Runs on every resume, so the time label shows the current clock again, and the picker's
        // starting fields follow it.
        final Calendar now = Calendar.getInstance();
        hour = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        am_pm = now.get(Calendar.AM_PM);
        textTime.setText(func.getTimeToDisplay(func.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minutes, int second) {
        // The seconds value is ignored. am_pm comes from the 24-hour value via func.getAmPm, so
        // the picker reopens at the chosen time.
        hour = hourOfDay;
        minute = minutes;
        am_pm = func.getAmPm(hour);
        textTime.setText(func.getTime(hourOfDay, minutes));
    }
}

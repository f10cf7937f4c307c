package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;

/**
 * Builds the app's dialogs on the layouts its callers name, coloured by the theme. The set*Dialog
 * methods find the views of the dialog built last and colour them for their role, as Theme does
 * for screens. It also shows the stock dialogs: messages, the licence notice, the offer to create
 * categories, and the date and time pickers.
 */
public class CustomDialog {

    // The form of Function.getDate(), in which "real_date" is stored.
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    private Context context;
    private Activity activity;
    private Function func;
    private SharedPreferences preferences;
    private Dialog dialog; // the dialog built last
    private Theme appTheme; // colours the views of that dialog

    public CustomDialog(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        func = new Function(context);
        preferences = func.getSharedPreferences();
    }

    public Dialog buildDialog(int layout) {
        dialog = newDialog(layout);
        appTheme = new Theme(context, dialog.getWindow().getDecorView());
        return dialog;
    }

    /**
     * A small dialog of actions for a list row, placed on the row by setPositionChange; a touch
     * outside closes it.
     */
    public Dialog buildPopupDialog(int layout) {
        buildDialog(layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    /**
     * Moves a popup dialog onto the view that opened it.
     */
    public void setPositionChange(Dialog dlg, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        Window window = dlg.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = location[0];
        params.y = location[1];
        window.setAttributes(params);
    }

    /**
     * A popup to show below anchorView; the caller sets its content.
     */
    public PopupWindow buildPopupWindow(View anchorView) {
        PopupWindow popup = new PopupWindow(anchorView.getContext());
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        Theme theme = new Theme(context, anchorView);
        popup.setBackgroundDrawable(new ColorDrawable(theme.getCardviewBackgroundColor()));
        return popup;
    }

    /**
     * Shows a message on a dialog_attention or dialog_information layout, with text (if any) on
     * its own line below it. It leaves the dialog being built by the caller untouched.
     */
    public void createDialog(int message, String text, int layout) {
        // If the activity is finishing, the dialog won't be created.
        if (activity.isFinishing()) return;

        final Dialog dlg = newDialog(layout);
        Theme theme = new Theme(context, dlg.getWindow().getDecorView());

        String body = func.getstr(message);
        if (!text.isEmpty()) body += "\n" + text;

        ((TextView) dlg.findViewById(R.id.titleDialog)).setTextColor(theme.getCardviewTitleColor());
        theme.setTextView(R.id.textBody).setText(body);
        theme.setButton(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /**
     * Only tells that the action needs the PRO licence; the caller goes no further.
     */
    public void dialogLicenseRequired() {
        createDialog(R.string.dialog_license_required, "", R.layout.dialog_information);
    }

    public void dialogDeveloping() {
        createDialog(R.string.dialog_developing, "", R.layout.dialog_information);
    }

    /**
     * Offered when an account has no categories to choose from: yes writes the default expense
     * and income categories of the account.
     */
    public void dialogCreateCategories(final String account) {
        if (activity.isFinishing()) return;

        final Dialog dlg = buildDialog(R.layout.dialog_confirm);
        setTitleDialog(R.id.titleDialog);
        TextView text = setTextDialog(R.id.textBody);
        Button buttonOk = setButtonDialog(R.id.buttonOk);
        Button buttonCancel = setButtonDialog(R.id.buttonCancel);

        text.setText(R.string.dialog_create_categories);
        buttonOk.setText(R.string.button_yes);
        buttonCancel.setText(R.string.button_no);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Database(context).createCategories(account);
                func.toast(R.string.message_toast_03);
                dlg.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        dlg.show();
    }

    /*
     * Date and time
     */

    /**
     * Keeps the date a form will save, in the stored form of Function.getDate(). The forms read
     * it back from the preference "real_date"; Calendar starts from it and changes it.
     */
    public void updateRealDate(String realDate) {
        preferences.edit().putString("real_date", realDate).apply();
    }

    /**
     * Picks a date from the real date; the choice becomes the real date and textDate shows it.
     */
    public void Calendar(final TextView textDate) {
        if (activity.isFinishing()) return;

        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(getDateFormat().parse(preferences.getString("real_date", func.getDate())));
        } catch (java.text.ParseException e) {
            // An unreadable date opens the picker on today.
        }

        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.clear();
                calendar.set(year, month, dayOfMonth);
                String realDate = getDateFormat().format(calendar.getTime());
                updateRealDate(realDate);
                textDate.setText(func.getDateToDisplay(realDate));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Picks a time from the one textTime shows; textTime then shows the choice as the time
     * screens do, and its callers read it back with Function.getTimeApp.
     */
    public void dialogTime(final TextView textTime) {
        if (activity.isFinishing()) return;

        // Stored form "HH:mm:ss".
        String time = func.getTimeApp(textTime.getText().toString());
        int hour = func.strToInt(time.substring(0, 2));
        int minute = func.strToInt(time.substring(3, 5));

        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                textTime.setText(func.getTime(hourOfDay, minute));
            }
        }, hour, minute, func.is24HoursMode()).show();
    }

    /*
     * Views of the dialog built last
     */

    public TextView setTitleDialog(int id) {
        TextView textView = (TextView) dialog.findViewById(id);
        textView.setTextColor(appTheme.getCardviewTitleColor());
        return textView;
    }

    public TextView setTextDialog(int id) {
        return appTheme.setTextView(id);
    }

    /**
     * A column or row heading of a table in a dialog.
     */
    public TextView setHeaderDialog(int id) {
        TextView textView = (TextView) dialog.findViewById(id);
        textView.setTextColor(appTheme.getCardviewTitleColor());
        return textView;
    }

    /**
     * A value cell of a table in a dialog.
     */
    public TextView setCellDialog(int id) {
        TextView textView = (TextView) dialog.findViewById(id);
        textView.setTextColor(appTheme.getEditTextColor());
        return textView;
    }

    public EditText setEditDialog(int id) {
        return appTheme.setEditText(id);
    }

    /**
     * A text view that opens a list to choose from and then shows the choice.
     */
    public TextView setSpinnerDialog(int id) {
        return appTheme.setSpinner(id);
    }

    public TextView setDateTimeDialog(int id) {
        return appTheme.setDateTime(id);
    }

    public Button setButtonDialog(int id) {
        return appTheme.setButton(id);
    }

    public ImageView setImageDialog(int id) {
        return appTheme.setImageView(id);
    }

    public ImageButton setImageButtonDialog(int id) {
        return (ImageButton) dialog.findViewById(id);
    }

    /**
     * dividerHeight is in dp.
     */
    public ListView setListviewDialog(int id, int dividerHeight) {
        return appTheme.setListView(id, dividerHeight);
    }

    public GridView setGridviewDialog(int id) {
        return (GridView) dialog.findViewById(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        CheckBox checkBox = (CheckBox) dialog.findViewById(id);
        checkBox.setTextColor(appTheme.getTextColor());
        return checkBox;
    }

    public RadioButton setRadioButtonDialog(int id) {
        RadioButton radioButton = (RadioButton) dialog.findViewById(id);
        radioButton.setTextColor(appTheme.getTextColor());
        return radioButton;
    }

    /**
     * The on/off switch in the title of a dialog.
     */
    public Switch setSwitchTitleDialog(int id) {
        Switch switchTitle = (Switch) dialog.findViewById(id);
        switchTitle.setTextColor(appTheme.getCardviewTitleColor());
        return switchTitle;
    }

    /*
     * Helpers
     */

    private Dialog newDialog(int layout) {
        // A dark app theme gets a dark dialog, so the views no set method colours stay readable.
        boolean isDark = new Theme(context, null).color.contains("dark");
        Dialog dlg = new Dialog(context,
                isDark ? R.style.Theme_AppCompat_Dialog : R.style.Theme_AppCompat_Light_Dialog);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(layout);
        return dlg;
    }

    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US);
    }
}

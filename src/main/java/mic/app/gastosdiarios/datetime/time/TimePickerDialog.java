package mic.app.gastosdiarios.datetime.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Calendar;

import mic.app.gastosdiarios.R;

/**
 * Dialog to pick the time of a record. Its callers show it with the activity's (framework)
 * fragment manager and find it again by tag after a re-creation, to hand it their listener.
 */
public class TimePickerDialog extends DialogFragment {

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour_mode";

    private OnTimeSetListener onTimeSetListener;
    private RadialPickerLayout timePicker;

    /**
     * Receives the picked time; hourOfDay is 0-23.
     */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    public TimePickerDialog() {
    }

    /**
     * amPm is the half of the day (Calendar.AM or Calendar.PM) of hour, so an hour of the
     * 12-hour clock (Calendar.HOUR) and one of the 24-hour clock both open at the right time.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hour, int minute,
                                               boolean is24HourMode, int amPm) {
        if (amPm == Calendar.PM && hour < 12) {
            hour += 12;
        }

        Bundle arguments = new Bundle();
        arguments.putInt(KEY_HOUR, hour);
        arguments.putInt(KEY_MINUTE, minute);
        arguments.putBoolean(KEY_24_HOUR, is24HourMode);

        TimePickerDialog dialog = new TimePickerDialog();
        dialog.setArguments(arguments);
        dialog.setOnTimeSetListener(listener);
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        onTimeSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // After a re-creation the picker shows the time last turned to, not the first one.
        Bundle state = savedInstanceState != null ? savedInstanceState : arguments;

        timePicker = new RadialPickerLayout(getActivity());
        timePicker.setTime(state.getInt(KEY_HOUR), state.getInt(KEY_MINUTE),
                arguments.getBoolean(KEY_24_HOUR));

        return new AlertDialog.Builder(getActivity())
                .setView(timePicker)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onTimeSetListener != null) {
                            onTimeSetListener.onTimeSet(timePicker, timePicker.getHours(),
                                    timePicker.getMinutes(), 0);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOUR, timePicker.getHours());
        outState.putInt(KEY_MINUTE, timePicker.getMinutes());
    }
}

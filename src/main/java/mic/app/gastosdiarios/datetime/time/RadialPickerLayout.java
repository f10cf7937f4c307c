package mic.app.gastosdiarios.datetime.time;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TimePicker;

/**
 * The view of TimePickerDialog in which the hour and minute are picked. It is handed to
 * TimePickerDialog.OnTimeSetListener.onTimeSet with the chosen time.
 */
public class RadialPickerLayout extends FrameLayout {

    private TimePicker timePicker;

    public RadialPickerLayout(Context context) {
        super(context);
        timePicker = new TimePicker(context);
        addView(timePicker);
    }

    /**
     * hourOfDay is 0-23, whatever the mode; the mode only changes how the picker shows it.
     */
    @SuppressWarnings("deprecation")
    public void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        timePicker.setIs24HourView(is24HourMode);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * The chosen hour, 0-23.
     */
    @SuppressWarnings("deprecation")
    public int getHours() {
        return timePicker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    public int getMinutes() {
        return timePicker.getCurrentMinute();
    }
}

/*
 * Binds recurring-record rows from a cursor, showing a type icon, category, period with its repeat
 * count, amount, start date and description. bindView stores the cursor in a field first, so the
 * private getText helper reads from the current row. Rows whose "activo" column is not "si" are
 * drawn in grey on a blue-grey background.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFrequentRecords extends CursorAdapter {

	/**
	 * Cursor of the row being bound, set at the start of each bindView and read by getText.
	 */
	private Cursor cursor;

	public AdapterFrequentRecords(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.row_frequent_records, null);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		// Must run before any getText call, which reads from this field.
		this.cursor = cursor;

		Function func = new Function(context);
		Theme appTheme = new Theme(context, v);
		LinearLayout lay = appTheme.setRowLayout(R.id.layoutRow);

		ImageView imageType = (ImageView) v.findViewById(R.id.imageType);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);
		TextView textPeriod = appTheme.setRowText(R.id.textPeriod);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		TextView textStartDate = appTheme.setRowText(R.id.textStartDate);
		TextView textDescription = appTheme.setRowText(R.id.textDescription);

		// Only the exact string "si" counts as active.
		boolean isActive = getText("activo").equals("si");
		double money = cursor.getDouble(cursor.getColumnIndex("cantidad"));

		// The icon is the expense icon only when "tipo" equals the localized expense string; every
		// other value shows the income icon.
		if (getText("tipo").equals(func.getstr(R.string.expense))) {
			imageType.setImageResource(R.drawable.icon_expense);
		}else{
			imageType.setImageResource(R.drawable.icon_income);
		}

		// Greys all five texts and the type icon, and sets a blue-grey row background.
		if(!isActive){
			int color = context.getResources().getColor(R.color.grey_700);
			textCategory.setTextColor(color);
			textPeriod.setTextColor(color);
			textAmount.setTextColor(color);
			textStartDate.setTextColor(color);
			textDescription.setTextColor(color);
			appTheme.changeDrawableColor(imageType, color);
			lay.setBackgroundColor(context.getResources().getColor(R.color.blue_grey_200));
		}

		textCategory.setText(getText("categoria"));
		// A "periodo" of "Month" with "repetir" of "3" reads "Month x 3".
		textPeriod.setText(getText("periodo") +" x "+ getText("repetir"));
		textAmount.setText(func.formatDouble(money));
		// The stored "fecha_inicio" is converted with getDateToDisplay and shown after the
		// add_start label.
		textStartDate.setText(func.getstr(R.string.add_start) +" "+ func.getDateToDisplay(getText("fecha_inicio")));
		textDescription.setText(getText("detalle"));
	}

	/**
	 * Looks up the column by name on each call and returns it as a string from the stored cursor.
	 */
	private String getText(String name){
		return cursor.getString(cursor.getColumnIndex(name));
	}
}

/*
 * Binds budget rows from a cursor, showing how much of each budget has been spent as a coloured
 * progress bar, a percentage and an amount. The constructor loads the income ("+") and expense
 * ("-") category lists once, and bindView passes both to getCategoryResource for the icon. The bar
 * colour is picked from the spent-to-limit ratio, and getProgressBarResource maps it to a light or
 * dark drawable by the theme name. The period name comes from the reports_03 array, indexed by the
 * "periodo" column, with its first letter lowercased by lowercase.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterBudgets extends CursorAdapter {

	private Function func;
	/**
	 * Income categories, loaded with "+" and kept for the adapter's lifetime.
	 */
	private ArrayList<RowImageText> list1;
	/**
	 * Expense categories, loaded with "-".
	 */
	private ArrayList<RowImageText> list2;

	public AdapterBudgets(Context context, Cursor c) {
		super(context, c);
		Database db = new Database(context);
		func = new Function(context);
		list1 = db.getCategoriesImageText(func.getstr(R.string.all), "", "+");
		list2 = db.getCategoriesImageText(func.getstr(R.string.all), "", "-");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.row_budget, null);
		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		Theme appTheme = new Theme(context, v);
		appTheme.setRowLayout(R.id.layoutRow);

		TextView textAccount = appTheme.setRowText(R.id.textAccount);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		ImageView imageCategory = (ImageView) v.findViewById(R.id.imageCategory);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);
		TextView textBudget = appTheme.setRowText(R.id.textBudget);
		TextView textPeriod = appTheme.setRowText(R.id.textPeriod);
		ProgressBar pregressbar = (ProgressBar) v.findViewById(R.id.progressBudget);

		String account = cursor.getString(cursor.getColumnIndex("cuenta"));
		String category = cursor.getString(cursor.getColumnIndex("categoria"));
		int period = cursor.getInt(cursor.getColumnIndex("periodo"));
		double limit = cursor.getDouble(cursor.getColumnIndex("presupuesto"));
		double money = cursor.getDouble(cursor.getColumnIndex("cantidad"));
		String theme = appTheme.color;

		// ProgressBar takes ints, so both values are truncated: 123.9 spent becomes 123 and a
		// 250.5 limit becomes 250.
		int value = (int) money;
		int max = (int) limit;

		// Spent as a percentage of the limit: 80 spent of 100 gives 80.
		double dif = (money / limit) * 100;

		int progressBar = getProgressBarResource("green", theme);
		int textColor = R.color.green_700;

		// Spent equal to or above the limit is always red, even at exactly 100 %. Below it, 70 to
		// 90 is yellow (90 itself hits the first branch), above 90 is orange, and under 70 stays
		// green.
		if(money < limit){
			if(dif >= 70 && dif <= 90){
				progressBar = getProgressBarResource("yellow", theme);
				textColor = R.color.yellow_700;
			}else if(dif >= 90 && dif <= 100){
				progressBar = getProgressBarResource("orange", theme);
				textColor = R.color.orange_700;
			}
		}else{
			progressBar = getProgressBarResource("red", theme);
			textColor = R.color.red_700;
		}

		// The integer "periodo" column is used as an index into this list.
		ArrayList<String> listPeriods = func.getListFromResource(R.array.reports_03);

		Drawable drawable = context.getResources().getDrawable(progressBar);
		// The current drawable's bounds are saved and put on the new drawable, so the swapped bar
		// keeps the same drawn size.
		Rect bounds = pregressbar.getProgressDrawable().getBounds();

		pregressbar.setProgressDrawable(drawable);
		pregressbar.getProgressDrawable().setBounds(bounds);
		pregressbar.setMax(max);
		pregressbar.setProgress(value);

		textAccount.setText(account);
		textAmount.setText(func.formatDouble(money));
		textAmount.setTextColor(context.getResources().getColor(textColor));
		textCategory.setText(category +" >> "+ func.roundDouble(dif) +" %");
		// A limit of 300 with the period "Monthly" reads as the formatted 300 followed by
		// "monthly".
		textBudget.setText(func.formatDouble(limit) +" "+ lowercase(listPeriods.get(period)));
		textPeriod.setVisibility(View.GONE);
		// The category icon is always looked up as an expense ("-"), using both preloaded lists.
		imageCategory.setImageResource(func.getCategoryResource(category, "-", list1, list2));
	}

	/**
	 * Lowercases only the first character ("Weekly" becomes "weekly"). Null or empty input is
	 * returned unchanged.
	 */
	public static String lowercase(String str) {
		if (str == null || str.length() <= 0) {
			return str;
		}else{
			return str.substring(0, 1).toLowerCase() + str.substring(1);
		}
	}

	/**
	 * Any theme name containing "dark" takes the dark drawables. An unmatched colour name keeps
	 * the light green default, in either branch.
	 */
	private int getProgressBarResource(String color, String theme){
		int res = R.drawable.progressbar_light_green;

		if(theme.contains("dark")){
			if(color.equals("green")) res = R.drawable.progressbar_dark_green;
			if(color.equals("yellow")) res = R.drawable.progressbar_dark_yellow;
			if(color.equals("orange")) res = R.drawable.progressbar_dark_orange;
			if(color.equals("red")) res = R.drawable.progressbar_dark_red;
		}else{
			if(color.equals("green")) res = R.drawable.progressbar_light_green;
			if(color.equals("yellow")) res = R.drawable.progressbar_light_yellow;
			if(color.equals("orange")) res = R.drawable.progressbar_light_orange;
			if(color.equals("red")) res = R.drawable.progressbar_light_red;
		}

		return res;
	}
}

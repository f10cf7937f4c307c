/*
 * Binds each cursor row of movements into a row view, using a compact or a full layout depending
 * on the text size passed in. The constructor loads the category image lists for the current
 * account once, one for sign "+" and one for sign "-". For each row, bindView passes these lists
 * to Function.getCategoryResource to pick the category icon. newView only inflates the layout;
 * bindView reads the columns, formats the date and amount, and sets a sign icon whose size depends
 * on whether the device is a tablet.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterList extends CursorAdapter 
{
	/**
	 * Values expected in sizeText: SMALL picks the compact layout and a short date, and NORMAL
	 * picks the full layout with date and time.
	 */
	private static final int SMALL = 0;
	private static final int NORMAL = 1;
	
	private Function func;
	
	/**
	 * Category rows for sign "+" here and for sign "-" in list2, fetched once in the constructor
	 * so that binding does not query the database for each row.
	 */
	private ArrayList<RowImageText> list1;
	private ArrayList<RowImageText> list2;
	
	private int sizeText;	
	private boolean isTablet = false;
	
	public AdapterList (Context context, Cursor c, int sizeText) 
	{
		super(context, c);
		func = new Function(context);
		this.sizeText = sizeText;
		
		Database db = new Database(context);
		
		list1 = db.getCategoriesImageText(func.getCurrentAccount(), "", "+");
		list2 = db.getCategoriesImageText(func.getCurrentAccount(), "", "-");
		
		isTablet = func.isTablet();
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		int layout = R.layout.row_movements;
		
		// Any sizeText other than SMALL falls back to the full row layout.
		if (sizeText == SMALL) layout = R.layout.row_movements_small;
		
		View view = inflater.inflate(layout, null);
		
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);
		
		TextView textAccount = appTheme.setRowText(R.id.textAccount);
		TextView textDate = appTheme.setRowText(R.id.textDate);
		ImageView imageCategory = appTheme.setRowImage(R.id.imageCategory);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		TextView textDetail = appTheme.setRowText(R.id.textDetail);
		
		String account = cursor.getString(cursor.getColumnIndex("cuenta"));
		String date = cursor.getString(cursor.getColumnIndex("fecha"));
		String category = cursor.getString(cursor.getColumnIndex("categoria"));
		String detail = cursor.getString(cursor.getColumnIndex("detalle"));
		String sign = cursor.getString(cursor.getColumnIndex("signo"));
		double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
		
		String dateToDisplay = "";
		
		// The "hora" column is read only in this case. Any sizeText other than SMALL or NORMAL
		// leaves the date text empty.
		if (sizeText == NORMAL)
		{
			String time = cursor.getString(cursor.getColumnIndex("hora"));
			dateToDisplay = func.getCompleteDate(date) + " - " + func.getTimeToDisplay(time);
		}
		
		if (sizeText == SMALL)
		{
			dateToDisplay = func.getDateToDisplay(date);
		}
		
		textAccount.setText(account);
		textDate.setText(dateToDisplay);
		textCategory.setText(category);
		textAmount.setText(func.formatDouble(amount));
		textDetail.setText(detail);
		
		int resource;
		
		// Tablets get the small sign icons and other devices the extra-small ones.
		if (isTablet)
		{
			// Any sign other than "+" shows the expense icon.
			if (sign.equals("+"))
			{
				resource = R.drawable.small_income;
			}
			else
			{
				resource = R.drawable.small_expense;
			}
		}
		else
		{
			if (sign.equals("+"))
			{
				resource = R.drawable.xsmall_income;
			}
			else
			{
				resource = R.drawable.xsmall_expense;
			}
		}
		
		textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
		
		// A result of 0 means no image was found for this category and sign.
		int rsrc = func.getCategoryResource(category, sign, list1, list2);
		
		// Hides the image view when there is no category image and shows it again otherwise, since
		// a reused view may have been hidden by an earlier row.
		if (rsrc == 0)
		{
			imageCategory.setVisibility(View.INVISIBLE);
		}
		else
		{
			imageCategory.setVisibility(View.VISIBLE);
		}
		
		imageCategory.setImageResource(func.getCategoryResource(category, sign, list1, list2));
	}
}

/*
 * Shows one row per category in a report: its icon, its concept text, its amount with an income or
 * expense marker, and a bar built from the row's amount and total. Like AdapterList, it loads the
 * "+" and "-" category image lists once in the constructor and passes them to
 * Function.getCategoryResource for each row. Row views are reused when the list passes one back,
 * but the bar is rebuilt on every call.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ViewMesurer;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterReportByCategory extends ArrayAdapter <RowCategory>
{
	private Context context;
	
	private Function func;
	
	/**
	 * Category rows for sign "+" (list1) and sign "-" (list2), looked up once for each adapter.
	 */
	private ArrayList<RowImageText> list1, list2;
	
	private boolean isTablet = false;
	
	public AdapterReportByCategory(Context context, List<RowCategory> list) 
	{
		super(context, R.layout.row_report_category, list);
		
		this.context = context;
		func = new Function(context);
		
		Database db = new Database(context);
		
		list1 = db.getCategoriesImageText(func.getCurrentAccount(), "", "+");
		list2 = db.getCategoriesImageText(func.getCurrentAccount(), "", "-");
		
		isTablet = func.isTablet();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// Inflates only when there is no reused view to fill.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_report_category, null);
		}
		
		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);
		
		ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		
		FrameLayout frameLayout = appTheme.setRowFrameLayout(R.id.frameLayout);
		// A new measurer view is created for every row bound and placed in the frame below.
		ViewMesurer viewMesurer = new ViewMesurer(context, null);
		
		RowCategory row = getItem(position);
		
		String category = row.getLabel();
		String sign = row.getSign();		
		
		double amount = row.getAmount();
		double total = row.getTotal();
		
		int resource;
		
		// Tablets get the small markers and other devices the extra-small ones; any sign other
		// than "+" counts as an expense.
		if (isTablet)
		{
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
		imageCategory.setImageResource(func.getCategoryResource(category, sign, list1, list2));
		
		// The text shown is the row's concept, while its label is the key used to find the
		// category image.
		textCategory.setText(row.getConcept());
		textAmount.setText(func.formatDouble(amount));
		
		// The bar receives the row's amount and the report total, for example 25 and 100, and
		// ViewMesurer sizes it from these two values.
		viewMesurer.setMesurer(amount, total);
		// A recycled row still holds the bar of the row it showed before.
		frameLayout.removeAllViews();
		frameLayout.addView(viewMesurer);
				
		return view;
	}
}

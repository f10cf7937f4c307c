/*
 * Shows a list of RowCategoryIcon items as category rows with an icon and a checkmark on the right
 * when the item is checked. getView reuses a recycled row or inflates row_checked_categories,
 * applies the theme to it, and fills it from the item at that position.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterChosenCategories extends ArrayAdapter<RowCategoryIcon>{

	private Context context;

	public AdapterChosenCategories(Context context, List<RowCategoryIcon> list){
		super(context, R.layout.row_choice, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent){

		// Recycled rows skip inflation, so every field below must be set on each call.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_checked_categories, null);
		}

		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);

		ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);

		RowCategoryIcon rowItem = getItem(position);

		String category = rowItem.getCategory();
		textCategory.setText(category);

		boolean isChecked = rowItem.isChecked();
		// The else branch clears the checkmark, so a recycled row that was checked does not keep
		// it.
		if(isChecked){
			textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.simple_ok_small, 0);
		}else{
			textCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		imageCategory.setImageResource(rowItem.getImageResource());

		return view;
	}
}

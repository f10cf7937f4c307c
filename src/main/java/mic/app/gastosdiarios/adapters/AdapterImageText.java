/*
 * Shows RowImageText items as rows with an icon, a label and an optional checkmark. getView reuses
 * or inflates row_image_text, applies the theme, and fills it from the item at that position. Icon
 * tinting is chosen once, by the constructor flag, and checkmark size by whether the device is a
 * tablet.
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
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterImageText extends ArrayAdapter<RowImageText>{

	private Context context;
	private boolean isTablet = false;
	/**
	 * When true, every icon is tinted with the theme's row text colour.
	 */
	private boolean changeDrawableColor = false;

	public AdapterImageText(Context context, List<RowImageText> list, boolean changeDrawableColor){
		super(context, R.layout.row_image_text, list);
		this.context = context;
		this.changeDrawableColor = changeDrawableColor;
		Function func = new Function(context);
		// Read once here and used for every row to pick the checkmark size.
		isTablet = func.isTablet();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent){

		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_image_text, null);
		}

		Theme appTheme = new Theme(context, view);
		appTheme.setRowRelativeLayout(R.id.relativeLayout);

		ImageView imageSimple = (ImageView) view.findViewById(R.id.imageSimple);
		TextView textSimple = appTheme.setRowText(R.id.textSimple);

		RowImageText rowItem = getItem(position);
		String txt = rowItem.getText();

		// An item with no text falls back to its string resource id, so each item needs one or the
		// other.
		if(txt == null){
			txt = context.getResources().getString(rowItem.getString());
		}

		textSimple.setText(txt);
		imageSimple.setImageResource(rowItem.getResource());

		if(changeDrawableColor){
			appTheme.changeDrawableColor(imageSimple, appTheme.getRowTextColor());
		}

		boolean isChecked = rowItem.isChecked();
		// Tablets use the medium checkmark and other devices the small one; the else branch clears
		// it on recycled rows.
		if(isChecked){
			int drawable = R.drawable.simple_ok_small;
			if(isTablet) drawable = R.drawable.simple_ok_medium;
			textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
		}else{
			textSimple.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		return view;
	}
}

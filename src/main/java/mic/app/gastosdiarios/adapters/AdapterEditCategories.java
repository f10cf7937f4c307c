/*
 * Binds category rows from a cursor, each with its icon, name and a checkmark when the "selecto"
 * column is "si". The name can include its account, depending on a flag the caller sets with
 * setAllAccounts. newView inflates row_image_text, and bindView fills it.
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

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterEditCategories extends CursorAdapter{

	/**
	 * One DrawableList is shared by all rows to map "icono" names to resource ids.
	 */
	private DrawableList drawableList = new DrawableList();
	/**
	 * Off by default; a change only shows on rows bound after the call.
	 */
	private boolean allAccounts = false;

	public AdapterEditCategories(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		Theme appTheme = new Theme(context, v);
		appTheme.setRowRelativeLayout(R.id.relativeLayout);

		ImageView imageSimple = (ImageView) v.findViewById(R.id.imageSimple);
		TextView textSimple = appTheme.setRowText(R.id.textSimple);

		String category = cursor.getString(cursor.getColumnIndex("categoria"));
		String icon = cursor.getString(cursor.getColumnIndex("icono"));
		String account = cursor.getString(cursor.getColumnIndex("cuenta"));
		String select = cursor.getString(cursor.getColumnIndex("selecto"));

		imageSimple.setImageResource(drawableList.getCategoryDrawableByName(icon));

		// Passing 0 in the else branch removes the checkmark from a recycled row.
		if (select.equals("si")) {
			updateDrawable(textSimple, R.drawable.simple_ok_small);
		}else{
			updateDrawable(textSimple, 0);
		}

		if(allAccounts){
			// A category "Food" in account "Cash" reads "Food - (Cash)".
			textSimple.setText(category + " - ("+ account +")");
		}else{
			textSimple.setText(category);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View v = inflater.inflate(R.layout.row_image_text, null);
		return v;
	}

	public void setAllAccounts(boolean select){
		allAccounts = select;
	}

	/**
	 * Only the right-hand compound drawable is set; 0 clears it.
	 */
	private void updateDrawable(TextView textview, int resourceId){
		textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
	}
}

/*
 * Lists plain text choices and marks each checked row with a check icon to the right of its text.
 * The checked state comes from each RowSingleText, so the adapter keeps no selection of its own.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowSingleText;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterSingleText extends ArrayAdapter <RowSingleText>
{
	private Context context;
	
	public AdapterSingleText (Context context, List<RowSingleText> list)
	{
		super(context, R.layout.row_choice, list);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// Inflates only when the list has no reused view to hand back.
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_choice, null);
		}
		
		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);
		
		TextView textChoice = appTheme.setRowText(R.id.textSimple);
		
		RowSingleText row = getItem(position);
		textChoice.setText(row.getText());
		
		// Both branches set the right drawable, so a reused view never keeps the check of the row
		// it showed before.
		if (row.isChecked())
		{
			textChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.simple_ok_small, 0);
		}
		else
		{
			textChoice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
			
		return view;
	}
}

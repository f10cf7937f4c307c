/*
 * Binds each account row from a cursor: icon, name with an income or expense arrow, optional
 * details, formatted balance, and a limit meter placed in the row's frame. bindView stores the
 * cursor in a field first, because the private getText helper reads columns from that field and
 * not from a parameter. The meter is set up from the "limite_negativo" and "limite_positivo"
 * columns, with the negative limit checked first. newView only inflates the row layout, and
 * bindView fills it.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.graphics.ViewMesurer;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterAccounts extends CursorAdapter{

	/**
	 * Cursor of the row being bound, set at the start of each bindView and read by getText.
	 */
	private Cursor cursor;

	public AdapterAccounts(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		// Must run before any getText call, or getText reads the previous row or a null field.
		this.cursor = cursor;

		Function func = new Function(context);
		Theme appTheme = new Theme(context, v);
		appTheme.setRowLayout(R.id.layoutRow);
		DrawableList drawableList = new DrawableList();

		ImageView imageAccount = (ImageView) v.findViewById(R.id.imageAccount);
		TextView textAccountName = appTheme.setRowText(R.id.textAccountName);
		TextView textDetails = appTheme.setRowText(R.id.textDetails);
		TextView textAccount = appTheme.setRowText(R.id.textAccount);

		// MesureView -------------------------------------------------- //

		FrameLayout frame = (FrameLayout) v.findViewById(R.id.frameLayout);
		// A new meter is created on every bind and added to the frame at the end of bindView, in
		// place of the meter of the row's earlier bind.
		ViewMesurer viewMesurer = new ViewMesurer(context, null);

		double balance = 0.00;
		double maxNegative = 0.00;
		double maxPositive = 0.00;
		// Both flags are compared with the exact string "si"; any other value counts as off.
		String stringNegative = getText("limite_negativo");
		String stringPositive = getText("limite_positivo");
		double accountBalance = cursor.getDouble(cursor.getColumnIndex("saldo"));

		// The negative limit is checked first, so a row with both flags "si" uses only the
		// negative setup (mode 0), and a row with neither leaves the meter unconfigured.
		if(stringNegative.equals("si")){
			maxNegative = cursor.getDouble(cursor.getColumnIndex("maximo_negativo"));
			// The stored limit is negated before it reaches the meter, so a "maximo_negativo" of
			// 500 is passed as -500.
			maxNegative = maxNegative * -1;
			balance = accountBalance;
			viewMesurer.setMesurer(balance, maxNegative, maxPositive, 0);
		}else if(stringPositive.equals("si")){
			maxPositive = cursor.getDouble(cursor.getColumnIndex("maximo_positivo"));
			balance = accountBalance;
			viewMesurer.setMesurer(balance, maxNegative, maxPositive, 1);
		}

		// The displayed balance comes from the "saldo" column read as a string and parsed by
		// strToDouble, separately from accountBalance read with getDouble.
		double money = func.strToDouble(getText("saldo"));
		int resourceArrow = R.drawable.small_income;
		// The "icono" column holds a name that DrawableList maps to a drawable resource id.
		int accountResource = drawableList.getAccountDrawableByName(getText("icono"));
		String type = getText("tipo");
		String details = "";

		// A non-empty "detalle" becomes " / " plus the text, so "Savings" shows as " / Savings".
		if(!getText("detalle").isEmpty()){
			details = " / "+ getText("detalle");
		}

		// The arrow stays small_income unless "tipo" equals the localized expense string.
		if (type.equals(func.getstr(R.string.expense))) {
			resourceArrow = R.drawable.small_expense;
		}

		textAccount.setText(func.formatDouble(money));
		imageAccount.setImageResource(accountResource);
		textAccountName.setText(getText("cuenta"));
		textAccountName.setCompoundDrawablesWithIntrinsicBounds(resourceArrow, 0, 0, 0);

		if(details.isEmpty()){
			textDetails.setVisibility(View.GONE);
		}else{
			textDetails.setText(details);
			// A recycled row may have hidden it for an account without details.
			textDetails.setVisibility(View.VISIBLE);
		}

		// Clearing the frame first keeps only one meter in the row when the view is reused.
		frame.removeAllViews();
		frame.addView(viewMesurer);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflated without a parent, so the row's root layout parameters are not applied from the
		// list.
		View v = inflater.inflate(R.layout.row_accounts, null);	
		return v;
	}

	/**
	 * Looks up the column by name on each call and returns its value as a string from the stored
	 * cursor.
	 */
	private String getText(String text){
		return cursor.getString(cursor.getColumnIndex(text));
	}
}

/*
 * Feeds an expandable list of trend groups: listHeader gives the group titles in order, and
 * listData maps each title to the rows shown under it. Group views show the title in bold. Child
 * views show a category icon, name and amount, with an income, expense or result marker chosen by
 * the row's sign. setAllAccounts switches the child label so that it also names the row's account;
 * the change applies to views bound after the call.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowTrends;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterTrends extends BaseExpandableListAdapter
{
	private Context context;
	private List<String> listHeader;	
	/**
	 * Every title in listHeader needs an entry here, because getChild and getChildrenCount look up
	 * the title and call methods on the result, so a missing key throws NullPointerException.
	 */
	private HashMap<String, List<RowTrends>> listData;
	
	private Function func;
	/**
	 * False by default, so labels show only the category until setAllAccounts(true) is called.
	 */
	private boolean allAccounts = false;
	
	public AdapterTrends (Context context, List<String> listHeader, HashMap<String, List<RowTrends>> listData) 
	{
		this.context = context;
		this.listHeader = listHeader;
		this.listData = listData;
		
		func = new Function(context);
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) 
	{
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_trends_header, null);
		}
		
		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);
		
		TextView textHeader = appTheme.setRowText(R.id.textHeader);
		
		String header = (String) getGroup(groupPosition);
		
		// Bold is set on every bind because the header view may be reused.
		textHeader.setTypeface(null, Typeface.BOLD);
		textHeader.setText(header);
		
		return view;
	}
	
	@Override
	public Object getGroup(int groupPosition) 
	{
		return listHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return listHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean lastChild, View view, ViewGroup parent) 
	{
		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_trends_child, null);
		}
		
		Theme appTheme = new Theme(context, view);
		appTheme.setRowLayout(R.id.layoutRow);
		
		ImageView imageCategory = (ImageView) view.findViewById(R.id.imageCategory);
		TextView textCategory = appTheme.setRowText(R.id.textCategory);
		TextView textAmount = appTheme.setRowText(R.id.textAmount);
		
		RowTrends row = (RowTrends) getChild(groupPosition, childPosition);
		
		String category = row.getCategory();
		
		// When all accounts are shown, a row for category "Food" in account "Cash" reads "Food
		// (Cash)".
		if (allAccounts)
		{
			category = row.getCategory() + " (" + row.getAccount() + ")";
		}
	
		imageCategory.setImageResource(row.getImageResource());
		
		textCategory.setText(category);
		textAmount.setText(func.formatDouble(row.getAmount()));
		
		// "+" gives the income marker, "-" gives the expense marker, and any other sign gives the
		// result marker.
		if (row.getSign().equals("+"))
		{
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_income, 0);
		}
		else if (row.getSign().equals("-"))
		{
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_expense, 0);			
		}
		else
		{
			textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_result, 0);
		}
		
		return view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		// Resolves the group's title first and then uses it as the key into listData, so child
		// order follows each list's own order.
		return listData.get(listHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		return listData.get(listHeader.get(groupPosition)).size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		// Child rows are not selectable, so tapping them does not fire the list's child click
		// callback.
		return false;
	}
	
	public void setAllAccounts (boolean value)
	{
		allAccounts = value;
	}
}

/*
 * Renders the navigation drawer list from RowDrawer entries, each shown as a header image, a
 * divider line or a clickable item. One row layout holds all three parts. getView shows the part
 * for the row's flag and hides the others, because the row view may have been used for a different
 * kind. The flags are tested in three separate if blocks, so a row with several flags ends up with
 * the settings of the last matching block. Tablet-landscape mode is read once in the constructor
 * and decides whether the header image appears.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowDrawer;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterDrawer extends BaseAdapter{

	private Context context;
	private ArrayList<RowDrawer> list;
	private boolean isPRO;
	/**
	 * Fixed when the adapter is built; it is not updated if the device is rotated later.
	 */
	private boolean isTabletLandscape;

	public AdapterDrawer(Context context, ArrayList<RowDrawer> list) {
		this.context = context;
		this.list = list;
		Function func = new Function(context);
		isPRO = func.isPRO();
		isTabletLandscape = func.isTabletLandscape();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.row_drawer, null);
		}

		Theme appTheme = new Theme(context, v);
		RowDrawer row = list.get(position);

		ImageView imageDrawer = appTheme.setImageDrawer(R.id.imageDrawer);
		View line = (View) v.findViewById(R.id.viewLine);
		RelativeLayout layoutItem = (RelativeLayout) v.findViewById(R.id.layoutItem);

		// Header
		if(row.isHeaderImage()){
			// In tablet landscape the header row keeps its background, but its image is hidden.
			if(isTabletLandscape){
				imageDrawer.setVisibility(View.GONE);
			}else{
				imageDrawer.setVisibility(View.VISIBLE);
			}
			line.setVisibility(View.GONE);
			layoutItem.setVisibility(View.GONE);
			v.setBackgroundResource(appTheme.getDrawerBackgroundResource());
		}

		// Line
		if(row.isLine()){
			line.setVisibility(View.VISIBLE);
			imageDrawer.setVisibility(View.GONE);
			layoutItem.setVisibility(View.GONE);
			// The divider colour and the background both come from the theme.
			line.setBackgroundColor(appTheme.getDrawerDividerColor());
			v.setBackgroundResource(appTheme.getDrawerBackgroundResource());
		}

		// Items
		if(row.isItem()){
			layoutItem.setVisibility(View.VISIBLE);
			imageDrawer.setVisibility(View.GONE);
			line.setVisibility(View.GONE);

			ImageView imageItem = appTheme.setIconDrawer(R.id.imageItem);
			ImageView imagePadlock = appTheme.setIconDrawer(R.id.imagePadlock);
			TextView  textItem = appTheme.setTextDrawer(R.id.textItem);
			textItem.setText(row.getItem());
			imageItem.setImageResource(row.getResource());

			// Item icons are tinted white, except under the "light_white" and "dark_white" themes,
			// where they are tinted grey_900.
			int imageColor = context.getResources().getColor(R.color.white);

			if(appTheme.color.equals("light_white") || appTheme.color.equals("dark_white")){
				imageColor = context.getResources().getColor(R.color.grey_900);
			}

			// A checked item gets the accent background; others get the regular drawer background,
			// which also resets recycled rows.
			if(row.isChecked()){
				v.setBackgroundResource(appTheme.getAccentBackgroundResource());
			}else{
				v.setBackgroundResource(appTheme.getDrawerBackgroundResource());
			}

			// The padlock is hidden for every item.
			imagePadlock.setVisibility(View.GONE);

			appTheme.changeDrawableColor(imageItem, imageColor);
		}

		return v;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable if the list changes.
		return position;
	}
}

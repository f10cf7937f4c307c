package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The rows of the cardviews table in home's card dialog: each card's name with a tick that shows
 * or hides that card on home at once.
 */
public class AdapterListCards extends CursorAdapter {

    private Database database;
    private AdapterCardviews adapterCardviews;

    public AdapterListCards(Context context, Cursor cursor, AdapterCardviews adapterCardviews) {
        super(context, cursor, 0);
        this.adapterCardviews = adapterCardviews;
        database = new Database(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_cardview_control, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Theme appTheme = new Theme(context, view);
        appTheme.setRowLayout(R.id.layoutRow);
        TextView textName = appTheme.setRowText(R.id.textSimple);
        CheckBox checkCard = (CheckBox) view.findViewById(R.id.checkCard);

        final int idCard = cursor.getInt(cursor.getColumnIndex("id_card"));
        // FragmentHome stores each card's title in 'nombre' before it opens the dialog.
        textName.setText(cursor.getString(cursor.getColumnIndex("nombre")));

        // The listener of a recycled row is dropped first, so setting the tick writes nothing.
        checkCard.setOnCheckedChangeListener(null);
        checkCard.setChecked(cursor.getString(cursor.getColumnIndex("visible")).equals("si"));
        checkCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                database.setCardviewVisibility(idCard, isChecked);
                adapterCardviews.update();
                // Requeried so that a row bound again shows the stored state.
                changeCursor(database.getCursor("SELECT * FROM cardviews"));
            }
        });
    }
}

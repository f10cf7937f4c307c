package mic.app.gastosdiarios.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The movements of the current account over a day, week, biweek, month or year, summed by
 * category, each with its share of its sign's total. The period, its date and the type are kept
 * under the report_category_* keys, which AdapterCardviews.changeFragment also stores before
 * opening this screen from the summary card.
 */
public class FragmentReportByCategory extends FragmentCurrentAccount {

    private TextView textTotal;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_category, container, false);

        Theme appTheme = setUp(container, view);
        setAccountButton(appTheme);
        setPeriodViews(appTheme, "report_category_");

        textTotal = appTheme.setTotalText(R.id.textTotal);
        listView = appTheme.setListView(R.id.listView, 5);

        return view;
    }

    /**
     * Rows of the same category and sign are summed into one RowCategory, whose total is the sum
     * of its sign, so its bar shows its share. Transfers are always left out, as on the summary
     * card. Incomes come first ('+' sorts before '-'), each sign largest first.
     */
    @Override
    void update() {
        showPeriod();

        List<String> args = new ArrayList<>();
        args.add(func.getstr(R.string.dialog_transfer));

        String where = "WHERE " + func.getSqlAccount() + " AND categoria <> ?" + getPeriodCondition(args);

        String sql = "SELECT categoria, signo, SUM(cantidad), COUNT(*) FROM movimientos " + where
                + " GROUP BY signo, categoria ORDER BY signo, SUM(cantidad) DESC";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        double income = 0;
        double expense = 0;

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(1).equals("+")) {
                    income += cursor.getDouble(2);
                } else {
                    expense += cursor.getDouble(2);
                }
            } while (cursor.moveToNext());
        }

        List<RowCategory> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                String category = cursor.getString(0);
                String sign = cursor.getString(1);
                double total = sign.equals("+") ? income : expense;

                list.add(new RowCategory(category, category, sign, cursor.getDouble(2), total, cursor.getInt(3)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        listView.setAdapter(new AdapterReportByCategory(context, list));

        if (type == TYPE_EXPENSES) {
            textTotal.setText(func.formatDouble(expense));
            textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_expense, 0);
        } else {
            textTotal.setText(func.formatDouble(income - expense));
            textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_result, 0);
        }
    }
}

package mic.app.gastosdiarios.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterTrends;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowTrends;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Month by month over a chosen year: what the current account moved in each category, and the
 * month's balance as a result row.
 */
public class FragmentTrends extends FragmentCurrentAccount {

    /**
     * The sign of the result row: neither "+" nor "-", so AdapterTrends gives it its own icon.
     */
    private static final String SIGN_RESULT = "=";

    private TextView spinnerYear;
    private ExpandableListView listView;

    private String year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept, so the chosen year outlives a rotation.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_trends, container, false);

        Theme appTheme = setUp(container, view);
        setAccountButton(appTheme);

        if (year == null) {
            year = func.getYear(func.getDate());
        }

        spinnerYear = appTheme.setSpinner(R.id.spinnerYear);
        spinnerYear.setText(year);

        listView = (ExpandableListView) appTheme.setListView(R.id.listView, 5);

        spinnerYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListYears();
            }
        });

        return view;
    }

    /* select years from database */
    private void getListYears() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            final List<String> list = database.getYears("DESC");

            ListView listChoice = func.createListToChoose(dlg, year, list);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    year = list.get(position);
                    spinnerYear.setText(year);
                    update();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Every month gets a header, and every header its list, which AdapterTrends needs: a month
     * without movements shows only its result row, at zero. In the all-accounts view each account's
     * category is a row of its own and transfers are left out, as on the cards.
     */
    @Override
    void update() {
        String account = func.getCurrentAccount();
        String all = func.getstr(R.string.all);
        boolean allAccounts = account.equals(all);

        textCurrentAccount.setText(account);

        ArrayList<RowImageText> list1 = database.getCategoriesImageText(account, "", "+");
        ArrayList<RowImageText> list2 = database.getCategoriesImageText(account, "", "-");

        List<String> months = func.getListFromResource(R.array.months);
        List<String> listHeader = new ArrayList<>();
        HashMap<String, List<RowTrends>> listData = new HashMap<>();
        double[] balances = new double[12];

        for (String month : months) {
            String header = month + " " + year;
            listHeader.add(header);
            listData.put(header, new ArrayList<RowTrends>());
        }

        List<String> args = new ArrayList<>();
        String where = getWhereAccount(args) + " AND year = ?";
        args.add(year);

        String sql = "SELECT mes, categoria, cuenta, signo, SUM(cantidad) FROM movimientos " + where
                + " GROUP BY mes, signo, categoria, cuenta ORDER BY signo, categoria, cuenta";
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        if (cursor.moveToFirst()) {
            do {
                int month = func.strToInt(cursor.getString(0)) - 1;
                String category = cursor.getString(1);
                String sign = cursor.getString(3);
                double amount = cursor.getDouble(4);
                int image = func.getCategoryResource(category, sign, list1, list2);

                RowTrends row;
                if (allAccounts) {
                    row = new RowTrends(category, cursor.getString(2), image, amount, sign);
                } else {
                    row = new RowTrends(category, image, amount, sign);
                }
                listData.get(listHeader.get(month)).add(row);

                if (sign.equals("+")) {
                    balances[month] += amount;
                } else {
                    balances[month] -= amount;
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        String balance = func.getstr(R.string.card_balance);
        for (int i = 0; i < listHeader.size(); i++) {
            listData.get(listHeader.get(i)).add(
                    new RowTrends(balance, all, R.drawable.cat_symbol_10, balances[i], SIGN_RESULT));
        }

        // A new adapter each time, since the all-accounts flag only reaches rows bound after it is
        // set.
        AdapterTrends adapter = new AdapterTrends(context, listHeader, listData);
        adapter.setAllAccounts(allAccounts);
        listView.setAdapter(adapter);

        for (int i = 0; i < listHeader.size(); i++) {
            listView.expandGroup(i);
        }
    }
}

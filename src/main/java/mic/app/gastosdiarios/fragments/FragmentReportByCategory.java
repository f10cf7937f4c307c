package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterReportByCategory;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * The movements of the current account over a day, week, biweek, month or year, summed by
 * category, each with its share of its sign's total. The period, its date and the type are kept
 * under the report_category_* keys, which AdapterCardviews.changeFragment also stores before
 * opening this screen from the summary card.
 */
public class FragmentReportByCategory extends Fragment {

    /**
     * report_category_type: 1 lists expenses only, as the summary card does; 0 lists both signs.
     */
    private static final int TYPE_EXPENSES = 1;

    private Context context;
    private Activity activity;
    private Function func;
    private CustomDialog dialog;
    private Database database;
    private SharedPreferences preferences;

    private TextView textCurrentAccount;
    private TextView spinnerPeriod;
    private TextView textPeriod;
    private TextView textTotal;
    private ListView listView;

    private ArrayList<String> listPeriods;
    private ReportPeriod reportPeriod;
    private int type;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateReport();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_report_by_category, container, false);

        context = container.getContext();
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);

        Theme appTheme = new Theme(context, view);

        // From the drawer nothing is stored before this screen opens, so the first time it shows
        // both signs over the month of today.
        preferences = func.getSharedPreferences();
        String today = func.getDate();
        type = preferences.getInt("report_category_type", 0);
        reportPeriod = new ReportPeriod(func,
                preferences.getInt("report_category_period", ReportPeriod.BY_MONTH),
                preferences.getString("report_category_date", today),
                preferences.getString("report_category_month_number", func.getMonth(today)),
                preferences.getString("report_category_year", func.getYear(today)));

        listPeriods = func.getListFromResource(R.array.reports_03);

        // The account button belongs to ActivityMain and is shared, so this screen sets its own
        // handler each time its view is made.
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        appTheme.setLayoutMain(R.id.layoutMain);

        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());

        spinnerPeriod = appTheme.setSpinner(R.id.spinnerPeriod);
        textPeriod = appTheme.setTextView(R.id.textPeriod);
        textTotal = appTheme.setTotalText(R.id.textTotal);

        Button buttonPrevious = appTheme.setButton(R.id.buttonPrevious);
        Button buttonNext = appTheme.setButton(R.id.buttonNext);

        listView = appTheme.setListView(R.id.listView, 5);

        spinnerPeriod.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListPeriods();
            }
        });

        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.previous();
                saveChanges();
                updateReport();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reportPeriod.next();
                saveChanges();
                updateReport();
            }
        });

        return view;
    }

    /* show popup menu selection of accounts */
    private void showPopupAccounts(View anchorView) {
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);

        final PopupWindow popup = dialog.buildPopupWindow(anchorView);

        ListView lv = new ListView(context);
        lv.setAdapter(new AdapterImageText(context, list, false));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                setAccount(row.getText(), row.getResource());
                popup.dismiss();

                updateReport();
            }
        });

        popup.setContentView(lv);

        View popupView = popup.getContentView();

        popup.showAsDropDown(anchorView, anchorView.getWidth() - popupView.getMeasuredWidth(), 0);
    }

    private void setAccount(String name, int image) {
        textCurrentAccount.setText(name);
        preferences.edit().putString("current_account", name).apply();
        preferences.edit().putInt("current_account_image", image).apply();
    }

    /* select day, period, week, biweek, month or year */
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            ListView listChoice = func.createListToChoose(dlg, listPeriods.get(reportPeriod.getPeriod()), listPeriods);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    dlg.dismiss();
                    // A period of free dates is not made yet, as in FragmentBudgets.
                    if (position == ReportPeriod.BY_PERIOD) {
                        dialog.dialogDeveloping();
                    } else {
                        reportPeriod.setPeriod(position);
                        saveChanges();
                        updateReport();
                    }
                }
            });

            dlg.show();
        }
    }

    /**
     * Rows of the same category and sign are summed into one RowCategory, whose total is the sum
     * of its sign, so its bar shows its share. Transfers are always left out, as on the summary
     * card. Incomes come first ('+' sorts before '-'), each sign largest first.
     */
    private void updateReport() {
        textCurrentAccount.setText(func.getCurrentAccount());
        spinnerPeriod.setText(listPeriods.get(reportPeriod.getPeriod()));
        textPeriod.setText(reportPeriod.getLabel());

        List<String> args = new ArrayList<>();
        args.add(func.getstr(R.string.dialog_transfer));

        String where = "WHERE " + func.getSqlAccount() + " AND categoria <> ?" + reportPeriod.getCondition();
        args.addAll(reportPeriod.getArgs());

        if (type == TYPE_EXPENSES) {
            where += " AND signo = ?";
            args.add("-");
        }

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

    /* save values */
    private void saveChanges() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("report_category_type", type);
        edit.putInt("report_category_period", reportPeriod.getPeriod());
        edit.putString("report_category_date", reportPeriod.getDate());
        edit.putString("report_category_month_number", reportPeriod.getMonth());
        edit.putString("report_category_year", reportPeriod.getYear());
        edit.apply();
    }
}

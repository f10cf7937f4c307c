package mic.app.gastosdiarios.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Projection of the current account: its balance today carried forward month by month through
 * the occurrences scheduled in registros (income adds, expense takes away). The save button keeps
 * the month lines in balances, which only this screen writes.
 */
public class FragmentProjections extends FragmentCurrentAccount {

    private Theme appTheme;
    private TableLayout tableBalances;
    private String account;
    private List<MonthLine> lines = new ArrayList<>();

    /**
     * One line of the projection: the month's income and expense and its balance at the start
     * (on date) and at the end.
     */
    private static class MonthLine {
        String date;
        int month, year;
        double income, expense, startBalance;

        double getEndBalance() {
            return startBalance + income - expense;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projections, container, false);

        appTheme = setUp(container, view);
        account = func.getCurrentAccount();
        appTheme.setTextView(R.id.textAccountName).setText(account);
        tableBalances = (TableLayout) view.findViewById(R.id.tableBalances);

        // Reading the projection is free; keeping it is PRO, as the edits of the other PRO
        // screens are.
        ActivityMain.actionButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    saveBalances();
                    func.toast(R.string.message_toast_01);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        return view;
    }

    /**
     * The lines go from this month to the month of the last occurrence, one a month, even a
     * month with none; the first starts today, the others on their first day. It runs on resume,
     * since movements and occurrences may have changed on other screens.
     */
    @Override
    void update() {
        lines = new ArrayList<>();
        String today = func.getDate();
        MonthLine line = newLine(today, getBalanceToday());

        Cursor cursor = getScheduleFromToday(account);
        if (cursor.moveToFirst()) {
            do {
                String date = cursor.getString(cursor.getColumnIndex("fecha"));
                int month = func.strToInt(func.getMonth(date));
                int year = func.strToInt(func.getYear(date));

                while (line.year * 12 + line.month < year * 12 + month) {
                    lines.add(line);
                    int next = line.month % 12 + 1;
                    int nextYear = next == 1 ? line.year + 1 : line.year;
                    line = newLine("01/" + func.doubleDigit(next) + "/" + nextYear, line.getEndBalance());
                }

                double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
                if (cursor.getString(cursor.getColumnIndex("signo")).equals("+")) {
                    line.income += amount;
                } else {
                    line.expense += amount;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        lines.add(line);

        tableBalances.removeAllViews();
        addRow(appTheme.getTextColor(), getString(R.string.projection_month),
                getString(R.string.projection_start), getString(R.string.income),
                getString(R.string.expense), getString(R.string.projection_end));
        for (MonthLine l : lines) {
            addRow(appTheme.getEditTextColor(), func.getMonthName(l.date) + " " + l.year,
                    func.formatDouble(l.startBalance), func.formatDouble(l.income),
                    func.formatDouble(l.expense), func.formatDouble(l.getEndBalance()));
        }
    }

    private MonthLine newLine(String date, double startBalance) {
        MonthLine line = new MonthLine();
        line.date = date;
        line.month = func.strToInt(func.getMonth(date));
        line.year = func.strToInt(func.getYear(date));
        line.startBalance = startBalance;
        return line;
    }

    private void addRow(int color, String... texts) {
        TableRow row = new TableRow(context);
        for (int i = 0; i < texts.length; i++) {
            TextView text = new TextView(context);
            text.setText(texts[i]);
            text.setTextColor(color);
            text.setPadding(8, 8, 8, 8);
            // The month on the left, the amounts lined up on the right.
            text.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            row.addView(text);
        }
        tableBalances.addView(row);
    }

    /**
     * Income less expense over the account's movements, as the accounts screen counts its
     * balance; the "all" label takes every account.
     */
    private double getBalanceToday() {
        String sql = "SELECT SUM(CASE WHEN signo = ? THEN cantidad ELSE -cantidad END) FROM movimientos";
        Cursor cursor;
        if (account.equals(func.getstr(R.string.all))) {
            cursor = database.getSQLiteDatabase().rawQuery(sql, new String[]{"+"});
        } else {
            cursor = database.getSQLiteDatabase().rawQuery(sql + " WHERE cuenta = ?",
                    new String[]{"+", account});
        }

        double balance = 0;
        if (cursor.moveToFirst()) {
            balance = cursor.getDouble(0);
        }
        cursor.close();
        return balance;
    }

    /**
     * A saved month of the account replaces the one saved before, so saving again leaves one
     * line a month. The line covers every category, which the "all" label says.
     */
    private void saveBalances() {
        SQLiteDatabase sqLiteDatabase = database.getSQLiteDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (MonthLine line : lines) {
                sqLiteDatabase.delete("balances", "cuenta = ? AND mes = ? AND year = ?",
                        new String[]{account, String.valueOf(line.month), String.valueOf(line.year)});

                ContentValues values = new ContentValues();
                values.put("cuenta", account);
                values.put("categoria", func.getstr(R.string.all));
                values.put("fecha", line.date);
                values.put("dia", func.strToInt(func.getDay(line.date)));
                values.put("mes", line.month);
                values.put("year", line.year);
                values.put("ingreso", line.income);
                values.put("gasto", line.expense);
                values.put("saldo_inicial", line.startBalance);
                values.put("saldo_final", line.getEndBalance());
                sqLiteDatabase.insert("balances", null, values);
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
}

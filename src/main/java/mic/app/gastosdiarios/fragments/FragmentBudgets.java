/*
 * Lists the stored budgets and lets the user add, edit and delete them through dialogs, and
 * recomputes how much has been spent against each budget from the expense movements. onCreateView
 * builds the helpers and binds the adapter to a cursor over the presupuestos table. The add button
 * and row taps open the forms only when func.isPRO() holds. The form's state is kept in fields
 * shared by editBudget, the picker dialogs and the save handler: pointer (the row id), period and
 * the spinner text views. updateBudgets runs getTotalSpent for every budget, stores the result,
 * and then updateAdapter swaps in a fresh list cursor.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterBudgets;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentBudgets extends Fragment {

    private Context context;
    private Activity activity;
    private Function func;
    private Database database;
    private CustomDialog dialog;
    private SharedPreferences preferences;
    private AdapterBudgets adapter;
    /**
     * The cursor the list currently shows. updateAdapter replaces it, and the edit form reads the
     * selected row's values from it.
     */
    private Cursor cursor;

    /**
     * These period codes are stored in the periodo column and also serve as indexes into
     * listPeriods (R.array.reports_03), so their order must match that array. For example, code 4
     * picks the fifth entry, which is the default for a new budget.
     */
    private static final int BUDGET_BY_DAY = 0;
    private static final int BUDGET_BY_PERIOD = 1;
    private static final int BUDGET_BY_WEEK = 2;
    private static final int BUDGET_BY_BIWEEK = 3;
    private static final int BUDGET_BY_MONTH = 4;
    private static final int BUDGET_BY_YEAR = 5;

    private TextView spinnerAccount, spinnerCategory, spinnerPeriod;
    private String accountName;
    /**
     * pointer is the _id of the budget being edited or deleted, or 0 while adding one. period is
     * the code currently chosen in the form and is read again when Save is pressed.
     */
    private int pointer, period;
    private EditText editBudget;
    /**
     * Loaded once in onCreateView and used by getListPeriods for both the labels and the
     * position-to-code mapping.
     */
    private ArrayList<String> listPeriods;


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // The activity is kept so every dialog method can check isFinishing() before building and
        // showing a dialog.
        activity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);

        func = new Function(container.getContext());
        context = container.getContext();
        database = new Database(context);
        dialog = new CustomDialog(context, activity);

        preferences = func.getSharedPreferences();
        // accountName is the account a new budget starts with; picking an account in the form
        // changes it for later forms too.
        accountName = preferences.getString("current_account", func.getstr(R.string.cash));

        Theme appTheme = new Theme(context, view);
        appTheme.setRelativeLayout(R.id.relativeLayoutMain);

        listPeriods = func.getListFromResource(R.array.reports_03);

        // Rows are ordered by category, so list positions follow that order. The row click moves
        // this same cursor to the clicked position.
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter = new AdapterBudgets(context, cursor);
        ListView listBudgets = appTheme.setListView(R.id.listBudgets, 5);
        listBudgets.setAdapter(adapter);

        // actionButtonAdd is a static button owned by ActivityMain, so each new view of this
        // fragment replaces its listener.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    editBudget(true);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        listBudgets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View rowView, int position, long longId) {
                // The edit form reads the adapter's cursor, which sits on the row bound last
                // (after a key press, not always the chosen one), so it is put on the chosen row.
                cursor.moveToPosition(position);
                if (func.isPRO()) {
                    // longId is the clicked row's item id, which showPopupDialog keeps in pointer
                    // for the later save or delete.
                    showPopupDialog(rowView, longId);
                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Totals are recomputed on every resume, so movements entered on other screens show up in
        // the spent amounts.
        updateBudgets();

        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }


    // Each view queries its own list cursor, so the cursor of the view going away is closed.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.changeCursor(null);
    }


    // Dialog Show Context menu.
    private void showPopupDialog(final View rowView, long longId) {
        // The row id stays in pointer, so both the edit save and the delete act on this row. The
        // cast to int keeps only the low 32 bits of the id.
        pointer = (int) longId;

        if (!activity.isFinishing()) {

            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);

            // Fill the list of options.
            final List<RowImageText> listImageText = func.getListActions(false);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);
            listView.setAdapter(new AdapterImageText(context, listImageText, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View view, int position, long longId) {

                    // Positions follow the order of func.getListActions(false): 0 opens the edit
                    // form and 1 asks to delete. Any other choice just closes the popup.
                    switch (position) {
                        case 0:
                            editBudget(false);
                            break;

                        case 1:
                            deleteBudget(rowView);
                            break;

                        default:
                            break;
                    }

                    dlg.dismiss();
                }
            });

            dialog.setPositionChange(dlg, rowView);

            dlg.show();
        }
    }


    // Add or edit a budget.
    private void editBudget(boolean newBudget) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_budget);

            TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
            editBudget = dialog.setEditDialog(R.id.editAmount);
            spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);
            spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerPeriod = dialog.setSpinnerDialog(R.id.spinnerPeriod);

            LinearLayout layoutDate = (LinearLayout) dlg.findViewById(R.id.layoutDate);
            // The date row is hidden because budgets are saved with empty date strings; their time
            // span comes only from the period code.
            layoutDate.setVisibility(View.GONE);

            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            final ArrayList<String> listPeriods = func.getListFromResource(R.array.reports_03);

            editBudget.addTextChangedListener(func.getWatcher(editBudget, buttonSave));

            String account, category, budget;

            if (newBudget) {
                // pointer 0 is what writeBudget receives for a new budget, while an edit passes
                // the selected row's _id.
                pointer = 0;
                period = 4; // Monthly.

                textTitle.setText(R.string.budget_text_01);

                editBudget.setText("");
                spinnerAccount.setText(accountName);
                spinnerCategory.setText(R.string.spinner_text);
                spinnerPeriod.setText(listPeriods.get(period));

                buttonSave.setEnabled(false);

            } else {
                // These values come from the list cursor at the clicked position, so this branch
                // relies on the row click having moved the cursor first.
                account = cursor.getString(cursor.getColumnIndex("cuenta"));
                category = cursor.getString(cursor.getColumnIndex("categoria"));
                // The stored code indexes listPeriods directly, so a value outside 0–5 would throw
                // here.
                period = cursor.getInt(cursor.getColumnIndex("periodo"));
                budget = cursor.getString(cursor.getColumnIndex("presupuesto"));

                textTitle.setText(R.string.budget_text_02);

                editBudget.setText(budget);
                spinnerAccount.setText(account);
                spinnerCategory.setText(category);
                spinnerPeriod.setText(listPeriods.get(period));
            }


            spinnerAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListAccounts();
                }
            });


            spinnerCategory.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListCategories();
                }
            });


            spinnerPeriod.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getListPeriods();
                }
            });


            buttonSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String value = editBudget.getText().toString();
                    String account = spinnerAccount.getText().toString();
                    String category = spinnerCategory.getText().toString();
                    // The amount is parsed once for validation (value) and again for saving. An
                    // entry that parses to zero is rejected the same way as an empty one.
                    double budget = func.strToDouble(editBudget.getText().toString());
                    String date1 = "";
                    String date2 = "";

                    boolean ok = true;

                    // Each check runs even if an earlier one failed, so an empty amount combined
                    // with no chosen category shows two attention dialogs. Any failure clears ok
                    // and skips the write.
                    if (value.equals("") || (func.strToDouble(value) == 0)) {
                        dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    if (category.equals(func.getstr(R.string.spinner_text))) {
                        dialog.createDialog(R.string.message_attention_33, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    // The by-period option can be chosen in the picker, but saving it always stops
                    // here with the in-development dialog.
                    if (period == BUDGET_BY_PERIOD) {
                        dialog.dialogDeveloping();
                        ok = false;
                    }

                    if (ok) {
                        // Save budget.
                        database.writeBudget(pointer, account, category, period, 0.0, budget, date1, date2, false);

                        func.toast(R.string.message_toast_01);

                        updateBudgets();
                    }

                    // The form closes whether or not the save happened, so input that failed a
                    // check has to be entered again.
                    dlg.dismiss();
                }
            });


            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }


    // Gets the list of categories for the account of the form.
    private void getListCategories() {
        String category = spinnerCategory.getText().toString();

        // Categories are loaded for the account currently shown in the form, not for accountName.
        // The form's category text is passed along too.
        final List<RowImageText> list = database.getCategoriesImageText(spinnerAccount.getText().toString(), category, "-");

        // Add the 'All' option.
        list.add(new RowImageText(func.getstr(R.string.all), R.drawable.cat_symbol_10, false));

        if (!list.isEmpty()) {
            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, list, false));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View view, int position, long id) {

                        // Only the label is stored. Save writes this text, and if it is the 'All'
                        // label, getTotalSpent drops the category filter.
                        final RowImageText row = list.get(position);
                        spinnerCategory.setText(row.getText());

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else {
            dialog.dialogCreateCategories(accountName);
        }
    }


    // Gets the list of accounts.
    private void getListAccounts() {
        if (func.isPRO()) {
            // Picking an account resets the category to the placeholder, because the category list
            // depends on the account.
            final List<RowImageText> listImageText = database.getAccountsImagesText(func.getCurrentAccount(), true);

            if (!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(context, listImageText, false));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, View view, int position, long id) {

                        accountName = listImageText.get(position).getText();
                        // The chosen name also becomes accountName, so the next new budget in this
                        // view starts with it.
                        preferences.edit().putString("account_name", accountName).apply();

                        spinnerAccount.setText(accountName);
                        spinnerCategory.setText(func.getstr(R.string.spinner_text));

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else {
            dialog.dialogLicenseRequired();
        }
    }


    // Gets the list of periods for the budget.
    private void getListPeriods() {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
            // The current period's label is passed along with the list. Because period codes are
            // indexes into listPeriods, the tapped position becomes the new code as is.
            final ListView listChoice = func.createListToChoose(dlg, listPeriods.get(period), listPeriods);

            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                    period = position;
                    spinnerPeriod.setText(listPeriods.get(position));

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }


    // Delete budget.
    private void deleteBudget(final View rowView) {
        if (!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            YoYo.with(Techniques.StandUp).duration(1000L).playOn(dlg.findViewById(R.id.titleDialog));

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_01));

            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Deletes the row whose id showPopupDialog stored in pointer.
                    database.delete("presupuestos", "_id = '" + pointer + "'");

                    func.toast(R.string.message_toast_02);

                    dlg.dismiss();

                    // The delete animation plays on the tapped row. The list reloads 500 ms later,
                    // so the row vanishes after the animation has started; cancelling the
                    // animation then clears it from the recycled row view.
                    final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
                    rowView.startAnimation(animation);

                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {
                        public void run() {
                            updateAdapter();
                            animation.cancel();
                        }
                    }, 500L);
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }


    // Update the adapter when it is delete or edit the budget.
    private void updateAdapter() {
        // The field is reassigned along with the adapter so that the row click and the edit form
        // read the same cursor the list is showing. changeCursor is handed the new cursor in place
        // of the previous one.
        cursor = database.getCursor("SELECT * FROM presupuestos ORDER BY categoria");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }


    // Function to update the details for each budget.
    private void updateBudgets() {
        // A separate cursor is used so the list cursor's position is left alone; rows are walked
        // in _id order.
        Cursor c = database.getCursor("SELECT * FROM presupuestos ORDER BY _id");

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String account = c.getString(c.getColumnIndex("cuenta"));
                String category = c.getString(c.getColumnIndex("categoria"));
                int period = c.getInt(c.getColumnIndex("periodo"));

                // Each budget runs its own SUM query, so the cost of this loop grows with the
                // number of budgets.
                double totalSpent = getTotalSpent(account, category, period);

                database.setTotalSpent(id, totalSpent);

            } while (c.moveToNext());
        }

        c.close();
        updateAdapter();
    }


    // Function that gets the total already spent in the period.
    private double getTotalSpent(String account, String category, int period) {
        double total = 0;

        // Every date key is derived from today's date. Week, biweek, month and year are compared
        // as strings against the matching columns of movimientos, and date1/date2 cover today from
        // 00:00:00 to 23:59:59.
        String date = func.getDate();
        String date1 = func.getDateIdx(date, "00:00:00");
        String date2 = func.getDateIdx(date, "23:59:59");

        String week = func.getWeek(date);
        String biweek = func.getBiweek(date);
        String month = func.getMonth(date);
        String year = func.getYear(date);

        String sqlAccount = "";
        String sqlCategory = "";

        // Quotes are doubled so names with apostrophes stay inside the SQL literal.
        if (!account.equals(func.getstr(R.string.all))) {
            sqlAccount = " AND cuenta = '" + account.replace("'", "''") + "'";
        }

        if (!category.equals(func.getstr(R.string.all))) {
            sqlCategory = " AND categoria = '" + category.replace("'", "''") + "'";
        }

        // Only rows with signo '-' (spending) are summed. For example, account 'All', category
        // Food and period 4 give WHERE signo = '-' AND categoria = 'Food' AND mes = current month
        // AND year = current year.
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE signo = '-' " + sqlAccount + sqlCategory;

        // Week, biweek and month numbers recur every year, so those cases also match the year. The
        // day case matches the full date, and the by-period case matches today's fecha_idx range.
        switch (period) {

            case BUDGET_BY_DAY:
                sql += " AND fecha = '" + date + "'";
                break;

            case BUDGET_BY_PERIOD:
                sql += " AND fecha_idx BETWEEN '" + date1 + "' AND '" + date2 + "'";
                break;

            case BUDGET_BY_WEEK:
                sql += " AND semana = '" + week + "' AND year = '" + year + "'";
                break;

            case BUDGET_BY_BIWEEK:
                sql += " AND quincena = '" + biweek + "' AND year = '" + year + "'";
                break;

            case BUDGET_BY_MONTH:
                sql += " AND mes = '" + month + "' AND year = '" + year + "'";
                break;

            case BUDGET_BY_YEAR:
                sql += " AND year = '" + year + "'";
                break;

            // For a period code outside 0–5, no date filter is added, so the sum covers all
            // matching expenses ever recorded.
            default:
                break;
        }

        Cursor c = database.getCursor(sql);

        if (c.moveToFirst()) {
            // When no movement matches, SUM returns NULL, which Android's SQLite cursor reads as
            // 0, so the total stays 0.
            total = c.getDouble(0);
        }

        c.close();

        return total;
    }
}

/*
 * Lists the movimientos rows of the current account in a ListView, narrowed by month, year, sign,
 * category or search text, and shows their net total underneath. Month, year, order and the
 * filters switch are read from SharedPreferences when the view is created. They are then changed
 * through ActivityMain's static toolbar views, popups and list dialogs. Each change ends in
 * updateAdapter, which rebuilds a list query and a sum query, swaps the adapter's cursor and keeps
 * the list query in sqlCode for row editing. Month, year, order and sign changes are also written
 * back through saveChanges.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddExpense;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityTransfer;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileShare;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.EditRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentMovementList extends Fragment {

    /**********************************************/
    /* fragment that contains the list of movements */
    /**********************************************/

    private SharedPreferences preferences;
    private Activity activity;
    private CustomDialog dialog;
    private Database database;

    private TextView textTotal;
    private TextView textCurrentAccount;

    /**
     * Static, so the flag outlives any one instance and can be read or set through the static
     * accessors below without a fragment; filterMode works the same way.
     */
    private static boolean searchMode = false;
    private String searchText = "";
    private static boolean filterMode = false;
    /**
     * Comes from the "filters_list" preference. When false, updateAdapter skips the month, year,
     * sign and category conditions and lists every movement.
     */
    private boolean filters = true;

    private Function func;
    private Context context;

    /**
     * Holds the latest cursor handed to the adapter; dialogShare reloads it from the adapter
     * before use.
     */
    private Cursor cursor;
    private AdapterList adapter;
    private TextWatcher searchWatcher;
    private String month;
    private String year;
    private String signFilter;
    private String order;
    private String category;
    private String nameMonth;
    /**
     * The last list query with its ORDER BY, kept so a tapped row is edited against the same query
     * that produced the list.
     */
    private String sqlCode;
    private TextView spinnerMonth;
    private TextView spinnerYear;

    /**
     * Each ACTION_ value is a row position in the popup list built by getListMenu, so these
     * numbers must follow the order of that list.
     */
    private static final int ACTION_SHARE = 0;

    private static final int ACTION_ORDER_ASC = 1;
    private static final int ACTION_ORDER_DES = 2;

    private static final int ACTION_FILTER_INCOME = 3;
    private static final int ACTION_FILTER_EXPENSE = 4;
    private static final int ACTION_NO_FILTER = 5;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored once here because the dialogs, transitions and isFinishing checks below all need
        // the hosting activity.
        this.activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds both queries on every resume, so the list and total pick up movements added in
        // ActivityAddIncome, ActivityAddExpense or ActivityTransfer. It relies on onCreateView
        // having already set adapter and textTotal.
        updateAdapter();
        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    /**
     * The search field is ActivityMain's and outlives this view, and each view queries its own
     * list cursor, so the view going away takes its watcher off the field and closes its cursor.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityMain.editSearch.removeTextChangedListener(searchWatcher);
        adapter.changeCursor(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as month, signFilter
        // and searchText survive a rotation while the view is rebuilt.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_movement_list, container, false);

        // objects
        context = container.getContext();
        // context comes from container, so this method needs a non-null container.
        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);

        // theme
        Theme appTheme = new Theme(context, view);

        /** preferences **/

        preferences = func.getSharedPreferences();

        // The current date's month and year from Function are the defaults when nothing is saved
        // yet. Month is stored as a number string such as "3", not as a name.
        month = preferences.getString("list_month", func.getMonth(func.getDate()));
        year = preferences.getString("list_year", func.getYear(func.getDate()));
        order = preferences.getString("list_order", "ASC");

        // Filters are on unless the preference holds a value other than "si"; the default "si"
        // turns them on.
        String sFilter = preferences.getString("filters_list", "si");
        filters = sFilter.equals("si");

        // Must run after month is read, because it turns that number into nameMonth, and before
        // the spinner text and updateAdapter use nameMonth.
        updateNameMonth();

        // default values
        signFilter = "*";
        // Sign and category start at "all movements, all categories" on each view creation.
        // saveChanges stores list_sign and list_category, but this method reads back only month,
        // year, order and the filters switch.
        category = func.getstr(R.string.all);

        /** toolbar **/

        // action buttons
        ActivityMain.actionButtonAccount.setOnClickListener(new View.OnClickListener() {
            // These buttons belong to ActivityMain. setOnClickListener replaces any earlier
            // listener, so each newly created view of this fragment takes them over.
            public void onClick(View v) {
                showPopupAccounts(ActivityMain.toolbar);
            }
        });

        ActivityMain.actionButtonSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                seachModeEnable(true);
            }
        });

        ActivityMain.actionButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPopupMenu(ActivityMain.toolbar);
            }
        });

        ActivityMain.actionButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogShare();
            }
        });

        // spinner text
        ActivityMain.spinnerCategories.setText(category);

        /** widgets **/

        // layout
        appTheme.setLayoutMain(R.id.layoutMain);

        // textview
        textCurrentAccount = appTheme.setTextView(R.id.textAccountName);
        textCurrentAccount.setText(func.getCurrentAccount());

        // spinner
        spinnerMonth = appTheme.setSpinner(R.id.spinnerMonth);
        spinnerYear = appTheme.setSpinner(R.id.spinnerYear);
        spinnerMonth.setText(nameMonth);
        spinnerYear.setText(year);

        // listview
        cursor = database.getCursor("SELECT * FROM movimientos");
        // The adapter starts on an unfiltered cursor; onResume's updateAdapter swaps in the
        // filtered one before the fragment is shown.
        adapter = new AdapterList(context, cursor, 1);

        ListView listview = appTheme.setListView(R.id.listMovements, 5);
        listview.setAdapter(adapter);

        // text total
        textTotal = appTheme.setTotalText(R.id.textTotal);

        // The message text is a fixed string rather than a resource, so it is not translated.
        if(!filters) {
            dialog.createDialog(R.string.text_empty, "The filters are disabled", R.layout.dialog_information);
        }

        /** listeners **/

        // listview movements
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long rowId) {
                // sqlCode and rowId let EditRecords work on the row as listed, and textTotal with
                // signFilter let it refresh the total after an edit.
                EditRecords editText = new EditRecords(activity, context, view, adapter, sqlCode, rowId);
                editText.setTextTotal(textTotal, signFilter);
                editText.showPopupDialog();
            }
        });

        // month spinner
        spinnerMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListMonths(spinnerMonth);
            }
        });

        // year spinner
        spinnerYear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListYears(spinnerYear);
            }
        });

        // cancel search
        ActivityMain.imageCancelSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    seachModeEnable(false);
                }
        });

        // search text change
        ActivityMain.editSearch.addTextChangedListener(searchWatcher = new TextWatcher() {
            // onTextChanged only records the text; the reload waits for afterTextChanged, so each
            // keystroke gives one query with the final text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = s.toString();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                updateAdapter();
            }
        });

        // cancel filter
        ActivityMain.imageCancelFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the filter is the same as choosing "all movements" from the menu.
                setFilter("*");
            }
        });

        // category spinner
        ActivityMain.spinnerCategories.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getListCategories();
            }
        });

        // fab add income
        ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating menu is closed before the new activity starts, so it is not left
                // open on return.
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddIncome.class);
            }
        });

        // fab add expense
        ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddExpense.class);
            }
        });

        // fab add transfer
        ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityTransfer.class);
            }
        });

        return view;
    }

    /**
     * The slide transition must be set right after startActivity to apply to that change.
     */
    private void changeActivity(Class<?> cls) {
        Intent i = new Intent(activity, cls);
        startActivity(i);
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /* show popup menu selection of accounts */
    private void showPopupAccounts(View anchorView) {
        // The current account is passed in so the account list can mark it.
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);

        final PopupWindow popup = dialog.buildPopupWindow(anchorView);

        ListView lv = new ListView(context);
        lv.setAdapter(new AdapterImageText(context, list, false));

        // listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setAccount stores the new name and image first; updateAdapter then runs against
                // that stored account.
                final RowImageText row = list.get(position);
                setAccount(row.getText(), row.getResource());
                popup.dismiss();

                updateAdapter();
            }
        });

        // show popup
        popup.setContentView(lv);

        View popupView = popup.getContentView();

        // Shifting x by the anchor's width minus the content's measured width lines up the popup's
        // right edge with the anchor's right edge.
        popup.showAsDropDown(anchorView, anchorView.getWidth() - popupView.getMeasuredWidth(), 0);
    }

    private void showPopupMenu(View anchorView) {

        final List<RowImageText> list = getListMenu();

        final PopupWindow popup = dialog.buildPopupWindow(anchorView);

        ListView lv = new ListView(context);
        lv.setAdapter(new AdapterImageText(context, list, true));

        // listener
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow getListMenu: 0 share, 1 ascending, 2 descending, 3 income only,
                // 4 expenses only.
                switch (position) {
                    case ACTION_SHARE:
                        dialogShare();
                        break;

                    case ACTION_ORDER_ASC:
                        setOrder("ASC");
                        break;

                    case ACTION_ORDER_DES:
                        setOrder("DESC");
                        break;

                    case ACTION_FILTER_INCOME:
                        setFilter("+");
                        break;

                    case ACTION_FILTER_EXPENSE:
                        setFilter("-");
                        break;

                    case ACTION_NO_FILTER:
                        setFilter("*");
                        break;

                    default:
                        break;
                }
                popup.dismiss();
            }
        });

        // show popup
        popup.setContentView(lv);

        View popupView = popup.getContentView();

        popup.showAsDropDown(anchorView, anchorView.getWidth() - popupView.getMeasuredWidth(), 0);
    }

    /* create list with menu items */
    private List<RowImageText> getListMenu() {
        List<RowImageText> list = new ArrayList<>();

        // The order of these rows defines the positions that showPopupMenu's switch and the
        // ACTION_ constants depend on.
        list.add(new RowImageText(R.drawable.action_share, R.string.popup_menu_text_03));
        list.add(new RowImageText(R.drawable.action_order_asc, R.string.popup_menu_text_04));
        list.add(new RowImageText(R.drawable.action_order_des, R.string.popup_menu_text_05));
        list.add(new RowImageText(R.drawable.simple_income_enabled, R.string.popup_menu_text_06));
        list.add(new RowImageText(R.drawable.simple_expense_enabled, R.string.popup_menu_text_07));

        return list;
    }

    /* set name images account and save */
    private void setAccount(String name, int image) {
        // Two separate editors are applied, one per key; both values are saved asynchronously.
        textCurrentAccount.setText(name);
        preferences.edit().putString("current_account", name).apply();
        preferences.edit().putInt("current_account_image", image).apply();
    }

    /* select month 01 to 12, 13 for all */
    private void getListMonths(final TextView textview) {
        if(!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            // create list
            final List<String> list = getMonths();
            // With twelve month names from the resource, "all" ends up at position 12, so it
            // yields month "13".
            list.add(func.getstr(R.string.all));

            final ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Position maps to month number: choosing the third name (position 2) gives
                    // month "3", and "all" at position 12 gives "13". updateAdapter drops the
                    // month filter by comparing nameMonth, not month.
                    month = String.valueOf(position + 1);
                    nameMonth = list.get(position);
                    textview.setText(nameMonth);
                    saveChanges();
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /* set array with names months */
    private ArrayList<String> getMonths() {
        // A new ArrayList is built so getListMonths can append "all" without touching the resource
        // array.
        String[] array = getResources().getStringArray(R.array.months);
        ArrayList<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    /* select years from database */
    private void getListYears(final TextView textview) {
        if(!activity.isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

            // create list
            final List<String> list = database.getYears("DESC");
            // Years come from the stored movements, newest first, with "all" appended last.
            list.add(func.getstr(R.string.all));

            final ListView listView = func.createListToChoose(dlg, textview.getText().toString(), list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The chosen text is stored as the year itself, so picking "all" makes year
                    // equal the "all" string and updateAdapter drops the year filter.
                    year = list.get(position);
                    textview.setText(year);
                    saveChanges();
                    updateAdapter();
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /* select category from database */
    private void getListCategories() {

        // The category list depends on signFilter, which is why setFilter resets the category
        // whenever the sign changes.
        final List<RowImageText> list = database.getCategoriesImageText(func.getCurrentAccount(), category, signFilter);
        list.add(new RowImageText(func.getstr(R.string.all), R.drawable.cat_symbol_10, false));

        // The 'all' row is always there, so an account without categories has it alone.
        if(list.size() > 1) {
            if(!activity.isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
                final ListView lv = dialog.setListviewDialog(R.id.listView, 1);

                lv.setAdapter(new AdapterImageText(context, list, false));

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final RowImageText row = list.get(position);
                        // The category is not passed to saveChanges here; it is stored only when a
                        // later month, year, order or sign change calls saveChanges.
                        category = row.getText();
                        ActivityMain.spinnerCategories.setText(category);
                        updateAdapter();
                        dlg.dismiss();
                    }
                });

                dlg.show();
            }
        } else {
            dialog.dialogCreateCategories(func.getCurrentAccount());
        }
    }

    /* select order asc or desc */
    private void setOrder(String sOrder) {
        // The list is reloaded first, then the order is stored for the next view creation.
        order = sOrder;
        updateAdapter();
        saveChanges();
    }

    /* select movement signFilter and change mode */
    private void setFilter(String sChar) {
        signFilter = sChar;

        // A category chosen for one sign may not exist for the other, so every sign change goes
        // back to all categories.
        category = func.getstr(R.string.all);
        ActivityMain.spinnerCategories.setText(category);

        // "*" leaves filter mode and restores the toolbar. "+" or "-" hides the toolbar and shows
        // the share button and the category bar, which only appear while a sign is filtered.
        if(sChar.equals("*")) {
            filterMode = false;
            setToolbarEnable(true);

            ActivityMain.actionButtonShare.setVisibility(View.GONE);
            ActivityMain.layoutCategories.setVisibility(View.GONE);
        } else {
            filterMode = true;
            setToolbarEnable(false);

            ActivityMain.actionButtonShare.setVisibility(View.VISIBLE);
            ActivityMain.layoutCategories.setVisibility(View.VISIBLE);

            String text = func.getstr(R.string.add_category);
            ActivityMain.textFilter.setText(text);
        }
        updateAdapter();
        saveChanges();
    }

    /* enable or disable search mode */
    private void seachModeEnable(boolean b) {
        // The keyboard service is needed both to show the keyboard when search opens and to hide
        // it when search closes.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // searchMode is set before the field is cleared, because setText("") fires the search
        // watcher and its updateAdapter must already see the new mode.
        searchMode = b;
        searchText = "";
        ActivityMain.editSearch.setText("");

        if (b) {
            // Search clears the sign filter, so getTotal takes the "*" branch and gives income
            // minus expense for the matching rows.
            signFilter = "*";
            setToolbarEnable(false);

            ActivityMain.layoutSearch.setVisibility(View.VISIBLE);

            ActivityMain.editSearch.requestFocus();
            imm.showSoftInput(ActivityMain.editSearch, InputMethodManager.SHOW_IMPLICIT);
        } else {
            setToolbarEnable(true);

            ActivityMain.layoutSearch.setVisibility(View.GONE);

            imm.hideSoftInputFromWindow(ActivityMain.editSearch.getWindowToken(), 0);
        }
        // Resyncs the drawer toggle's icon after setToolbarEnable has changed the drawer
        // indicator.
        ActivityMain.drawerToggle.syncState();
        updateAdapter();
    }

    /* enable or disable toolbar */
    private void setToolbarEnable(boolean enable) {

        // Enabling unlocks the drawer and shows the title, action buttons and floating button;
        // disabling locks the drawer closed and hides them, leaving room for the search or filter
        // bar.
        if(enable) {
            // enable
            ActivityMain.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ActivityMain.drawerToggle.setDrawerIndicatorEnabled(true);

            ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
            ActivityMain.actionButtonSearch.setVisibility(View.VISIBLE);
            ActivityMain.actionButtonMenu.setVisibility(View.VISIBLE);

            ActivityMain.textTitle.setVisibility(View.VISIBLE);
            ActivityMain.floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            // disable
            ActivityMain.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ActivityMain.drawerToggle.setDrawerIndicatorEnabled(false);

            ActivityMain.actionButtonAccount.setVisibility(View.GONE);
            ActivityMain.actionButtonSearch.setVisibility(View.GONE);
            ActivityMain.actionButtonMenu.setVisibility(View.GONE);

            ActivityMain.textTitle.setVisibility(View.GONE);
            ActivityMain.floatingActionButton.setVisibility(View.GONE);
        }
    }

    /* update AdapterList with Cursor */
    private void updateAdapter() {
        String sql = "SELECT * FROM movimientos ";
        String sum = "SELECT SUM(cantidad) FROM movimientos ";

        // Each filter piece begins with AND, so it can follow the account condition from
        // getSqlAccount; an empty piece just drops out. Month "3" gives AND mes = '3'.
        String filter_month = "AND mes = '" + month + "'";
        String filter_year = "AND year = '" + year + "'";
        // Single quotes are doubled so a name such as Kid's toys becomes 'Kid''s toys' and stays
        // one SQL literal.
        String filter_category = "AND categoria = '" + category.replace("'", "''") + "'";

        String all = func.getstr(R.string.all);

        // The month filter is dropped by comparing nameMonth, because "all" is stored as month
        // "13" while nameMonth holds the "all" text.
        if (nameMonth.equals(all)) {
            filter_month = "";
        }

        if (year.equals(all)) {
            filter_year = "";
        }

        if (category.equals(all)) {
            filter_category = "";
        }

        // Search mode takes precedence over the filters switch: it keeps the account, month and
        // year conditions but ignores sign and category.
        if (searchMode) {
            if(searchText.isEmpty()) {
                sql = sql + "WHERE detalle = '&%$#'";
                sum = sum + "WHERE detalle = '&%$#'";
            } else {
                // quotes are doubled so the text stays inside the SQL literal
                String searchLiteral = searchText.replace("'", "''");
                sql = sql + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year + "AND detalle LIKE '%" + searchLiteral + "%'";
                sum = sum + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year + "AND detalle LIKE '%" + searchLiteral + "%'";
            }
        }

        // filters mode
        else if(filters) {
            // With no sign chosen the list shows both signs, and the sum query gets no signo
            // condition because getTotal adds one per sign.
            if (signFilter.equals("*")) {
                // all
                sql = sql + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year;
                sum = sum + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year;
                updateDrawable(R.drawable.small_result);
            } else {
                // characters "+" or "-"
                sql = sql + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year + " " + filter_category + " AND signo = '" + signFilter + "'";
                sum = sum + "WHERE " + func.getSqlAccount() + " " + filter_month + " " + filter_year + " " + filter_category + " AND signo = '" + signFilter + "'";

                if (signFilter.equals("+")) {
                    updateDrawable(R.drawable.small_income);
                } else {
                    updateDrawable(R.drawable.small_expense);
                }
            }
        } else {
            // With filters off every movement is listed; getTotal appends its signs with AND.
            sum = sum + "WHERE 1 = 1";
        }

        // The ORDER BY is added only to the list query; the sum query needs none.
        sqlCode = sql + " ORDER BY fecha_idx " + order;

        // The total is computed from the sum query, separately from the list cursor. It uses the
        // current signFilter to choose how to sum.
        textTotal.setText(func.formatDouble(getTotal(sum)));

        cursor = database.getCursor(sqlCode);
        // changeCursor closes the adapter's previous cursor, so each reload releases the last
        // query's cursor.
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    /* update text drawable */
    private void updateDrawable(int resource) {
        // The icon goes on the right side of the total: a plain result, income or expense,
        // depending on the sign filter.
        textTotal.setCompoundDrawablesWithIntrinsicBounds(0, 0, resource, 0);
    }

    /* return sum sql */
    private double getTotal(String sqlSum) {
        double total = 0;

        // With no sign filter, income and expenses are summed separately and subtracted, since
        // amounts carry their sign in signo, not in cantidad. Income 500 and expenses 320 give
        // 180. The appended AND needs a WHERE already in sqlSum, which every path of updateAdapter
        // provides.
        if (signFilter.equals("*")) {
            double totalIncome = 0;
            double totalExpense = 0;

            Cursor cursSum = database.getCursor(sqlSum + " AND signo = '+'");

            if (cursSum.moveToFirst()) {
                totalIncome = cursSum.getDouble(0);
            }

            cursSum.close();

            cursSum = database.getCursor(sqlSum + " AND signo = '-'");

            if (cursSum.moveToFirst()) {
                totalExpense = cursSum.getDouble(0);
            }

            cursSum.close();

            total = totalIncome - totalExpense;
        } else {
            // With "+" or "-" the sum query already holds its signo condition, so one query gives
            // the total.
            Cursor cursSum = database.getCursor(sqlSum);

            if (cursSum.moveToFirst()) {
                total = cursSum.getDouble(0);
            }

            cursSum.close();
        }

        return total;
    }

    /* update month name */
    private void updateNameMonth() {
        List<String> listMonths = func.getListFromResource(R.array.months);
        try {
            // "3" gives index 2 and the third month name; "13" gives index 12 and the "all" text.
            // Other numbers leave nameMonth as it was.
            int iMonth = Integer.valueOf(month) - 1;
            if (iMonth >= 0 && iMonth <= 11) {
                nameMonth = listMonths.get(iMonth);
            }
            if (iMonth == 12) {
                nameMonth = func.getstr(R.string.all);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Text that is not a number falls back to the first month, and month is reset to match
            // it.
            nameMonth = listMonths.get(0);
            month = "1";
        }
    }

    /* share the list as an Excel file, or warn when it is empty */
    private void dialogShare() {
        // Shares the rows of the adapter's cursor, so the file matches the visible list. An edit
        // or delete in EditRecords gives the adapter a new cursor and closes the field's one.
        cursor = adapter.getCursor();
        if(cursor.getCount() > 0) {
            FileShare fileShare = new FileShare(context, activity);
            fileShare.setFileExcelFromMovementList(cursor);
        } else {
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }
    }

    /**
     * Static accessors for the shared flags; they change only the flag, not the toolbar, list or
     * stored preferences.
     */
    public static void setFilterModeEnable(boolean b) {
        filterMode = b;
    }

    public static boolean isFilterModeEnable() {
        return filterMode;
    }

    public static void setSearchModeEnable(boolean b) {
        searchMode = b;
    }

    public static boolean isSearchModeEnable() {
        return searchMode;
    }

    /* save values */
    private void saveChanges() {
        // Writes the list settings as one batch; list_name_month keeps the month's display text
        // next to its number.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("list_name_month", nameMonth);
        edit.putString("list_month", month);
        edit.putString("list_year", year);
        edit.putString("list_sign", signFilter);
        edit.putString("list_order", order);
        edit.putString("list_category", category);
        edit.apply();
    }
}

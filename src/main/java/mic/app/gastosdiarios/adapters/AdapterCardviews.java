/*
 * Renders the configurable home screen as a RecyclerView of cards. The cards are a seven-day
 * income and expense flow chart, two monthly balance cards, the ten latest movements, an expense
 * summary by category, an expense pie chart, and two button cards. The list of cards comes from
 * the cardviews table, read in indice order; only rows marked visible are kept, and an invisible
 * sentinel card is added at the end. Each bind runs SQL queries against movimientos for the
 * current account and fills the holder's views. Drag moves write the new order back to the table,
 * and swipes hide a card there. Clicks on cards and buttons swap fragments through changeFragment,
 * or start the add activities.
 */
package mic.app.gastosdiarios.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddExpense;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperViewHolder;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Each card kind has its own holder subclass, so onCreateViewHolder and the update methods must
 * agree on which holder belongs to which view type. The view type is the card's id_card value from
 * the database.
 */
public class AdapterCardviews extends RecyclerView.Adapter<AdapterCardviews.HolderManager> implements ItemTouchHelperAdapter {

    /**
     * These values are the id_card numbers stored in the cardviews table, and getItemViewType
     * returns them directly. A stored id must match one of these constants to get a holder and a
     * bind.
     */
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAININGS = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD = 6;
    private static final int CARD_BUTTONS_REPORTS = 7;
    /**
     * This id belongs only to the sentinel row that update appends after the stored cards. The
     * same value is used as that row's index.
     */
    private static final int CARD_EMPTY = 99;

    /**
     * Duration in milliseconds for every YoYo swing animation in this adapter.
     */
    private static final int ANIMATION_DELAY = 500;
    /**
     * These codes are passed both to changeFragment and to ActivityMain.setChecked, so they must
     * match what ActivityMain expects for its menu entries.
     */
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;

    private final OnStartDragListener mDragStartListener;

    /**
     * When true, the amount rows use the small drawables; otherwise they use the xsmall ones.
     */
    private boolean isTablet= false;
    /**
     * The cards currently shown, in display order, ending with the CARD_EMPTY sentinel. Positions
     * in this list are adapter positions.
     */
    private ArrayList<RowCardview> mItems;
    /**
     * Income categories ("+") for the current account; the last-ten card uses them to pick each
     * row's icon.
     */
    private ArrayList<RowImageText> list1;
    /**
     * Expense categories ("-") for the current account, used together with list1 to pick icons.
     */
    private ArrayList<RowImageText> list2;
    /**
     * Scratch list that each call to createListRowCategory rebuilds. Both the pie card and the
     * summary card rebuild it before they read it, so a bind never sees another card's grouping.
     */
    private ArrayList<RowCategory> listRowCategory;
    /**
     * Refreshed by update. getTotal and getSum1 compare it with the "all" string to decide whether
     * transfers are left out.
     */
    private String currentAccount = "";
    private Context context;
    private Activity activity;
    private Function func;
    private Database database;
    private SharedPreferences preferences;
    private FragmentManager fragmentManager;

    /**
     * Helpers are built before update runs, because update reads the account through func and the
     * cards through database. update fills mItems, so getItemCount works as soon as construction
     * ends.
     */
    public AdapterCardviews(Activity activity, Context context, FragmentManager fragmentManager, OnStartDragListener dragListener) {
        mDragStartListener = dragListener;
        this.activity = activity;
        this.context = context;
        this.fragmentManager = fragmentManager;

        func = new Function(context);
        database = new Database(context);
        preferences = func.getSharedPreferences();
        isTablet = func.isTablet();
        update();
    }

    @Override
    public int getItemCount() {
        // mItems is never null after construction, because update assigns a new list before its
        // try block, even when the query fails.
        return mItems.size();
    }

    @Override
    public HolderManager onCreateViewHolder(ViewGroup parent, int type) {
        HolderManager holderManager = null;
        switch (type) {
            case CARD_FLOW_RECENT_DAYS:
                holderManager = new CardFlowRecentDaysHolder(getView(parent, R.layout.card_flow_recent_days));
                break;
            case CARD_BALANCE:
                holderManager = new CardBalanceHolder(getView(parent, R.layout.card_balance));
                break;
            case CARD_BALANCE_REMAININGS:
                holderManager = new CardBalanceRemainingsHolder(getView(parent, R.layout.card_balance_remainings));
                break;
            case CARD_LAST_TEN_RECORDS:
                holderManager = new CardLastTenRecordsHolder(getView(parent, R.layout.card_list));
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                holderManager = new CardSummaryByCategoryHolder(getView(parent, R.layout.card_summary_by_category));
                break;
            case CARD_CHART_PIE:
                holderManager = new CardChartPieHolder(getView(parent, R.layout.card_chart));
                break;
            case CARD_BUTTONS_ADD:
                holderManager = new CardButtonsAddHolder(getView(parent, R.layout.card_buttons_add));
                break;
            case CARD_BUTTONS_REPORTS:
                holderManager = new CardButtonsReportsHolder(getView(parent, R.layout.card_buttons_reports));
                break;
            case CARD_EMPTY:
                holderManager = new CardEmptyHolder(getView(parent, R.layout.card_empty));
                break;
        }
        return holderManager;
    }

    private View getView(ViewGroup parent, int layout) {
        // Passes false for attachToRoot, because RecyclerView attaches the item view itself. The
        // parent is still given so the layout params are resolved.
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(HolderManager holderManager, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case CARD_FLOW_RECENT_DAYS:
                updateFlowRecentDays(holderManager, position);
                break;
            case CARD_BALANCE:
                updateBalance(holderManager, position);
                break;
            case CARD_BALANCE_REMAININGS:
                updateBalanceRemainings(holderManager, position);
                break;
            case CARD_LAST_TEN_RECORDS:
                updateLastTenRecords(holderManager, position);
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                updateSummaryByCategory(holderManager, position);
                break;
            case CARD_CHART_PIE:
                updateChartPie(holderManager, position);
                break;
            case CARD_BUTTONS_ADD:
                updateButtonsAdd(holderManager);
                break;
            case CARD_BUTTONS_REPORTS:
                updateButtonsReports(holderManager);
                break;
            case CARD_EMPTY:
                updateEmpty(holderManager);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).getIdCard();
    }

    /**
     * Reads every row of cardviews in indice order, hidden ones included, and records whether the
     * row with id_card 6 (CARD_BUTTONS_ADD) is there. The check runs before the cursor closes. If
     * the row is missing, the table is rebuilt with it added, but the list returned is the one
     * read before the rebuild and does not contain it.
     */
    public ArrayList<RowCardview> getArrayList(){
        boolean reviewCardviewTable = false;
        ArrayList<RowCardview> mItems = new ArrayList<>();
        Cursor cursor = database.getCursor("SELECT * FROM cardviews ORDER BY indice");

        if(cursor.moveToFirst()){
            do{
                boolean visible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
                int idCard = cursor.getInt(cursor.getColumnIndex("id_card"));
                int index = cursor.getInt(cursor.getColumnIndex("indice"));

                // Six is the CARD_BUTTONS_ADD id; finding it means the table needs no rebuild.
                if(idCard == 6){
                    reviewCardviewTable = true;
                }
                mItems.add(new RowCardview(idCard, index, visible));
            }while(cursor.moveToNext());
        }

        reviewCardviewTable(mItems, reviewCardviewTable);
        cursor.close();
        return mItems;
    }

    /**
     * Does nothing when the add-buttons card was found. Otherwise it empties cardviews, writes
     * back every read row with its own visibility and index, and then adds card 6 as visible at
     * index 0.
     */
    private void reviewCardviewTable(ArrayList<RowCardview> mItems, boolean reviewCardviewTable ){
        if(!reviewCardviewTable){
            // The table is cleared first so that rewriting the rows does not leave two copies of
            // each card.
            database.resetTable("cardviews");
            for(int i = 0; i < mItems.size(); i++){
                RowCardview item = mItems.get(i);
                database.writeCardview(0, item.getIdCard(), 3, "-", item.isVisible(), item.getIndex());
            }
            // The new card gets index 0, so it sorts first by indice, tied with any existing row
            // that also has index 0.
            database.writeCardview(0, 6, 3, "-", true, 0);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        int idCard = mItems.get(position).getIdCard();
        database.setCardviewVisibility(idCard, false);
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        updateCardviewIndex();
        return true;
    }

    /**
     * Reloads the account, the category lists and the visible cards, and then redraws the whole
     * list. Cards marked hidden are skipped here, which keeps dismissed cards off the screen.
     */
    public void update(){
        currentAccount = func.getCurrentAccount();
        list1 = database.getCategoriesImageText(currentAccount, "", "+");
        list2 = database.getCategoriesImageText(currentAccount, "", "-");
        mItems = new ArrayList<>();

        try{
            Cursor cursor = database.getCursor("SELECT * FROM cardviews ORDER BY indice");
            if (cursor.moveToFirst()) {
                do {
                    boolean visible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
                    int idCard = cursor.getInt(cursor.getColumnIndex("id_card"));
                    int index = cursor.getInt(cursor.getColumnIndex("indice"));
                    RowCardview item = new RowCardview(idCard, index, visible);
                    // The visibility column holds the text "si" for shown cards; any other value
                    // counts as hidden.
                    if(visible){
                        mItems.add(item);
                    }
                } while (cursor.moveToNext());
                // The sentinel is added only when the table has at least one row. With an empty
                // table, mItems stays empty and no card appears.
                mItems.add(new RowCardview(CARD_EMPTY, CARD_EMPTY, true));
            }
            cursor.close();
            notifyDataSetChanged();
        }catch(SQLiteException e){
            database.onDatabaseChanged(database.getSQLiteDatabase());
            Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Writes each card's current list position as its stored index, matching rows by id_card. The
     * trailing CARD_EMPTY sentinel is written under id 99 with the last position.
     */
    private void updateCardviewIndex(){
        if(!mItems.isEmpty()){
            for(int i = 0; i < mItems.size(); i++){
                RowCardview item = mItems.get(i);
                database.setCardviewIndex(item.getIdCard(), i);
            }
        }
    }

    private int getColor(int resource){
        return context.getResources().getColor(resource);
    }

    /**
     * Draws the seven-day bar flow into the holder's frame. The empty layout is always hidden
     * here, because getListFlow always returns seven days, even when they are all zero. Tapping
     * the card opens the report by date.
     */
    private void updateFlowRecentDays(HolderManager holderManager, int position){
        RowCardview item = mItems.get(position);
        if(item.isVisible()){
            CardFlowRecentDaysHolder holder = (CardFlowRecentDaysHolder) holderManager;
            Theme theme = new Theme(context, holder.cardView);
            theme.changeDrawableColor(holder.imageSadFace, theme.getTextColor());
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            holder.textTitle.setText(R.string.card_flow_recent_days);
            holder.textMessage.setTextColor(theme.getTextColor());

            // These queries run on every bind, on the thread that calls onBindViewHolder.
            ArrayList<RowFlow> listFlow = getListFlow();

            FrameLayout frameLayout = holder.frameLayout;
            frameLayout.setVisibility(View.VISIBLE);
            holder.layoutEmpty.setVisibility(View.GONE);
            int textColor = theme.getCardviewTextColor();
            int gridColor = theme.getCardviewBackgroundColor();

            // A new FlowView is built on every bind with the day list and the theme colors, so the
            // chart always shows the data as it is now.
            FlowView flowView = new FlowView(context, textColor, gridColor, listFlow);

            if (frameLayout != null) {
                // The chart of an earlier bind of this holder goes.
                frameLayout.removeAllViews();
                frameLayout.addView(flowView);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });
        }
    }

    /**
     * Returns one RowFlow per day for the last seven days, today first and the oldest last. Each
     * day holds the sum of incomes and the sum of expenses for the current account. Each day runs
     * two SUM queries matched on the exact FECHA text.
     */
    private ArrayList<RowFlow> getListFlow(){
        ArrayList<RowFlow> listFlow = new ArrayList<>();

        // Steps back through the calendar, so the days before the 1st fall in the previous month.
        Calendar calendar = Calendar.getInstance();

        // This first cursor exists only so that the close at the top of the loop always has an
        // open cursor to close; its rows are never read.
        Cursor cursor = database.getCursor("SELECT * FROM MOVIMIENTOS");
        int num_days = 7;

        for(int i = 0; i < num_days; i++){
            double income = 0.0;
            double expense = 0.0;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar months count from zero, so one is added to match the month numbers stored
            // in the dates.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentYear = calendar.get(Calendar.YEAR);

            // The date is built as day/month/year with the same helper each time, because FECHA is
            // compared as a text string and must match character for character.
            String date = func.doubleDigit(currentDay) + "/" + func.doubleDigit(currentMonth) + "/" + currentYear;
            cursor.close();
            cursor = database.getCursor("SELECT SUM(CANTIDAD) FROM MOVIMIENTOS WHERE " + func.getSqlAccount() + " AND FECHA = '" + date + "' AND SIGNO = '+'");
            // A SUM query always returns exactly one row, so moveToFirst succeeds even on a day
            // with no movements.
            if (cursor.moveToFirst()) {
                income = cursor.getDouble(0);
            }
            cursor.close();
            cursor = database.getCursor("SELECT SUM(CANTIDAD) FROM MOVIMIENTOS WHERE " + func.getSqlAccount() + " AND FECHA = '" + date + "' AND SIGNO = '-'");
            if (cursor.moveToFirst()) {
                expense = cursor.getDouble(0);
            }
            String monthName = func.getShortMonthName(date);
            // The label joins the day number and the short month name, such as 5 followed by the
            // month's short name.
            listFlow.add(new RowFlow(currentDay + "-" + monthName, income, expense));

            // Stepping back one day lets Calendar roll over months and years. For example, going
            // back from day 1 of a month gives the last day of the month before.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        cursor.close();
        return listFlow;
    }

    /**
     * Shows income, expense and their difference for the current month. All text views take the
     * theme color first. Then only the balance is recolored: red for a negative balance, and green
     * for zero or more.
     */
    private void updateBalance(HolderManager holderManager, int position){
        RowCardview item = mItems.get(position);
        if(item.isVisible()){
            CardBalanceHolder holder = (CardBalanceHolder) holderManager;
            Theme theme = new Theme(context, holder.cardView);
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            int textColor = theme.getCardviewTextColor();
            holder.text1.setTextColor(textColor);
            holder.text2.setTextColor(textColor);
            holder.text3.setTextColor(textColor);
            holder.textIncome.setTextColor(textColor);
            holder.textExpense.setTextColor(textColor);
            holder.textBalance.setTextColor(textColor);

            double income = getTotal("+");
            double expense = getTotal("-");
            // For example, income 1200 and expense 1500 give a balance of -300, which the check
            // below shows in red.
            double balance = income - expense;

            String record = func.getMonthName(func.getDate()) + " - " + func.getstr(R.string.card_balance);
            holder.textTitle.setText(record);
            holder.textIncome.setText(func.formatDouble(income));
            holder.textExpense.setText(func.formatDouble(expense));
            holder.textBalance.setText(func.formatDouble(balance));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            // This color is set after the theme color on purpose, so the sign color wins over the
            // themed text color.
            if(balance < 0){
                holder.textBalance.setTextColor(getColor(R.color.red_900));
            }else{
                holder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Same as the balance card, with one change: the balance also includes the carried remainder.
     * That remainder is the net of all earlier months, from getRemaining.
     */
    private void updateBalanceRemainings(HolderManager holderManager, int position){
        RowCardview item = mItems.get(position);
        if(item.isVisible()){
            CardBalanceRemainingsHolder holder = (CardBalanceRemainingsHolder) holderManager;
            Theme theme = new Theme(context, holder.cardView);
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            int textColor = theme.getCardviewTextColor();
            holder.text1.setTextColor(textColor);
            holder.text2.setTextColor(textColor);
            holder.text3.setTextColor(textColor);
            holder.text4.setTextColor(textColor);
            holder.textIncome.setTextColor(textColor);
            holder.textRemaining.setTextColor(textColor);
            holder.textExpense.setTextColor(textColor);
            holder.textBalance.setTextColor(textColor);

            double income = getTotal("+");
            double expense = getTotal("-");
            double remaining = getRemaining();
            // For example, income 1000, remaining 250 and expense 900 give 1000 + 250 - 900 = 350,
            // shown in green.
            double balance = income + remaining - expense;

            String record = func.getMonthName(func.getDate()) + " - " + func.getstr(R.string.card_balance_remainings);
            holder.textTitle.setText(record);
            holder.textIncome.setText(func.formatDouble(income));
            holder.textRemaining.setText(func.formatDouble(remaining));
            holder.textExpense.setText(func.formatDouble(expense));
            holder.textBalance.setText(func.formatDouble(balance));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_DATE);
                }
            });

            if(balance < 0){
                holder.textBalance.setTextColor(getColor(R.color.red_900));
            }else{
                holder.textBalance.setTextColor(getColor(R.color.green_900));
            }
        }
    }

    /**
     * Sums cantidad for the current month and year for one sign ("+" or "-") in the current
     * account. When the account is the "all" view, transfer rows are left out, so money moved
     * between accounts is not counted twice.
     */
    private double getTotal(String sign){
        double quantity = 0;
        String condition = "";
        if (currentAccount.equals(func.getstr(R.string.all))){
            condition = " AND categoria <> '" +  func.getstr(R.string.dialog_transfer) + "'";
        }

        String currentMonth = func.getMonth(func.getDate());
        String currentYear = func.getYear(func.getDate());

        // The month and year are compared as text against the mes and year columns, so they must
        // be written the same way func.getMonth and func.getYear write them.
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + " AND mes = '" + currentMonth + "' AND year ='" + currentYear + "' AND signo ='" + sign + "'" + condition;
        Cursor cursor = database.getCursor(sql);
        if(cursor.moveToFirst()){
            quantity = cursor.getDouble(0);
        }
        cursor.close();
        return quantity;
    }

    /**
     * Net of income minus expense before the current month. Every earlier year counts in full, and
     * the current year counts only months before the current one. Years after the current year are
     * skipped. For example, in month 3, every earlier year adds all its rows, and the current year
     * adds months 1 and 2 only.
     */
    private double getRemaining(){
        double totalIncome = 0;
        double totalExpense = 0;
        int currentYear = func.strToInt(func.getYear(func.getDate()));
        int currentMonth = func.strToInt(func.getMonth(func.getDate()));
        ArrayList<Integer> years = getYears();

        // With no years stored, the loops are skipped and the result is 0.
        if(years.size() > 0){
            for(int i = 0; i < years.size(); i++){
                int loopYear = years.get(i);
                if(loopYear < currentYear){
                    totalIncome += getSum1(" AND year = '" + loopYear + "' AND signo = '+'");
                    totalExpense += getSum1(" AND year = '" + loopYear + "' AND signo = '-'");
                }else if(loopYear == currentYear){
                    // Each earlier month of the current year gets its own query. Month numbers are
                    // compared as text without padding, such as '2', so they must match how mes is
                    // stored.
                    for(int j = 1; j <= 12; j++){
                        int loopMonth = j;
                        if(loopMonth < currentMonth){
                            totalIncome += getSum1(" AND year = '" + loopYear + "' AND mes = '" + loopMonth + "' AND signo = '+'");
                            totalExpense += getSum1(" AND year = '" + loopYear + "' AND mes = '" + loopMonth + "' AND signo = '-'");
                        }
                    }
                }
            }
        }
        return (totalIncome - totalExpense);
    }

    /**
     * Same account and transfer filter as getTotal, but the caller supplies the rest of the WHERE
     * clause, which must start with " AND".
     */
    private double getSum1(String append){
        double quantity = 0;
        String condition = "";
        if (currentAccount.equals(func.getstr(R.string.all))){
            condition = " AND categoria <> '" +  func.getstr(R.string.dialog_transfer) + "'";
        }

        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + append + condition;
        Cursor cursor = database.getCursor(sql);
        if(cursor.moveToFirst()){
            quantity = cursor.getDouble(0);
        }
        cursor.close();
        return quantity;
    }

    /**
     * Turns the stored year strings into ints for the comparisons in getRemaining. The DESC order
     * does not change that result, because each year is summed on its own.
     */
    private ArrayList<Integer> getYears(){
        ArrayList<String> stringYearList = database.getYears("DESC");
        ArrayList<Integer> intYearList = new ArrayList<>();
        for(String s : stringYearList){
            intYearList.add(func.strToInt(s));
        }
        return intYearList;
    }

    /**
     * Fills the pie chart with this month's expenses grouped by category. Groups are kept in the
     * order each category first appears, because no sort is asked for. Tapping the card only plays
     * a swing animation. When there are no expenses, the sad-face layout is shown instead of the
     * chart.
     */
    private void updateChartPie(HolderManager holderManager, int position){
        RowCardview item = mItems.get(position);

        if(item.isVisible()){
            final CardChartPieHolder holder = (CardChartPieHolder) holderManager;

            Theme theme = new Theme(context, holder.cardView);
            theme.changeDrawableColor(holder.imageSadFace, theme.getTextColor());
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            holder.textMessage.setTextColor(theme.getTextColor());

            String currentMonth = func.getMonthName(func.getDate());
            String record = currentMonth + " - " + func.getstr(R.string.card_chart_pie);
            holder.textTitle.setText(record);

            // This rebuilds the shared listRowCategory field, which the loop below reads.
            boolean isEmpty = createListRowCategory(false);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    YoYo.with(Techniques.Swing)
                            .duration(ANIMATION_DELAY)
                            .playOn(holder.cardView);
                }
            });

            if(isEmpty == true){
                holder.layoutEmpty.setVisibility(View.VISIBLE);
                holder.chartView.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing)
                        .duration(ANIMATION_DELAY)
                        .playOn(holder.layoutEmpty);
            }else{
                holder.chartView.setVisibility(View.VISIBLE);
                holder.layoutEmpty.setVisibility(View.GONE);

                ArrayList<Entry> pieEntries = new ArrayList<>();
                ArrayList<String> pieLabels = new ArrayList<>();

                for(int i = 0; i < listRowCategory.size(); i++){
                    RowCategory row = listRowCategory.get(i);
                    float amount = (float) row.getAmount();
                    int MAX_ENTRIES = 9;

                    // Slots 0 to 9 take the first ten categories. Every later category adds its
                    // amount to slot 9, which is relabeled "...". For example, 12 categories give
                    // 10 slices, and the last slice holds categories 10, 11 and 12 together.
                    if(i <= MAX_ENTRIES){
                        pieEntries.add(new Entry(amount, i));
                        pieLabels.add(row.getConcept());
                    }else if(i > MAX_ENTRIES){
                        Entry pieEntry = pieEntries.get(MAX_ENTRIES);
                        pieEntry.setVal(pieEntry.getVal() + amount);
                        pieEntries.set(MAX_ENTRIES, pieEntry);
                        pieLabels.set(MAX_ENTRIES, "...");
                    }
                }

                PieDataSet dataSet = new PieDataSet(pieEntries, "Expenses by category");
                dataSet.setSliceSpace(2f);
                dataSet.setSelectionShift(5f);
                // Color set 1 gives this chart a palette order different from the summary card's.
                dataSet.setColors(getListColors(1));

                //add the dataSet and labels to PieData
                PieData pieData = new PieData(pieLabels, dataSet);
                //format the values (to have the percent symbol)
                pieData.setValueFormatter(new PercentFormatter());
                pieData.setValueTextSize(11f);
                pieData.setValueTextColor(Color.BLACK);

                //set the data
                holder.chartView.setData(pieData);
                // Clearing any highlight and turning off rotation and slice text here applies to
                // every rebind. The holder constructor turns rotation on, so this call undoes it.
                holder.chartView.highlightValues(null);
                holder.chartView.setRotationEnabled(false);
                holder.chartView.setDrawSliceText(false);
                holder.chartView.invalidate();
            }
        }
    }

    /**
     * Sums cantidad for the current account with transfers always excluded, whatever the account.
     * The caller's clause is added after a space.
     */
    private double getSum2(String append){
        double amount = 0;
        String condition = "AND categoria <> '" +  func.getstr(R.string.dialog_transfer) + "'";
        String sql = "SELECT SUM(cantidad) FROM movimientos WHERE " + func.getSqlAccount() + condition + " " + append;
        Cursor cursor = database.getCursor(sql);
        if(cursor.moveToFirst()){
            amount = cursor.getDouble(0);
        }
        cursor.close();
        return amount;
    }

    /**
     * Groups this month's expense rows by category into listRowCategory. Each group keeps its
     * summed amount, its row count, and the month's total expense. It returns true when there are
     * no such rows. With getTopList set, the groups are then sorted by amount, largest first. For
     * example, rows Food 10, Taxi 8 and Food 5 give Food 15 with count 2, then Taxi 8 with count
     * 1.
     */
    private boolean createListRowCategory(boolean getTopList){
        listRowCategory = new ArrayList<>();
        double totalCounter = 0;
        boolean isEmpty = false;
        String strDate = func.getDate();
        String month = func.getMonth(strDate);
        String year = func.getYear(strDate);
        String append = "AND mes = '" + month + "' AND year = '" + year + "' AND signo = '-'";
        // The month total is worked out once and handed to every RowCategory, so each group can be
        // compared with the same whole.
        double total = getSum2(append);

        Cursor cursor = getCursor(append);
        if (cursor.moveToFirst()){
            do{
                String category = cursor.getString(cursor.getColumnIndex("categoria"));
                Double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));
                totalCounter += amount;
                int position = search(category, listRowCategory);

                // A category seen for the first time starts a group with a count of 1. A repeat
                // adds its amount and one more to the count.
                if(position == -1){
                    listRowCategory.add(new RowCategory(category, category, "-", amount, total, 1));
                }else{
                    RowCategory element = listRowCategory.get(position);
                    int counter = element.getCounter() + 1;
                    double subTotal = amount + element.getAmount();

                    element.setAmount(subTotal);
                    element.setCounter(counter);
                    listRowCategory.set(position, element);
                }
            }while (cursor.moveToNext());
        }else{
            isEmpty = true;
        }

        // Only the summary card asks for sorting, so its rows and the ChartView it builds list the
        // biggest categories first.
        if(getTopList){
            if(!listRowCategory.isEmpty()){
                for(int i = 0; i < listRowCategory.size(); i++){
                    RowCategory element = listRowCategory.get(i);
                    element.setConcept(element.getConcept());
                }
                //order the list by descending
                Collections.sort(listRowCategory,
                        new Comparator<RowCategory>() {
                            @Override
                            public int compare(RowCategory item1, RowCategory item2) {
                                // The comparator returns -1 when the first amount is larger, which
                                // gives descending order. Equal amounts compare as 0 and keep
                                // their relative order, because Collections.sort is stable.
                                return (item1.getAmount() > item2.getAmount()) ? -1 : (item1.getAmount() < item2.getAmount()) ? 1 : 0;
                            }
                        }
                );
            }
        }
        cursor.close();
        return isEmpty;
    }

    /**
     * Linear search by concept; returns the first matching index, or -1 when there is no match.
     */
    private static int search(String element, ArrayList<RowCategory> listRowCategory){
        int position = -1;
        for(int i = 0; i < listRowCategory.size(); i++){
            RowCategory item = listRowCategory.get(i);
            String concept = item.getConcept();
            if(concept.equals(element)){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns every movimientos row for the current account, leaving out transfers, and filtered
     * further by the given clause. The caller must close the cursor.
     */
    private Cursor getCursor(String append){
        String condition = " AND categoria <> '" +  func.getstr(R.string.dialog_transfer) + "'";
        String sql = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + condition + " " + append;
        return database.getCursor(sql);
    }

    /**
     * Lists up to ten of the newest movements by fecha_idx for the current account, across all
     * months. Each row shows an icon, the category and detail, and the amount with a sign arrow.
     * Tapping opens the movement list.
     */
    private void updateLastTenRecords(HolderManager holderManager, int position){
        RowCardview item = mItems.get(position);
        if(item.isVisible()){
            CardLastTenRecordsHolder holder = (CardLastTenRecordsHolder) holderManager;

            Theme theme = new Theme(context, holder.cardView);
            theme.changeDrawableColor(holder.imageSadFace, theme.getTextColor());
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            holder.textMessage.setTextColor(theme.getTextColor());

            String record = func.getstr(R.string.card_last_ten_records);
            holder.textTitle.setText(record);

            int textColor = theme.getCardviewTextColor();

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeFragment(FRAGMENT_MOVEMENT_LIST);
                }
            });

            ArrayList<RelativeLayout> listLayouts = holder.listLayouts;
            ArrayList<ImageView> listIcons = holder.listIcons;
            ArrayList<TextView> listDescriptions = holder.listDescriptions;
            ArrayList<TextView> listAmounts = holder.listAmounts;

            // A reused holder may still show rows from an earlier bind. All ten slots are hidden
            // first, so that only rows filled now are visible.
            for(RelativeLayout layout : listLayouts){
                layout.setVisibility(View.GONE);
            }

            String sql = "SELECT * FROM movimientos WHERE " + func.getSqlAccount() + " ORDER BY fecha_idx DESC";

            Cursor cursor = database.getCursor(sql);
            if (cursor.moveToFirst()){
                holder.layoutList.setVisibility(View.VISIBLE);
                holder.layoutEmpty.setVisibility(View.GONE);

                int counter = 0;
                do{
                    String category = cursor.getString(cursor.getColumnIndex("categoria"));
                    String description = cursor.getString(cursor.getColumnIndex("detalle"));
                    String sign = cursor.getString(cursor.getColumnIndex("signo"));
                    double amount = cursor.getDouble(cursor.getColumnIndex("cantidad"));

                    // Slots are taken by position in the order of the holder's lists, from 0 up to
                    // 9.
                    ImageView icon = listIcons.get(counter);
                    TextView textDescription = listDescriptions.get(counter);
                    TextView textAmount = listAmounts.get(counter);

                    RelativeLayout layout = listLayouts.get(counter);
                    layout.setVisibility(View.VISIBLE);
                    // The icon is looked up by category and sign in the income and expense
                    // category lists loaded by update.
                    icon.setImageResource(func.getCategoryResource(category, sign, list1, list2));

                    // An empty detail shows the category alone. Otherwise the card shows
                    // "category, detail".
                    if(description.isEmpty()){
                        textDescription.setText(category);
                    }else{
                        textDescription.setText(category + ", " + description);
                    }

                    textDescription.setTextColor(textColor);
                    int symbol;
                    // The sign arrow depends on two choices: the size comes from isTablet, and the
                    // direction from the sign.
                    if(isTablet){
                        if(sign.equals("+")){
                            symbol = R.drawable.small_income;
                        }else{
                            symbol = R.drawable.small_expense;
                        }
                    }else{
                        if(sign.equals("+")){
                            symbol = R.drawable.xsmall_income;
                        }else{
                            symbol = R.drawable.xsmall_expense;
                        }
                    }
                    textAmount.setTextColor(textColor);
                    textAmount.setText(func.formatDouble(amount));
                    textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, symbol, 0);
                    counter++;
                    // The holder has exactly ten slots, so reading stops after the tenth row, even
                    // when the cursor holds more.
                    if(counter == 10){
                        break;
                    }
                }while (cursor.moveToNext());
            }else{
                // With no movements at all, the empty layout replaces the list and swings once.
                holder.layoutEmpty.setVisibility(View.VISIBLE);
                holder.layoutList.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing)
                        .duration(ANIMATION_DELAY)
                        .playOn(holder.layoutEmpty);
            }
            cursor.close();
        }
    }

    /**
     * Shows this month's expense categories, largest first, as colored rows with their row count
     * and amount. Beside them is a ChartView drawn with the same colors. Tapping opens the report
     * by category.
     */
    private void updateSummaryByCategory(HolderManager holderManager, int position) {
        RowCardview item = mItems.get(position);
        if(item.isVisible()){
            CardSummaryByCategoryHolder holder = (CardSummaryByCategoryHolder) holderManager;

            Theme theme = new Theme(context, holder.cardView);
            theme.changeDrawableColor(holder.imageSadFace, theme.getTextColor());
            holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
            holder.textTitle.setTextColor(theme.getCardviewTitleColor());
            holder.textMessage.setTextColor(theme.getTextColor());

            int textColor = theme.getCardviewTextColor();

            String currentMonth = func.getMonthName(func.getDate());
            String record = currentMonth + " - " + func.getstr(R.string.card_summary_by_category);
            holder.textTitle.setText(record);

            ArrayList<TextView> listColors = holder.listColors;
            ArrayList<TextView> listDescriptions = holder.listDescriptions;
            ArrayList<TextView> listAmounts = holder.listAmounts;
            // Set 3 is passed to both the row swatches and the ChartView, so row i and chart
            // segment i share a color.
            ArrayList<Integer> listColors1 = getListColors(3);

            FrameLayout frameLayout = holder.frameLayout;
            ArrayList<RelativeLayout> listLayouts = holder.listLayouts;

            // Every slot is hidden first, so a reused holder shows only this bind's categories.
            for(RelativeLayout layout : listLayouts){
                layout.setVisibility(View.GONE);
            }

            boolean isEmpty = createListRowCategory(true);

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
                }
            });

            if(isEmpty == true){
                holder.layoutEmpty.setVisibility(View.VISIBLE);
                holder.layoutList.setVisibility(View.GONE);
                YoYo.with(Techniques.Swing)
                        .duration(ANIMATION_DELAY)
                        .playOn(holder.layoutEmpty);
            }else{
                holder.layoutList.setVisibility(View.VISIBLE);
                holder.layoutEmpty.setVisibility(View.GONE);

                // Rows 0 to 8 show one category each. Row 9 collects every category from the tenth
                // on. For example, 11 categories give nine single rows, and row 9 shows "..." with
                // the sum of the tenth and eleventh.
                double CHART_MAX_RECORDS = 9;
                double subTotal = 0;
                int expenseIcon = R.drawable.xsmall_expense;
                if(isTablet){
                    expenseIcon = R.drawable.small_expense;
                }

                for(int i = 0; i < listRowCategory.size(); i++){
                    RowCategory row = listRowCategory.get(i);

                    if(i < CHART_MAX_RECORDS){
                        // The swatch text shows how many movements went into the category.
                        listColors.get(i).setText(String.valueOf(row.getCounter()));
                        listColors.get(i).setBackgroundColor(listColors1.get(i));
                        listDescriptions.get(i).setText(row.getConcept());
                        listDescriptions.get(i).setTextColor(textColor);
                        listAmounts.get(i).setText(func.formatDouble(row.getAmount()));
                        listAmounts.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, expenseIcon, 0);
                        listAmounts.get(i).setTextColor(textColor);
                        listLayouts.get(i).setVisibility(View.VISIBLE);
                    }else if(i >= CHART_MAX_RECORDS){
                        // subTotal keeps growing across the later categories, and row 9 is
                        // rewritten each time, so it ends holding the sum of all of them.
                        subTotal += row.getAmount();
                        int lastRecord = 9;
                        listDescriptions.get(lastRecord).setText("...");
                        listDescriptions.get(lastRecord).setTextColor(textColor);
                        listAmounts.get(lastRecord).setText(func.formatDouble(subTotal));
                        listAmounts.get(lastRecord).setCompoundDrawablesWithIntrinsicBounds(0, 0, expenseIcon, 0);
                        listAmounts.get(lastRecord).setTextColor(textColor);
                        listLayouts.get(lastRecord).setVisibility(View.VISIBLE);
                    }
                }

                // The chart gets the whole sorted list, not just the rows shown, together with the
                // same color list as the swatches.
                ChartView view = new ChartView(context, theme.getCardviewBackgroundColor(), listRowCategory, listColors1);

                if (frameLayout != null) {
                    // The chart of an earlier bind of this holder goes.
                    frameLayout.removeAllViews();
                    frameLayout.addView(view);
                }
            }
        }
    }

    /**
     * Builds a color list for charts. The type chooses the order of the library's ColorTemplate
     * sets: 1 for the pie, and 3 for the summary. The same fixed opaque colors are then appended
     * for every type, so long category lists still get colors.
     */
    private ArrayList<Integer> getListColors(int type){
        ArrayList<Integer> listColors= new ArrayList<>();
        // An alpha of 255 makes every appended color fully opaque.
        int a = 255;

        if(type == 1){
            for(int c : ColorTemplate.VORDIPLOM_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.JOYFUL_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.COLORFUL_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.LIBERTY_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.PASTEL_COLORS){
                listColors.add(c);
            }
        }

        if(type == 2){
            for(int c : ColorTemplate.COLORFUL_COLORS){
                listColors.add(c);
            }

            for(int c : ColorTemplate.PASTEL_COLORS){
                listColors.add(c);
            }

            for(int c : ColorTemplate.JOYFUL_COLORS){
                listColors.add(c);
            }

            for(int c : ColorTemplate.VORDIPLOM_COLORS){
                listColors.add(c);
            }

            for(int c : ColorTemplate.LIBERTY_COLORS){
                listColors.add(c);
            }
        }

        if(type == 3){
            for(int c : ColorTemplate.PASTEL_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.LIBERTY_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.COLORFUL_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.JOYFUL_COLORS){
                listColors.add(c);
            }
            for(int c : ColorTemplate.VORDIPLOM_COLORS){
                listColors.add(c);
            }
        }
        // These fixed colors follow the template colors whatever the type, including any type that
        // matches none of the blocks above.
        listColors.add(Color.argb(a, 255, 0, 0));         //red
        listColors.add(Color.argb(a, 168, 13, 13));       //dark red
        listColors.add(Color.argb(a, 173, 55, 16));       //brown
        listColors.add(Color.argb(a, 201, 80, 0));        //brown pastel

        listColors.add(Color.argb(a, 255, 102, 0));       //orange
        listColors.add(Color.argb(a, 219, 151, 48));      //orange pastel
        listColors.add(Color.argb(a, 247, 247, 81));      //yellow
        listColors.add(Color.argb(a, 222, 222, 100));     //yellow 1
        listColors.add(Color.argb(a, 247, 247, 183));     //yellow pastel
        listColors.add(Color.argb(a, 238, 252, 237));
        listColors.add(Color.argb(a, 144, 130, 120));     //brown pastel1

        listColors.add(Color.argb(a, 122, 64, 118));      //magenta
        listColors.add(Color.argb(a, 95, 58, 116));       //magenta 1
        listColors.add(Color.argb(a, 28, 68, 97));        //blueberry
        listColors.add(Color.argb(a, 19, 96, 138));
        listColors.add(Color.argb(a, 0, 125, 182));
        listColors.add(Color.argb(a, 0, 147, 221));       //blue 1
        listColors.add(Color.argb(a, 118, 175, 201));     //blue 2
        listColors.add(Color.argb(a, 159, 200, 218));     //blue 3
        listColors.add(Color.argb(a, 115, 190, 142));     //green blue
        listColors.add(Color.argb(a, 74, 168, 94));       //green 1
        listColors.add(Color.argb(a, 0, 125, 65));        //green 2
        listColors.add(Color.argb(a, 6, 101, 58));        //green 3
        listColors.add(Color.argb(a, 255, 153, 255));     //pink pastel

        return listColors;
    }

    /**
     * Themes the two buttons and starts the add-income or add-expense activity. The slide
     * transition is set right after startActivity, so it applies to the launch that just started.
     */
    private void updateButtonsAdd(HolderManager holderManager){
        CardButtonsAddHolder holder = (CardButtonsAddHolder) holderManager;
        Theme theme = new Theme(context, holder.cardView);
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holder.buttonAddIncome.setTextColor(theme.getButtonTextColor());
        holder.buttonAddIncome.setBackgroundResource(theme.getButtonResource());
        holder.buttonAddExpense.setTextColor(theme.getButtonTextColor());
        holder.buttonAddExpense.setBackgroundResource(theme.getButtonResource());

        holder.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActivityAddIncome.class);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        holder.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActivityAddExpense.class);
                context.startActivity(intent);
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
    }

    /**
     * Themes the two report buttons and sends each one to its report fragment through
     * changeFragment.
     */
    private void updateButtonsReports(HolderManager holderManager){
        CardButtonsReportsHolder holder = (CardButtonsReportsHolder) holderManager;
        Theme theme = new Theme(context, holder.cardView);
        holder.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
        holder.buttonReportsByDate.setTextColor(theme.getButtonTextColor());
        holder.buttonReportsByDate.setBackgroundResource(theme.getButtonResource());
        holder.buttonReportsByCategory.setTextColor(theme.getButtonTextColor());
        holder.buttonReportsByCategory.setBackgroundResource(theme.getButtonResource());

        holder.buttonReportsByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(FRAGMENT_REPORTS_BY_DATE);
            }
        });

        holder.buttonReportsByCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(FRAGMENT_REPORTS_BY_CATEGORY);
            }
        });
    }

    /**
     * The sentinel card is made INVISIBLE rather than GONE, so it still takes up its space at the
     * end of the list while showing nothing.
     */
    private void updateEmpty(HolderManager holderManager){
        CardEmptyHolder holder = (CardEmptyHolder) holderManager;
        holder.cardView.setVisibility(View.INVISIBLE);
    }



    /**
     * Switches the main container to the chosen fragment. First it updates ActivityMain's static
     * menu selection and action buttons. Then it writes the preferences for that screen before the
     * fragment is created. For any other code, no fragment is made and nothing is replaced, but
     * the menu and button changes have already happened.
     */
    private void changeFragment(int fragment){
        Fragment frag = null;
        // These static calls run for every code, before the switch, including codes the switch
        // does not handle.
        ActivityMain.setChecked(fragment);
        ActivityMain.actionButtonConfig.setVisibility(View.GONE);
        SharedPreferences.Editor edit = preferences.edit();
        String date = func.getDate();
        int intDate = 0;
        int intPeriod = 0;

        switch (fragment) {
            case FRAGMENT_MOVEMENT_LIST:
                edit.putString("list_name_month", func.getMonthName(date));
                edit.putString("list_month", func.getMonth(date));
                edit.putString("list_year", func.getYear(date));
                // The movement list opens on the current month, newest first.
                edit.putString("list_order", "DESC");
                edit.apply();

                ActivityMain.actionButtonMenu.setVisibility(View.VISIBLE);
                ActivityMain.actionButtonSearch.setVisibility(View.VISIBLE);

                // The account button is shown only in the PRO build; otherwise it keeps whatever
                // state it had.
                if(func.isPRO()){
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }
                frag = new FragmentMovementList();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                // These type and period numbers are stored as they are, for the report screen to
                // read.
                intDate = 0;
                intPeriod = 2;
                edit.putInt("report_date_type", intDate);
                edit.putInt("report_date_period", intPeriod);
                edit.putString("report_date_date", date);
                edit.putString("report_date_month_number", func.getMonth(date));
                edit.putString("report_date_year", func.getYear(date));
                // apply writes to memory at once and to disk later, so the values are already set
                // when the fragment is created just below.
                edit.apply();

                if(func.isPRO()){
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }
                ActivityMain.hideFloatingButton();
                frag = new FragmentReportByDate();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                intDate = 1;
                intPeriod = 4;
                edit.putInt("report_category_type", intDate);
                edit.putInt("report_category_period", intPeriod);
                edit.putString("report_category_date", date);
                edit.putString("report_category_month_number", func.getMonth(date));
                edit.putString("report_category_year", func.getYear(date));
                edit.apply();

                if(func.isPRO()){
                    ActivityMain.actionButtonAccount.setVisibility(View.VISIBLE);
                }
                ActivityMain.hideFloatingButton();
                frag = new FragmentReportByCategory();
                break;
        }
        if (frag != null) {
            // replace drops whatever fragment was in frameContainer. commit queues the
            // transaction, and it runs later on the main thread.
            fragmentManager.beginTransaction().replace(R.id.frameContainer, frag).commit();
        }
    }

    /**
     * Base holder for every card. During a drag the item turns light grey, and when the drag ends
     * its background is set back to 0, which is fully transparent.
     */
    public static class HolderManager extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public HolderManager(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }



    /**
     * Holds the views for the flow card. The chart itself is added to frameLayout at bind time.
     */
    public static class CardFlowRecentDaysHolder extends HolderManager {
        private CardView cardView;
        private TextView textTitle;
        private FrameLayout frameLayout;
        private LinearLayout layoutEmpty;
        private ImageView imageSadFace;
        private TextView textMessage;

        public CardFlowRecentDaysHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            frameLayout = (FrameLayout)itemView.findViewById(R.id.frameLayout);
            layoutEmpty = (LinearLayout) itemView.findViewById(R.id.layoutEmpty);
            imageSadFace = (ImageView) itemView.findViewById(R.id.imageSadFace);
            textMessage = (TextView) itemView.findViewById(R.id.textMessage);
        }
    }

    /**
     * Holds the balance card views. text1 to text3 are only recolored by the theme; the values go
     * in textIncome, textExpense and textBalance.
     */
    public static class CardBalanceHolder extends HolderManager {
        private CardView cardView;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private TextView textTitle;
        private TextView textIncome;
        private TextView textExpense;
        private TextView textBalance;

        public CardBalanceHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            text1 = (TextView)itemView.findViewById(R.id.textBalance1);
            text2 = (TextView)itemView.findViewById(R.id.textBalance2);
            text3 = (TextView)itemView.findViewById(R.id.textBalance3);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            textIncome = (TextView)itemView.findViewById(R.id.textIncome);
            textExpense = (TextView)itemView.findViewById(R.id.textExpense);
            textBalance= (TextView)itemView.findViewById(R.id.textBalance);
        }
    }

    /**
     * Same as the balance holder, with a fourth label and a textRemaining field for the carried
     * remainder.
     */
    public static class CardBalanceRemainingsHolder extends HolderManager {
        private CardView cardView;
        private TextView text1;
        private TextView text2;
        private TextView text3;
        private TextView text4;
        private TextView textTitle;
        private TextView textIncome;
        private TextView textRemaining;
        private TextView textExpense;
        private TextView textBalance;

        public CardBalanceRemainingsHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            text1 = (TextView)itemView.findViewById(R.id.textBalance1);
            text2 = (TextView)itemView.findViewById(R.id.textBalance2);
            text3 = (TextView)itemView.findViewById(R.id.textBalance3);
            text4 = (TextView)itemView.findViewById(R.id.textBalance4);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            textIncome = (TextView)itemView.findViewById(R.id.textIncome);
            textRemaining = (TextView)itemView.findViewById(R.id.textRemaining);
            textExpense = (TextView)itemView.findViewById(R.id.textExpense);
            textBalance= (TextView)itemView.findViewById(R.id.textBalance);
        }
    }

    /**
     * Holds ten parallel lists, one entry per row slot. Index i in each list belongs to the same
     * row, and the bind code depends on that.
     */
    public static class CardLastTenRecordsHolder extends HolderManager {
        private ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
        private ArrayList<ImageView> listIcons = new ArrayList<>();
        private ArrayList<TextView> listDescriptions = new ArrayList<>();
        private ArrayList<TextView> listAmounts = new ArrayList<>();

        private CardView cardView;
        private TextView textTitle;
        private LinearLayout layoutList;
        private LinearLayout layoutEmpty;
        private ImageView imageSadFace;
        private TextView textMessage;

        public CardLastTenRecordsHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            layoutList = (LinearLayout) itemView.findViewById(R.id.layoutList);
            layoutEmpty = (LinearLayout) itemView.findViewById(R.id.layoutEmpty);
            imageSadFace = (ImageView) itemView.findViewById(R.id.imageSadFace);
            textMessage = (TextView) itemView.findViewById(R.id.textMessage);

            // The ten calls run in order, so list index 0 is item 1 and index 9 is item 10.
            addViews(itemView, R.id.layoutItem1, R.id.imageView1, R.id.textDescription1, R.id.textAmount1);
            addViews(itemView, R.id.layoutItem2, R.id.imageView2, R.id.textDescription2, R.id.textAmount2);
            addViews(itemView, R.id.layoutItem3, R.id.imageView3, R.id.textDescription3, R.id.textAmount3);
            addViews(itemView, R.id.layoutItem4, R.id.imageView4, R.id.textDescription4, R.id.textAmount4);
            addViews(itemView, R.id.layoutItem5, R.id.imageView5, R.id.textDescription5, R.id.textAmount5);
            addViews(itemView, R.id.layoutItem6, R.id.imageView6, R.id.textDescription6, R.id.textAmount6);
            addViews(itemView, R.id.layoutItem7, R.id.imageView7, R.id.textDescription7, R.id.textAmount7);
            addViews(itemView, R.id.layoutItem8, R.id.imageView8, R.id.textDescription8, R.id.textAmount8);
            addViews(itemView, R.id.layoutItem9, R.id.imageView9, R.id.textDescription9, R.id.textAmount9);
            addViews(itemView, R.id.layoutItem10, R.id.imageView10, R.id.textDescription10, R.id.textAmount10);
        }

        /**
         * Adds one row's four views together, which keeps the four lists the same length and in
         * step.
         */
        private void addViews(View itemView, int layout, int image, int textDescrition, int textAmount){
            listLayouts.add(addRelativeLayout(itemView, layout));
            listIcons.add(addImageView(itemView, image));
            listDescriptions.add(addTextView(itemView, textDescrition));
            listAmounts.add(addTextView(itemView, textAmount));
        }

        private ImageView addImageView(View itemView, int resource){
            return (ImageView) itemView.findViewById(resource);
        }

        private TextView addTextView(View itemView, int resource){
            TextView textView = (TextView) itemView.findViewById(resource);
            // Clears the text at creation, so a slot never shows layout text before its first
            // bind.
            textView.setText("");
            return textView;
        }

        private RelativeLayout addRelativeLayout(View itemView, int resource){
            return (RelativeLayout) itemView.findViewById(resource);
        }
    }

    /**
     * Holds ten row slots of swatch, description and amount in parallel lists, plus a frame for
     * the chart. The bind code writes index 9 separately as the overflow row.
     */
    public static class CardSummaryByCategoryHolder extends HolderManager {

        private ArrayList<RelativeLayout> listLayouts = new ArrayList<>();
        private ArrayList<TextView> listColors = new ArrayList<>();
        private ArrayList<TextView> listDescriptions = new ArrayList<>();
        private ArrayList<TextView> listAmounts = new ArrayList<>();

        private CardView cardView;
        private TextView textTitle;
        private LinearLayout layoutList;
        private FrameLayout frameLayout;
        private LinearLayout layoutEmpty;
        private ImageView imageSadFace;
        private TextView textMessage;

        public CardSummaryByCategoryHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            layoutList = (LinearLayout) itemView.findViewById(R.id.layoutList);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.frameLayout);
            layoutEmpty = (LinearLayout) itemView.findViewById(R.id.layoutEmpty);
            imageSadFace = (ImageView) itemView.findViewById(R.id.imageSadFace);
            textMessage = (TextView) itemView.findViewById(R.id.textMessage);

            addViews(itemView, R.id.layoutItem1, R.id.textColor1, R.id.textDescription1, R.id.textAmount1);
            addViews(itemView, R.id.layoutItem2, R.id.textColor2, R.id.textDescription2, R.id.textAmount2);
            addViews(itemView, R.id.layoutItem3, R.id.textColor3, R.id.textDescription3, R.id.textAmount3);
            addViews(itemView, R.id.layoutItem4, R.id.textColor4, R.id.textDescription4, R.id.textAmount4);
            addViews(itemView, R.id.layoutItem5, R.id.textColor5, R.id.textDescription5, R.id.textAmount5);
            addViews(itemView, R.id.layoutItem6, R.id.textColor6, R.id.textDescription6, R.id.textAmount6);
            addViews(itemView, R.id.layoutItem7, R.id.textColor7, R.id.textDescription7, R.id.textAmount7);
            addViews(itemView, R.id.layoutItem8, R.id.textColor8, R.id.textDescription8, R.id.textAmount8);
            addViews(itemView, R.id.layoutItem9, R.id.textColor9, R.id.textDescription9, R.id.textAmount9);
            addViews(itemView, R.id.layoutItem10, R.id.textColor10, R.id.textDescription10, R.id.textAmount10);
        }

        private void addViews(View itemView, int layout, int textColor, int textDescription, int textAmount){
            listLayouts.add(addRelativeLayout(itemView, layout));
            listColors.add(addTextView(itemView, textColor));
            listDescriptions.add(addTextView(itemView, textDescription));
            listAmounts.add(addTextView(itemView, textAmount));
        }

        private TextView addTextView(View itemView, int resource){
            TextView textView = (TextView) itemView.findViewById(resource);
            textView.setText("");
            return textView;
        }

        private RelativeLayout addRelativeLayout(View itemView, int resource){
            return (RelativeLayout) itemView.findViewById(resource);
        }
    }

    /**
     * Sets up the pie chart once per holder, so the hole and circle colors come from the theme at
     * creation. A theme change shows in these colors only on new holders.
     */
    public static class CardChartPieHolder extends HolderManager {
        private CardView cardView;
        private TextView textTitle;
        private LinearLayout layoutEmpty;
        private ImageView imageSadFace;
        private TextView textMessage;
        private PieChart chartView;

        public CardChartPieHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
            textTitle = (TextView)itemView.findViewById(R.id.textTitle);
            layoutEmpty = (LinearLayout) itemView.findViewById(R.id.layoutEmpty);
            imageSadFace = (ImageView) itemView.findViewById(R.id.imageSadFace);
            textMessage = (TextView) itemView.findViewById(R.id.textMessage);

            Theme theme = new Theme(itemView.getContext(), itemView);
            chartView = (PieChart) itemView.findViewById(R.id.chartView);

            // Percent values tell the chart to show each slice as a share of the whole; the
            // PercentFormatter set at bind time adds the percent sign.
            chartView.setUsePercentValues(true);
            chartView.setDescription("");
            chartView.setHoleColor(theme.getCardviewBackgroundColor());
            chartView.setTransparentCircleColor(theme.getCardviewBackgroundColor());
            chartView.setTransparentCircleAlpha(110);
            chartView.setHoleRadius(40f);
            chartView.setTransparentCircleRadius(50f);
            chartView.setDrawCenterText(true);
            chartView.setRotationAngle(0);
            chartView.setRotationEnabled(true);
            chartView.setHighlightPerTapEnabled(true);
            // The Y animation lasts 1400 ms and runs when the holder is built, not on every bind.
            chartView.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            chartView.setDragDecelerationFrictionCoef(0.95f);
        }
    }

    /**
     * Holds the card and the two buttons that start the add-income and add-expense activities.
     */
    public static class CardButtonsAddHolder extends HolderManager {
        private CardView cardView;
        private Button buttonAddIncome;
        private Button buttonAddExpense;

        public CardButtonsAddHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);

            buttonAddIncome = (Button)itemView.findViewById(R.id.buttonAddIncome);
            buttonAddExpense = (Button)itemView.findViewById(R.id.buttonAddExpense);
        }
    }

    /**
     * The report buttons are looked up with the ids R.id.buttonAddIncome and
     * R.id.buttonAddExpense, so the card_buttons_reports layout must use those ids for them.
     */
    public static class CardButtonsReportsHolder extends HolderManager {
        private CardView cardView;
        private Button buttonReportsByDate;
        private Button buttonReportsByCategory;

        public CardButtonsReportsHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);

            buttonReportsByDate= (Button)itemView.findViewById(R.id.buttonAddIncome);
            buttonReportsByCategory= (Button)itemView.findViewById(R.id.buttonAddExpense);
        }
    }

    /**
     * Holds only the card, which updateEmpty makes invisible.
     */
    public static class CardEmptyHolder extends HolderManager {
        private CardView cardView;

        public CardEmptyHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cardView);
        }
    }
}

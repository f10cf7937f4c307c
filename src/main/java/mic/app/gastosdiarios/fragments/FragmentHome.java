/*
 * Builds the home screen, which has a card naming the current account, a reorderable RecyclerView
 * of cards and listeners on the main activity's shared buttons. The chosen account is read from
 * and written to shared preferences under "current_account", and its icon is saved under
 * "current_account_image". Tapping the account card opens a popup of accounts, and picking one
 * saves it and refreshes the cards. The config button opens a dialog that lists rows from the
 * cardviews table next to a checkbox for the floating button. Drags go from the adapter through
 * onStartDrag to the ItemTouchHelper created in onCreateView.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddExpense;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityTransfer;
import mic.app.gastosdiarios.adapters.AdapterCardviews;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterListCards;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchCallback;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements OnStartDragListener so the card adapter, which gets this fragment, can ask for a drag
 * to start.
 */
public class FragmentHome extends Fragment implements OnStartDragListener {

    private Context context;
    private Activity activity;
    private Database database;
    private CardView cardCurrentAccount;
    private TextView textCurrentAccount;
    private SharedPreferences preferences;
    private Function func;
    private String currentAccount;
    /**
     * Created in onCreateView; onResume, the popup selection and the control dialog all call it,
     * so they expect onCreateView to have run.
     */
    private AdapterCardviews adapterCardviews;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Static copy of the newest adapter, replaced on every onCreateView and handed out by
     * getAdapterCarview.
     */
    private static AdapterCardviews adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the cards each time the fragment comes back to the foreground, for example
        // after an add-income screen closes.
        adapterCardviews.update();

        Analytics analytics = new Analytics(context);
        analytics.logEvent(activity);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Passes the holder to the ItemTouchHelper built in onCreateView, which must exist before
        // any drag starts.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        context = container.getContext();
        func = new Function(context);
        database = new Database(context);
        Theme appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // Falls back to the cash string resource when no account has been saved yet.
        currentAccount = preferences.getString("current_account", func.getstr(R.string.cash));

        appTheme.setRelativeLayout(R.id.relativeLayoutMain);

        cardCurrentAccount = (CardView) view.findViewById(R.id.cardCurrentAccount);
        cardCurrentAccount.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());
        cardCurrentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupAccounts(cardCurrentAccount);
            }
        });
        textCurrentAccount = (TextView) cardCurrentAccount.findViewById(R.id.textCurrentAccount);


        // Passing this fragment lets the adapter call onStartDrag; the fragment manager is passed
        // along to the adapter too.
        adapterCardviews = new AdapterCardviews(activity, context, getFragmentManager(), this);
        adapter = adapterCardviews;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapterCardviews);
        recyclerView.setHasFixedSize(true);

        // The callback wraps the same adapter, so move and swipe gestures on the list are reported
        // to it.
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapterCardviews);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);


        // Restores the saved account; its icon is looked up by name through func.getAccountIcon,
        // not read back from the stored image preference.
        setAccount(currentAccount, func.getAccountIcon(currentAccount));

        // These buttons are static fields of ActivityMain, so each new view reassigns their
        // listeners to this fragment instance.
        ActivityMain.actionButtonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogCardviewControl();
            }
        });

        ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the action menu before leaving, so it is no longer open when the user
                // comes back.
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddIncome.class);
            }
        });

        ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityAddExpense.class);
            }
        });

        ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityMain.actionMenu.close(true);
                changeActivity(ActivityTransfer.class);
            }
        });

        return view;
    }

    private void changeActivity(Class<?> activity) {
        // The Class parameter hides the activity field, hence this.activity, and nothing starts
        // unless the fragment is attached.
        if (this.activity != null && isAdded()) {
            startActivity(new Intent(this.activity, activity));
            this.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    private void dialogCardviewControl() {

        if (!activity.isFinishing()) {

            // Writes each card's current title to the database before the query, so the dialog
            // lists up-to-date names.
            updateCardNames(adapterCardviews.getArrayList());
            Cursor cursor = database.getCursor("SELECT * FROM cardviews");
            boolean isFABEnabled = preferences.getBoolean("show_floating_button", true);
            Dialog dlg;
            CustomDialog dialog = new CustomDialog(context, activity);
            dlg = dialog.buildDialog(R.layout.dialog_cardview_control);
            ListView listCardviews = dialog.setListviewDialog(R.id.listCardviews, 1);
            CheckBox checkFloatingButton = dialog.setCheckBoxDialog(R.id.checkFloatingButton);
            // The list adapter gets the card adapter as well as the cursor from the cardviews
            // table.
            AdapterListCards adapterListCards = new AdapterListCards(context, cursor, adapterCardviews);
            listCardviews.setAdapter(adapterListCards);
            checkFloatingButton.setChecked(isFABEnabled);
            checkFloatingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves the choice and at once shows the floating button or removes it from
                    // the layout (GONE).
                    preferences.edit().putBoolean("show_floating_button", isChecked).apply();
                    if (isChecked) {
                        ActivityMain.floatingActionButton.setVisibility(View.VISIBLE);
                    } else {
                        ActivityMain.floatingActionButton.setVisibility(View.GONE);
                    }
                }
            });
            Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    private void updateCardNames(ArrayList<RowCardview> arrayList) {
        if (!arrayList.isEmpty()) {
            for (int i = 0; i < arrayList.size(); i++) {
                int idCard = arrayList.get(i).getIdCard();
                // The row's title is turned into text through func.getstr, then stored for that
                // card id.
                String name = func.getstr(arrayList.get(i).getTitle());
                database.setCardviewName(idCard, name);
            }
        }
    }

    /**
     * Returns null until some instance has run onCreateView, and after that the adapter of the
     * most recent one.
     */
    public static AdapterCardviews getAdapterCarview(){
        return adapter;
    }

    private void showPopupAccounts(View anchorView) {

        // Closes the floating action menu so it does not stay open over the account popup.
        if (ActivityMain.actionMenu.isOpen()){
            ActivityMain.actionMenu.close(true);
        }

        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);
        CustomDialog dialog = new CustomDialog(context, activity);
        final PopupWindow popup = dialog.buildPopupWindow(anchorView);
        ListView listView = new ListView(context);
        // The list shown in the popup is the same list object that the click handler indexes by
        // position.
        listView.setAdapter(new AdapterImageText(context, list, false));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                RowImageText row = list.get(position);
                // Saving the picked account and then refreshing the cards makes the list show data
                // for that account.
                setAccount(row.getText(), row.getResource());
                popup.dismiss();

                adapterCardviews.update();
            }
        });

        popup.setContentView(listView);

        View v = popup.getContentView();
        // The x offset lines up the popup's right edge with the card's: if the card is 600 px wide
        // and the content is measured at 250 px, the popup is shifted 350 px right.
        popup.showAsDropDown(anchorView, anchorView.getWidth() - v.getMeasuredWidth(), 0);
    }

    private void setAccount(String account, int resource) {

        currentAccount = account;
        textCurrentAccount.setText(account);
        // Shows the account icon on the left and a down arrow on the right to mark the card as a
        // drop-down.
        textCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);
        // Both keys are saved with separate apply calls, and the name is always stored even when
        // it is the "all" entry.
        preferences.edit().putString("current_account", account).apply();
        preferences.edit().putInt("current_account_image", resource).apply();
        if (!account.equals(func.getstr(R.string.all))){
            preferences.getString("accountName", account);
        }
    }
}

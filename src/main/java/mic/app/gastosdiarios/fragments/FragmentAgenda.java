package mic.app.gastosdiarios.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddExpense;
import mic.app.gastosdiarios.activities.ActivityAddIncome;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityTransfer;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Agenda of the current account: the occurrences that FrequentRecords has scheduled in registros,
 * from today on and in date order. The floating button adds records as it does on home.
 */
public class FragmentAgenda extends FragmentCurrentAccount {

    private AdapterList adapter;
    private ListView listAgenda;

    /**
     * Occurrences moved or deleted on the frequent records screen, or written at start, show on
     * return.
     */
    @Override
    void update() {
        adapter.changeCursor(getScheduleFromToday(func.getCurrentAccount()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agenda, container, false);

        Theme appTheme = setUp(container, view);
        setAccountButton(appTheme);

        // registros has no time column, so the rows use the small layout, as the schedule dialog
        // of the frequent records does.
        adapter = new AdapterList(context, getScheduleFromToday(func.getCurrentAccount()), 0);
        listAgenda = appTheme.setListView(R.id.listAgenda, 5);
        listAgenda.setAdapter(adapter);

        // ActivityMain's shared buttons get this view's listeners, as on the other screens.
        ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    private void changeActivity(Class<?> cls) {
        if (isAdded()) {
            startActivity(new Intent(activity, cls));
            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    /**
     * AdapterList loads the category icons of the account it is made for, so another account
     * needs a new adapter.
     */
    @Override
    void onAccountChanged() {
        adapter.changeCursor(null);
        adapter = new AdapterList(context, getScheduleFromToday(func.getCurrentAccount()), 0);
        listAgenda.setAdapter(adapter);
    }
}

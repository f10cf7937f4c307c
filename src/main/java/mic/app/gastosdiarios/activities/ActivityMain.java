/*
 * Runs the app's main screen: a toolbar of action buttons, a side drawer list, a floating add
 * button with three sub-buttons, an ad banner unless func.isPRO() is true, and a container that
 * shows one fragment at a time. onCreate opens and seeds the database, builds the views, picks the
 * first screen from a preference, and then starts background startup work. Drawer clicks and back
 * presses both go through displayFragment, which hides every toolbar button and then shows only
 * the ones the chosen screen uses. Most views and helpers are public or private static fields, so
 * the static methods work only after onCreate has assigned them.
 */
package mic.app.gastosdiarios.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterDrawer;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.files.VerifyUpdatesOnDatabase;
import mic.app.gastosdiarios.floatingbutton.FloatingActionButton;
import mic.app.gastosdiarios.floatingbutton.FloatingActionMenu;
import mic.app.gastosdiarios.floatingbutton.SubActionButton;
import mic.app.gastosdiarios.fragments.FragmentAboutNewVersion;
import mic.app.gastosdiarios.fragments.FragmentAccounts;
import mic.app.gastosdiarios.fragments.FragmentAgenda;
import mic.app.gastosdiarios.fragments.FragmentBudgets;
import mic.app.gastosdiarios.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.fragments.FragmentMovementList;
import mic.app.gastosdiarios.fragments.FragmentProgress;
import mic.app.gastosdiarios.fragments.FragmentProjections;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentSettings;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.rows.RowDrawer;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;
import mic.app.gastosdiarios.widgets.WidgetHandler;

public class ActivityMain extends AppCompatActivity {

    private static final String TAG = "GastosDiarios";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * Only REQUEST_WRITE_PERMISSION is requested by this class.
     */
    private static final int REQUEST_WRITE_PERMISSION = 0;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1;

    /**
     * Screen ids. Each positive id equals the index of its row in listDrawer, so a drawer click
     * position is passed straight to displayFragment. Indices 0, 6 and 10 are the header and
     * separator rows and have no screen. The negative ids have no drawer row at all.
     */
    private static final int FRAGMENT_PROGRESS = -1;
    private static final int FRAGMENT_HOME = 1;
    private static final int FRAGMENT_MOVEMENT_LIST = 2;
    private static final int FRAGMENT_AGENDA = 3;
    private static final int FRAGMENT_ACCOUNTS = 4;
    private static final int FRAGMENT_BUDGETS = 5;
    private static final int FRAGMENT_REPORTS_BY_DATE = 7;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 8;
    private static final int FRAGMENT_TRENDS = 9;
    private static final int FRAGMENT_FREQUENT_RECORDS = 11;
    private static final int FRAGMENT_PROJECTIONS = 12;
    private static final int FRAGMENT_SETTINGS = 13;
    private static final int FRAGMENT_ABOUT_NEW_VERSION = -2;

    //General
    private static int currentFragment;
    /**
     * Last title put on the toolbar, written by setChecked and by the new-version case of
     * displayFragment.
     */
    private static String title;
    /**
     * Set to this activity in onCreate. Initialize and restoreToolbar read it.
     */
    private static Context context;
    /**
     * Decides whether the drawer is a fixed panel and whether updateFAB moves the button.
     * func.isTabletLandscape and Initialize set it for a tablet in landscape only, but
     * onConfigurationChanged sets it from the orientation alone.
     */
    private boolean isLandscape;
    /**
     * Whether the current screen uses the floating button. displayFragment clears it on every
     * switch, and only home, movement list and agenda set it back to true.
     */
    private static boolean isFragmentforFAB = true;

    //Objects
    private static Theme appTheme;
    private static Database database;
    private FileManager fileManager;
    private static Function func;
    private CustomDialog dialog;
    /**
     * Shared preferences from func. The keys used here include show_update_fragment,
     * show_floating_button, show_recover_data, first_open and is_pro.
     */
    private static SharedPreferences preferences;

    //Views
    public static FloatingActionButton floatingActionButton;
    public static FloatingActionMenu actionMenu;
    public static SubActionButton buttonTransfer;
    public static SubActionButton buttonAddIncome;
    public static SubActionButton buttonAddExpense;
    /**
     * Toolbar buttons. displayFragment hides all of them first and then shows the ones the chosen
     * screen needs.
     */
    public static ImageButton actionButtonSave;
    public static ImageButton actionButtonMenu;
    public static ImageButton actionButtonAdd;
    public static ImageButton actionButtonConfig;
    public static ImageButton actionButtonSearch;
    public static ImageButton actionButtonAccount;
    public static ImageButton actionButtonTransfer;
    public static ImageButton actionButtonSheduled;
    public static ImageButton actionButtonAddCategories;
    public static ImageButton actionButtonShare;
    /**
     * Search field, category picker and filter label inside the toolbar. restoreToolbar hides the
     * search and category layouts again.
     */
    public static EditText editSearch;
    public static ImageView imageCancelSearch, imageCancelFilter;
    public static RelativeLayout layoutCategories;
    public static RelativeLayout layoutSearch;
    public static TextView textTitle;
    public static TextView spinnerCategories;
    public static TextView textFilter;
    public static Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    public static LinearLayout layoutLandScape;
    public static LinearLayout layoutDrawer;
    /**
     * Drawer rows in the order that fixes the screen ids. setChecked marks one row and refreshes
     * adapterDrawer.
     */
    private static ListView drawerListview;
    private static ArrayList<RowDrawer> listDrawer;
    private static AdapterDrawer adapterDrawer;
    /**
     * After onCreate this flag is only ever set to true, by onConfigurationChanged and
     * setListDrawer, and never cleared.
     */
    private boolean isTablet;
    /**
     * Leaves the new-version screen. It is visible only while FRAGMENT_ABOUT_NEW_VERSION is shown.
     */
    private Button actionButtonIGetIt;

    //Banner
    private LinearLayout layoutBanner;
    /**
     * Created only when setBanner runs with func.isPRO() false. Otherwise it stays null, which is
     * why the lifecycle methods check it before use.
     */
    private AdView mAdView;

    //Extras
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set first, because the helpers built below and the static fields they serve use this
        // context.
        context = this;

        func = new Function(context);
        preferences = func.getSharedPreferences();
        fileManager = new FileManager(context, this);
        appTheme = new Theme(this,
                getWindow().getDecorView().findViewById(android.R.id.content));
        dialog = new CustomDialog(this, this);
        isTablet = func.isTablet();
        isLandscape = func.isTabletLandscape();

        // Runs before show_update_fragment is read below. For a fresh database, openDatabase
        // clears that flag, so a new install starts on home instead of the new-version screen.
        openDatabase();
        checkLicenseOnDevice();

        // This order matters. The drawer toggle built in setListDrawer needs toolbar from
        // setToolbar. displayFragment dereferences actionMenu and every toolbar button, so both
        // builders must run before it.
        setFloatingButton();
        setToolbar();
        setListDrawer();
        setBanner();

        // The flag defaults to true, so the new-version screen keeps opening until its button
        // clears the flag.
        boolean isShowUpdateFragment = preferences.getBoolean("show_update_fragment", true);
        if (isShowUpdateFragment) {
            displayFragment(FRAGMENT_ABOUT_NEW_VERSION);
        } else {
            displayFragment(FRAGMENT_HOME);
        }

        // Starts the background work after the first screen is chosen. Its completion step then
        // offers data recovery and asks for the storage permission.
        new Initialize().execute();
        resetAdsCounters();
        // May open a dialog at once, independent of the background task started above.
        confirmWayToAddRecords();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must receive the change so its indicator stays in step with the drawer.
        drawerToggle.onConfigurationChanged(newConfig);

        if (getResources().getBoolean(R.bool.isTablet)) {
            isTablet = true;
        }
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isTablet) {
            setContentView(R.layout.activity_main);
            setFloatingButton();
            setToolbar();
            setListDrawer();
            setBanner();
            displayFragment(currentFragment);
        }
    }

    /**
     * Looks up the toolbar views into the static fields and tints the search field, category
     * picker and both cancel icons with the theme's toolbar text color. It must run before
     * displayFragment, which changes the visibility of every one of these buttons.
     */
    private void setToolbar() {
        // Toolbar - Search and Categories
        toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        textTitle = (TextView) toolbar.findViewById(R.id.textTitle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        //Set color to the icons into the Toolbar
        int color = appTheme.getToolbarTextColor();

        // Action buttons
        actionButtonAccount = appTheme.setActionButton(R.id.actionButtonAccount);
        actionButtonAdd = appTheme.setActionButton(R.id.actionButtonAdd);
        actionButtonConfig = appTheme.setActionButton(R.id.actionButtonConfig);
        actionButtonAddCategories = appTheme.setActionButton(R.id.actionButtonAddCategories);
        actionButtonSave = appTheme.setActionButton(R.id.actionButtonSave);
        actionButtonSheduled = appTheme.setActionButton(R.id.actionButtonSheduled);
        actionButtonTransfer = appTheme.setActionButton(R.id.actionButtonTransfer);
        actionButtonShare = appTheme.setActionButton(R.id.actionButtonShare);
        actionButtonSearch = appTheme.setActionButton(R.id.actionButtonSearch);
        actionButtonMenu = appTheme.setActionButton(R.id.actionButtonMenu);

        // Search and filters
        layoutSearch = (RelativeLayout) toolbar.findViewById(R.id.layoutSearch);
        editSearch = appTheme.setEditText(R.id.editSearch);
        editSearch.setTextColor(color);

        imageCancelSearch = (ImageView) toolbar.findViewById(R.id.imageCancelSearch);
        appTheme.changeDrawableColor(imageCancelSearch, color);

        imageCancelFilter = (ImageView) toolbar.findViewById(R.id.imageCancelFilter);
        appTheme.changeDrawableColor(imageCancelFilter, color);

        layoutCategories = (RelativeLayout) toolbar.findViewById(R.id.layoutCategories);
        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(color);

        textFilter = (TextView) toolbar.findViewById(R.id.textFilter);
        textFilter.setTextColor(getResources().getColor(R.color.grey_500));

        actionButtonIGetIt = (Button) toolbar.findViewById(R.id.actionButtonIGetIt);
        actionButtonIGetIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the flag cleared, later onCreate calls open home directly.
                preferences.edit().putBoolean("show_update_fragment", false).apply();
                displayFragment(FRAGMENT_HOME);
            }
        });
    }

    /**
     * Builds the floating button and attaches a menu with transfer, income and expense
     * sub-buttons. Only the main button takes its background from the theme, and updateTheme
     * reapplies it. The sub-buttons use fixed drawables.
     */
    private void setFloatingButton() {
        //builds the floating button to the main screen
        floatingActionButton = FloatingButton(
                R.drawable.fab_image_edit,
                appTheme.getFloatingButtonBackgroundDrawable());

        //builds the composite action view of floating button to the main screen
        buttonTransfer = NewSubActionButton(
                R.drawable.fab_image_transfer, R.drawable.floating_button_purple);
        buttonAddIncome = NewSubActionButton(
                R.drawable.fab_image_income, R.drawable.floating_button_green);
        buttonAddExpense = NewSubActionButton(
                R.drawable.fab_image_expense, R.drawable.floating_button_red);

        actionMenu = new FloatingActionMenu.Builder(this)
                .addSubActionView(buttonTransfer)
                .addSubActionView(buttonAddIncome)
                .addSubActionView(buttonAddExpense)
                .attachTo(floatingActionButton)
                .enableAnimations()
                .build();
    }

    /**
     * Row order fixes the screen ids. A clicked position goes unchanged to displayFragment, so
     * inserting or moving a row shifts every id after it. The "header" and "line" rows sit at
     * positions 0, 6 and 10, which displayFragment ignores.
     */
    private void setListDrawer() {
        // Lista drawer elementos
        listDrawer = new ArrayList<>();
        listDrawer.add(new RowDrawer("header"));
        listDrawer.add(new RowDrawer(R.drawable.drawer_home, R.string.title_activity_home, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_movement_list, R.string.title_activity_movement_list, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_agenda, R.string.title_activity_agenda, true));
        listDrawer.add(new RowDrawer(R.drawable.drawer_accounts, R.string.title_activity_accounts, true));
        listDrawer.add(new RowDrawer(R.drawable.drawer_budgets, R.string.title_activity_budgets, true));
        listDrawer.add(new RowDrawer("line"));
        listDrawer.add(new RowDrawer(R.drawable.drawer_report_by_date, R.string.title_activity_report_by_date, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_report_by_category, R.string.title_activity_report_by_category, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_trends, R.string.title_activity_trends, true));
        listDrawer.add(new RowDrawer("line"));
        listDrawer.add(new RowDrawer(R.drawable.drawer_frequent_records, R.string.title_activity_frequent_records, false));
        listDrawer.add(new RowDrawer(R.drawable.drawer_projections, R.string.title_activity_projections, true));
        listDrawer.add(new RowDrawer(R.drawable.drawer_settings, R.string.title_activity_settings, false));

        // Drawer
        layoutDrawer = (LinearLayout) findViewById(R.id.layoutDrawer);
        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        layoutLandScape = (LinearLayout) findViewById(R.id.layoutLandscape);
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());

        // List view
        drawerListview = appTheme.setListDrawer(R.id.listSliderMenu);
        drawerListview.setOnItemClickListener(new SlideMenuClickListener());

        adapterDrawer = new AdapterDrawer(getApplicationContext(), listDrawer);
        drawerListview.setAdapter(adapterDrawer);
        // Opening the drawer hides the floating button and closing it calls showFloatingButton. On
        // close, the button reappears only if the preference and isFragmentforFAB allow it.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.app_name, R.string.app_name) {

            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                hideFloatingButton();
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                showFloatingButton();
                invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(true);

        // A tablet in landscape forces both flags true, overriding anything onConfigurationChanged
        // set from the orientation.
        if (func.isTabletLandscape()) {
            isTablet = true;
            isLandscape = true;
        }

        // On a tablet in landscape the DrawerLayout is hidden and the toolbar loses its navigation
        // icon. In tablet portrait it is shown and locked closed, with a menu icon. Phones keep
        // the unlocked toggle set up above.
        if (isTablet) {
            if (isLandscape) {
                drawerLayout.setVisibility(View.GONE);
            } else {
                drawerLayout.setVisibility(View.VISIBLE);
            }
        }

        if (isTablet) {
            if (isLandscape) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                drawerToggle.setDrawerIndicatorEnabled(false);
                toolbar.setNavigationIcon(null);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_action_menu);
            }

            // Redraws the toggle after its indicator and lock mode change.
            drawerToggle.syncState();
        }
    }

    /**
     * Reapplies the current theme to views already on screen. It relies on onCreate having set
     * every static field it touches, since a call before that throws NullPointerException on
     * appTheme.
     */
    public static void updateTheme() {
        appTheme.update();
        int color = appTheme.getToolbarTextColor();

        //Set color to the icons into the Toolbar
        textTitle.setTextColor(color);
        appTheme.changeDrawableColor(actionButtonAdd, color);
        appTheme.changeDrawableColor(actionButtonAccount, color);
        appTheme.changeDrawableColor(actionButtonAddCategories, color);
        appTheme.changeDrawableColor(actionButtonConfig, color);
        appTheme.changeDrawableColor(actionButtonMenu, color);
        appTheme.changeDrawableColor(actionButtonSave, color);
        appTheme.changeDrawableColor(actionButtonSearch, color);
        appTheme.changeDrawableColor(actionButtonShare, color);
        appTheme.changeDrawableColor(actionButtonSheduled, color);
        appTheme.changeDrawableColor(actionButtonTransfer, color);

        // The search field and category picker are fetched again through the theme instead of only
        // being recolored like the buttons above.
        editSearch = appTheme.setEditText(R.id.editSearch);
        editSearch.setTextColor(color);

        spinnerCategories = appTheme.setSpinner(R.id.spinnerCategories);
        spinnerCategories.setTextColor(color);

        appTheme.changeDrawableColor(imageCancelSearch, color);
        appTheme.changeDrawableColor(imageCancelFilter, color);

        // Drawer
        layoutDrawer.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        layoutLandScape.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        toolbar.setBackgroundResource(appTheme.getToolbarBackgroundResource());
        drawerListview.setBackgroundResource(appTheme.getDrawerBackgroundResource());
        // Makes the drawer rows redraw with the new theme.
        adapterDrawer.notifyDataSetChanged();
        floatingActionButton.setBackgroundResource(appTheme.getFloatingButtonBackgroundDrawable());
    }

    /**
     * Switches screens. It closes the floating menu and hides every toolbar button. For
     * non-negative ids it checks the drawer row, which sets the title and currentFragment, and
     * closes the drawer. The matching case shows its buttons and creates the fragment. Finally it
     * shows or hides the floating button and replaces the container content. Example: position 4
     * checks the accounts row, shows transfer and add, hides the floating button and shows
     * FragmentAccounts.
     */
    private void displayFragment(int position) {
        // Header and separator rows. Returning early leaves the current screen, selection and
        // title untouched.
        if (position == 0 || position == 6 || position == 10) {
            return;
        }

        Fragment fragment = null;
        isFragmentforFAB = false;
        // Refreshed here because onConfigurationChanged may have set it from orientation alone.
        isLandscape = func.isTabletLandscape();

        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }

        actionButtonAccount.setVisibility(View.GONE);
        actionButtonAdd.setVisibility(View.GONE);
        actionButtonAddCategories.setVisibility(View.GONE);
        actionButtonConfig.setVisibility(View.GONE);
        actionButtonMenu.setVisibility(View.GONE);
        actionButtonSave.setVisibility(View.GONE);
        actionButtonSearch.setVisibility(View.GONE);
        actionButtonShare.setVisibility(View.GONE);
        actionButtonSheduled.setVisibility(View.GONE);
        actionButtonTransfer.setVisibility(View.GONE);
        actionButtonIGetIt.setVisibility(View.GONE);

        // Negative positions have no drawer row, and listDrawer.get(-1) in setChecked would throw.
        // For those screens the drawer selection is left as it was, and their case sets the title.
        if (position >= 0) {
            setChecked(position);
            drawerLayout.closeDrawer(layoutDrawer);
        }

        switch (position) {
            // Neither the title nor currentFragment changes for this screen, so both keep the
            // previous screen's values.
            case FRAGMENT_PROGRESS:
                fragment = new FragmentProgress();
                break;
            case FRAGMENT_ABOUT_NEW_VERSION:
                // Kept as the current screen, so onResume leaves this title in place.
                currentFragment = position;
                title = func.getstr(R.string.app_name);
                setToolbarTitle(title);
                actionButtonIGetIt.setVisibility(View.VISIBLE);
                fragment = new FragmentAboutNewVersion();
                break;
            case FRAGMENT_HOME:
                isFragmentforFAB = true;
                actionButtonConfig.setVisibility(View.VISIBLE);
                fragment = new FragmentHome();
                break;
            case FRAGMENT_MOVEMENT_LIST:
                isFragmentforFAB = true;
                actionButtonMenu.setVisibility(View.VISIBLE);
                actionButtonSearch.setVisibility(View.VISIBLE);
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentMovementList();
                break;
            case FRAGMENT_AGENDA:
                isFragmentforFAB = true;
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentAgenda();
                break;
            case FRAGMENT_ACCOUNTS:
                actionButtonTransfer.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentAccounts();
                break;
            case FRAGMENT_BUDGETS:
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentBudgets();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByDate();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentReportByCategory();
                break;
            case FRAGMENT_TRENDS:
                actionButtonAccount.setVisibility(View.VISIBLE);
                fragment = new FragmentTrends();
                break;
            case FRAGMENT_FREQUENT_RECORDS:
                actionButtonSheduled.setVisibility(View.VISIBLE);
                actionButtonAdd.setVisibility(View.VISIBLE);
                fragment = new FragmentFrequentRecords();
                break;
            case FRAGMENT_PROJECTIONS:
                actionButtonSave.setVisibility(View.VISIBLE);
                fragment = new FragmentProjections();
                break;
            // Settings shows no toolbar buttons and no floating button.
            case FRAGMENT_SETTINGS:
                fragment = new FragmentSettings();
                break;
        }

        // Applied after the switch, so the final visibility follows the new screen's
        // isFragmentforFAB value.
        if (isFragmentforFAB) {
            showFloatingButton();
        } else {
            hideFloatingButton();
        }

        // Clears the toolbar's menu items before replace swaps out whatever fragment the container
        // held. commit only schedules the transaction, so the new fragment attaches shortly after
        // this method returns.
        if (fragment != null && toolbar != null) {
            toolbar.getMenu().clear();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameContainer, fragment).commit();
        }
    }

    /**
     * When func.isPRO() is false, initializes the ads library with the banner id and loads a
     * banner into layoutBanner. The layout becomes visible and the floating button is raised only
     * after an ad loads, and the layout is hidden if loading fails. When func.isPRO() is true the
     * layout is hidden and no AdView is created.
     */
    private void setBanner() {
        layoutBanner = (LinearLayout) findViewById(R.id.layoutBanner);

        if (!func.isPRO()) {
            String id = func.getstr(R.string.google_ads_banner_id);
            MobileAds.initialize(getApplicationContext(), id);

            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(id);

            layoutBanner.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    updateFAB(true);
                    layoutBanner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    layoutBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });

            // Requests from an emulator are marked as test requests.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            mAdView.loadAd(adRequest);
        } else {
            layoutBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The preference wins. With show_floating_button off, the button is hidden even on a screen
     * that uses it. With it on, the button is shown only when isFragmentforFAB is true and is
     * otherwise left as it is. A missing key counts as on.
     */
    public static void showFloatingButton() {
        boolean isFABEnabled = preferences.getBoolean("show_floating_button", true);

        if (isFABEnabled) {
            if (isFragmentforFAB) {
                floatingActionButton.setVisibility(View.VISIBLE);
            }
        } else {
            floatingActionButton.setVisibility(View.GONE);
        }
    }

    public static void hideFloatingButton() {
        // The menu closes first so its sub-buttons are not left open after the main button is
        // gone.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }
        floatingActionButton.setVisibility(View.GONE);
    }

    //define the main button of composite action view
    private FloatingActionButton FloatingButton(int id, int floatingButtonBackground) {
        ImageView icon = new ImageView(this);
        icon.setImageDrawable(getResources().getDrawable(id));

        // The background is passed as a resource id here, while NewSubActionButton passes a
        // drawable already loaded from resources.
        return new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .setBackgroundDrawable(floatingButtonBackground)
                .build();
    }

    //Define other buttons
    private SubActionButton NewSubActionButton(int drawable, int floatingButtonBackground) {
        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        itemBuilder.setBackgroundDrawable(getResources().getDrawable(floatingButtonBackground));
        ImageView itemIcon = new ImageView(this);
        itemIcon.setImageDrawable(getResources().getDrawable(drawable));

        return itemBuilder.setContentView(itemIcon).build();
    }

    /**
     * Lifts the floating button above the banner, anchored bottom-right as a size-by-size square.
     * The bottom margin becomes the banner height plus the normal margin. Example: a 50-pixel
     * banner with a 16-pixel margin gives a bottom margin of 66. When isLandscape is true the
     * layout is left unchanged.
     */
    private void updateFAB(boolean isBannerLoaded) {
        if (!isLandscape) {
            int size = getResources().getDimensionPixelSize(R.dimen.action_button_size);
            int middle = getResources().getDimensionPixelSize(R.dimen.action_button_margin);
            int bottom = middle;

            if (isBannerLoaded) {
                bottom = mAdView.getHeight() + middle;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
                    Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(middle, middle, middle, bottom);
            floatingActionButton.setLayoutParams(params);
        }
    }

    //Check the item for position
    public static void setChecked(int position) {
        // Clears every row, checks the row at position, records position as currentFragment and
        // shows that row's label as the title. position must be a valid index into listDrawer or
        // get throws. displayFragment only calls this for non-negative positions.
        for (RowDrawer item : listDrawer) {
            item.setChecked(false);
        }

        RowDrawer row = listDrawer.get(position);
        row.setChecked(true);
        currentFragment = position;

        title = func.getstr(row.getItem());
        setToolbarTitle(title);
        adapterDrawer.notifyDataSetChanged();
    }

    public static void setToolbarTitle(String title) {
        // Set title toolbar: textTitle alone, since the toolbar's own title would show it twice
        textTitle.setText(title);
    }

    /**
     * Brings the toggle icon in line with the drawer's restored open or closed state once creation
     * has finished.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Startup work off the main thread. It finishes the activity returned by
     * ActivityPassword.getInstance if there is one, and sets isLandscape. It then calls
     * updateShedule on a new FrequentRecords with an empty string, constructs
     * VerifyUpdatesOnDatabase, and runs both directory clean-ups of fileManager. It returns null,
     * which onPostExecute ignores.
     */
    class Initialize extends AsyncTask<String, Integer, Boolean> {
        protected void onPreExecute() {
            Log.i(TAG, "Opening application Daily Expenses...");
        }

        protected Boolean doInBackground(String... params) {
            Activity activityPassword = ActivityPassword.getInstance();
            if (activityPassword != null) {
                activityPassword.finish();
            }

            isLandscape = getResources().getBoolean(R.bool.isTablet) &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            new FrequentRecords(context).updateShedule("");
            new VerifyUpdatesOnDatabase(context);
            fileManager.cleanDirectoryBackup();
            fileManager.cleanDirectoryTemporal();

            return null;
        }

        protected void onPostExecute(Boolean result) {
            // Back on the main thread, the recovery offer is made before the storage permission
            // request.
            dialogRecoverData();
            reviewWritePermission();
        }
    }

    /**
     * Offers a restore only when show_recover_data allows it, at least one backup exists, the
     * movimientos table is empty and the activity is not finishing. OK restores the first entry of
     * the backup list with the older_version tag. Ticking the box turns the offer off for good,
     * and unticking it does not turn it back on.
     */
    private void dialogRecoverData() {
        boolean showRecoverData = preferences.getBoolean("show_recover_data", true);

        if (showRecoverData) {
            final List<RowFileBackup> list = fileManager.getListBackups(false);

            if (!list.isEmpty() && database.isEmpty("movimientos") && !isFinishing()) {
                final Dialog dlg = dialog.buildDialog(R.layout.dialog_recover_data);

                Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
                CheckBox checkDontShow = dialog.setCheckBoxDialog(R.id.checkDontShow);

                checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            preferences.edit().putBoolean("show_recover_data", false).apply();
                        }
                    }
                });

                buttonOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        fileManager.restoreDatabase(list.get(0).getFile(), "older_version");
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
    }

    /**
     * Recomputes is_pro. It is true only when the licence package is installed, is signed with the
     * same certificate as this app, and func.isRightVersion accepts one of the two listed
     * versions. If the package matches but both version checks fail, a toast is shown and is_pro
     * is false. show_about_pro is set to "no" whenever the signature matches, even then.
     */
    private void checkLicenseOnDevice() {
        boolean isPRO;
        String nameFree = "mic.app.gastosdiarios";
        String namePRO = "mic.app.gastosdiarios_licencia";

        if (func.isPackageExisted(namePRO) && getPackageManager().checkSignatures(
                getPackageName(), namePRO) == PackageManager.SIGNATURE_MATCH) {
            isPRO = true;
            if (!func.isRightVersion("1.5.8") && !func.isRightVersion("1.5.9")) {
                Toast.makeText(this, R.string.message_attention_34, Toast.LENGTH_SHORT).show();
                isPRO = false;
            }

            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, namePRO);
        } else {
            isPRO = false;
            Log.i(TAG, nameFree);
        }

        preferences.edit().putBoolean("is_pro", isPRO).apply();
    }

    /**
     * Puts both counters back to 1 and re-arms the delay flag each time the activity is created.
     */
    private void resetAdsCounters() {
        preferences.edit().putInt("interstitial_counter", 1).apply();
        preferences.edit().putInt("add_records_counter", 1).apply();
        preferences.edit().putBoolean("interstitial_delay", true).apply();
    }

    /**
     * On every resume it rechecks the licence, refreshes the widget, resumes the ad and restores
     * the home title. It shows the floating button if the screen uses it and the menu is closed.
     * On first use it opens the drawer after 2000 ms, then logs an analytics event.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLicenseOnDevice();

        WidgetHandler widget = new WidgetHandler(this, this);
        widget.getValues();
        widget.update();

        if (mAdView != null) {
            mAdView.resume();
        }

        // Only home gets its title rewritten here. Other screens keep the title set when they were
        // shown.
        if (currentFragment == FRAGMENT_HOME) {
            setToolbarTitle(getResources().getString(R.string.title_activity_home));
        }

        if (isFragmentforFAB && !actionMenu.isOpen()) {
            showFloatingButton();
        }

        boolean firstOpen = preferences.getBoolean("first_open", true);
        if (firstOpen) {
            // first_open is cleared only when the delayed task runs, so leaving within the 2000 ms
            // delay opens the drawer again on the next resume.
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    preferences.edit().putBoolean("first_open", false).apply();
                }
            }, 2000);
        }

        Analytics analytics = new Analytics(this);
        analytics.logEvent(this);
    }

    @Override
    public void onPause() {
        // The ad is paused before super and destroyed below before super, so it stops ahead of the
        // activity itself.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back always closes the drawer first. From the movement list in search or filter mode, the
     * toolbar is restored. Any screen other than home then returns to home. On home, a first press
     * shows a toast and opens a 2000 ms window, and a second press inside it exits.
     */
    @Override
    public void onBackPressed() {
        drawerLayout.closeDrawer(layoutDrawer);

        if (currentFragment == FRAGMENT_MOVEMENT_LIST &&
                (FragmentMovementList.isSearchModeEnable() ||
                FragmentMovementList.isFilterModeEnable())) {

            restoreToolbar();
        }

        if (currentFragment != FRAGMENT_HOME) {
            displayFragment(FRAGMENT_HOME);
        } else {
            if (doubleBackToExitPressedOnce) {
                // super finishes the activity. The automatic backup and the database close run
                // only on this exit path, since onDestroy does neither.
                super.onBackPressed();
                fileManager.createAutomaticBackup();
                database.closeDatabase();
            } else {
                doubleBackToExitPressedOnce = true;
                if (actionMenu.isOpen()) {
                    actionMenu.close(true);
                }
                func.toast(R.string.message_toast_10);
                // The handler belongs to the main thread, so the flag is reset there after 2000 ms
                // and the next press is treated as a first press again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * Ends search or filter mode of the movement list. It clears both static flags, unlocks the
     * drawer and brings back its indicator, hides the search and category bars, and shows the
     * settings button, title and floating button. It also hides the soft keyboard tied to the
     * search field.
     */
    private void restoreToolbar() {
        FragmentMovementList.setSearchModeEnable(false);
        FragmentMovementList.setFilterModeEnable(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        layoutCategories.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);
        actionButtonConfig.setVisibility(View.VISIBLE);
        textTitle.setVisibility(View.VISIBLE);
        floatingActionButton.setVisibility(View.VISIBLE);
        drawerToggle.syncState();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    /**
     * An empty categorias table marks a new database. Budgets, categories and accounts are
     * created, the cash label naming a category, and a toast is shown. The new-version screen is
     * switched off and the floating button switched on. The cardviews and cuentas tables are each
     * filled afterwards if still empty, which also covers a database that has categories but lacks
     * them.
     */
    private void openDatabase() {
        database = new Database(context);

        if (database.isEmpty("categorias")) {
            //Si esta vacia, fue recientemente creada, por lo que se creara las categorias
            database.createBudgets();
            database.createCategories(func.getstr(R.string.cash));
            database.createAccounts(true);
            func.toast(R.string.message_toast_03);

            preferences.edit().putBoolean("show_update_fragment", false).apply();
            preferences.edit().putBoolean("show_floating_button", true).apply();
        }

        if (database.isEmpty("cardviews")) {
            database.createCardviews();
        }

        if (database.isEmpty("cuentas")) {
            database.createAccounts(false);
        }
    }

    private void confirmWayToAddRecords() {
        // A missing key counts as off here, unlike in showFloatingButton. A fresh database sets
        // the key to true in openDatabase, so the dialog does not appear on a new install.
        boolean isVisibleFloatingButton = preferences.getBoolean("show_floating_button", false);
        if (!isVisibleFloatingButton && !database.isShownViewButtonsAdd()) {
            dialogWayToAddRecords();
        }
    }

    /**
     * Yes stores show_floating_button as true and shows the button at once. No only closes the
     * dialog, so it returns on the next creation while both conditions in confirmWayToAddRecords
     * still hold.
     */
    private void dialogWayToAddRecords() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_information_10);
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    preferences.edit().putBoolean("show_floating_button", true).apply();
                    showFloatingButton();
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

    private void reviewWritePermission() {
        // Runtime permission requests exist only from API 23. Below that, permissions are granted
        // at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_WRITE_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_PERMISSION:
                // Each request asks for a single permission, so only the first result is read. An
                // interrupted request (e.g. the device rotated while the system dialog showed) has
                // none; the recreated screen asks again.
                if (grantResults.length == 0) {
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.createDialog(R.string.message_information_08, "", R.layout.dialog_information);
                } else {
                    func.toast(R.string.message_toast_12);
                }
                break;
            case REQUEST_ACCOUNT_PERMISSION:
                // A denial shows an explanation dialog. A grant, or an empty result, passes
                // silently.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialog.createDialog(R.string.message_information_09, "", R.layout.dialog_information);
                }
                break;

            default:
                // Codes not issued by this class go to the superclass, which may forward them to
                // fragments.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //Slide menu item click listener
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is used directly as the screen id. Header and separator positions
            // are ignored by displayFragment.
            displayFragment(position);
        }
    }
}

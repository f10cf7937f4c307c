/*
 * Lists, edits and copies spending categories from the categorias table, filtered by the sign read
 * from preferences and by the account shown in the toolbar spinner. When that account equals the
 * "all" string, the account filter is dropped. A tap on a row stores its id in pointer and opens a
 * popup for edit, delete or icon removal; in select mode the tap toggles the row's selecto flag
 * instead. The copy and delete buttons then act on every row whose selecto is "si". Selection is
 * kept in the database rather than in memory, so every change ends in updateAdapter, which
 * requeries and swaps the adapter's cursor. The edit dialog and its account and icon pickers share
 * state through the iconName, iconResource and accountEdit fields.
 */
package mic.app.gastosdiarios.activities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterImages;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class ActivityEditCategories extends AppCompatActivity{

    private Function func;
    private CustomDialog dialog;
    private Database database;
    private DrawableList drawableList;
    private SharedPreferences preferences;

    /**
     * Set during the edit dialog when the edited row's cuenta equals the "all" string; on save
     * such a row is rewritten by id instead of being renamed across accounts.
     */
    private boolean lostCategory;
    private AdapterEditCategories adapter;
    /**
     * The cursor currently bound to the adapter; updateAdapter replaces it on every refresh
     * through changeCursor.
     */
    private Cursor cursor;
    private ImageButton actionButtonAdd;
    private ImageButton actionButtonCopy;
    private ImageButton actionButtonDelete;
    private ImageButton actionButtonUndo;
    private LinearLayout layoutButtons;
    private TextView spinnerAccount;
    private TextView textTitle;
    /**
     * Account whose categories are listed; the localized "all" text means no account filter in
     * getCursor and a different save path in the edit dialog.
     */
    private String currentAccount;
    /**
     * "+" selects income and any other value expense; every query in this class filters categorias
     * by it.
     */
    private String sign;
    /**
     * Icon name chosen in the edit dialog; the grid picker overwrites it and the save handler
     * reads it back.
     */
    private String iconName;
    /**
     * Category name as it was when the edit dialog opened, used by updateRecords to find records
     * to rename.
     */
    private String oldCategory;
    /**
     * Account shown in the edit dialog; the one-argument getListAccounts overload changes it.
     */
    private String accountEdit;
    /**
     * Item id of the last clicked or long-clicked row, used as _id by edit, delete, icon removal
     * and selection toggling.
     */
    private int pointer;
    /**
     * Drawable resource for iconName, kept beside the name so it can be stored in preferences when
     * a new category is saved.
     */
    private int iconResource;

    private boolean selectMode = false;

    @Override
    public void onResume(){

        super.onResume();

        // An analytics event is logged on every resume, not only on first creation.
        Analytics analytics = new Analytics(this);
        analytics.logEvent(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_categories);

        func = new Function(ActivityEditCategories.this);
        dialog = new CustomDialog(ActivityEditCategories.this, ActivityEditCategories.this);
        database = new Database(ActivityEditCategories.this);
        drawableList = new DrawableList();
        preferences = func.getSharedPreferences();

        // With no stored sign the screen defaults to "-", so it opens as the expense list.
        sign = preferences.getString("fragment_add_sign", "-");
        // The "account_name" preference wins; func.getCurrentAccount() is only the fallback when
        // that key is missing.
        currentAccount = preferences.getString("account_name", func.getCurrentAccount());

        // Only an exact "+" switches the title to income; any other stored sign keeps the expense
        // title.
        int title = R.string.dialog_categories_expense;
        if (sign.equals("+")){
            title = R.string.dialog_categories_income;
        }

        /*
         * toolbar
         */
        Theme appTheme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        Toolbar toolbar = appTheme.setToolbar(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(title);
        toolbar.setNavigationIcon(appTheme.getNavigationIcon());
        // The navigation arrow goes through onBackPressed(View), so it plays the same slide
        // animation as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed(v);
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){

            // The title is shown in the custom textTitle view, which setSelectMode hides, so the
            // action bar's own title is turned off.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        /*
         * views
         */
        appTheme.setLayoutMain(R.id.layoutMain);
        appTheme.setTextView(R.id.text1);

        textTitle = (TextView) toolbar.findViewById(R.id.textTitle);
        layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
        actionButtonAdd = appTheme.setActionButton(R.id.actionButtonAdd);
        actionButtonCopy = appTheme.setActionButton(R.id.actionButtonCopy);
        actionButtonDelete = appTheme.setActionButton(R.id.actionButtonDelete);
        actionButtonUndo = appTheme.setActionButton(R.id.actionButtonUndo);
        spinnerAccount = appTheme.setSpinner(R.id.buttonAccount);
        ListView listCategories = appTheme.setListView(R.id.listCategorias, 1);

        // currentAccount and sign must already be set here, because getCursor builds its query
        // from both.
        cursor = getCursor();

        textTitle.setText(title);
        adapter = new AdapterEditCategories(ActivityEditCategories.this, cursor);

        // In the all-accounts view the adapter is told so, matching what updateAdapter does on
        // later refreshes.
        if (currentAccount.equals(func.getstr(R.string.all))) {

            adapter.setAllAccounts(true);
        }

        listCategories.setAdapter(adapter);

        spinnerAccount.setText(currentAccount);

        // The screen opens outside select mode, and any selecto flags left in the database are set
        // to "no" and the list requeried.
        setSelectMode(false);
        unselectAllCategories();

        actionButtonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                editCategory(true);
            }
        });

        actionButtonCopy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                copyDialog();
            }
        });

        actionButtonDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                deleteDialog();
            }
        });

        actionButtonUndo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                setSelectMode(false);
                unselectAllCategories();
            }
        });

        spinnerAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v){

                getListAccounts(spinnerAccount, "normal");
            }
        });

        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId) {

                // The adapter's long id is narrowed to int and later placed into SQL as the _id
                // value.
                pointer = (int) longId;

                // In select mode a tap only toggles the row's selection; otherwise it opens the
                // action popup anchored at the tapped row.
                if (selectMode) {

                    selectCategory();

                } else {

                    getListActions(rowView);
                }
            }
        });

        // Long press is registered only for PRO users, so other users can never enter select mode.
        if (func.isPRO()) {

            listCategories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long longId) {

                    pointer = (int) longId;

                    // In the all-accounts view a long press only writes a log line; select mode is
                    // entered only when a single account is shown. The handler returns true to
                    // consume the event.
                    if (currentAccount.equals(func.getstr(R.string.all))) {

                        Log.i("GastosDiarios", "Vibrator!!!!");

                    } else {

                        setSelectMode(true);
                        selectCategory();
                    }

                    return true;
                }
            });
        }
    }

    /*
     * action bar and buttons handling
     */
    private void setSelectMode(boolean mode){

        // In select mode the title and add button give way to the button bar, copy is hidden for
        // non-PRO users, and the account spinner is disabled so the listed account cannot change
        // while rows are marked.
        selectMode = mode;

        if (selectMode){

            textTitle.setVisibility(View.GONE);
            actionButtonAdd.setVisibility(View.GONE);

            if (!func.isPRO()) {

                actionButtonCopy.setVisibility(View.GONE);
            }

            layoutButtons.setVisibility(View.VISIBLE);

            spinnerAccount.setEnabled(false);

        }else{

            textTitle.setVisibility(View.VISIBLE);
            actionButtonAdd.setVisibility(View.VISIBLE);
            layoutButtons.setVisibility(View.GONE);

            spinnerAccount.setEnabled(true);
        }
    }

    /*
     * lists
     */
    private void getListAccounts(final TextView spinner, final String mode){

        // In "normal" mode the "all" row is appended, and a pick changes currentAccount and
        // requeries the list. In "short" mode, used for the copy target, the row matching
        // currentAccount is removed so the source account cannot also be the target, and a pick
        // only sets the spinner text. Non-PRO users get the license dialog instead.
        if (func.isPRO()) {

            final List<RowImageText> listImageText = database.getAccountsImagesText(currentAccount, false);

            if (!isFinishing()) {

                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                if (mode.equals("normal")) {

                    listImageText.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards));
                }

                if (mode.equals("short")) {

                    // Example: rows [Cash, Bank, Card] with currentAccount "Bank" give index 1,
                    // and Bank is dropped; a current account not in the list gives -1 and nothing
                    // is removed.
                    int result = search(listImageText);

                    if (result > -1) {

                        listImageText.remove(result);
                    }
                }

                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(ActivityEditCategories.this, listImageText, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if (mode.equals("normal")) {

                            currentAccount = listImageText.get(position).getText();
                            spinner.setText(currentAccount);

                            updateAdapter();

                        } else {

                            spinner.setText(listImageText.get(position).getText());
                        }

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }

        } else {

            dialog.dialogLicenseRequired();
        }
    }

    /**
     * Linear scan by exact text equality against currentAccount; returns the first matching index,
     * or -1 for an empty list or no match.
     */
    private int search(List<RowImageText> list){

        if (!list.isEmpty()){

            for (int i = 0; i < list.size(); i++){

                RowImageText row = list.get(i);

                if (row.getText().equals(currentAccount)){

                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Positions 0, 1 and 2 map to edit, delete and remove icon. The appended remove-icon row sits
     * at index 2 only when func.getListActions(false) returns two rows, so the switch depends on
     * that list's length and order.
     */
    private void getListActions(View parentView){

        if (!isFinishing()) {

            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);
            List<RowImageText> listImageText = func.getListActions(false);
            listImageText.add(new RowImageText(func.getstr(R.string.remove_icon), R.drawable.option_remove_icon));

            ListView listView = (ListView) dlg.findViewById(R.id.listView);
            listView.setAdapter(new AdapterImageText(ActivityEditCategories.this, listImageText, true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {

                    switch (position){

                        case 0:
                            editCategory(false);
                            break;

                        case 1:
                            deleteCategory();
                            break;

                        case 2:
                            removeIcon();
                            break;

                    }

                    dlg.dismiss();
                }
            });

            // The popup is positioned relative to the tapped row before it is shown.
            dialog.setPositionChange(dlg, parentView);
            dlg.show();
        }
    }

    private void removeIcon(){

        if (!isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
            // The dialog title plays a one-second StandUp animation when the confirmation opens.
            YoYo.with(Techniques.StandUp).duration(1000).playOn(dlg.findViewById(R.id.titleDialog));

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_question_06);

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    remove();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * The icon is cleared by storing "empty_image" in icono for the row with _id equal to pointer;
     * editCategory later shows such rows with "symbol_10".
     */
    private void remove(){

        database.update("categorias", "icono", "empty_image", "_id = '" + pointer + "'");

        func.toast(R.string.message_toast_01);

        updateAdapter();
    }

    /**
     * With newCategory true the dialog starts blank with id 0, icon "symbol_10" and the screen's
     * account. Otherwise it loads name, icon and account of the row at pointer. Save validates the
     * name, then writes through one of several paths described below.
     */
    private void editCategory(final boolean newCategory){

        if (!isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_category);

            TextView textTitle = (TextView) dlg.findViewById(R.id.titleDialog);
            final ImageView imageCategory = (ImageView) dlg.findViewById(R.id.imageCategory);
            final EditText editCategory = dialog.setEditDialog(R.id.editCategory);
            final TextView spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);

            // Reset on every open so a previous edit of an all-accounts row does not send this
            // save down the by-id path.
            lostCategory = false;

            Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            if (newCategory){

                // Clearing the field means that, after adding, pointer no longer refers to the
                // last tapped row. Id 0 is passed to writeCategory for new rows, as copyItems and
                // addCategoryAllAccounts also do.
                pointer = 0;
                iconName = "symbol_10";
                editCategory.setText("");
                accountEdit = currentAccount;

                // Save starts disabled for a new category; the watcher attached below receives
                // this button together with the text field.
                buttonSave.setEnabled(false);

                textTitle.setText(R.string.category_text_01);

            } else {

                // Each getCategory call also filters by the current sign; a missing row yields ""
                // for name, icon and account alike.
                oldCategory = getCategory(pointer, "categoria");
                iconName = getCategory(pointer, "icono");

                if (iconName.equals("empty_image")){

                    iconName = "symbol_10";
                }

                editCategory.setText(oldCategory);
                accountEdit = getCategory(pointer, "cuenta");

                // A row whose stored account is the "all" text is treated as lost, and save
                // rewrites it in place by id.
                if (accountEdit.equals(func.getstr(R.string.all))){

                    lostCategory = true;
                }

                textTitle.setText(R.string.category_text_01);
            }

            // Both the initial icon and later picks go through getCategoryDrawableByName, so
            // iconResource always matches iconName.
            iconResource = drawableList.getCategoryDrawableByName(iconName);

            imageCategory.setImageResource(iconResource);
            spinnerAccount.setText(accountEdit);

            editCategory.addTextChangedListener(func.getWatcher(editCategory, buttonSave));

            imageCategory.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    getListDrawableCategories(imageCategory);
                }
            });

            spinnerAccount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    // The dialog's spinner uses the one-argument overload, which changes
                    // accountEdit and leaves the listed account alone.
                    getListAccounts(spinnerAccount);
                }
            });

            buttonSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    // The all-accounts decision follows the screen's account, not the account
                    // chosen in the dialog.
                    boolean isAllAccounts = currentAccount.equals(func.getstr(R.string.all));
                    boolean ok = true;
                    String category = editCategory.getText().toString();
                    // Only the first character is tested. Example: " Food" starts with a space and
                    // shows attention 03; "Mom's" contains an apostrophe and shows attention 19.
                    // An empty name leaves c as "" and passes both checks.
                    String c = "";

                    if (category.length() >= 1){

                        c = category.substring(0, 1);
                    }

                    if (c.equals(" ")){

                        dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
                        ok = false;

                    } else if (category.contains("\'")){

                        dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
                        ok = false;
                    }

                    // The duplicate check runs only for new names, against accountEdit and the
                    // current sign. Each failed check opens its own attention dialog, and the edit
                    // dialog stays open.
                    if (newCategory){

                        if (isExist(category, accountEdit)){

                            dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
                            ok = false;
                        }
                    }

                    if (ok){

                        if (newCategory){

                            // A new category in the all-accounts view becomes one row per account
                            // returned by getAccounts that lacks it.
                            if (isAllAccounts){

                                addCategoryAllAccounts(category, iconName);

                            } else {

                                database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");

                                // These preferences are written only for a new category in a
                                // single account, not for the all-accounts path or for edits.
                                preferences.edit().putString("new_category", category).apply();
                                preferences.edit().putInt("icon_category", iconResource).apply();
                            }

                        } else {

                            // Edit paths: a lost category is rewritten by id. In the all-accounts
                            // view the name is changed by old name through updateCategories, and
                            // the three record tables follow. Otherwise the row at pointer is
                            // rewritten and the screen's account's records follow.
                            if (lostCategory){

                                database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");

                            } else if (isAllAccounts){

                                database.updateCategories(oldCategory, category, iconName);
                                // updateCategories renames in every account, so the records
                                // follow with the screen's "all" account, not the row's account.
                                updateRecords(oldCategory, category, currentAccount);

                            } else {

                                database.writeCategory(pointer, category, iconName, sign, accountEdit, "no");
                                updateRecords(oldCategory, category, currentAccount);
                            }
                        }

                        // On any successful save the toast, requery and dismissal happen together;
                        // a failed validation reaches none of them.
                        func.toast(R.string.message_toast_01);

                        updateAdapter();

                        dlg.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Unlike the "normal" mode of the other overload, no "all" row is appended, so the dialog
     * cannot move a category to the "all" text.
     */
    private void getListAccounts(final TextView spinner){

        if (func.isPRO()) {

            final List<RowImageText> listImageText = database.getAccountsImagesText(accountEdit, false);

            if (!isFinishing()) {

                final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                ListView listView = dialog.setListviewDialog(R.id.listView, 1);
                listView.setAdapter(new AdapterImageText(ActivityEditCategories.this, listImageText, false));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        accountEdit = listImageText.get(position).getText();
                        spinner.setText(accountEdit);

                        dlg.dismiss();
                    }
                });

                dlg.show();
            }

        } else {

            dialog.dialogLicenseRequired();
        }
    }

    /**
     * The grid position is turned into a name with getCategoryName and back into a resource, so
     * iconName and iconResource stay paired for the save handler.
     */
    private void getListDrawableCategories(final ImageView imageView){

        if (!isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);

            List<Integer> list = drawableList.getListCategoryDrawables();
            AdapterImages adapterImages = new AdapterImages(ActivityEditCategories.this, list);

            GridView listImages = dialog.setGridviewDialog(R.id.gridView);
            listImages.setAdapter(adapterImages);
            listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    iconName = drawableList.getCategoryName(position);
                    iconResource = drawableList.getCategoryDrawableByName(iconName);

                    imageView.setImageResource(iconResource);

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Renames a category in movimientos, automaticas and registros. The old name and account are
     * escaped with sqlEscapeString. When account is the "all" text the account clause is left out,
     * so matching records in every account change. Example: "Food" to "Meals" in "Cash" gives
     * categoria = 'Food' AND cuenta = 'Cash' for each of the three tables.
     */
    protected void updateRecords(String oldCategory, String newCategory, String account){

        String sqlAccount = "";

        if (!account.equals(func.getstr(R.string.all))) {

            sqlAccount = " AND cuenta = " + DatabaseUtils.sqlEscapeString(account);
        }

        String sqlCategory = "categoria = " + DatabaseUtils.sqlEscapeString(oldCategory);

        database.update("movimientos", "categoria", newCategory, sqlCategory + sqlAccount);
        database.update("automaticas", "categoria", newCategory, sqlCategory + sqlAccount);
        database.update("registros", "categoria", newCategory, sqlCategory + sqlAccount);
    }

    /**
     * Reads one column of the row with the given _id and the current sign, returning "" when no
     * row matches. columnName is inserted unescaped, so callers pass fixed column names only.
     */
    private String getCategory(int id, String columnName){

        String category = "";

        Cursor cursor = database.getCursor("SELECT " + columnName + " FROM categorias WHERE _id = '" + id + "' AND signo = " + DatabaseUtils.sqlEscapeString(sign));

        if (cursor.moveToFirst()) {

            category = cursor.getString(0);
        }

        cursor.close();

        return category;
    }

    private void deleteCategory(){

        if (!isFinishing()) {

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(func.getstr(R.string.message_question_01));

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The "new_category" preference is set to "delete_category" before the row is
                    // removed by _id.
                    preferences.edit().putString("new_category", "delete_category").apply();

                    database.delete("categorias", "_id = '" + pointer + "'");

                    func.toast(R.string.message_toast_02);

                    updateAdapter();

                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /*
     * copy categories to other account
     */
    private void selectCategory(){

        // Toggles selecto for the row at pointer: "si" becomes "no", and any other value becomes
        // "si". The whole row is rewritten through writeCategory with its own id and values. The
        // local sign shadows the field.
        String select;

        Cursor c = database.getCursor("SELECT * FROM categorias WHERE _id = '" + pointer + "'");

        if (c.moveToFirst()){

            int id = c.getInt(c.getColumnIndex("_id"));
            String category = c.getString(c.getColumnIndex("categoria"));
            String icon = c.getString(c.getColumnIndex("icono"));
            String sign = c.getString(c.getColumnIndex("signo"));
            String account = c.getString(c.getColumnIndex("cuenta"));
            String s = c.getString(c.getColumnIndex("selecto"));

            if(s.equals("si")){

                select = "no";

            } else {

                select = "si";
            }

            database.writeCategory(id, category, icon, sign, account, select);

            updateAdapter();
        }

        c.close();
    }

    private void unselectAllCategories(){

        // Asks the database to set every selection flag to "no", then requeries so the checkmarks
        // disappear.
        database.selectAllCategories("no", "");

        updateAdapter();
    }

    /**
     * When nothing is selected, getSelectedItems has already shown its attention dialog and
     * returns "", so the copy dialog is not built.
     */
    private void copyDialog(){

        final String items = getSelectedItems();

        if (!isFinishing() && !items.isEmpty()){

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_paste);

            final TextView spinnerTarget = dialog.setSpinnerDialog(R.id.spinnerTarget);
            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            dialog.setTextDialog(R.id.text1);
            text.setText(items);

            spinnerTarget.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    getListAccounts(spinnerTarget, "short");
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    String target = spinnerTarget.getText().toString();

                    // The spinner still holding its placeholder text means no target account was
                    // picked; the dialog stays open after the warning.
                    if (target.equals(func.getstr(R.string.spinner_text))){

                        dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);

                    } else {

                        copyItems(target);
                        dlg.dismiss();
                    }
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    private void deleteDialog(){

        String items = getSelectedItems();

        if (!isFinishing() && !items.isEmpty()){

            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView text = dialog.setTextDialog(R.id.textBody);
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            String string = func.getstr(R.string.message_question_11) + " \n \n" + items;
            text.setText(string);

            buttonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    deleteItems();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v){

                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * Walks the current list and joins the names of rows marked "si" with ", ", then drops the
     * trailing separator. Example: A(si), B(no), C(si) gives "A, C". With no selected rows it
     * shows attention 30 and returns "".
     */
    private String getSelectedItems(){

        Cursor c = getCursor();

        int counter = 0;
        String text = "";
        String category;

        if (c.moveToFirst()) {

            do {

                if (c.getString(c.getColumnIndex("selecto")).equals("si")){

                    counter++;

                    category = c.getString(c.getColumnIndex("categoria"));

                    text = text + category + ", ";
                }

            } while (c.moveToNext());

            c.moveToFirst();
        }

        c.close();

        if (counter == 0){

            dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);

        } else if (counter > 0){

            return text.substring(0, text.length() - 2);
        }

        return "";
    }

    /**
     * Copies each selected row of the listed account into pasteAccount as a new row with id 0 and
     * selecto "no", skipping names the target already has under the current sign. Example: A and B
     * selected, target already has B, so only A is written, counter is 1, and the toast shows.
     */
    private void copyItems(String pasteAccount){

        Cursor c = getCursor();

        String category;
        String icon;
        String sign;

        int counter = 0;

        if (c.moveToFirst()) {

            do {

                category = c.getString(c.getColumnIndex("categoria"));
                icon = c.getString(c.getColumnIndex("icono"));
                // The row's sign always equals the field, because getCursor filters by it, so
                // isExist and writeCategory agree on the sign.
                sign = c.getString(c.getColumnIndex("signo"));

                if (c.getString(c.getColumnIndex("selecto")).equals("si")){

                    if (!isExist(category, pasteAccount)){

                        counter++;

                        database.writeCategory(0, category, icon, sign, pasteAccount, "no");
                    }
                }

            } while (c.moveToNext());

        } else {

            // An empty list for the current account shows attention 23 instead of copying
            // anything.
            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        c.close();

        // The account is switched before unselectAllCategories refreshes, so the list that appears
        // is the target account with the new rows.
        currentAccount = pasteAccount;
        spinnerAccount.setText(currentAccount);

        unselectAllCategories();
        setSelectMode(false);
        updateAdapter();

        if (counter > 0) {

            func.toast(R.string.message_toast_01);
        }
    }

    /**
     * Deletes by _id every row marked "si" while walking a cursor opened before the deletes,
     * leaves select mode and requeries. The toast shows only when at least one row was removed.
     */
    private void deleteItems(){

        Cursor c = getCursor();

        int id;
        int counter = 0;

        if (c.moveToFirst()) {

            do {

                id = c.getInt(c.getColumnIndex("_id"));

                if (c.getString(c.getColumnIndex("selecto")).equals("si")){

                    counter++;

                    database.delete("categorias", "_id = '" + id + "'");
                }

            } while (c.moveToNext());

        } else {

            dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
        }

        c.close();

        setSelectMode(false);
        updateAdapter();

        if (counter > 0){

            func.toast(R.string.message_toast_02);
        }
    }

    private void updateAdapter(){

        // The adapter's all-accounts flag is recomputed on every refresh because currentAccount
        // can change through the spinner or a copy.
        if (currentAccount.equals(func.getstr(R.string.all))){

            adapter.setAllAccounts(true);

        } else {

            adapter.setAllAccounts(false);
        }

        cursor = getCursor();
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }

    /**
     * True when a row exists with the given account and name under the field's sign, not a row's
     * own sign; all three values are escaped.
     */
    private boolean isExist(String category, String account){

        boolean result = true;

        Cursor c = database.getCursor("SELECT categoria FROM categorias WHERE cuenta = " + DatabaseUtils.sqlEscapeString(account)
                + " AND categoria = " + DatabaseUtils.sqlEscapeString(category)
                + " AND signo = " + DatabaseUtils.sqlEscapeString(sign));

        if (!c.moveToFirst()){

            result = false;
        }

        c.close();

        return result;
    }

    /**
     * Writes one unselected row per account that lacks the name, each with id 0. The duplicate
     * check on save looks under the "all" text only, so each account is checked here. The local
     * pointer shadows the field, so the field is left unchanged.
     */
    private void addCategoryAllAccounts(String category, String iconName){

        String account;
        int pointer = 0;

        // Every account from getAccounts is checked on its own, so accounts that already have the
        // name are skipped and the others get a row.
        List<String> list = database.getAccounts();

        for (String s : list){

            account = s;

            if (!isExist(category, account)){

                database.writeCategory(pointer, category, iconName, sign, account, "no");
            }
        }
    }

    /**
     * In the all-accounts view only the sign filters rows. Ordering by categoria and then cuenta
     * places rows with the same name from different accounts next to each other.
     */
    private Cursor getCursor(){

        String sql;

        if (currentAccount.equals(func.getstr(R.string.all))) {

            sql = "SELECT * FROM categorias WHERE signo = " + DatabaseUtils.sqlEscapeString(sign) + " ORDER BY categoria, cuenta";

        } else {

            sql = "SELECT * FROM categorias WHERE cuenta = " + DatabaseUtils.sqlEscapeString(currentAccount)
                    + " AND signo = " + DatabaseUtils.sqlEscapeString(sign) + " ORDER BY categoria, cuenta";
        }

        return database.getCursor(sql);
    }

    /**
     * The view argument is unused; it exists so the toolbar listener and onKeyDown can share this
     * exit with its slide animation.
     */
    public void onBackPressed(View v){

        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // The back key gets the animated exit; super.onKeyDown is never called, and false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK){

            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }

        return false;
    }
}

/*
 * Shows the list of accounts and keeps each account's stored income, expense and balance in step
 * with its movements. It also runs the dialogs that create, edit, delete, transfer between and
 * inspect accounts. onCreateView builds the list from a cursor over cuentas and wires the main
 * activity's add and transfer buttons. A list tap positions the shared cursor, and the popup that
 * opens stores the row id in pointer, which the edit, delete and details paths read. Saving an
 * account, saving a transfer and deleting an account each end in updateAccountBalances, which
 * recomputes the sums from movimientos, writes them back, shows the total and requeries the
 * adapter.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterAccounts;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterImages;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.Calculator;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentAccounts extends Fragment {
	private EditText editAmount, editName, editLimitNegative, editLimitPositive, editDetail;
	private RadioGroup radioType;
	private Context context;
	/**
	 * Cursor handed to the list adapter and replaced by updateAdapter; getText reads whatever row
	 * it currently sits on, so it must be positioned before editAccount reads it.
	 */
	private Cursor cursor;
	private LinearLayout layoutNegative, layoutPositive;
	private ImageView imageAccount, imageSource, imageTarget;
	private Function func;
	private CustomDialog dialog;
	/**
	 * Static, so each onCreateView replaces the one Database shared by every instance of this
	 * fragment.
	 */
	private static Database database;
	private TextView textDate, textTime, textTotalBalance, spinnerSource, spinnerTarget;
	/**
	 * signAccount is "+" for income accounts and "-" for expense accounts, as set by
	 * updateAccount; cursorAccountName is the account being edited, deleted or shown; imageName is
	 * the icon name that is written with the account.
	 */
	private String signAccount, realDate, accountType, cursorAccountName, imageName;
	private CheckBox checkLimitNegative, checkLimitPositive, checkDelete;
	/**
	 * pointer holds the id of the tapped row, or 0 while a new account is being created;
	 * typeAccount is 1 for income and 2 for expense.
	 */
	private int pointer, typeAccount;
	private Theme appTheme;
	private SharedPreferences preferences;
	private Activity activity;
	private AdapterAccounts adapter;
	private final DrawableList drawableList = new DrawableList();
	/**
	 * limitAccount, currentBalance and balanceAccount are filled by getAccountInfo for the details
	 * dialog. accountIncomes, accountExpenses and accountBalance keep the sums last computed by
	 * updateAccountBalances, and editAccount's save passes them to writeAccount.
	 */
	private double limitAccount, currentBalance, balanceAccount, accountIncomes, accountExpenses, accountBalance;

    @Override
    public void onAttach(Context ctx){	
    	super.onAttach(ctx);    
	    // The activity is kept so each dialog can check isFinishing before it is shown.
	    activity = getActivity();	
    }
    
	@Override
	public void onResume(){
		super.onResume();	
		// Recomputes the stored balances and refreshes the list each time the fragment resumes;
		// context is already set because onCreateView runs before onResume.
		updateAccountBalances();
		Analytics analytics = new Analytics(context);
	    analytics.logEvent(activity);	   
	}	

	/**
	 * Each view queries its own list cursor, so the cursor of the view going away is closed.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		adapter.changeCursor(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		super.onCreate(savedInstanceState);
		// The fragment instance survives configuration changes, so its fields persist while the
		// views are rebuilt here.
		setRetainInstance(true);
		View view = inflater.inflate(R.layout.fragment_accounts, container, false);
		
		// The context comes from the container, so a null container would fail here.
		context = container.getContext();
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		database = new Database(context);	
		appTheme = new Theme(context, view);	
		preferences = func.getSharedPreferences();
		
		appTheme.setRelativeLayout(R.id.relativeLayoutMain); // Set theme color
		textTotalBalance = appTheme.setTotalText(R.id.textTotalBalance); // Set total amount	
		// Accounts are ordered by name here and in updateAdapter, so list positions line up with
		// cursor positions after a refresh.
		cursor = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");
		adapter = new AdapterAccounts(context, cursor); // Adapter creation					
			
		ListView listAccounts = appTheme.setListView(R.id.listAccounts, 5);		
		listAccounts.setAdapter(adapter);	

		// The add button is a static member of ActivityMain, and its listener is replaced each
		// time this view is created; creating an account requires isPRO.
		ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (func.isPRO()) {
                    editAccount(true);

                } else {
                    dialog.dialogLicenseRequired();
                }
            }
        });

		// Transfers are offered without the license check that add, edit and delete go through.
		ActivityMain.actionButtonTransfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTransfer();
			}
		});

		listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View rowView, int position, long longId){
				// The edit form reads the shared cursor, which sits on the row bound last (after
				// a key press, not always the chosen one), so it is put on the chosen row.
				cursor.moveToPosition(position);
                if (func.isPRO()) {
                    showPopupDialog(rowView, longId);

                } else {
                    dialog.dialogLicenseRequired();
                }
			}
		});				
		
		return view;
	}

    /**
     * The row id is treated as the cuentas _id: delete, getAccountCount and getAccountInfo all
     * query by pointer.
     */
    private void showPopupDialog(final View rowView, long longId){
        pointer = (int) longId;

        if (!activity.isFinishing()){
            final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);
            // The order of the action list must match the switch below: position 0 edits, 1
            // deletes and 2 shows details.
            List<RowImageText> listImageText = func.getListActions(true);
            ListView listView = dialog.setListviewDialog(R.id.listView, 1);

            listView.setAdapter(new AdapterImageText(context, listImageText, true));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
                    switch (position){
                        case 0:editAccount(false); break;
                        case 1:deleteAccount(rowView); break;
                        case 2:detailsAccount(); break;
                    }

                    dlg.dismiss();
                }
            });
            // Places the popup relative to the tapped row before it is shown.
            dialog.setPositionChange(dlg, rowView);
            dlg.show();
        }
    }

	/**
	 * Builds the transfer form. The picker and icon fields are assigned first because
	 * resetSpinnersAccount and the pickers' listeners read them.
	 */
	private void dialogTransfer(){
		if (!activity.isFinishing()){	    
		    final Dialog dlg = dialog.buildDialog(R.layout.dialog_transfer);
			final ImageView imageCalculator = (ImageView) dlg.findViewById(R.id.imageCalculator);			
			imageSource = (ImageView) dlg.findViewById(R.id.imageSource);	
			imageTarget = (ImageView) dlg.findViewById(R.id.imageTarget);	
			editAmount = dialog.setEditDialog(R.id.editAmount);
			spinnerSource = dialog.setSpinnerDialog(R.id.spinnerSource);
			spinnerTarget = dialog.setSpinnerDialog(R.id.spinnerTarget);
			editDetail = dialog.setEditDialog(R.id.editDetail);
			textDate = dialog.setDateTimeDialog(R.id.textDate);
			textTime = dialog.setDateTimeDialog(R.id.textTime);
			final Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
			
			resetSpinnersAccount();	
			// The dialog starts at today's date and the current time, but the save reads the date
			// back from the real_date preference, with today as the fallback.
			realDate = func.getDate();
			dialog.updateRealDate(realDate);
			textDate.setText(func.getDateToDisplay(realDate));
			textTime.setText(func.getTimeToDisplay(func.getTime()));

			imageCalculator.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {	
					new Calculator(editAmount, context, activity);
				}
			});	
			
			// getWatcher links the amount field to the save button, and the button starts
			// disabled.
			editAmount.addTextChangedListener(func.getWatcher(editAmount, buttonSave));
			buttonSave.setEnabled(false);
			
			spinnerSource.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					getListAccounts(spinnerSource, imageSource);						
			    }
		    });
			
			spinnerTarget.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					getListAccounts(spinnerTarget, imageTarget);						
			    }
		    });	
						
			textDate.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					dialog.Calendar(textDate);
				}
			});
			
			textTime.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View view) {
					dialog.dialogTime(textTime);
				}
			});
			
			buttonSave.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					boolean ok = true;
					String source = spinnerSource.getText().toString();
			        String target = spinnerTarget.getText().toString();
			        String amount = editAmount.getText().toString();	
			        // The detail gets the route appended. For example, detail "rent" with Cash as
			        // source and Bank as target becomes "rent (" plus the transfer label, the from
			        // label, "Cash -> ", the to label and "Bank)".
			        String detailAccount = editDetail.getText().toString() + " ("
							+ func.getstr(R.string.dialog_transfer) + " "
							+ func.getstr(R.string.account_text_05) + " "
							+ spinnerSource.getText().toString() + " -> "
							+ func.getstr(R.string.account_text_06) + " "
							+ spinnerTarget.getText().toString() + ")";

					// Only the first failing check shows its message. A picker still showing its
					// placeholder text means no account was chosen.
					if(source.equals(func.getstr(R.string.spinner_source))){
						ok = false;
						dialog.createDialog(R.string.message_attention_16, "", R.layout.dialog_attention);

					}else if(target.equals(func.getstr(R.string.spinner_target))){
				    	ok = false;
				    	dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);

				    }else if(source.equals(target)){
				    	ok = false;
				    	dialog.createDialog(R.string.message_attention_18, "", R.layout.dialog_attention);

					}else if (isSufficientFunds(source, amount)){
					    ok = false;
					    dialog.createDialog(R.string.message_attention_32, "", R.layout.dialog_attention);
				    }

					if (ok) {
						realDate = preferences.getString("real_date", func.getDate());
						String timeApp = func.getTimeApp(textTime.getText().toString());

		                // Two movements with the same amount, date and time are written: "-" on
		                // the source and "+" on the target. Moving 50 from A to B lowers A by 50
		                // and raises B by 50, so the total balance is unchanged.
		                database.writeMovement(0, spinnerSource.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "-", detailAccount, realDate, timeApp);
		                database.writeMovement(0, spinnerTarget.getText().toString(), func.getstr(R.string.dialog_transfer), amount, "+", detailAccount, realDate, timeApp);
		                func.toast(R.string.message_toast_01);

		                updateAccountBalances();
						dlg.dismiss();
					}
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
	 * Puts both pickers back to their placeholder text and empty icon; the save compares against
	 * that text to detect a missing choice.
	 */
	private void resetSpinnersAccount(){
		imageSource.setImageResource(R.drawable.category_empty);
		appTheme.changeDrawableColor(imageSource, appTheme.getTextColor());
		spinnerSource.setText(func.getstr(R.string.spinner_source));		
		spinnerSource.setTextColor(appTheme.getTextColor());

		imageTarget.setImageResource(R.drawable.category_empty);		
		appTheme.changeDrawableColor(imageTarget, appTheme.getTextColor());
		spinnerTarget.setText(func.getstr(R.string.spinner_target));	
		spinnerTarget.setTextColor(appTheme.getTextColor());
	}

    /**
     * Returns true only when the amount exceeds the account's balance and the account's signo is
     * "+". The balance is its incomes less its expenses. Example: income 100 and expense 40 give
     * 60; a 200 transfer from a "+" account returns true, while the same transfer from a "-"
     * account returns false.
     */
    private boolean isSufficientFunds(String account, String value) {
        boolean ok = false;
        double amount = func.strToDouble(value);
        // The balance is summed from movements rather than read from the stored saldo column.
        double balance = getSum(account, "AND signo = '+'") - getSum(account, "AND signo = '-'");

        if (amount > balance) {
            if (isIncomeAccount(account)) {
                ok = true;
            }
        }
        return ok;
    }

	/**
	 * Reads the signo of the named account's row, and returns false when no row matches.
	 */
	private boolean isIncomeAccount(String account) {
		boolean ok = false;
		Cursor c = database.getCursor( "SELECT * FROM cuentas WHERE cuenta = '" + account + "'");

		if (c.moveToFirst()) {
			if(c.getString(c.getColumnIndex("signo")).equals("+")){
				ok = true;
			}
		}
		c.close();
		return ok;
	}

	/**
	 * With newAccount true the form starts blank; otherwise it is filled from the shared cursor,
	 * which the list tap positioned on the chosen row.
	 */
	private void editAccount(final boolean newAccount){
		if (!activity.isFinishing()){
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_account);
			TextView textTitle = dialog.setTitleDialog(R.id.titleDialog);
			editName = dialog.setEditDialog(R.id.editName);
			radioType = (RadioGroup) dlg.findViewById(R.id.radioType);
			imageAccount = (ImageView) dlg.findViewById(R.id.imageAccount);	
			editDetail = dialog.setEditDialog(R.id.editDetail);
			dialog.setRadioButtonDialog(R.id.radioIncome);
			dialog.setRadioButtonDialog(R.id.radioExpense);
			layoutNegative = (LinearLayout) dlg.findViewById(R.id.layoutNegative);
			editLimitNegative = dialog.setEditDialog(R.id.editLimitNegative);
			editLimitPositive = dialog.setEditDialog(R.id.editLimitPositive);
			layoutPositive = (LinearLayout) dlg.findViewById(R.id.layoutPositive);
			checkLimitPositive = dialog.setCheckBoxDialog(R.id.checkLimitPositive);
			checkLimitNegative = dialog.setCheckBoxDialog(R.id.checkLimitNegative);
			Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			if (newAccount){
				// pointer is reset to 0 for a new account and passed to writeAccount as the id.
				pointer = 0;
				imageName = "cash";
				signAccount = "+";	
				textTitle.setText(R.string.account_text_01);
				editName.setText("");
				editDetail.setText("");
				typeAccount = 1;
				// The type listener is not attached yet, so this check does not run updateAccount;
				// the lines below hide the negative-limit section and disable both limit fields by
				// hand.
				radioType.check(R.id.radioIncome);
				editLimitNegative.setText("");
				editLimitPositive.setText("");	
				checkLimitNegative.setChecked(false);
				checkLimitPositive.setChecked(false);
				buttonSave.setEnabled(false);	
				layoutNegative.setVisibility(View.GONE);
				editLimitNegative.setEnabled(false);
				editLimitPositive.setEnabled(false);
	
			}else{			 						
				cursorAccountName = getText("cuenta");
				imageName = getText("icono");
				signAccount = getText("signo");
				textTitle.setText(R.string.account_text_02);
				editName.setText(cursorAccountName);
				
				// tipo stores the localized income string; any other value is treated as an
				// expense account.
				if ((getText("tipo")).equals(func.getstr(R.string.income))){ // Account type
				    typeAccount = 1;	
				}else{
					typeAccount = 2;
				}

				editDetail.setText(getText("detalle"));
				editLimitNegative.setText(getText("maximo_negativo"));
				editLimitPositive.setText(getText("maximo_positivo"));

				// Limit flags are stored as the strings "si" and "no", and each flag also enables
				// or disables its amount field.
				boolean min = (getText("limite_negativo").equals("si")) ? true : false;
				boolean max = (getText("limite_positivo").equals("si")) ? true : false;	

				checkLimitNegative.setChecked(min);
				editLimitNegative.setEnabled(min);
				checkLimitPositive.setChecked(max);
				editLimitPositive.setEnabled(max);	
				// Shows the limit section that matches the loaded type and clears the limit of the
				// other type.
				updateAccount();
			}

			// For a new account the icon is "cash" until getListImages changes imageName.
			imageAccount.setImageResource(drawableList.getAccountDrawableByName(imageName));
			editName.addTextChangedListener(func.getWatcher(editName, buttonSave));
			
			imageAccount.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {	
					getListImages(imageAccount);
				}
			});
			
			checkLimitNegative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						editLimitNegative.setEnabled(true);
					}else{
						editLimitNegative.setEnabled(false);
					}					
				}
			});
			
			checkLimitPositive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked){
						editLimitPositive.setEnabled(true);
					}else{
						editLimitPositive.setEnabled(false);
					}
				}
			});
			
			radioType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// updateAccount calls radioType.check with the id that is already checked,
					// which RadioGroup ignores without firing this listener again, so the call
					// does not recurse.
					switch(checkedId){
						case R.id.radioIncome:typeAccount = 1; updateAccount(); break;
						case R.id.radioExpense:typeAccount = 2; updateAccount(); break;
					}
				}
			});
			
			buttonSave.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The checks do not stop at the first failure, so several attention dialogs
					// can open for one press.
					boolean ok = true;
					String minimum = "no";
					String maximum = "no";
					String n = "";
					String newAccountName = editName.getText().toString();

					// n is the first character of the name. An empty name leaves n empty, so only
					// a leading space, as in " Bank", fails the check below.
					if (newAccountName.length() >= 1) {
						n = newAccountName.substring(0, 1);
					}

					if (checkLimitNegative.isChecked()){
						minimum = "si";
						// A ticked limit whose value reads as 0.0 is rejected.
						if (func.strToDouble(editLimitNegative.getText().toString()) == 0.0){
							ok = false;
							dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
						}
					}

					if (checkLimitPositive.isChecked()){
						maximum = "si";
						if (func.strToDouble(editLimitPositive.getText().toString()) == 0.0){
							ok = false;
							dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
						}
					}
					
					// Duplicate names are checked when creating an account or renaming one; a name
					// with an apostrophe is answered by the check below.
					if ((newAccount || !newAccountName.equals(cursorAccountName)) && !newAccountName.contains("'") && isExist(newAccountName, database)){
						dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
						ok = false;
					}

					if (newAccountName.contains("'")) {
						dialog.createDialog(R.string.message_attention_27, "", R.layout.dialog_attention);
						ok = false;
					}

					if (n.equals(" ")) {
						dialog.createDialog(R.string.message_attention_31, "", R.layout.dialog_attention);
						ok = false;
					}

					if (ok){							
							// The type is stored as the localized income or expense string,
							// matching the tipo comparisons in editAccount and getAccountInfo.
							String type = func.getstr(R.string.expense);
							
							if (typeAccount == 1){
								type = func.getstr(R.string.income);
							}
												
							database.writeAccount(pointer, newAccountName, type, 
									editDetail.getText().toString(), signAccount, imageName, 
								    String.valueOf(accountIncomes), String.valueOf(accountExpenses),
								    String.valueOf(accountBalance), minimum, editLimitNegative.getText().toString(), maximum,
								    editLimitPositive.getText().toString());
							
							// When an existing account is renamed, the new name is pushed into the
							// dependent tables, and the current-account preference follows the
							// rename.
							if (!newAccount){
								if (!cursorAccountName.equals(newAccountName)){
									updateAccountNameFromTables(newAccountName, cursorAccountName);
								}				

								updateCurrentAccount(newAccountName);
							}

							func.toast(R.string.message_toast_01);									
			    			updateAccountBalances();
			    			dlg.dismiss();
					}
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
	 * Income sets sign "+", hides the negative limit and clears it. Expense sets sign "-", hides
	 * the positive limit and clears it. The hidden side is always saved unticked and empty.
	 */
	private void updateAccount(){
		if (typeAccount == 1){
			signAccount = "+";				
			radioType.check(R.id.radioIncome);
			editLimitNegative.setText("");
			checkLimitNegative.setChecked(false);
			layoutNegative.setVisibility(View.GONE);
			layoutPositive.setVisibility(View.VISIBLE);

		}else{
			signAccount = "-";	
			radioType.check(R.id.radioExpense);
			editLimitPositive.setText("");
			checkLimitPositive.setChecked(false);
			layoutNegative.setVisibility(View.VISIBLE);
			layoutPositive.setVisibility(View.GONE);			
		}
	}

	/**
	 * Reads a column from the row the shared cursor sits on, so the cursor must already be on a
	 * valid row.
	 */
	private String getText(String colName){
		return cursor.getString(cursor.getColumnIndex(colName));
	}

	private void updateCurrentAccount(String newAccountName){
		// The local accountExpenses holds the preference value, not the field of that name; the
		// default is the localized cash name.
		String accountExpenses = preferences.getString("current_account", func.getstr(R.string.cash)); // Obtain current selected account
		if (cursorAccountName.equals(accountExpenses)){ // Check if current account is being used
			// The "all" string marks a deleted account, so the selection moves to the first
			// remaining account by name. Deleting the selected "Bank" while "Cash" remains selects
			// "Cash".
			if (newAccountName.equals(func.getstr(R.string.all))){
				newAccountName = getFirstAccount();
			}

			preferences.edit().putString("current_account", newAccountName).apply();
		}
	}

	/**
	 * Returns the alphabetically first account name, or an empty string when no account is left.
	 */
	private String getFirstAccount(){
		String account = "";
		Cursor c = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta"); // Search first account in DB
		if (c.moveToFirst()){
		    account = c.getString(c.getColumnIndex("cuenta"));
		}

		c.close();
		return account;
	}

	private void deleteAccount(final View rowView){
		if (!activity.isFinishing()){
			// Movements are counted before the dialog is built, so the message can show the count
			// and the delete-related-data box appears only when the count is above zero.
			final int count = getAccountCount(pointer);
			
			// Dialog
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_delete_account);
			View titleDialog = dlg.findViewById(R.id.titleDialog);
			YoYo.with(Techniques.StandUp).duration(1000).playOn(titleDialog); // Animation
			dialog.setTextDialog(R.id.textBody);
			TextView text1 = dialog.setTextDialog(R.id.textMessage1);
			TextView text2 = dialog.setTextDialog(R.id.textMessage2);
			checkDelete = dialog.setCheckBoxDialog(R.id.checkDelete);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);	

			// If account has movements
			if (count > 0){
				text1.setText(func.getstr(R.string.message_attention_25));
				text2.setText(func.getstr(R.string.database_table_1) + " " + count);						
			}else{
				checkDelete.setVisibility(View.INVISIBLE);
				text1.setText(func.getstr(R.string.message_attention_24));
				text2.setText("");
			}

			buttonOk.setText(func.getstr(R.string.button_yes));
			buttonCancel.setText(func.getstr(R.string.button_no));			
			
			buttonOk.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// pointer still holds the id stored when the popup opened.
					delete(pointer);	
					func.toast(R.string.message_toast_02); // Toast
					dlg.dismiss();
					
					// The row animation plays first, and after the 410 ms delay the balances and
					// list are refreshed so the row disappears.
					final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete); // Load Animation
                    rowView.startAnimation(animation);					
			        Handler handle = new Handler();

			        handle.postDelayed(new Runnable() {
					   public void run() {
				           updateAccountBalances();					           
						   animation.cancel(); // Finish animation
					   }   
			        }, 410);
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
	 * The account row is deleted before updateCurrentAccount, so getFirstAccount cannot pick the
	 * deleted account as the new selection. Categories, movements, frequent records (automaticas)
	 * and registros are deleted only when checkDelete is ticked.
	 */
	public void delete(int id){
		Cursor c = database.getCursor("SELECT cuenta FROM cuentas WHERE _id = '" + id + "' ORDER BY cuenta");

		if (c.moveToFirst()){
			// The name is read before the row is deleted, because the dependent tables and
			// updateCurrentAccount match on the name, not the id; an id with no row changes
			// nothing.
			cursorAccountName = c.getString(c.getColumnIndex("cuenta"));
			database.delete("cuentas", "_id = '" + id + "'");

			if (checkDelete.isChecked()) {
			    database.delete("categorias", "cuenta = '" + cursorAccountName + "'");
			    database.delete("movimientos", "cuenta = '" + cursorAccountName + "'");
			    database.delete("automaticas", "cuenta = '" + cursorAccountName + "'");
			    database.delete("registros", "cuenta = '" + cursorAccountName + "'");
		    }

			updateCurrentAccount(func.getstr(R.string.all));
		}

		c.close();
	}

	/**
	 * The text currently in the picker is passed along with the query for the choice list. A pick
	 * copies the icon and name into the picker and switches to the edit text color; the transfer
	 * save reads that name.
	 */
	private void getListAccounts(final TextView spinnerView, final ImageView imageView){		
		String account = spinnerView.getText().toString();
		final List<RowImageText> list = database.getAccountsImagesText(account, false);

		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
		    ListView listView = dialog.setListviewDialog(R.id.listView, 1);			
		    listView.setAdapter(new AdapterImageText(context, list, false));			

		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				    RowImageText row = list.get(position);							
			    	imageView.setImageResource(row.getResource());
				    spinnerView.setText(row.getText());
				    spinnerView.setTextColor(appTheme.getEditTextColor());			
				    dlg.dismiss();
			    }
		    });
		
		    dlg.show();
        }
    }

	/**
	 * The same position indexes both the drawable and its name, so the shown icon and imageName
	 * stay in agreement; the name is stored only when the account is saved.
	 */
	private void getListImages(final ImageView imageView){
		if (!activity.isFinishing()){
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
			final List<Integer> list = drawableList.getListAccountDrawables();
			final AdapterImages adapterImages = new AdapterImages(context, list);
			final GridView listImages = dialog.setGridviewDialog(R.id.gridView);
        	
	        listImages.setAdapter(adapterImages);
        
	        listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){							
					imageView.setImageResource(drawableList.getAccountDrawable(position));
					imageName = drawableList.getAccountName(position);
					dlg.dismiss();
				}
			});

			dlg.show();
		}
	}

	private void updateAccountNameFromTables(final String newAccountName, final String oldAccountName){
    	final ProgressDialog dlg = ProgressDialog.show(context, func.getstr(R.string.dialog_progress), func.getstr(R.string.message_progress_03));

    	// The four updates run off the UI thread while the progress dialog shows. All four share
    	// one try block, so an exception skips the remaining tables, but the dialog is still
    	// dismissed.
    	new Thread(new Runnable() {
			public void run() {
				try{            	
					database.update("categorias", "cuenta", newAccountName, "cuenta ='" + oldAccountName + "'"); // Update table Categorias          
					database.update("movimientos", "cuenta", newAccountName, "cuenta ='" + oldAccountName + "'"); // Table Movimientos
					database.update("automaticas", "cuenta", newAccountName, "cuenta ='" + oldAccountName + "'"); // Table Automaticas
					database.update("registros", "cuenta", newAccountName, "cuenta ='" + oldAccountName + "'"); // Table Registros

				}catch(Exception e){
					e.printStackTrace();                
				}

				dlg.dismiss();
				// Balances are summed by account name, so they are recomputed once the movements
				// carry the new one.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						updateAccountBalances();
					}
				});
			} 	   
	    }).start();	 
    }

	/**
	 * Looks up the account name for the id and then counts its movements. An unknown id gives an
	 * empty name and a count of 0.
	 */
	public int getAccountCount(int id) {
		String account = "";
		int count = 0;
		
		Cursor c = database.getCursor("SELECT cuenta FROM cuentas WHERE _id = '" + id + "'");
		if (c.moveToFirst()) {
			account = c.getString(0);
		}
		
		c.close();
		c = database.getCursor("SELECT * FROM movimientos WHERE cuenta = '" + account + "'");
		if (c.moveToFirst()) {
			count = c.getCount();
		}
		
		c.close();
		return count;
	}
	
	/**
	 * Static and given its Database, so it can run without a fragment instance; returns true when
	 * any row has exactly this name.
	 */
	public static boolean isExist(String cursorAccountName, Database database){
		boolean exist = false;	
		Cursor c = database.getCursor("SELECT cuenta FROM cuentas WHERE cuenta = '" + cursorAccountName + "' ORDER BY cuenta");
		
		if (c.moveToFirst()){
			exist = true;
		}
		
		c.close();
		return exist;
	}

	/**
	 * For each account, the "+" and "-" movement sums are written back as incomes, expenses and
	 * balance. For example, A with 100 and 30 gives 70, B with 0 and 20 gives -20, and the total
	 * shown is 50. The fields keep the last account's values.
	 */
	private void updateAccountBalances(){
		double totalBalance = 0;
		Cursor c = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta"); // Search accounts in DB
		if (c.moveToFirst()){ // First account found
			do{
				String account = c.getString(c.getColumnIndex("cuenta"));						
				accountIncomes = getSum(account, "AND signo = '+'");
				accountExpenses = getSum(account, "AND signo = '-'");
				accountBalance = accountIncomes - accountExpenses;		
				totalBalance = totalBalance + accountBalance;
				database.writeAccount(account, String.valueOf(accountIncomes), String.valueOf(accountExpenses), String.valueOf(accountBalance)); // Write values to DB
				
			}while(c.moveToNext()); // Next account in DB
		}

        c.close();
		textTotalBalance.setText(func.formatDouble(totalBalance));
		updateAdapter();
	}
	
	private void updateAdapter(){
		// The new cursor becomes both the adapter's data and the shared cursor that getText and
		// the list click use.
		cursor = database.getCursor("SELECT * FROM cuentas ORDER BY cuenta");
		adapter.changeCursor(cursor);      
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows today, week, month and year sums for the account at pointer, plus its limit figures.
	 * getAccountInfo must run first because it fills cursorAccountName, accountType and the limit
	 * values.
	 */
	private void detailsAccount(){
		if (!activity.isFinishing()){
			// Dialog
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_account_details);
			Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
			TextView textAccountName = dialog.setHeaderDialog(R.id.textAccountName);
			dialog.setHeaderDialog(R.id.details_header_1);
			dialog.setHeaderDialog(R.id.details_header_2);
			dialog.setHeaderDialog(R.id.details_header_3);
			dialog.setHeaderDialog(R.id.details_header_4);
			dialog.setCellDialog(R.id.details_name_1);
			dialog.setCellDialog(R.id.details_name_2);
			dialog.setCellDialog(R.id.details_name_3);
			dialog.setCellDialog(R.id.details_name_4);
			TextView textExpenses1 = dialog.setCellDialog(R.id.details_expenses_1);
			TextView textExpenses2 = dialog.setCellDialog(R.id.details_expenses_2);
			TextView textExpenses3 = dialog.setCellDialog(R.id.details_expenses_3);
			TextView textExpenses4 = dialog.setCellDialog(R.id.details_expenses_4);
			TextView textIncomes1 = dialog.setCellDialog(R.id.details_incomes_1);
			TextView textIncomes2 = dialog.setCellDialog(R.id.details_incomes_2);
			TextView textIncomes3 = dialog.setCellDialog(R.id.details_incomes_3);
			TextView textIncomes4 = dialog.setCellDialog(R.id.details_incomes_4);
			TextView textBalance1 = dialog.setCellDialog(R.id.details_balance_1);
			TextView textBalance2 = dialog.setCellDialog(R.id.details_balance_2);
			TextView textBalance3 = dialog.setCellDialog(R.id.details_balance_3);
			TextView textBalance4 = dialog.setCellDialog(R.id.details_balance_4);
			TextView textAccountInfo1 = dialog.setCellDialog(R.id.textName1);
			dialog.setCellDialog(R.id.textName2);
			TextView textAccountInfo3 = dialog.setCellDialog(R.id.textName3);
			TextView textValue1 = dialog.setCellDialog(R.id.textValue1);
			TextView textValue2 = dialog.setCellDialog(R.id.textValue2);
			TextView textValue3 = dialog.setCellDialog(R.id.textValue3);
			
			getAccountInfo();
			String today = func.getDate();
			textAccountName.setText(cursorAccountName);
		    
			// Income accounts get the account_text_04 label and a blank third label; expense
			// accounts get account_text_03.
			if (accountType.equals(func.getstr(R.string.income))){
				textAccountInfo1.setText(func.getstr(R.string.account_text_04));
				textAccountInfo3.setText("");
			}else{
				textAccountInfo1.setText(func.getstr(R.string.account_text_03));
			}
			
			// Today
			double incomes = getSum(cursorAccountName, "AND fecha = '" + today + "' AND signo = '+'");
			double expenses = getSum(cursorAccountName, "AND fecha = '" + today + "' AND signo = '-'");		
			double balance = incomes - expenses;
				
			textExpenses1.setText(func.formatDouble(expenses));
			textIncomes1.setText(func.formatDouble(incomes));
			textBalance1.setText(func.formatDouble(balance));
			
			// Week
			incomes = getSum(cursorAccountName, "AND semana = '" + func.getWeek(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '+'");
			expenses = getSum(cursorAccountName, "AND semana = '" + func.getWeek(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '-'");		
			balance = incomes - expenses;		
							
			textExpenses2.setText(func.formatDouble(expenses));
			textIncomes2.setText(func.formatDouble(incomes));
			textBalance2.setText(func.formatDouble(balance));
			
			// Month
			incomes = getSum(cursorAccountName, "AND mes = '" + func.getMonth(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '+'");
			expenses = getSum(cursorAccountName, "AND mes = '" + func.getMonth(today) + "' AND year = '" + func.getYear(today) + "' AND signo = '-'");		
			balance = incomes - expenses;		
							
			textExpenses3.setText(func.formatDouble(expenses));
			textIncomes3.setText(func.formatDouble(incomes));
			textBalance3.setText(func.formatDouble(balance));		
			
			// Year
			incomes = getSum(cursorAccountName, "AND year = '" + func.getYear(today) + "' AND signo = '+'");
			expenses = getSum(cursorAccountName, "AND year = '" + func.getYear(today) + "' AND signo = '-'");		
			balance = incomes - expenses;		
							
			textExpenses4.setText(func.formatDouble(expenses));
			textIncomes4.setText(func.formatDouble(incomes));
			textBalance4.setText(func.formatDouble(balance));
			// Shows the limit, the stored saldo and the room computed by getAccountInfo.
			textValue1.setText(func.formatDouble(limitAccount));
			textValue2.setText(func.formatDouble(currentBalance));
			textValue3.setText(func.formatDouble(balanceAccount));
		
	    	buttonClose.setOnClickListener(new View.OnClickListener() {				
    			@Override
    			public void onClick(View view) {
    				dlg.dismiss();					
    			}
    		});		
			
			dlg.show();
		}
	}
	
	private void getAccountInfo(){
		Cursor c;
		// The values are reset first, so an id with no row shows an empty name and zero amounts.
		cursorAccountName = "";
		limitAccount = 0;
		currentBalance = 0;
		balanceAccount = 0;

		c = database.getCursor("SELECT * FROM cuentas WHERE _id = '" + pointer + "'");
		if (c.moveToFirst()){
			accountType = c.getString(c.getColumnIndex("tipo"));
			cursorAccountName = c.getString(c.getColumnIndex("cuenta"));
			limitAccount = c.getDouble(c.getColumnIndex("maximo_negativo"));
			currentBalance = c.getDouble(c.getColumnIndex("saldo"));
		
			// If it is an income account
			if (accountType.equals(func.getstr(R.string.income))){		
				limitAccount = c.getDouble(c.getColumnIndex("maximo_positivo"));
				// For an income account, the room is the positive limit minus saldo, so 1000 and
				// 600 give 400. For an expense account, it is the negative limit plus saldo, so
				// 500 and -200 give 300.
				balanceAccount =  limitAccount - currentBalance;
			}else{
				balanceAccount =  limitAccount + currentBalance;			
			}
		}
		c.close();
	}
	
	/**
	 * The extra clause is appended right after the account condition, so callers pass a fragment
	 * that begins with AND; an account with no matching movements yields 0.
	 */
	private double getSum(String account, String sql){
		double total = 0;
		Cursor c = database.getCursor("SELECT SUM(cantidad) FROM movimientos WHERE cuenta = '" + account + "'" + sql); // Total amount for the account
		if (c.moveToFirst()){
			total = c.getDouble(0);
		}  
		
		c.close();
		return total;
	}
}

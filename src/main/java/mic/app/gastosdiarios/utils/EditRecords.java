package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;

// Edit records on a list.
public class EditRecords {
    private Activity activity;
    private Context context;
    private View parentView;
    private AdapterList adapterList;
    private Database database;
    private CustomDialog dialog;
	private SharedPreferences preferences;
    private Function func;
    private Cursor cursor;
    private String sqlCode;
    private String accountName;
    private String realDate;
    private String signEdit;
    private String filterSign;
    private int id;
    private TextView spinnerCategory;
    private TextView spinnerAccount;
    private TextView textDate;
    private TextView textTime;
    private TextView textTotal;
    private ImageView imageAccount;
    private ImageView imageCategory;
	private ArrayList<RowImageText> list1;
	private ArrayList<RowImageText> list2;

    public EditRecords(Activity activity, Context context, View parentView, AdapterList adapterList, String sqlCode, long id) {
        this.activity = activity;
        this.adapterList = adapterList;
        this.context = context;
        this.parentView = parentView;
        this.sqlCode = sqlCode;
        // Narrowing cast: a row id above Integer.MAX_VALUE would wrap to a different value.
        this.id = (int) id;

        database = new Database(context);
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
		// Column reads go through this cursor's current position, so it must sit on the tapped
		// record when a dialog opens.
		cursor = adapterList.getCursor();
		preferences = func.getSharedPreferences();

		// Income ("+") and expense ("-") categories of the current account, used only to find the
		// icon of the record's category.
		list1 = database.getCategoriesImageText(func.getCurrentAccount(), "", "+");
		list2 = database.getCategoriesImageText(func.getCurrentAccount(), "", "-");
    }

    public void showPopupDialog() {
		// If the activity is finishing, the dialog won't be created.
		if(!activity.isFinishing()) {
			// Create dialog.
			final Dialog dlg = dialog.buildPopupDialog(R.layout.dialog_listview);
			List<RowImageText> listImageText = func.getListActions(false);
			listImageText.add(new RowImageText(func.getstr(R.string.copy), R.drawable.option_copy));

			// Set ListView.
			ListView listView = dialog.setListviewDialog(R.id.listView, 1);
			listView.setAdapter(new AdapterImageText(context, listImageText, true));
			// ListView events.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long longId) {
					// These positions assume getListActions(false) returns Edit and Delete first,
					// in that order, so Copy, appended third, lands at 2.
					switch(position) {
						case 0: // Edit
							editRecord(false);
							break;
						case 1: // Delete.
							deleteRecord();
							break;
						case 2: // Copy.
							editRecord(true);
							break;
					}
					dlg.dismiss();
				}
			});

			// Set position and show dialog.
			dialog.setPositionChange(dlg, parentView);
			dlg.show();
		}
    }

    /**
     * Must be called before a save or delete if a total is wanted. Without it textTotal stays null
     * and getTotal is never reached, which also keeps filterSign from being read while null.
     */
    public void setTextTotal(TextView textTotal, String filterSign) {
        this.textTotal = textTotal;
        this.filterSign = filterSign;
    }

	private void editRecord(boolean copyRecord) {
		// If the activity is finishing, the dialog won't be created.
		if(!activity.isFinishing()) {
			// Create dialog.
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_movement);

			// Set TextView.
			TextView title = dialog.setTitleDialog(R.id.titleDialog);

			// Set EditText.
			final EditText editAmount = dialog.setEditDialog(R.id.editAmount);
			final EditText editDetail = dialog.setEditDialog(R.id.editDetail);

			// Set ImageView.
			imageAccount = (ImageView) dlg.findViewById(R.id.imageAccount);
			imageCategory = (ImageView) dlg.findViewById(R.id.imageCategory);

			// Set Spinner.
			spinnerCategory = dialog.setSpinnerDialog(R.id.spinnerCategory);
			spinnerAccount = dialog.setSpinnerDialog(R.id.spinnerAccount);

			// TextView date and time.
			textDate = dialog.setDateTimeDialog(R.id.textDate);
			textTime = dialog.setDateTimeDialog(R.id.textTime);

			// Set ImageView.
			ImageView imageCalculator = dialog.setImageDialog(R.id.imageCalculator);

			// Set Buttons.
			Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			// Data to set to dialog.
			String category = getString("categoria");
			signEdit = getString("signo");
			realDate = getString("fecha");
			accountName = getString("cuenta");

			// Set spinners, editText, etc with data saved on database.
			editAmount.setText(func.roundDouble(getDouble("cantidad")));
			imageAccount.setImageResource(func.getAccountIcon(accountName));
			spinnerAccount.setText(accountName);
			imageCategory.setImageResource(func.getCategoryResource(category, signEdit, list1, list2));
			spinnerCategory.setText(category);
			editDetail.setText(getString("detalle"));
			textDate.setText(func.getDateToDisplay(realDate));
			textTime.setText(func.getTimeToDisplay(getString("hora")));
			dialog.updateRealDate(realDate); // Real date to use in calendar.

			// If is copy, remove id and set text with "Copy".
			if (copyRecord) {
				// The id field stays 0 for the rest of this instance's life, so a later save or
				// delete through it uses 0, not the original row.
				id = 0;
				title.setText(R.string.copy);
			}

			// Edit only few fields if its a transfer.
			if (spinnerCategory.getText().toString().equals(func.getstr(R.string.dialog_transfer))) {
				editAmount.setEnabled(false);
				spinnerAccount.setEnabled(false);
				spinnerCategory.setEnabled(false);
				editDetail.setEnabled(true);
				textDate.setEnabled(true);
				textTime.setEnabled(true);
				buttonSave.setEnabled(true);
			}

			// Calculator.
			imageCalculator.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new Calculator(editAmount, context, activity);
				}
			});

			// Update edit record.
			buttonSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String amount = func.roundString(editAmount.getText().toString());
					String timeApp = func.getTimeApp(textTime.getText().toString());
					String category = spinnerCategory.getText().toString();
					String detail = editDetail.getText().toString();
					// Uses the date saved under "real_date" and falls back to the current date
					// when that key is absent.
					realDate = preferences.getString("real_date", func.getDate());

					// A change of account leaves the placeholder until a category is picked.
					if (category.equals(func.getstr(R.string.spinner_text))) {
						dialog.createDialog(R.string.message_attention_02, "", R.layout.dialog_attention);
						return;
					}

					// If amount is not empty or zero then save.
					if (!amount.equals("") && func.strToDouble(amount) != 0) {
						database.writeMovement(id, accountName, category, amount, signEdit, detail, realDate, timeApp);
					}
					else {
						// If amount field is empty, then show message and not update records.
						dialog.createDialog(R.string.message_attention_01, "", R.layout.dialog_attention);
						return;
					}

					func.toast(R.string.message_toast_01);
					// Must run before updateAdapter, because it reads fecha_idx from the cursor
					// that updateAdapter replaces.
					updateTransferBrother(category, amount); // Update transfer data on database.
					updateAdapter();
					dlg.dismiss();
				}
			});

			// Close dialog.
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			// Get categories list.
			spinnerCategory.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getListCategories();
				}
			});

			// Get account list.
			spinnerAccount.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getListAccounts();
				}
			});

			// Pick date.
			textDate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.Calendar(textDate);
				}
			});

			// Pick time.
			textTime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dialogTime(textTime);
				}
			});

			// Show dialog.
			dlg.show();
		}
    }

    private void getListCategories() {
		String category = spinnerCategory.getText().toString();
        final List<RowImageText> list = database.getCategoriesImageText(accountName, category, signEdit);

        // If the list is empty create categories.
		if (!list.isEmpty()) {
			// If the activity is finishing, the dialog won't be created.
			if(!activity.isFinishing()) {
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
				ListView listView = dialog.setListviewDialog(R.id.listView, 1);
				listView.setAdapter(new AdapterImageText(context, list, false));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						RowImageText row = list.get(position);
						imageCategory.setImageResource(row.getResource()); // Set icon to current spinner category.
						spinnerCategory.setText(row.getText()); // Get category text.
						dlg.dismiss();
					}
				});
				dlg.show();
			}
		}
		else {
			dialog.dialogCreateCategories(accountName);
		}
    }

    private void getListAccounts() {
        // Moving a record to another account needs the PRO licence. Otherwise only the licence
        // dialog is shown.
        if(func.isPRO()) {
            final List<RowImageText> list = database.getAccountsImagesText(accountName, false);

			// If the activity is finishing, the dialog won't be created.
			if(!activity.isFinishing()) {
				// Create dialog.
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
				// Set ListView.
				ListView listView = dialog.setListviewDialog(R.id.listView, 1);
				listView.setAdapter(new AdapterImageText(context, list, false));
				// ListView events.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						RowImageText row = list.get(position);
						accountName = row.getText(); // Get name account.
						imageAccount.setImageResource(row.getResource()); // Set image resource.
						spinnerAccount.setText(accountName); // Set name account.
						// Categories are looked up per account, so the old category is cleared
						// when the account changes.
						spinnerCategory.setText(func.getstr(R.string.spinner_text)); // Clean spinner category.
						dlg.dismiss();
					}
				});
				// Show dialog.
				dlg.show();
			}
        }
        else {
            dialog.dialogLicenseRequired();
        }
    }

    private void deleteRecord() {
		// If the activity is finishing, the dialog won't be created.
		if(!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

			// Title animation.
			YoYo.with(Techniques.StandUp).duration(1000).playOn(dlg.findViewById(R.id.titleDialog));

			// Set TextView body dialog.
			TextView text = dialog.setTextDialog(R.id.textBody);

			// Set Buttons.
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			text.setText(func.getstr(R.string.message_question_01));
			buttonOk.setText(func.getstr(R.string.button_yes));
			buttonCancel.setText(func.getstr(R.string.button_no));

			// Delete record.
			buttonOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					database.delete("movimientos", "_id = '" + id + "'"); // Delete row with id.
					func.toast(R.string.message_toast_02);
					deleteTransferBrother(); // Delete transfer data on database.
					dlg.dismiss();

					// Animation adapter items when removing place.
					int delay = context.getResources().getInteger(R.integer.animation_delete_delay);
					final Animation animation = AnimationUtils.loadAnimation(context, R.anim.delete);
					parentView.startAnimation(animation); // Animate view removal.

					// Refresh the list after the animation delay.
					Handler handle = new Handler();
					// The list is reloaded only after the delete animation delay, so the row can
					// finish animating before the cursor changes.
					handle.postDelayed(new Runnable() {
						public void run() {
							updateAdapter();
							animation.cancel();
						}
					}, delay);
				}
			});

			// Don't delete record.
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			// Show dialog.
			dlg.show();
		}
    }

    // Update transfer.
    private void updateTransferBrother(String category, String cantidad) {
        String s = func.getstr(R.string.dialog_transfer);
        if(category.equals(s)) {
			String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
			// Both sides of a transfer share the transfer category and fecha_idx. Every matching
			// row gets the new amount, so both sides stay equal.
			database.update("movimientos", "cantidad", cantidad, "categoria = '" + s + "' AND fecha_idx = '" + dateIdx + "'");
        }
    }

    // Delete transfer.
    private void deleteTransferBrother() {
		String category = cursor.getString(cursor.getColumnIndex("categoria"));
        String dateIdx = cursor.getString(cursor.getColumnIndex("fecha_idx"));
		String s = func.getstr(R.string.dialog_transfer);
		if(category.equals(s)) {
			// Removes every row of the transfer pair, matched by category and fecha_idx. The
			// tapped row is read from the cursor, not by id.
			database.delete("movimientos", "categoria = '" + s + "' AND fecha_idx = '" + dateIdx + "'");
		}
    }

    // Update data in the adapter list.
    private void updateAdapter() {
        // Reload total.
        if(textTotal != null)
            textTotal.setText(getTotal());

        // This replaces the cursor that getString, getDouble and the transfer helpers read.
        // Anything that needs the tapped row's columns must run before this.
        cursor = database.getCursor(sqlCode); // Get new cursor.
        adapterList.changeCursor(cursor); // Change cursor.
        adapterList.notifyDataSetChanged(); // Update adapter.
    }

    // Get total on ListView.
    private String getTotal() {
        double income = 0;
        double outcome = 0;
		double total = 0;

		// Cut the query before its ORDER clause.
		int index = sqlCode.indexOf("ORDER");
		if(index > 0) {
			// Stepping back one also cuts the space before ORDER. A query with no ORDER (indexOf
			// gives -1) is summed whole.
			index--;
		}
		else {
			index = sqlCode.length();
		}

		// Build the sum query from the current query.
		String sqlCode2 = "SELECT SUM(cantidad)" + sqlCode.substring(8, index);

		Log.i("GastosDiarios", sqlCode);
		Log.i("GastosDiarios", sqlCode2);

		Cursor c;

        // "*" means the list mixes both signs, so the total is income minus outcome, e.g. 150 - 40
        // = 110. Any other filter sums the rows as stored.
        if(filterSign.equals("*")) {
            // Appending " AND ..." only gives valid SQL if the list query already has a WHERE
            // clause.
            c = database.getCursor(sqlCode2 + " AND signo = '+'"); // Get income.
            if(c.moveToFirst()) income = c.getDouble(0);
            c.close();

            c = database.getCursor(sqlCode2 + " AND signo = '-'"); // Get outcome.
            if(c.moveToFirst()) outcome = c.getDouble(0);
            c.close();

            total = income - outcome; // Get total = incomes - outcomes.
        }
        else {
            c = database.getCursor(sqlCode2); // Get total.
            if(c.moveToFirst()) total = c.getDouble(0);
			c.close();
        }

		c.close();
        return func.formatDouble(total);
    }

    /**
     * Returns the named column from the cursor's current row.
     */
    private String getString(String colName) {
        return cursor.getString(cursor.getColumnIndex(colName));
    }

    private double getDouble(String colName) {
        return cursor.getDouble(cursor.getColumnIndex(colName));
    }
}

/*
 * Shows a dialog for managing the income or expense categories of one account, or of every
 * account, stored in the categorias table. The constructor builds the dialog, loads a cursor
 * filtered by sign and account into the adapter, and wires the listeners. Tapping a row opens an
 * action list for editing or deleting it. A long press (PRO only) enters select mode, where taps
 * flip the row's selecto column between "si" and "no", and copy and delete then act on the "si"
 * rows. The fields account, pointer, iconName and oldCategory are shared across the listeners, and
 * database writes are followed by updateAdapter, which re-queries and swaps the cursor.
 */
package mic.app.gastosdiarios.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterEditCategories;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterImages;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;

public class EditCategories {

	/**
	 * True while taps toggle a row's selection instead of opening the action list; set only
	 * through setSelectMode so the button visibility stays in step.
	 */
	private boolean selectMode = false;
	private Activity activity;
	private Context context;
	private Function func;
	private CustomDialog dialog;
	private Database database;
	/**
	 * "+" gives the income title and anything else the expense title; every category query also
	 * filters signo on this value.
	 */
	private String sign;
	/**
	 * Either an account name or the localized "all" text, which queries, duplicate checks and
	 * record updates treat as every account; changed by the account picker and by copyItems.
	 */
	private String account;
	/**
	 * May be null; when set, a saved edit writes the new name into it and a delete resets it to
	 * the placeholder text.
	 */
	private TextView spinnerCategory;
	private DrawableList drawableList;
	private TextView spinnerAccount;
	private AdapterEditCategories adapter;
	private ImageButton buttonAdd;
	private ImageButton buttonCopy;
	private ImageButton buttonDelete;
	private ImageButton buttonBack;
	/**
	 * _id of the row last tapped or long-pressed; editCategory sets it to 0 for a new category,
	 * and edit, select and delete all read it.
	 */
	private int pointer;
	/**
	 * Name before an edit, needed so updateRecords can find rows in other tables that still use
	 * it.
	 */
	private String oldCategory;
	/**
	 * Drawable name for the category being edited; editCategory seeds it and the grid picker
	 * overwrites it before save reads it.
	 */
	private String iconName;

	private Cursor cursor; // cursor shown by the categories adapter

	public EditCategories(String signCategory, String accountName, TextView spinnerCategory, Context contextParent, Activity activity) {

		this.activity = activity;
		this.context = contextParent;

		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		database = new Database(context);

		this.sign = signCategory;
		this.account = accountName;
		this.spinnerCategory = spinnerCategory;

		drawableList = new DrawableList();

		// Nothing is built while the activity is finishing, which leaves adapter and buttons null,
		// so the other methods are reachable only through listeners set up in this branch.
		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_categories);

			TextView textTitle= dialog.setTitleDialog(R.id.titleDialog);
			dialog.setTextDialog(R.id.text1);
			spinnerAccount = dialog.setSpinnerDialog(R.id.buttonAccount);
			ListView listCategories = dialog.setListviewDialog(R.id.listCategorias, 1);
			Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);
			buttonAdd= dialog.setImageButtonDialog(R.id.buttonAdd);
			buttonCopy = dialog.setImageButtonDialog(R.id.buttonCopy);
			buttonDelete= dialog.setImageButtonDialog(R.id.buttonDelete);
			buttonBack = dialog.setImageButtonDialog(R.id.buttonBack);

			if (sign.equals("+")) {
				textTitle.setText(func.getstr(R.string.dialog_categories_income));
			} else {
				textTitle.setText(func.getstr(R.string.dialog_categories_expense));
			}

			// The cursor depends on account, so the adapter's all-accounts flag is set right after
			// to match the query used.
			cursor = getCursor();

			adapter = new AdapterEditCategories(context, cursor);

			if (account.equals(func.getstr(R.string.all))) {
				adapter.setAllAccounts(true);
			}

			listCategories.setAdapter(adapter);

			spinnerAccount.setText(account);

			// disable select mode
			setSelectMode(false);
			// Clears "si" marks left in the table from an earlier session before the list is used;
			// this also reloads the adapter.
			unselectAllCategories();
	
			buttonAdd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					editCategory(true);
				}
			});

			buttonCopy.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					copyDialog();
				}
			});

			buttonDelete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					deleteDialog();
				}
			});

			buttonBack.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					setSelectMode(false);
					unselectAllCategories();
				}
			});

			listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View rowView,int position, long id) {

					// id is the _id of the row's record, so pointer names a database row, not a
					// list position.
					pointer = (int) id;

					if (selectMode) {
						selectCategory();
					} else {
						getListActions();
					}
				}
			});

			// Long press, and with it select mode, is only registered for PRO users.
			if (func.isPRO()) {
				listCategories.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	
						pointer = (int) id;
	
						// In the all-accounts view a long press only logs, so select mode is
						// entered only while a single account is shown.
						if (account.equals(func.getstr(R.string.all))) {
							Log.i("GastosDiarios", "Vibrator!!!!");
						} else {
							setSelectMode(true);
							selectCategory();
						}
	
						return true;
	
					}
				});
			}

			spinnerAccount.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					getListAccounts(spinnerAccount, "normal");
				}
			});

			buttonClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// changeCursor closes the adapter's last cursor; updateAdapter closes the earlier ones.
					adapter.changeCursor(null);
					dlg.dismiss();
				}
			});

			dlg.show();

		}

	}

	/**
	 * Select mode hides add, shows copy, delete and back, and disables the account spinner so the
	 * shown account can't change while rows are marked.
	 */
	private void setSelectMode(boolean b) {
		selectMode = b;

		if (selectMode) {
			buttonAdd.setVisibility(View.GONE);
			if (func.isPRO()) {
				buttonCopy.setVisibility(View.VISIBLE);				
			}
			buttonCopy.setVisibility(View.VISIBLE);
			buttonDelete.setVisibility(View.VISIBLE);
			buttonBack.setVisibility(View.VISIBLE);
			spinnerAccount.setEnabled(false);
		} else {
			buttonAdd.setVisibility(View.VISIBLE);
			buttonCopy.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);
			buttonBack.setVisibility(View.GONE);
			spinnerAccount.setEnabled(true);
		}
	}

	private void getListActions() {

		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

			// Position 0 of this list edits the row at pointer and position 1 deletes it; other
			// positions only dismiss the dialog.
			List<RowImageText> listImageText = func.getListActions(false);

			ListView listView = (ListView) dlg.findViewById(R.id.listView);

			AdapterImageText adapterImageText = new AdapterImageText(context, listImageText, true);

			listView.setAdapter(adapterImageText);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

					switch (position) {

					case 0: editCategory(false); break;
					case 1: deleteCategory(); break;

					}

					dlg.dismiss();

				}
			});

			dlg.show();

		}

	}

	/**
	 * Reads the row at pointer, flips selecto ("no" becomes "si", anything else becomes "no") and
	 * writes the whole row back under the same id; if no row matches, nothing is written or
	 * reloaded.
	 */
	private void selectCategory() {
		int id=0;
		Cursor c = database.getCursor("SELECT * FROM categorias WHERE _id = '" + pointer + "'");
		if (c.moveToFirst()) {
			id = c.getInt(c.getColumnIndex("_id"));
			String category = c.getString(c.getColumnIndex("categoria"));
			String icon = c.getString(c.getColumnIndex("icono"));
			String sign = c.getString(c.getColumnIndex("signo"));
			String account = c.getString(c.getColumnIndex("cuenta"));
			String select = c.getString(c.getColumnIndex("selecto"));

			if (select.equals("si")) {
				select="no";
			} else {
				select="si";
			}

			//update database
			database.writeCategory(id, category, icon, sign, account, select);
			
			updateAdapter();
			
		}
		c.close();
	}

	private void unselectAllCategories() {
		database.selectAllCategories("no", "");
		updateAdapter();
	}

	// method used to add or edit a category
	private void editCategory(final boolean addMode) {

		if (!activity.isFinishing()) {
	
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_edit_category);
			final ImageView imageCategory = (ImageView) dlg.findViewById(R.id.imageCategory);
			final EditText editCategory = dialog.setEditDialog(R.id.editCategory);
			Button buttonSave = dialog.setButtonDialog(R.id.buttonSave);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			if (addMode) {
				pointer = 0;
				iconName = "symbol_10";
				editCategory.setText("");
				buttonSave.setEnabled(false);
			} else {
				// Both reads filter on the current sign as well as the id; a missing row yields ""
				// for the name and the icon.
				oldCategory = getCategory(pointer, "categoria");
				iconName = getCategory(pointer, "icono");
				editCategory.setText(oldCategory);
			}

			imageCategory.setImageResource(drawableList.getCategoryDrawableByName(iconName));

			editCategory.addTextChangedListener(func.getWatcher(editCategory, buttonSave));

			imageCategory.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					getListDrawableCategories(imageCategory);
				}		
			});

			buttonSave.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Any failed check below clears flag but the later checks still run, so more
					// than one attention dialog can appear; for example " Food" fails the
					// leading-space check because b is " ".
					boolean flag = true;
					
					String category = editCategory.getText().toString();
					String b="";
					// An empty name leaves b as "", so the leading-space check passes for it.
					if (category.length() >= 1) {
						b = category.substring(0, 1);	
					}

					if (b.equals(" ")) {
						dialog.createDialog(R.string.message_attention_03, "", R.layout.dialog_attention);
						flag=false;
					} else if (category.contains("'")) {
						dialog.createDialog(R.string.message_attention_19, "", R.layout.dialog_attention);
						flag=false;
					}

					//check if category already exist
					if (addMode) {
						// Only new names are checked, under the current account and sign; in the
						// all-accounts view this looks for cuenta equal to the "all" text.
						if (isExist(category, account)) {
							dialog.createDialog(R.string.message_attention_14, "", R.layout.dialog_attention);
							flag = false;
						}
					}

					if (flag) {

						// update database: a rename in the every-account view changes the name in
						// every account rather than adding rows.
						if (!addMode && account.equals(func.getstr(R.string.all))) {
							database.updateCategories(oldCategory, category, iconName);
						} else if (account.equals(func.getstr(R.string.all))) {
							addCategoryAllAccounts(category, iconName);
						} else {
							// pointer is 0 in add mode and the edited row's id otherwise, and the
							// row is always written unselected.
							database.writeCategory(pointer, category, iconName, sign, account, "no");
						}

						// Only renames touch other tables, scoped by the same account value used
						// for the category.
						if (!addMode) {
							updateRecords(oldCategory, category, account);
						}

						//update text in dialog buttonAddIncome or buttonAddExpense
						if (spinnerCategory != null) {
							spinnerCategory.setText(category);					
						}

						func.toast(R.string.message_toast_01);

						updateAdapter();

						dlg.dismiss();
					}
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

	// method used to choose an image for the category
	private void getListDrawableCategories(final ImageView imageView) {

		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_gridview);
			// Grid positions index the same drawable list that getCategoryDrawable and
			// getCategoryName read, so one position gives both the image shown and the name saved.
			List<Integer> list = drawableList.getListCategoryDrawables();
			AdapterImages adapterImages = new AdapterImages(context, list);
			GridView listImages = dialog.setGridviewDialog(R.id.gridView);
			listImages.setAdapter(adapterImages);
			listImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					imageView.setImageResource(drawableList.getCategoryDrawable(position));
					iconName = drawableList.getCategoryName(position);
					dlg.dismiss();
				}
			});
			dlg.show();

		}

	}

	// method used to update records
	protected void updateRecords(String oldCategory, String newCategory, String account) {

		String query1 = " AND cuenta = '" + account + "'";

		if (account.equals(func.getstr(R.string.all))) {
			query1 = "";
		} 		

		//update movimientos
		database.update("movimientos", "categoria", newCategory, "categoria = '" + oldCategory + "'" + query1);

		//update automatics
		database.update("automaticas", "categoria", newCategory, "categoria = '" + oldCategory + "'" + query1);

		//update registros
		database.update("registros", "categoria", newCategory, "categoria = '" + oldCategory + "'" + query1);

	}

	// method used to get a column of a category by id and sign
	private String getCategory(int id, String where) {

		String category = "";

		Cursor cursor = database.getCursor("SELECT " + where + " FROM categorias WHERE _id = '" + id + "' AND signo = '" + sign + "'");

		if (cursor.moveToFirst()) {

			category = cursor.getString(0);

		}

		cursor.close();

		return category;

	}

	// method used to delete a category
	private void deleteCategory() {

		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

			text.setText(func.getstr(R.string.message_question_01));

			buttonOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					//update text in dialog buttonAddIncome or buttonAddExpense
					if (spinnerCategory != null) {
						spinnerCategory.setText(func.getstr(R.string.spinner_text));
					}				

					// Only the categorias row at pointer is removed; records in other tables keep
					// the name.
					database.delete("categorias", "_id = '" + pointer + "'");

					func.toast(R.string.message_toast_02);

					updateAdapter();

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

	// method used to get list of accounts
	private void getListAccounts(final TextView button, final String type) {

		if (func.isPRO()) {

			final List<RowImageText> listImageText = database.getAccountsImagesText(account, false);
	
			if (!activity.isFinishing()) {
	
				final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

				if (type.equals("normal")) {
					listImageText.add(new RowImageText(func.getstr(R.string.all), R.drawable.acc_cards));
				}

				if (type.equals("short")) {
					int result = search(listImageText);
					if (result > -1) {
						listImageText.remove(result);
					}
				}

				ListView listAccounts = dialog.setListviewDialog(R.id.listView, 1);
	
				AdapterImageText adapterImageText = new AdapterImageText(context, listImageText, false);
	
				listAccounts.setAdapter(adapterImageText);
	
				listAccounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						if (type.equals("normal")) {
							account = listImageText.get(position).getText();
							button.setText(account);
							updateAdapter();
						} else {
							button.setText(listImageText.get(position).getText());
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

	private void copyDialog() {
		
		String message = getSelectedItems();
		
		// getSelectedItems already showed a notice and returned "" when nothing is marked, so no
		// dialog is built in that case.
		if (!activity.isFinishing() && !message.isEmpty()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_paste);
			final TextView spinnerTarget = dialog.setSpinnerDialog(R.id.spinnerTarget);
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
			dialog.setTextDialog(R.id.text1);

			
			text.setText(message);
			
			spinnerTarget.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					getListAccounts(spinnerTarget, "short");
				}		
			});	

			buttonOk.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					String targetAccount = spinnerTarget.getText().toString();
					
					// The target still shows the placeholder text, meaning no account was picked,
					// so the dialog stays open.
					if (targetAccount.equals(func.getstr(R.string.spinner_text))) {
						dialog.createDialog(R.string.message_attention_17, "", R.layout.dialog_attention);
					} else {
						copyItems(targetAccount);
						dlg.dismiss();
					}
						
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

	private void deleteDialog() {
		
		String message = getSelectedItems();
		
		if (!activity.isFinishing() && !message.isEmpty()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);
	
			TextView text = dialog.setTextDialog(R.id.textBody);
			Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
	
			// The confirmation lists the selected names below the question so the user sees
			// exactly which rows will go.
			String question = func.getstr(R.string.message_question_11) + " \n \n" + message;
			
			text.setText(question);
	
			buttonOk.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					
					deleteItems();
	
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


	/**
	 * Finds the row whose text equals the current account.
	 * @param list rows searched
	 * @return index of the found item, or -1
	 */
	private int search(List<RowImageText> list) {

		// Compares against the field account, not a parameter, so the result depends on the
		// account currently shown.
		if (!list.isEmpty()) {
			for (int i=0; i < list.size(); i++) {
				RowImageText row = list.get(i);
				if (row.getText().equals(account)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Joins the names of rows marked "si" in the shown cursor: "A" and "B" build "A, B, ", and
	 * trimming the last two characters gives "A, B". With none marked it shows an attention dialog
	 * and returns "".
	 */
	private String getSelectedItems() {

		Cursor c = getCursor();

		String result="";
		int counter = 0;

		if (c.moveToFirst()) {

			do {
				
				String select = c.getString(c.getColumnIndex("selecto"));
	
				if (select.equals("si")) {

					counter +=1;
					
					String category = c.getString(c.getColumnIndex("categoria"));
					
					result += category + ", ";
					
				}

			} while (c.moveToNext());

			c.moveToFirst();

		}

		c.close();
		
		if (counter == 0) {
			dialog.createDialog(R.string.message_attention_30, "", R.layout.dialog_attention);
		} else if (counter > 0) {		
			return result.substring(0, result.length()-2);
		} 				

		return "";
	}

	/**
	 * Copies each marked row into targetAccount unless that name already exists there under the
	 * same sign, writing new rows with id 0 and unselected. An empty list shows
	 * message_attention_23, and the toast appears only if at least one row was copied.
	 */
	private void copyItems(String targetAccount) {
		
		Cursor c = getCursor();
		
		int counter = 0;
		
		if (c.moveToFirst()) {
			
			do {

				String category = c.getString(c.getColumnIndex("categoria"));
				String icon= c.getString(c.getColumnIndex("icono"));
				String sign= c.getString(c.getColumnIndex("signo"));
				String select = c.getString(c.getColumnIndex("selecto"));

				//check if categoria already exist
				if (select.equals("si")) {

					boolean exist = isExist(category, targetAccount);
					if (!exist) {
						counter +=1;
						database.writeCategory(0, category, icon, sign, targetAccount, "no");
					}
				}

			} while (c.moveToNext());
			
		} else {
			dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
		}
		
		c.close();
		
		// account is switched before unselectAllCategories so its reload already queries the
		// target account and the copies show at once.
		account = targetAccount;
		spinnerAccount.setText(account);
		unselectAllCategories();
		setSelectMode(false);
		updateAdapter();

		if (counter > 0) {
			func.toast(R.string.message_toast_01);
		}
		
	}

	/**
	 * Deletes each row marked "si" by the _id read from the cursor; an empty list shows
	 * message_attention_23, and the toast appears only if something was deleted.
	 */
	private void deleteItems() {
		
		Cursor c = getCursor();
		
		int counter = 0;
		
		if (c.moveToFirst()) {
			
			do {
				
				String select = c.getString(c.getColumnIndex("selecto"));
				int id = c.getInt(c.getColumnIndex("_id"));
	
				if (select.equals("si")) {
					counter +=1;
					database.delete("categorias", "_id = '" + id + "'");
				}
				
			} while (c.moveToNext());
			
		} else {
			dialog.createDialog(R.string.message_attention_23, "", R.layout.dialog_attention);
		}
	
		c.close();

		// Marks on the deleted rows are gone with them, so leaving select mode needs no unselect
		// step here.
		setSelectMode(false);
		updateAdapter();
		
		if (counter > 0) {
			func.toast(R.string.message_toast_02);
		}

	}

	private void updateAdapter() {

		//1- update cursor
		
		if (account.equals(func.getstr(R.string.all))) {
			// The flag must match the query getCursor is about to run, since both test account
			// against the "all" text.
			adapter.setAllAccounts(true);
		} else {
			adapter.setAllAccounts(false);
		}
		
		cursor = getCursor();

		//2- update contents in View using a new cursor
		adapter.changeCursor(cursor);

		//3- notify adapter
		adapter.notifyDataSetChanged();

	}

	private boolean isExist(String category, String account){
		
		boolean exist = false;
		
		// Bound parameters make this an exact match on account, name and the current sign; the
		// name is compared as given.
		Cursor c = database.getSQLiteDatabase().rawQuery("SELECT categoria FROM categorias WHERE cuenta = ? AND categoria = ? AND signo = ?",
				new String[]{account, category, sign});
		if (c.moveToFirst()) {
			exist=true;
		}
		c.close();
		
		return exist;
	}

	/**
	 * Rows are ordered by categoria; with the "all" text there is no cuenta filter, so a name
	 * present in several accounts appears once per account.
	 */
	private Cursor getCursor() {

		String sql;
		
		if (account.equals(func.getstr(R.string.all))) {
			sql = "SELECT * FROM categorias WHERE signo = '" + sign + "' ORDER BY categoria";
		} else {
			sql = "SELECT * FROM categorias WHERE cuenta = '" + account + "' AND signo = '" + sign + "' ORDER BY categoria";
		}

		Cursor cursor = database.getCursor(sql);
		
		return cursor;
	}

	/**
	 * Writes one new row with id 0 for each account returned by getAccounts that lacks the name,
	 * all unselected. The duplicate check on save looks under the "all" text only.
	 */
	private void addCategoryAllAccounts(String category, String iconName) {

		List<String> list = database.getAccounts();

		for (String acc : list) {
			if (!isExist(category, acc)) {
				database.writeCategory(0, category, iconName, sign, acc, "no");
			}
		}

	}

	public Activity getActivity() {
		return activity;
	}


}

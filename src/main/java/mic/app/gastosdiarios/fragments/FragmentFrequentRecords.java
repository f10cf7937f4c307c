/*
 * Lists the recurring operations stored in the automaticas table and lets the user create, edit,
 * switch on or off and delete them through dialogs. It also shows the scheduled rows in the
 * registros table, where each row can be deleted or turned into a movement, or all rows cleared at
 * once. The edit dialog keeps its state in fields (pointer, switchValue, type, period,
 * accountName): editOperation sets them when it opens, the picker dialogs change them, and the
 * Save handler reads them. After a record is written or deleted, resetFrequentRecord removes that
 * record's scheduled rows by title and passes a matching WHERE clause to FrequentRecords. The list
 * cursors are then queried again.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterFrequentRecords;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.AdapterList;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.Analytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.FrequentRecords;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentFrequentRecords extends Fragment { 
    /**
     * The _id of the record or scheduled row that the open dialog acts on, taken from a list's
     * long id. It is 0 while a new record is being created, and that 0 is what writeFrequentRecord
     * receives on Save. After a tap in the schedule list it holds a registros _id, not an
     * automaticas one.
     */
    private int pointer=0;
    private Context context;
    private Activity activity;
    /**
     * Views of the edit dialog, kept as fields because updateDialog and the picker dialogs change
     * them after editOperation has returned.
     */
    private TextView spinnerStartDate,spinnerPeriod,spinnerRepeat,spinnerCategory,spinnerAccount,textTitle;
    private ImageButton imageButtonPlus,imageButtonMinus;
    private Database database;
    private Function func;    
    private SharedPreferences preferences;
    /**
     * cursor backs the main list and is also where getText reads the edited record; cursorShedule
     * backs the schedule dialog and is the cursor moveShedule scans.
     */
    private Cursor cursor,cursorShedule;
    private CustomDialog dialog;
    private AdapterFrequentRecords adapter;
    private AdapterList adapterShedule;
    private Switch switchOnOff;
    /**
     * switchValue holds "si" or "no", the values written to the activo column. type holds the
     * localized income or expense string, and period holds the localized period label.
     */
    private String switchValue,accountName,type,period;
    
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Every dialog method checks this activity's isFinishing() before it builds a dialog.
        activity=getActivity();
    }
    
    @Override
    public void onResume(){
        super.onResume();  
        // context is assigned in onCreateView, which runs before onResume in the fragment
        // lifecycle.
        Analytics analytics=new Analytics(context);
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
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){   
        super.onCreate(savedInstanceState);
        // The fields are kept across configuration changes; each view queries its own list
        // cursor.
        setRetainInstance(true);     
        final View view=inflater.inflate(R.layout.fragment_frequent_records,container,false);
        // The helpers below are all built against the container's context and share it.
        context=container.getContext();
        func=new Function(context);
        dialog=new CustomDialog(context,activity);
        database=new Database(context);
        preferences=func.getSharedPreferences();  
        Theme appTheme=new Theme(context,view);        
        appTheme.setLayoutMain(R.id.layoutMain);        
        // Ordered by _id, so a newly saved record appears at the end of the list.
        cursor=database.getCursor("SELECT * FROM automaticas ORDER BY _id");
        adapter=new AdapterFrequentRecords(context,cursor);
        ListView listOperaciones=appTheme.setListView(R.id.listOperaciones,5);
        listOperaciones.setAdapter(adapter);
        listOperaciones.setClickable(true);      
    
        // These are static buttons of the main activity, so their listeners are replaced each time
        // this view is created and then point at this fragment instance.
        ActivityMain.actionButtonAdd.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // true opens an empty form for a new record instead of loading the row from
                    // the cursor.
                    editOperation(true);
                }
        });
    
        ActivityMain.actionButtonSheduled.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){ 
                    sheduledRecords();
                }
        });
        
        listOperaciones.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
               @Override
               public void onItemClick(AdapterView<?> parent,View rowView,final int position,long id){
                   // The edit form reads cursor, which sits on the row bound last (after a key
                   // press, not always the chosen one), so it is put on the chosen row.
                   cursor.moveToPosition(position);
                   showPopupDialog(rowView,id);
               }                    
        }); 
        return view;       
    } 
    
    private void showPopupDialog(final View rowView,long longId){
        // The row id is narrowed to int, because deleteOperation and resetFrequentRecord build
        // their SQL from this int.
        pointer=(int) longId;
        if(!activity.isFinishing()){
            final Dialog dlg=dialog.buildPopupDialog(R.layout.dialog_listview);
            final List<RowImageText> listImageText=func.getListActions(false);
            ListView listView=dialog.setListviewDialog(R.id.listView,1);   
            listView.setAdapter(new AdapterImageText(context,listImageText,true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                       @Override
                       public void onItemClick(AdapterView<?> parent,View view,int position,long id){                           
                           // Position 0 edits and position 1 deletes, which matches the order of
                           // the action list returned above; any other position only closes the
                           // popup.
                           switch(position){
                               case 0:
                               editOperation(false);
                               break;
                               case 1:
                               // The table name picks both the confirmation text and the delete
                               // path in deleteOperation.
                               deleteOperation(rowView,"automaticas");
                               break;
                           }   
                           dlg.dismiss();
                       }
            });
            dialog.setPositionChange(dlg,rowView);
            dlg.show();
        }
    }
    
    private void sheduledRecords(){
        if(!activity.isFinishing()){   
            // The schedule of an earlier opening is not shown any more, so its cursor is closed.
            if(cursorShedule!=null){
               cursorShedule.close();
            }
            // The schedule is ordered by fecha_idx, and the same query is repeated in
            // updateAdapterShedules so a refresh keeps the same order.
            cursorShedule=database.getCursor("SELECT * FROM registros ORDER BY fecha_idx");
            adapterShedule=new AdapterList(context,cursorShedule,0);
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_shedule);
            dialog.setTextDialog(R.id.textInfo);   
            ListView listShedule=dialog.setListviewDialog(R.id.listShedule,5);   
            listShedule.setAdapter(adapterShedule);
            final Button buttonCleanAll=dialog.setButtonDialog(R.id.buttonCleanAll);
            Button buttonClose=dialog.setButtonDialog(R.id.buttonClose);
            // moveToFirst returns false on an empty result, so Clean all starts disabled when
            // nothing is scheduled.
            if(!cursorShedule.moveToFirst()){
               buttonCleanAll.setEnabled(false);
            }
            listShedule.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
                       @Override
                       public void onItemClick(AdapterView<?> parent,View rowView,int position,long id){
                           // id is the registros _id of the tapped row, and it becomes pointer for
                           // the move or delete that follows.
                           getListActions2(rowView,id);
                       }
            });
            buttonCleanAll.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){    
                           cleanAllRecords(buttonCleanAll);       
                       }
            });
            buttonClose.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){ 
                           dlg.dismiss(); 
                       }
            });
            dlg.show();
        }
    }
    
    private void cleanAllRecords(final Button buttonCleanAll){
        if(!activity.isFinishing()){  
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_confirm);
            YoYo.with(Techniques.StandUp).
                duration(1000).playOn(dlg.findViewById(R.id.titleDialog));
            TextView text=dialog.setTextDialog(R.id.textBody);
            Button buttonOk=dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel=dialog.setButtonDialog(R.id.buttonCancel);   
            text.setText(R.string.message_question_13);
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));
            buttonOk.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           // Every active record is set to "no" and the registros table is
                           // emptied, then both lists are queried again so the switches and the
                           // empty schedule show at once.
                           database.update("automaticas","activo","no","activo = 'si'");
                           database.resetTable("registros");
                           // Disabled because the schedule is now empty, which is the same state
                           // the button starts in when the dialog opens with no rows.
                           buttonCleanAll.setEnabled(false);
                           func.toast(R.string.message_toast_09);
                           updateAdapterShedules();          
                           updateAdapter();
                           dlg.dismiss();
                       }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           dlg.dismiss(); 
                       }
            });
            dlg.show();
        }
    }
    
    private void getListActions2(final View rowView,long longId){
        // From here on pointer refers to a registros row; moveShedule and the "registros" branch
        // of deleteOperation both use it that way.
        pointer=(int) longId;
        if(!activity.isFinishing()){ 
            final Dialog dlg=dialog.buildPopupDialog(R.layout.dialog_listview);
            List<RowImageText> listImageText=new ArrayList<>();
            // A fixed two-entry menu: position 0 moves the row to the movements, position 1
            // deletes it.
            listImageText.add(new RowImageText(func.getstr(R.string.title_activity_movement_list),R.drawable.option_move));
            listImageText.add(new RowImageText(func.getstr(R.string.delete),R.drawable.option_delete));
            ListView listView=dialog.setListviewDialog(R.id.listView,1);   
            listView.setAdapter(new AdapterImageText(context,listImageText,true));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                       @Override
                       public void onItemClick(AdapterView<?> parent,View view,int position,long id){                           
                           switch(position){
                               case 0:
                               dialogMove(rowView);
                               break;
                               case 1:
                               deleteOperation(rowView,"registros");
                               break;
                           }   
                           dlg.dismiss();
                       }
            });
            dialog.setPositionChange(dlg,rowView);
            dlg.show();
        }
    }
    
    /**
     * option true starts a new record with defaults; false loads the row the main cursor currently
     * sits on.
     */
    private void editOperation(boolean option){   
       if(!activity.isFinishing()){ 
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_edit_operation);
            switchOnOff=dialog.setSwitchTitleDialog(R.id.switchOnOff);           
            textTitle=dialog.setTitleDialog(R.id.titleDialog);
            dialog.setTextDialog(R.id.text1);
            dialog.setTextDialog(R.id.text2);
            dialog.setTextDialog(R.id.text3);
            TextView textAccount=dialog.setTextDialog(R.id.text4);
            dialog.setTextDialog(R.id.text5);
            dialog.setTextDialog(R.id.text6);
            imageButtonPlus=(ImageButton)dlg.findViewById(R.id.imageButtonPlus);
            imageButtonMinus=(ImageButton)dlg.findViewById(R.id.imageButtonMinus);
            spinnerPeriod=dialog.setSpinnerDialog(R.id.spinnerPeriod);
            spinnerStartDate=dialog.setSpinnerDialog(R.id.spinnerStartDate);
            spinnerRepeat=dialog.setSpinnerDialog(R.id.spinnerRepeat);
            spinnerCategory=dialog.setSpinnerDialog(R.id.spinnerCategory);
            spinnerAccount=dialog.setSpinnerDialog(R.id.spinnerAccount);
            final EditText editAmount=dialog.setEditDialog(R.id.editAmount);
            final EditText editDetail=dialog.setEditDialog(R.id.editDetail);
            Button buttonSave=dialog.setButtonDialog(R.id.buttonSave);
            Button buttonCancel=dialog.setButtonDialog(R.id.buttonCancel); 
            // Without PRO the account picker is locked and shows a padlock, so a new record keeps
            // the current account filled in below.
            if(!func.isPRO()){
               spinnerAccount.setEnabled(false);
               textAccount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.drawer_padlock,0,0,0);
            } 
            
            String startDate;
            if(option){
               // 0 marks a new record, both for writeFrequentRecord and for resetFrequentRecord,
               // which then skips the delete by title.
               pointer=0;
               switchValue="no";
               type=func.getstr(R.string.expense);
               period=func.getstr(R.string.monthly);
               startDate=func.getDate();
               // The first expense category is the default, matching the expense type set just
               // above.
               spinnerCategory.setText(func.getElementFromResource(0,R.array.categories_expense));
               accountName=func.getCurrentAccount();
               editAmount.setText("");
               editDetail.setText("");
               spinnerRepeat.setText(func.getstr(R.string.infinite_symbol));
               // The proposed title is the last id plus one; for example, a last id of 7 gives the
               // text followed by " 8".
               textTitle.setText(func.getstr(R.string.operations_text_03)+" "+(database.getLastId("automaticas")+1));
               // Save stays off for a new record until the amount watcher added below, which is
               // given this button, reacts to typing.
               buttonSave.setEnabled(false);
            }else{
               // Each value comes from the current row of cursor via getText, so the list click
               // must have moved cursor to the chosen row first.
               switchValue=getText("activo");
               type=getText("tipo");
               period=getText("periodo");
               startDate=getText("fecha_inicio");
               spinnerCategory.setText(getText("categoria"));
               accountName=getText("cuenta");
               // cantidad is read as a double and formatted through roundDouble before it is
               // shown.
               editAmount.setText(func.roundDouble(cursor.getDouble(cursor.getColumnIndex("cantidad"))));
               editDetail.setText(getText("detalle"));
               spinnerRepeat.setText(getText("repetir"));
               textTitle.setText(getText("titulo"));
            }
            // Runs after switchValue and type are set, because it copies both of them onto the
            // switch and the +/- icons.
            updateDialog();
            // The Save handler reads the start date back from the "real_date" preference, not from
            // spinnerStartDate, whose text is only the display form.
            dialog.updateRealDate(startDate);
            spinnerPeriod.setText(period);
            spinnerStartDate.setText(func.getDateToDisplay(startDate));
            spinnerAccount.setText(accountName);
            editAmount.addTextChangedListener(func.getWatcher(editAmount,buttonSave));
            
            // Toggling changes only switchValue; nothing is stored until Save writes it as the
            // activo value.
            switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
                        if(isChecked){
                           switchValue="si";
                        }else{
                           switchValue="no";
                        }
                    }
            });
            imageButtonPlus.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // Categories are split by sign, so changing the type puts the placeholder
                        // back into the category, and Save refuses to save while it is there.
                        type=func.getstr(R.string.income);
                        spinnerCategory.setText(R.string.spinner_text);
                        updateDialog();
                    }
            });
            imageButtonMinus.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v){
                       // Same as the plus button: the placeholder forces a category of the new
                       // sign to be picked before saving.
                       type=func.getstr(R.string.expense);
                       spinnerCategory.setText(R.string.spinner_text);
                       updateDialog();
                   }
            });
            spinnerPeriod.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        getListPeriods();
                    }
            });
            spinnerRepeat.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        getListRepeats();
                    }
            });
            spinnerStartDate.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        dialog.Calendar(spinnerStartDate);
                    }
            });
            spinnerCategory.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        getListCategories();
                    }
            });
            spinnerAccount.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        getListAccounts();
                    }
           });
           // The only check is that a real category was picked; with the placeholder an attention
           // dialog opens and the edit dialog stays open.
           buttonSave.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v){
                       String value=editAmount.getText().toString();
                       String category=spinnerCategory.getText().toString();
                       boolean state=true;
                       if(category.equals(func.getstr(R.string.spinner_text))){
                          dialog.createDialog(R.string.message_attention_02
                                   ,"",R.layout.dialog_attention);
                          state=false;
                       }
                       if(state){
                          // Falls back to today's date when no date has been stored under
                          // "real_date".
                          String realDate=preferences.getString("real_date",func.getDate());
                          period=spinnerPeriod.getText().toString();
                          // pointer decides whether an existing row is written or a new one is
                          // added (0). The amount is normalized with roundString, and the account,
                          // category and repeat values are taken from the spinner texts.
                          database.writeFrequentRecord(pointer,type,period,realDate
                                  ,spinnerRepeat.getText().toString(),spinnerAccount.getText().toString()
                                  ,spinnerCategory.getText().toString(),func.roundString(value)
                                  ,editDetail.getText().toString(),textTitle.getText().toString(),switchValue);                          
                          if(switchValue.equals("si")){
                             func.toast(R.string.message_toast_14);
                          }else{
                             func.toast(R.string.message_toast_01);
                          }
                          // Rebuilds the schedule of the saved record. For a new record pointer is
                          // 0, so no rows are deleted by title and an empty clause is passed on.
                          resetFrequentRecord(pointer);         
                          updateAdapter();
                          dlg.dismiss();
                       }
                   }                     
           });
           buttonCancel.setOnClickListener(new View.OnClickListener(){
                   @Override
                   public void onClick(View v){
                       dlg.dismiss(); 
                   }
           });
           dlg.show();
        }
    }   
    
    private void updateDialog(){
        // When plus or minus call this after the listener is set, setChecked fires that listener,
        // which only writes back the same value.
        switchOnOff.setChecked(switchValue.equals("si"));
                    
        if(type.equals(func.getstr(R.string.income))){
           imageButtonPlus.setImageResource(R.drawable.circular_plus);
           imageButtonMinus.setImageResource(R.drawable.circular_minus_off);
        }else{                           
           imageButtonPlus.setImageResource(R.drawable.circular_plus_off);
           imageButtonMinus.setImageResource(R.drawable.circular_minus);
        }
    }
    
    private void getListPeriods(){
        if(!activity.isFinishing()){  
           final Dialog dlg=dialog.buildDialog(R.layout.dialog_listview);
           final List<String> list=func.getListFromResource(R.array.periods);
           ListView listChoice=func.createListToChoose(dlg,
                    spinnerPeriod.getText().toString(),list); 
           listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                      @Override
                      public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){                         
                          // The period field is updated along with the spinner, although the Save
                          // handler reads the spinner text again.
                          period=list.get(position);
                          spinnerPeriod.setText(period);
                          dlg.dismiss();
                      }              
           });
           dlg.show();
        }
    }
    
    private void getListRepeats(){
        if(!activity.isFinishing()){  
            // The list holds 51 entries: position 0 is the infinity symbol and each position n
            // from 1 to 50 is the string "n".
            final List<String> list=new ArrayList<>();
            list.add(func.getstr(R.string.infinite_symbol));
            for(int i=1;i<=50;i++){
                list.add(String.valueOf(i));
            }
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_listview);
            ListView listChoice=func.createListToChoose(dlg,
                    spinnerRepeat.getText().toString(),list); 
            listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                      @Override
                      public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){                          
                          spinnerRepeat.setText(list.get(position));
                          dlg.dismiss();
                      } 
            });    
            dlg.show();
        }
    }
    
    private void getListCategories(){
        // "-" selects expense categories and "+" selects income categories; the list is also
        // filtered by the record's account, and the current category is passed along.
        String sign="-";
        if(type.equals(func.getstr(R.string.income))){
           sign="+";
        }
        String category=spinnerCategory.getText().toString();         
        final List<RowImageText> list=database.getCategoriesImageText(accountName,category,sign);
        if(!list.isEmpty()){
           if(!activity.isFinishing()){    
              final Dialog dlg=dialog.buildDialog(R.layout.dialog_listview);
              ListView listView=dialog.setListviewDialog(R.id.listView,1);   
              listView.setAdapter(new AdapterImageText(context,list,false));
              listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                         @Override
                         public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                             RowImageText row=list.get(position);
                             spinnerCategory.setText(row.getText());
                             dlg.dismiss();
                         }
              });
              dlg.show();
           }
        }else{
           // When the account has no categories of that sign, the category-creation dialog for the
           // account opens instead of an empty list.
           dialog.dialogCreateCategories(accountName);
        }
    }
    
    private void getListAccounts(){
        // The account spinner is already disabled without PRO; this branch shows the license
        // dialog if the click handler is reached anyway.
        if(func.isPRO()){
           final List<RowImageText> list=database.getAccountsImagesText(accountName,false);
           if(!activity.isFinishing()){   
              final Dialog dlg=dialog.buildDialog(R.layout.dialog_listview);
              ListView listView=dialog.setListviewDialog(R.id.listView,1);   
              listView.setAdapter(new AdapterImageText(context,list,false));
              listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                         @Override
                         public void onItemClick(AdapterView<?> parent,View view,int position,long id){
                             RowImageText row=list.get(position);
                             accountName=row.getText();              
                             spinnerAccount.setText(accountName);   
                             // Categories belong to an account, so after an account change the
                             // category is replaced by that account's first category of the
                             // current type.
                             spinnerCategory.setText(getFirstCategory());
                             dlg.dismiss(); 
                         }
               });
               dlg.show();
            }
        }else{
           dialog.dialogLicenseRequired();
        }
    }
    
    /**
     * Returns the first category of accountName with the sign of type, or the placeholder if there
     * is none. For example, an account with no income categories gives spinner_text, which the
     * Save handler then rejects.
     */
    private String getFirstCategory(){
        String sign="-";
        String category=func.getstr(R.string.spinner_text);        
        if(type.equals(func.getstr(R.string.income))){
           sign="+";
        }
        List<String> list=database.getCategories(accountName,sign);
        if(!list.isEmpty()){
           category=list.get(0);
        }
        return category;
    }
    
    /**
     * mode is a table name: "automaticas" deletes a record together with its scheduled rows, and
     * any other value deletes the single registros row in pointer.
     */
    private void deleteOperation(final View rowView,final String mode){  
        if(!activity.isFinishing()){
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_confirm);
            YoYo.with(Techniques.StandUp).
            duration(1000).playOn(dlg.findViewById(R.id.titleDialog));
            TextView text=dialog.setTextDialog(R.id.textBody);
            Button buttonOk=dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel=dialog.setButtonDialog(R.id.buttonCancel);   
            if(mode.equals("automaticas")){
                text.setText(func.getstr(R.string.message_question_05));
            }else{
                text.setText(func.getstr(R.string.message_question_01));
            }            
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));

            buttonOk.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           if(mode.equals("automaticas")){
                              // Runs before the delete because it reads the record's title from
                              // the automaticas row, then clears its scheduled rows by that title.
                              // Switched off first, so the rebuild writes none of them again.
                              database.update("automaticas","activo","no","_id = '"+pointer+"'");
                              resetFrequentRecord(pointer);
                              database.delete("automaticas","_id = '"+pointer+"'");
                           }else{
                              database.delete("registros","_id = '"+pointer+"'");
                           }
                           func.toast(R.string.message_toast_02);
                           // The row plays the delete animation, and the list is queried again
                           // only after 500 ms so the animation shows on the old row before it
                           // disappears.
                           final Animation animation=AnimationUtils.loadAnimation(context,R.anim.delete);
                           rowView.startAnimation(animation);
                           Handler handle=new Handler();
                           handle.postDelayed(new Runnable(){
                                      @Override
                                      public void run(){
                                          if(mode.equals("automaticas")){
                                              updateAdapter();
                                          }else{
                                              updateAdapterShedules();
                                          }
                                          animation.cancel();
                                      }      
                           },500);
                           // The confirmation closes at once; the posted refresh runs later
                           // whether or not this dialog is still open.
                           dlg.dismiss();
                       }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           dlg.dismiss(); 
                       }
            });
            dlg.show();
        }
    }
    
    private void dialogMove(final View rowView){
        if(!activity.isFinishing()){
            final Dialog dlg=dialog.buildDialog(R.layout.dialog_confirm);
            YoYo.with(Techniques.StandUp).
                duration(1000).playOn(dlg.findViewById(R.id.titleDialog));
            TextView text=dialog.setTextDialog(R.id.textBody);
            Button buttonOk=dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel=dialog.setButtonDialog(R.id.buttonCancel);   
            text.setText(func.getstr(R.string.message_question_12));
            buttonOk.setText(func.getstr(R.string.button_yes));
            buttonCancel.setText(func.getstr(R.string.button_no));
            buttonOk.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           // Closed before the move, so the toast and the row animation show
                           // without the dialog in front of them.
                           dlg.dismiss();
                           moveShedule();
                           final Animation animation=AnimationUtils.loadAnimation(context,R.anim.delete);
                           rowView.startAnimation(animation);
                           Handler handle=new Handler();
                           // Waits 750 ms for the row animation before the schedule is queried
                           // again and the moved row leaves the list.
                           handle.postDelayed(new Runnable(){
                                      @Override
                                      public void run(){
                                         updateAdapterShedules();
                                         animation.cancel();
                                      }      
                           },750);
                       }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener(){
                       @Override
                       public void onClick(View v){
                           dlg.dismiss(); 
                       }
            });
            dlg.show();
        }
    }
    
    /**
     * Walks cursorShedule from the start to find the row whose _id equals pointer, copies its
     * fields into a new movement stamped with the current time, and then deletes the scheduled
     * row. Nothing happens when no row matches. cursorShedule is always the cursor from the latest
     * schedule query, because updateAdapterShedules replaces the field.
     */
    private void moveShedule(){
        Cursor c=cursorShedule;
        if(c.moveToFirst()){
           do{
               int id=c.getInt(c.getColumnIndex("_id"));
               if(id==pointer){
                  String account=c.getString(c.getColumnIndex("cuenta"));
                  String category=c.getString(c.getColumnIndex("categoria"));
                  String amount=c.getString(c.getColumnIndex("cantidad"));
                  String sign=c.getString(c.getColumnIndex("signo"));
                  String detail=c.getString(c.getColumnIndex("detalle"));
                  String date=c.getString(c.getColumnIndex("fecha"));
                  func.toast(R.string.message_toast_01);
                  database.writeMovement(0,account
                          ,category,amount,sign,detail,date,func.getTime());              
                  database.delete("registros","_id = '"+pointer+"'");
                  // ids are unique, so the scan stops at the first match.
                  break;
               }
           }while(c.moveToNext());
        }
    }
    
    /**
     * The id argument only decides whether a title lookup happens; the query itself uses the
     * pointer field, which both callers pass in. For a title Rent, the registros rows with titulo
     * 'Rent' are deleted and "WHERE titulo = 'Rent'" is passed on; a title such as Joe's becomes
     * 'Joe''s' in both.
     */
    private void resetFrequentRecord(int id){
        Cursor c;
        String title,sql="";
        if(id!=0){ 
           c=database.getCursor("SELECT titulo FROM automaticas WHERE _id = '"+pointer+"'");
           if(c.moveToFirst()){
              title=c.getString(0);
              // escape quotes so the title stays inside the SQL literal
              if(title!=null){
                 title=title.replace("'","''");
              }
              database.delete("registros","titulo = '"+title+"'");
              sql="WHERE titulo = '"+title+"'";
           }
           // Closed whether or not a row matched. If none matched, sql stays empty and no
           // scheduled rows are deleted.
           c.close();
        }
        FrequentRecords frequentRecords=new FrequentRecords(context);
        frequentRecords.reset();
        frequentRecords.updateProgress(sql);
    }
    
    /**
     * Returns the named column of the row the main cursor currently sits on.
     */
    private String getText(String colName){
        return cursor.getString(cursor.getColumnIndex(colName));
    }

    private void updateAdapter(){
        // The new cursor replaces the field as well, so getText and the list keep reading the same
        // query result.
        cursor=database.getCursor("SELECT * FROM automaticas ORDER BY _id");
        adapter.changeCursor(cursor);
        adapter.notifyDataSetChanged();
    }
    
    private void updateAdapterShedules(){
        // adapterShedule exists only after the schedule dialog has been opened; every caller of
        // this method is reached from inside that dialog.
        cursorShedule=database.getCursor("SELECT * FROM registros ORDER BY fecha_idx");
        adapterShedule.changeCursor(cursorShedule);
        adapterShedule.notifyDataSetChanged();
    }
}

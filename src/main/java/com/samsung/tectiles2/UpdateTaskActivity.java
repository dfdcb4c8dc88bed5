/*
 * An editing screen for one named task: it lists the task's stored actions, lets the user change,
 * add, delete, reorder or rename them, and starts tag writing for the whole task or for one
 * action. Every change goes to the TectileSQLite store first. The list is then rebuilt by posting
 * a HANDLER_UPDATE_ACTIONS message whose payload reaches updateActions, so the screen always shows
 * what the database holds rather than edited copies. Editing works through two channels that meet
 * in the same save path: managed dialogs, whose results come back through onDialogDismiss, and
 * child activities or pickers, whose results come back through onActivityResult.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the dialog listener, so TectileDialogCreator dialogs report to onDialogDismiss, and as
 * the Facebook login callback passed to FBHandler.connect. Most state lives in the database keyed
 * by mTaskName; the fields below only cache what the current dialog needs.
 */
public class UpdateTaskActivity extends ListActivity implements
        TectileDialogListener, FBLoginComplete {
    private static final String TAG = "UpdateTaskActivity";

    private ActionBar bar;
    private static final String ITEM_INDEX = "item_index";
    private static final String SINGLE_CHOICE = "single_choice";
    /**
     * Backs the list adapter directly: updateActions clears and refills this same instance and
     * then notifies the adapter, so the instance must never be replaced. Rows are built in
     * database order, so a list position maps straight to an entry here.
     */
    private ArrayList<TectileData> arrayAction;
    /**
     * Working copy of the Wi-Fi dialog state, shared by changeAction, onDialogDismiss,
     * onCreateDialog and onPrepareDialog. -1 means "not loaded yet": onCreateDialog refills all
     * four Wi-Fi fields from the stored action only while this is -1, and onDialogDismiss resets
     * it to -1 after saving so the next dialog reloads from the database.
     */
    private int wifiOnoff = -1;
    /**
     * Recomputed in onPrepareDialog as true only when wifiOnoff is not 1 and an SSID is present.
     * The dialog checkbox is then set from it.
     */
    private boolean wifiConnectAP = false;
    private String wifiSSID = "";
    private int wifiSecurity = 0;
    private String wifiPassword = "";
    private TectileGroupListAdapter mAdapter;
    /**
     * Name of the task being edited and the key for every database call here. It comes from the
     * "TaskIndex" extra and can be replaced by saved state, onNewIntent, a SELECT_ACTION_REQ
     * result or a rename.
     */
    private String mTaskName;
    private Button mWriteButton;
    /**
     * Memo text of the stored memo action. It is set before the memo dialog is shown and passed to
     * the edit box as its initial value.
     */
    private String prevMemo;

    /**
     * A tap on a row opens the editor for that row's action. The position indexes arrayAction,
     * which has the same order as the adapter's rows.
     */
    private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            TectileUtil.showLog(TAG, "onItemClick() : " + position);
            TectileData action = arrayAction.get(position);
            TectileUtil.showLog(TAG, "Change Action : " + action.getData1());
            changeAction(position, action);
        }
    };
    /**
     * Request and dialog codes private to this screen. They share the int space of
     * onActivityResult and onCreateDialog with the Action id constants, so new values must not
     * equal any Action id used in those switches.
     */
    private final int DELETE_ACTION_REQ = 800;
    private final int CHANGE_ORDER_REQ = 801;
    private final int DIALOG_SET_TASK_NAME = 802;
    private final int SELECT_ACTION_REQ = 803;
    
    /**
     * The only message code MyHandler reacts to. The message's obj is converted to a string and
     * passed to updateActions as its newTask argument.
     */
    private static final int HANDLER_UPDATE_ACTIONS = 32768;

    /**
     * Defers list refreshes to the main looper. Each edit posts a message instead of calling
     * updateActions directly, so the rebuild runs after the current callback returns. The activity
     * is held weakly, so a pending message neither keeps a finished activity alive nor refreshes
     * it.
     */
    private static class MyHandler extends Handler {
        WeakReference<UpdateTaskActivity> mRef;

        MyHandler(UpdateTaskActivity context) {
            mRef = new WeakReference<UpdateTaskActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {

            // A null here means the activity was collected; the message is then dropped.
            UpdateTaskActivity weakRef = mRef.get();
            TectileUtil.showLog(TAG, "handleMessage()" + msg + ", what : "
                    + msg.what);

            if (weakRef != null) {
                switch (msg.what) {
                case HANDLER_UPDATE_ACTIONS:
                    TectileUtil.showLog(TAG, "msg.obj = [" + msg.obj + "]");
                    // A null payload skips the refresh entirely. This happens when onCreate or
                    // onNewIntent receives no "NewTask" extra.
                    if (msg.obj != null) {
                        weakRef.updateActions(msg.obj.toString());
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
    /**
     * Created in onCreate before the first message is posted. Any path that posts a message
     * depends on onCreate having run.
     */
    private MyHandler mHandler = null;

    /**
     * Builds the UI and wires the list and the write button. It does not load actions itself: it
     * posts the initial refresh with the "NewTask" extra, so a task flagged "NewTask" is created
     * in the database by updateActions if it does not exist yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        TectileUtil.showLog(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_task_list);

        // Reads both extras before the intent is changed on the next lines, so this launch still
        // sees the caller's "NewTask" value.
        Intent act = getIntent();
        mTaskName = act.getStringExtra("TaskIndex");
        String newTask = act.getStringExtra("NewTask");
        // Changes the held intent so that later reads of getIntent() report an existing task
        // rather than a new one.
        act.putExtra("NewTask", "ExistedTask");
        arrayAction = new ArrayList<TectileData>();
        TectileUtil.showLog(TAG, "Task name : " + mTaskName);

        // A saved name wins over the intent extra, so after a rename the recreated screen keeps
        // the new name and not the name it was launched with.
        if (savedInstanceState != null) {
            mTaskName = savedInstanceState.getString("TaskName");
        }
        mWriteButton = (Button)findViewById(R.id.write_tag_button);
        // Writes the whole task. It queries the database rather than arrayAction, so the check
        // reflects stored actions even if a refresh is still pending.
        mWriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TectileUtil.showLog(TAG, "Write to Tag");
                TectileSQLite dbHandle = TectileSQLite.getDBHandle(UpdateTaskActivity.this);
                ArrayList<Action> list = dbHandle.GetActions(mTaskName);
                dbHandle.closeDBHandle(UpdateTaskActivity.this);
                
                // Sends "ActionIndex" -1 for a full-task write; with no stored actions the user
                // gets only a toast.
                if ( list.size() > 0 ) {
                    Intent intent = new Intent(UpdateTaskActivity.this, WriteTagActivity.class);
                    intent.putExtra("TaskIndex", mTaskName);
                    intent.putExtra("ActionIndex", -1);
                    startActivity(intent);
                } else {
                    Toast.makeText(UpdateTaskActivity.this, getResources().getString(R.string.no_actions), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter is given arrayAction itself, so later clear/add calls on that list followed
        // by notifyDataSetChanged are what refresh the rows.
        mAdapter = new TectileGroupListAdapter(this, arrayAction,
                1, R.layout.update_task_list_row);
        ListView mList = (ListView) findViewById(android.R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(m_item_click_listener);

        // Enables long-press menus on rows, handled by onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(mList);

        mHandler = new MyHandler(this);
        TectileUtil.showLog(TAG, "onCreate() - updateActions(newTask)");
        // First load of the list, run on the next looper pass. With a null newTask nothing loads.
        Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
        message.obj = newTask;
        mHandler.sendMessage(message);
    }

    /**
     * Click handler for the custom action bar views built in ShowNoActionView. The back view
     * closes the screen, text1 opens action selection (result SELECT_ACTION_REQ) and text2 opens
     * bulk deletion (result DELETE_ACTION_REQ).
     */
    public void handleActionBarClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_prev:
            finish();
            break;
        case R.id.action_bar_text1:
            Intent act = new Intent(UpdateTaskActivity.this,
                    SelectActionsActivity.class);
            act.putExtra("TaskIndex", mTaskName);
            startActivityForResult(act, SELECT_ACTION_REQ);
            break;
        case R.id.action_bar_text2:
            TectileUtil.showLog(TAG, "taskname: " + mTaskName);
            // Deletion only opens when rows exist; an empty list just logs. The current rows go
            // along as a parcelable list so the delete screen can show them without querying
            // again.
            if (arrayAction.size() > 0) {
                TectileUtil.showLog(TAG, "Items - " + arrayAction.size());
                act = new Intent(UpdateTaskActivity.this,
                        DeleteActionsActivity.class);
                act.putExtra("TaskIndex", mTaskName);

                act.putParcelableArrayListExtra("ParcelData", arrayAction);
                startActivityForResult(act, DELETE_ACTION_REQ);
            } else {
                TectileUtil.showLog(TAG, "No Items");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_task_menu, menu);
        return true;
    }

    /**
     * Rename recreates the name dialog; change order opens the reorder screen, whose OK result
     * triggers a refresh in onActivityResult. Any item returns true, including ids not handled
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rename) {
            TectileUtil.showLog(TAG, "Rename");
            // removeDialog discards the managed dialog cached by an earlier showDialog, so
            // onCreateDialog runs again and the name field starts from the current mTaskName.
            removeDialog(DIALOG_SET_TASK_NAME);
            showDialog(DIALOG_SET_TASK_NAME);
        } else if (id == R.id.action_change_order) {
            Intent act = new Intent(UpdateTaskActivity.this,
                    ChangeOrderActivity.class);
            act.putExtra("TaskIndex", mTaskName);
            startActivityForResult(act, CHANGE_ORDER_REQ);
        }

        return true;
    }

    /**
     * Builds the long-press menu for one row. The header text is read from the row's text1 view,
     * not from arrayAction.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        Resources res = getResources();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        TextView tv = (TextView) info.targetView.findViewById(R.id.text1);

        menu.setHeaderTitle(tv.getText().toString());

        // Item ids 0 (delete) and 1 (write to tag) are the values onContextItemSelected switches
        // on. They are added only when the list has rows.
        if (arrayAction.size() > 0) {
            menu.add(0, 0, 0, res.getString(R.string.delete));
            menu.add(0, 1, 0, res.getString(R.string.write_to_tag));
        }

        // A custom header view is inflated with the row title and replaces the plain header title
        // set just above.
        View view = getLayoutInflater().inflate(R.layout.main_contextual_menu,
                null);
        TextView title = (TextView) view
                .findViewById(R.id.main_contextual_menu_header);
        title.setText(tv.getText().toString());
        menu.setHeaderView(view);

    }

    /**
     * Acts on the row chosen by long press. It identifies the action by the first token of the
     * row's second text view, split on a separator made of a space followed by a one-byte string,
     * and resolves that token to an action id by name.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        TextView tv = (TextView) info.targetView.findViewById(R.id.text1);
        TextView data = (TextView) info.targetView.findViewById(R.id.text2);
        byte[] space = new byte[1];
        String title = tv.getText().toString();
        String[] actions = data.getText().toString().split(" " + new String(space));

        if (item.getItemId() == 0) {
            TectileUtil.showLog(TAG, "onContextItemSelected() : delete " + title + " , " + actions[0]);
            TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
            // Deletion needs the task to exist; if it does not, the handle is closed and nothing
            // is deleted or refreshed.
            if (dbHandle == null || (dbHandle != null && !dbHandle.isTaskExist(mTaskName))) {
                TectileUtil.showLog(TAG, "getAction() : " + mTaskName + " is not existed");
                dbHandle.closeDBHandle(this);
            } else {
                int actionid = TectileUtil.getActionIdByName(this, actions[0]);
                TectileUtil.showLog(TAG, actionid + " - " + 19);
                // A non-negative id deletes by action id. A negative id means the token is not a
                // built-in action name, so the row is treated as an application action and deleted
                // by its application name under Action.APPLICATION_ID.
                if (actionid >= 0) {
                    dbHandle.DeleteAction(mTaskName, actionid);
                } else {
                    // application actions are deleted by application name
                    TectileUtil.showLog(TAG, "for Application");
                    dbHandle.DeleteAction(mTaskName, Action.APPLICATION_ID, actions[0]);
                }
                dbHandle.closeDBHandle(this);
                TectileUtil.showLog(TAG, "onCreate() - updateActions(mTaskName)");
                // The refresh payload is the task name, not "NewTask", so if the task has vanished
                // by then updateActions finishes the screen instead of recreating it.
                Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                message.obj = mTaskName;
                mHandler.sendMessage(message);
            }
        } else if ( item.getItemId() == 1 ) {
            TectileUtil.showLog(TAG, "onContextItemSelected() : write this action to tag");
            // Same name-to-id lookup as for deletion. Application rows have no built-in id, so
            // they are written with a fixed action index plus "ApplicationIndex" holding the
            // application name taken from the row.
            int actionid = TectileUtil.getActionIdByName(this, actions[0]);
            TectileUtil.showLog(TAG, actionid + " - " + 19);
            
            Intent intent = new Intent(this, WriteTagActivity.class);
            intent.putExtra("TaskIndex", mTaskName);
            if (actionid >= 0) {
                intent.putExtra("ActionIndex", actionid);
            } else {
                TectileUtil.showLog(TAG, "for Application");
                intent.putExtra("ActionIndex", 19);
                intent.putExtra("ApplicationIndex", actions[0]);
            }

            startActivity(intent);
        }
        return true;
    }
    
    /**
     * Switches the screen between its empty and populated states. Empty shows the no-actions
     * layout, hides the size line, gives the action bar only an Add label and disables the write
     * button. Populated does the reverse and adds a Delete label, which handleActionBarClick maps
     * to its delete branch.
     */
    private void ShowNoActionView(boolean isNoAction) {
        LinearLayout noActionsLayout = (LinearLayout) findViewById(R.id.no_actions_layout);
        LinearLayout dataSizeLayout = (LinearLayout) findViewById(R.id.data_size_layout);
        if (isNoAction) {
            noActionsLayout.setVisibility(View.VISIBLE);
            dataSizeLayout.setVisibility(View.GONE);
            
            // The bar reference is kept in a field because onDialogDismiss later retitles it after
            // a rename. This works only after this method has run at least once.
            bar = getActionBar();
            Resources res = getResources();
            TectileUtil.makeCustomActionBar(this, bar, mTaskName,
                    res.getString(R.string.add));
            mWriteButton.setEnabled(false);
            mWriteButton.setFocusable(false);
        } else {
            noActionsLayout.setVisibility(View.GONE);
            dataSizeLayout.setVisibility(View.VISIBLE);

            bar = getActionBar();
            Resources res = getResources();
            TectileUtil.makeCustomActionBar(this, bar, mTaskName,
                    res.getString(R.string.add), res.getString(R.string.delete));
            mWriteButton.setFocusable(true);
            mWriteButton.setEnabled(true);
        }
    }

    /**
     * Reloads arrayAction from the database and updates the empty/populated views. newTask decides
     * what happens when the task is absent: "NewTask" creates it and shows the empty state, while
     * any other value (including "" from edit refreshes) finishes the activity. newTask must not
     * be null; MyHandler never passes null.
     */
    private void updateActions(String newTask) {
        TectileUtil.showLog(TAG, "updateActions() " + newTask);
        TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
        // Cleared before the existence check, so even the branches that create the task or finish
        // leave the list empty.
        arrayAction.clear();
        // The second operand also requires the task to exist, so the whole condition holds exactly
        // when isTaskExist(mTaskName) is true.
        if (dbHandle.isTaskExist(mTaskName)
                || (newTask.equals("NewTask") && dbHandle.isTaskExist(mTaskName) == true)) {
            // The handle is closed right after the read; the label lookups in the loop do not use
            // it.
            ArrayList<Action> list = dbHandle.GetActions(mTaskName);
            dbHandle.closeDBHandle(this);
            for (int i = 0; i < list.size(); i++) {
                Action action = list.get(i);
                String category = TectileUtil.getActionCategoryById(this,
                        action.getId());
                String name = TectileUtil
                        .getActionNameById(this, action.getId());
                TectileUtil.showLog(TAG, "<-" + action.log(this));
                TectileUtil.showLog(TAG, "Category - " + category + " Action - "
                        + name);
                TectileUtil.showLog(TAG, "->" + action.log(this));
                TectileData data;
                // Chooses the row text. Application actions show their stored application name
                // (param 0) with no third field. Music actions whose param 2 is "toggle" show the
                // toggle label instead of the action name. All others show the action name plus
                // the action's own display string.
                if (action.getId() == Action.APPLICATION_ID) {
                    // application
                    data = new TectileData(category, action.getParam(0));
                } else if (action.getId() == Action.PLAY_MUSIC_ID) {
                    // play music
                    if(action.getParam(2).equals("toggle")) {
                        data = new TectileData(category,
                                getResources().getString(R.string.toggle_music),
                                action.getString(this));
                    } else {
                        data = new TectileData(category,
                                name,
                                action.getString(this));
                    }
                } else {
                    data = new TectileData(category, name,
                            action.getString(this));
                }
                // Keeps the source Action on the row so changeAction can read its id and
                // parameters without another query.
                data.setAction(action);
                arrayAction.add(data);
            }

            // Computed from the database for the whole task, not summed from the rows here. It is
            // computed even when the list is empty, but shown only when rows exist.
            int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
            TectileUtil.showLog(TAG, "NDEF message size = " + totalByteSize);

            if (list.size() > 0) {
                TectileUtil.showLog(TAG, "Actions");
                ShowNoActionView(false);
                TextView dataSizeText = (TextView) findViewById(R.id.data_size_text);
                // Shows the task's total size against TECTILE_MAX_DATA_SIZE (888). For example, 120
                // renders as "120/888" followed by the bytes label.
                dataSizeText.setText(totalByteSize + "/"
                        + TectileUtil.TECTILE_MAX_DATA_SIZE + " "
                        + getResources().getString(R.string.bytes));

                // Needed because the adapter's list was changed in place; without it the rows stay
                // stale.
                mAdapter.notifyDataSetChanged();
            } else {
                TectileUtil.showLog(TAG, "No Action");
                ShowNoActionView(true);
            }
        } else {
            // Creates the task only when explicitly flagged new. Creation adds no actions, so the
            // empty state follows.
            if (newTask.equals("NewTask")) {
                dbHandle.CreateTask(mTaskName);
                dbHandle.closeDBHandle(this);
                TectileUtil.showLog(TAG, "Task is not existed in DB");
                ShowNoActionView(true);
            } else {
                // An existing-task refresh for a task that is no longer stored closes the screen,
                // for example after the task was deleted elsewhere.
                dbHandle.closeDBHandle(this);
                finish();
            }
        }
    }

    /**
     * Called when the activity is reused for another launch. It switches to the new task name and
     * refreshes with the new "NewTask" flag. The intent returned by getIntent() is not replaced
     * here, and a missing "NewTask" extra means no refresh.
     */
    protected void onNewIntent(Intent intent) {
        TectileUtil.showLog(TAG, "onNewIntent() ");
        mTaskName = intent.getStringExtra("TaskIndex");
        String newTask = intent.getStringExtra("NewTask");
        
        TectileUtil.showLog(TAG, "onNewIntent() - updateActions(newTask)");
        Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
        message.obj = newTask;
        mHandler.sendMessage(message);
    }

    /**
     * Receives every TectileDialogCreator result. item_index -1 is the rename dialog; otherwise it
     * is an Action id and param[1] onward carries the dialog's values, with param[0] logged as the
     * task name. Each action branch turns the chosen labels into stored indexes, and one shared
     * save at the end writes the action and refreshes. Branches that build no action, or return
     * early, save nothing.
     */
    @Override
    public void onDialogDismiss(int item_index, String[] param) {
        TectileUtil.showLog(TAG, "onDialogDismiss() " + item_index);
        // -1 comes from the task name dialog
        if (item_index == -1) {
            String dbg = "";
            for (int i = 0; i < param.length; i++) {
                dbg += param[i] + " , ";
            }
            TectileUtil.showLog(TAG, "onDialogDismiss() " + dbg);

            TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
            // Checks run in this order: an invalid name is rejected, a case-insensitive match with
            // the current name is ignored, and a name used by another task is rejected. For
            // example, renaming "Home" to "home" changes nothing.
            if (TectileUtil.checkInvalidName(param[0])) {
                Toast.makeText(
                        this,
                        getResources().getString(R.string.invalid_task_name),
                        Toast.LENGTH_SHORT).show();
            } else if (param[0].equalsIgnoreCase(mTaskName)) {
                TectileUtil.showLog(TAG, "name was not changed.");
            } else if (dbHandle.isTaskExist(param[0])) {
                String tMsg = getString(R.string.already_exist_task, param[0]);
                Toast.makeText(this, tMsg,
                               Toast.LENGTH_SHORT).show();
            } else {
                // Renames in the database, updates the action bar title, then refreshes with the
                // new name. That refresh finishes the screen if the renamed task cannot be found.
                String oldTaskName = mTaskName;
                mTaskName = param[0];
                TectileUtil.showLog(TAG, oldTaskName + " -> " + mTaskName);
                bar.setTitle(mTaskName);
                dbHandle.RenameTask(oldTaskName, mTaskName);
                dbHandle.closeDBHandle(this);
                
                TectileUtil.showLog(TAG, "onDialogDismiss() - updateActions(mTaskName)");
                Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                message.obj = mTaskName;
                mHandler.sendMessage(message);
            }
            dbHandle.closeDBHandle(this);
            return;
        }

        // Stays null when a choice label matches no entry in its resource array; the shared save
        // at the end then skips writing.
        Action action = null;
        TectileUtil.showLog(TAG, "task name = " + param[0]);
        switch (item_index) {
        case Action.WIFI_ID:
            TectileUtil.showLog(TAG, "onDialogDismiss - DIALOG_WIFI_SETTING");
            // Copies param[1..n-1] into a new array one shorter than param and then replaces
            // element 0 with the index of the chosen on/off label. For example, with param length
            // 5 and param[1] equal to the second entry of select_bluetooth_item, wifiParams
            // becomes {"1", param[2], param[3], param[4]}. With no match, element 0 keeps the
            // label text itself.
            String[] wifiParams = new String[param.length - 1];

            for (int i = 0; i < param.length - 1; i++) {
                wifiParams[i] = param[i + 1];
                TectileUtil.showLog(TAG, "onDialogDismiss - wifiParams["
                        + String.valueOf(i) + "]: " + (i == 3 ? "****" : wifiParams[i]));
            }

            // Marks the Wi-Fi cache as unloaded so the next Wi-Fi dialog reads the saved action
            // back from the database.
            wifiOnoff = -1; // clear
            String[] opts = getResources().getStringArray(
                    R.array.select_bluetooth_item);

            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    wifiParams[0] = Integer.toString(i);
                    break;
                }
            }
            action = new Action(Action.WIFI_ID, wifiParams);
            break;
        // Stores the chosen entry's position as a string; the on/off labels come from the same
        // array the Wi-Fi branch uses.
        case Action.BLUETOOTH_ID:
            opts = getResources().getStringArray(
                    R.array.select_bluetooth_item);
            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    action = new Action(Action.BLUETOOTH_ID,
                            Integer.toString(i));
                    break;
                }
            }
            break;
        case Action.SILENT_ID:
            opts = getResources().getStringArray(
                    R.array.select_silent_mode_item);
            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    action = new Action(Action.SILENT_ID, Integer.toString(i));
                    break;
                }
            }
            break;
        case Action.VOLUME_ID:
            // Volume values are stored as given, in dialog order: param[1], param[2], param[3].
            action = new Action(Action.VOLUME_ID, param[1], param[2], param[3]);
            break;
        case Action.BRIGHTNESS_ID:
            TectileUtil.showLog(TAG, "onDialogDismiss - BRIGHTNESS_ID");
            // Built the same way as the Wi-Fi parameters: the tail of param is copied and element
            // 0 is replaced by the index of the chosen brightness label, so any remaining elements
            // such as a level keep the dialog's strings.
            String[] btParams = new String[param.length - 1];

            for (int i = 0; i < param.length - 1; i++) {
                btParams[i] = param[i + 1];
            }

            opts = getResources().getStringArray(R.array.select_brightness_item);
            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    btParams[0] = Integer.toString(i);
                    break;
                }
            }
            action = new Action(Action.BRIGHTNESS_ID, btParams);
            break;
        case Action.SCREEN_TIMEOUT_ID:
            opts = getResources().getStringArray(
                    R.array.select_screen_timeout_item);
            int[] timeout;
            // Maps the chosen label's position to its stored value. For example, the third label
            // stores "60". A label that matches nothing stores "0".
            timeout = new int[] { 15, 30, 60, 120, 300, 600 };
            int time = 0;
            for (int i = 0; i < opts.length; i++) {
                if (opts[i].equals(param[1])) {
                    time = timeout[i];
                    break;
                }
            }
            action = new Action(Action.SCREEN_TIMEOUT_ID,
                    Integer.toString(time));
            break;
        case Action.SHOW_A_MEMO_ID:
            TectileUtil.showLog(TAG, "onDialogDismiss - SHOW_A_MEMO_ID");
            String[] sa = new String[param.length - 1];
            // An empty or null memo returns before the shared save, so the stored memo stays
            // unchanged.
            if (param[1] != null && !param[1].equals("")) {
                for (int i = 0; i < param.length - 1; i++) {

                    TectileUtil.showLog(TAG, i + " = "
                            + param[i + 1]);
                    sa[i] = param[i + 1];
                }
                action = new Action(item_index, sa);
            } else {
                TectileUtil.showLog(TAG, "Message is null");
                return;
            }
            break;

        case Action.SHARE_A_CONTACT_ID:
            TectileUtil.showLog(TAG, "onDialogDismiss - SHARE_A_CONTACT_ID");

            String[] listItems = getResources().getStringArray(
                    R.array.select_share_a_contact_item);
            // The first list entry opens the contact picker, whose result arrives in
            // onActivityResult under the same request code; this branch then leaves action null.
            // Any other entry builds the action from the device owner's profile vCard.
            if (param[1].equals(listItems[0])) {
                TectileUtil.showLog(TAG, "[1]");
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, Action.SHARE_A_CONTACT_ID);
            } else {
                TectileUtil.showLog(TAG, "[2]");
                TectileData data = null;
                // Profile lookup is only attempted on SDK level 14 or later. When the helper
                // returns null, a toast is shown and the method returns without saving.
                if (Build.VERSION.SDK_INT >= 14) {
                    data = TectileUtil.makeTectileDataFromVcard(this, ContactsContract.Profile.CONTENT_URI);
                    if (data == null ) {
                        Toast.makeText(this, getString(R.string.no_me_contact), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                action = data.getAction();
            }
            break;
            
        case Action.DRIVING_ID:
            opts = getResources().getStringArray(
                    R.array.select_driving_mode_item);
            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    action = new Action(Action.DRIVING_ID,
                            Integer.toString(i));
                    break;
                }
            }
            break;
        case Action.FLASH_ID:
            opts = getResources().getStringArray(
                    R.array.select_flash_item);
            for (int i = 0; i < opts.length; i++) {
                if (param[1].equals(opts[i])) {
                    action = new Action(Action.FLASH_ID,
                            Integer.toString(i));
                    break;
                }
            }
            break;
        // Only updates the Wi-Fi cache fields and stores nothing. Trailing fields are optional by
        // length: with param length 3, only the on/off position and SSID are set, while security
        // stays 0, password "" and connect-to-AP false.
        case Action.COMMUNICATE_WIFI_DATA: // Wi-Fi setting data from the dialog
            TectileUtil.showLog(TAG, "UpdateTaskActivity - onDialogDismiss - COMMUNICATE_WIFI_DATA");
            for(int i = 0 ; i < param.length; i++) {
                TectileUtil.showLog(TAG, "onDialogDismiss - param[" + String.valueOf(i) + "]: " + (i == 4 ? "****" : param[i]));
            }
            // Converted from the label to a list position by the helper, so the cache holds the
            // same index form that listView.setItemChecked in onPrepareDialog expects.
            wifiOnoff = TectileUtil.GetOnOffPosition(this, param[1]);

            wifiSSID = "";
            if (param.length > 2) {
                wifiSSID = param[2];
            }

            wifiSecurity = 0;
            if (param.length > 3) {
                wifiSecurity = TectileUtil.GetSecurityMode(this, param[3]);
            }

            wifiPassword = "";
            if (param.length > 4) {
                wifiPassword = param[4];
            }

            wifiConnectAP = false;
            if (param.length > 5) {
                if (param[5].equals("true")) {
                    wifiConnectAP = true;
                } else {
                    wifiConnectAP = false;
                }
            }
            TectileUtil.showLog(TAG, "onDialogDismiss - connect AP: " + String.valueOf(wifiConnectAP));
            break;
        default:
            TectileUtil.showLog(TAG, "default : " + item_index);
            break;
        }
        // Common exit for dialog edits: the action is written by id and the list reloads with an
        // empty newTask, so a task missing at that point closes the screen rather than being
        // recreated.
        if (action != null) {
            updateItem(action);
            TectileUtil.showLog(TAG, "onDialogDismiss()2 - updateAction('')");
            Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
            message.obj = "";
            mHandler.sendMessage(message);
        }
    }

    /**
     * Opens the editor matching the tapped action's id. Simple settings reopen a managed dialog
     * with a bundle carrying the row position and a preselection from param 0; richer actions
     * start a child activity or system picker with the current values as extras, using the action
     * id as the request code so onActivityResult can route the reply.
     */
    private void changeAction(final int position, final TectileData tectileData) {
        final Action action = tectileData.getAction();
        TectileUtil.getActionCategoryById(this, action.getId());
        TectileUtil.getActionNameById(this, action.getId());
        Bundle data = new Bundle();
        String param = action.getParam(0);
        
        // Only runs when param 0 exists; getIndex maps "On" to 0, "Off" to 1 and anything else to
        // 2.
        if (param != null) {
            data.putInt(SINGLE_CHOICE, getIndex(param));
        }
        data.putInt(ITEM_INDEX, position);
        TectileUtil.showLog(TAG, "changeAction() " + position + " , "
                + param + " , " + action.getId());
        
        String actionParam0;
        String actionParam1;
        
        switch (action.getId()) {
        // Loads the Wi-Fi cache straight from the action before showing the dialog. Because
        // wifiOnoff is then no longer -1, onCreateDialog keeps these values instead of reloading
        // them. The security mode is converted by the helper from the stored param 2.
        case Action.WIFI_ID:
            wifiOnoff = Integer.parseInt(action.getParam(0));
            wifiSSID = action.getParam(1);
            wifiSecurity = TectileUtil.GetSecurityMode(this, action.getParam(2));
            wifiPassword = action.getParam(3);
            // Each dialog case removes the cached managed dialog before showing it, so
            // onCreateDialog rebuilds it from current stored values instead of reusing an old
            // instance.
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        case Action.BLUETOOTH_ID:
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        case Action.SILENT_ID:
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        case Action.VOLUME_ID:
            TectileUtil.showLog(TAG, "volume set : " + tectileData.getData3());
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        case Action.BRIGHTNESS_ID: {
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        }
        case Action.SCREEN_TIMEOUT_ID: {
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        }
        // The stored marker URI for silence is passed as a null existing URI, so the picker
        // preselects nothing; any other stored string is parsed as the current ringtone. The
        // default entry is hidden, and the reply is handled under DEVICE_RINGTONE_ID.
        case Action.DEVICE_RINGTONE_ID: {
            Uri curUri = null;
            String uri = action.getParam(1);
            TectileUtil.showLog(TAG, "ringtone : " + uri);
            if (!uri.equals("content://tectiles/ringtone/silent/0")) {
                curUri = Uri.parse(uri);
            }
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                    getResources().getString(R.string.Device_ring_tone));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    curUri);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            startActivityForResult(intent, action.getId());
            break;
        }
        // Same flow as the ringtone case, but for notification sounds and replying under
        // DEVICE_NOTIFICATION_ID.
        case Action.DEVICE_NOTIFICATION_ID: {
            Uri curUri = null;
            String uri = action.getParam(1);
            if (!uri.equals("content://tectiles/ringtone/silent/0")) {
                curUri = Uri.parse(uri);
            }
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources()
                    .getString(R.string.Default_notifications));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    curUri);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
            startActivityForResult(intent, action.getId());
            break;
        }
        // The application editor gets the task and the stored application name. Its OK result is
        // handled by the default branch of onActivityResult, which only refreshes.
        case Action.APPLICATION_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this, AddActionsApplicationActivity.class);
            if (intent != null) {
                intent.putExtra("TaskIndex", mTaskName);
                intent.putExtra("ApplicationName", action.getParam(0));
                startActivityForResult(intent, action.getId());
            }
            break;
        }
            
        // Starts a login through FBHandler with this activity as the callback. The edit screen
        // opens only from FBLoginCompleted after a successful login.
        case Action.FACEBOOK_CHECKIN_ID:
            FBHandler.connect(this, this);
            break;
            
        // All stored numbers are passed as an array, and the reply comes back as a string list
        // under the same "PhoneNumber" key.
        case Action.MAKE_A_CALL_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    PhoneMakeACallActivity.class);
            if (intent != null) {
                String[] params = action.getParams();
                intent.putExtra("PhoneNumber", params);
                startActivityForResult(intent, action.getId());
            }
            break;
        }
        case Action.SEND_A_TEXT_MESSAGE_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    PhoneSendATextActivity.class);
            if (intent != null) {
                String number = "";
                String msg = "";
                String name = "";
                if (action != null) {
                    number = action.getParam(0);
                    msg = action.getParam(1);
                    name = action.getParam(2);
                }
                intent.putExtra("PhoneNumber", number);
                intent.putExtra("TextMessage", msg);
                intent.putExtra("PhoneName", name);
                startActivityForResult(intent, action.getId());
            }
            break;
        }
        case Action.SEND_EMAIL_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    PhoneSendAEmailActivity.class);
            if (intent != null) {
                String addr = "";
                String title = "";
                String body = "";
                if (action != null) {
                    addr = action.getParam(0);
                    title = action.getParam(1);
                    body = action.getParam(2);
                }
                intent.putExtra("TaskIndex", mTaskName);
                intent.putExtra("email_receiver", addr);
                intent.putExtra("email_title", title);
                intent.putExtra("email_body", body);
                startActivityForResult(intent, action.getId());
            }
            break;
        }
        case Action.FLASH_ID: {
            removeDialog(action.getId());
            Toast.makeText(this, this.getResources().getString(R.string.can_not_use_camera), Toast.LENGTH_SHORT).show();
            
            showDialog(action.getId(), data);
            break;
        }
        // The stored name, vCard data and card image parameters seed the contact editor, whose
        // reply returns through the SHARE_A_CONTACT_ID result case.
        case Action.SHARE_A_CONTACT_ID: {
            final Intent intent = new Intent(UpdateTaskActivity.this,
                    PhoneShareAContactActivity.class);
            getResources().getString(R.string.none);
            getResources().getString(R.string.none);
            getResources().getString(R.string.selected_name_card_image, 1);
            
            String name = action.getParam(0);
            String vcard = action.getParam(1);
            String image = action.getParam(2);
            intent.putExtra("ShareAContactName", name);
            intent.putExtra("ShareAContactData", vcard);
            intent.putExtra("NameCardImage", image);
            startActivityForResult(intent, Action.SHARE_A_CONTACT_ID);
            break;
        }
        // Opens a generic audio picker with no current selection. The reply is merged into any
        // stored music action so its toggle mode is kept.
        case Action.PLAY_MUSIC_ID:
            Intent music_intent = new Intent(Intent.ACTION_GET_CONTENT);
            if (music_intent != null) {
            music_intent.setType("audio/*");
            startActivityForResult(music_intent, action.getId());
            }
            break;
        case Action.PLAY_VIDEO_ID:
            Intent video_intent = new Intent(Intent.ACTION_PICK);
            if(video_intent != null) {
            video_intent.setType("video/*");
            startActivityForResult(video_intent, action.getId());
            }
            break;
        case Action.VIEW_IMAGE_ID:
            Intent image_intent = new Intent(Intent.ACTION_PICK);
            if(image_intent != null) {
            image_intent.setType("image/*");
            startActivityForResult(image_intent, action.getId());
            }
            break;
        case Action.SET_A_TIMER_ID: {
            Intent timer_intent = new Intent(UpdateTaskActivity.this,
                    PhoneTimerActivity.class);
            if (timer_intent != null) {
                startActivityForResult(timer_intent, action.getId());
            }
            break;
        }
        case Action.SET_A_ALARM_ID: {
            Intent alarm_intent = new Intent(UpdateTaskActivity.this,
                    PhoneAlarmActivity.class);
            actionParam0 = action.getParam(0);
            actionParam1 = action.getParam(1);
            if (actionParam0 != null) {
                alarm_intent.putExtra("AlarmName", actionParam0);
            }
            if (actionParam1 != null) {
                alarm_intent.putExtra("AlarmTime", actionParam1);
            }
            if (alarm_intent != null) {
                startActivityForResult(alarm_intent, action.getId());
            }
            break;
        }
        // The stored location string carries a "geo:0,0?q=" prefix and a "(title)" suffix, and
        // both are stripped to give back the raw query. For example, "geo:0,0?q=Main St(Home)"
        // with title "Home" becomes "Main St".
        case Action.SHOW_A_LOCATION_ID:
            Intent alocation_intent = new Intent(UpdateTaskActivity.this,
                    PhoneShowALocationActivity.class);
            actionParam0 = action.getParam(0);
            actionParam1 = action.getParam(1);
            actionParam0 = actionParam0.replace("geo:0,0?q=", "");
            actionParam0 = actionParam0.replace("(" + actionParam1 + ")", "");
            if (actionParam0 != null) {
                alocation_intent.putExtra("LocationUri", actionParam0);
            }
            if (actionParam1 != null) {
                alocation_intent.putExtra("LocationTitle", actionParam1);
            }
            if (alocation_intent != null) {
                startActivityForResult(alocation_intent, action.getId());
            }
            break;
        case Action.OPEN_A_WEB_PAGE_ID:
            Intent web_intent = new Intent(UpdateTaskActivity.this,
                    PhoneOpenAWebPageActivity.class);
            actionParam0 = action.getParam(0);
            actionParam1 = action.getParam(1);
            if(actionParam0 != null && actionParam1 != null) {
                web_intent.putExtra("title", actionParam0);
                web_intent.putExtra("address", actionParam1);
            }
            if (web_intent != null) {
                startActivityForResult(web_intent, action.getId());
            }
            break;
            
        // Shown without a bundle, so onCreateDialog receives null data; the memo dialog reads the
        // action from the database again anyway.
        case Action.SHOW_A_MEMO_ID:
            removeDialog(action.getId());
            prevMemo = action.getParam(0);
            showDialog(action.getId());
            break;
            
        case Action.SHARE_BOOKMARK_ID:
            Intent share_bookmark_intent = new Intent(UpdateTaskActivity.this,
                    SNSShareBookmarkActivity.class);
            share_bookmark_intent.putExtra("TaskIndex", mTaskName);
            actionParam0 = action.getParam(0);
            actionParam1 = action.getParam(1);
            if(actionParam0 != null && actionParam1 != null) {
                share_bookmark_intent.putExtra("title", actionParam0);
                share_bookmark_intent.putExtra("address", actionParam1);
            }
            if (share_bookmark_intent != null) {
                startActivityForResult(share_bookmark_intent, action.getId());
            }
            break;
            
        case Action.FACEBOOK_SHARE_ID: {
            Intent facebook_intent = new Intent(UpdateTaskActivity.this,
                    SNSFacebookShareActivity.class);
            if(facebook_intent != null) {
            facebook_intent.putExtra("TaskIndex", mTaskName);
            facebook_intent.putExtra("address", action.getParam(0));
            startActivityForResult(facebook_intent, action.getId());
            }
            break;
        }
        case Action.UPDATE_FACEBOOK_STATUS_ID: {
            Intent facebook_intent = new Intent(UpdateTaskActivity.this,
                    SNSFacebookStatusActivity.class);
            if(facebook_intent != null) {
            facebook_intent.putExtra("TaskIndex", mTaskName);
            facebook_intent.putExtra("SNSData", action.getParam(0));
            startActivityForResult(facebook_intent, action.getId());
            }
            break;
        }
        case Action.START_A_GOOGLE_TALK_ID: {
            Intent talk_intent = new Intent(UpdateTaskActivity.this,
                    SNSGoogleTalkActivity.class);
            if(talk_intent != null) {
            talk_intent.putExtra("TaskIndex", mTaskName);
            talk_intent.putExtra("GTalk_Id", action.getParam(0));
            talk_intent.putExtra("GTalk_Name", action.getParam(1));
            startActivityForResult(talk_intent, action.getId());
            }
            break;
        }
        case Action.TWITTER_A_STATUS_ID: {
            Intent tw_intent = new Intent(UpdateTaskActivity.this,
                    SNSTweetActivity.class);
            if(tw_intent != null) {
            tw_intent.putExtra("TaskIndex", mTaskName);
            tw_intent.putExtra("SNSData", action.getParam(0));
            startActivityForResult(tw_intent, action.getId());
            }
            break;
        }
        case Action.FOLLOW_A_TWITTER_USER_ID: {
            Intent tw_intent = new Intent(UpdateTaskActivity.this,
                    SNSFollowTWUserActivity.class);
            if(tw_intent != null) {
            tw_intent.putExtra("TaskIndex", mTaskName);
            tw_intent.putExtra("SNSData", action.getParam(0));
            startActivityForResult(tw_intent, action.getId());
            }
            break;
        }
        case Action.SHOW_A_GOOGLE_PLACE_ID: {
            Intent place_intent = new Intent(UpdateTaskActivity.this,
                    SNSGooglePlaceActivity.class);
            if(place_intent != null) {
            place_intent.putExtra("TaskIndex", mTaskName);
            startActivityForResult(place_intent, action.getId());
            }
            break;
        }
        case Action.FOURSQUARE_CHECKIN_ID: {
            Intent fs_intent = new Intent(UpdateTaskActivity.this,
                    SNSFSquareCheckInActivity.class);
            if(fs_intent != null) {
            fs_intent.putExtra("TaskIndex", mTaskName);
            startActivityForResult(fs_intent, action.getId());
            }
            break;
        }
        case Action.UPDATE_GOOGLE_PLUS_STATUS_ID: {
            Intent gl_intent = new Intent(UpdateTaskActivity.this,
                    SNSGooglePlusStatusActivity.class);
            if(gl_intent != null) {
            gl_intent.putExtra("TaskIndex", mTaskName);
            gl_intent.putExtra("SNSData", action.getParam(0));
            startActivityForResult(gl_intent, action.getId());
            }
            break;
        }
        case Action.SEND_A_GLYMPSE_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    SNSSendaGlympseActivity.class);
            intent.putExtra("TaskIndex", mTaskName);
            actionParam0 = action.getParam(0);
            actionParam1 = action.getParam(1);
            if(actionParam0 != null && actionParam1 != null) {
                intent.putExtra("email", actionParam0);
                intent.putExtra("data", actionParam1);
            }
            TectileUtil.showLog(TAG, "mTaskName : " + mTaskName
                    + "  addr : " + actionParam0 + "  msg : "
                    + actionParam1);
            if (intent != null) {
                startActivityForResult(intent, action.getId());
            }
            break;
        }
        case Action.CONNECT_ON_LINKEDIN_ID: {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    SNSConnectonLinkedInActivity.class);
            intent.putExtra("TaskIndex", mTaskName);
            actionParam0 = action.getParam(0);
            if(actionParam0 != null) {
              intent.putExtra("firstname", actionParam0);
            }
            intent.putExtra(TectileUtil.SNS_CONNECT_LINKEDIN_DATA, action.getParam(1));
            TectileUtil.showLog(TAG, "mTaskName : " + mTaskName
                    + "  addr : " + actionParam0);
            if (intent != null) {
                startActivityForResult(intent, action.getId());
            }
            break;
        }
        case Action.DRIVING_ID: {
            removeDialog(action.getId());
            showDialog(action.getId(), data);
            break;
        }
        }
    }

    /**
     * Works only on the exact strings "On" and "Off", case-sensitive; any other value, including
     * numeric indexes, gives 2.
     */
    private int getIndex(String sel) {
        return sel.equals("On") ? 0 : sel.equals("Off") ? 1 : 2;
    }

    /**
     * Creates managed dialogs, pre-filled from the action stored for this task under the same id.
     * Stored selections are parsed back from their index strings, with defaults when the action is
     * absent. For ids it does not know, it returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle data) {
        Dialog dialog = null;
        String[] mParams;
        String dialogTitle;
        Resources res = getResources();
        int item_index = -1;
        if (data != null) { // data is null when the dialog is shown without arguments
            item_index = data.getInt(ITEM_INDEX);
        }
        TectileUtil.showLog(TAG, "onCreateDialog() " + id + " , " + item_index);
        TectileDialogCreator dialogCreator;
        Action action = null;

        switch (id) {
        // The Wi-Fi dialog uses the on/off labels of the Bluetooth dialog and shows the values
        // cached in the wifi fields, loading them from the database only when the cache is marked
        // unloaded.
        case Action.WIFI_ID: {
            TectileUtil.showLog(TAG, "[wifi setting] Start Dialog");
            mParams = res.getStringArray(R.array.select_bluetooth_item);
            dialogTitle = res.getString(R.string.Wi_Fi);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    0);
            // getAction finishes the activity when the task or action is missing, so opening a
            // dialog for an action that is not stored closes the screen and leaves the defaults in
            // place.
            action = getAction(id);
            // fill the Wi-Fi fields from the stored action if they are not set yet
            if (action != null && wifiOnoff == -1) {
                wifiOnoff = Integer.parseInt(action.getParam(0));
                wifiSSID = action.getParam(1);
                wifiSecurity = TectileUtil.GetSecurityMode(this, action.getParam(2));
                wifiPassword = action.getParam(3);
                // Connect-to-AP is inferred as on whenever Wi-Fi is not set to index 1 and an SSID
                // is stored. For example, an "On" index 0 with SSID "Lab" gives true, and index 1
                // gives false.
                if (wifiOnoff != 1 && wifiSSID != null && !wifiSSID.equals("")) {
                    TectileUtil.showLog(TAG, "[wifi setting] onCreateDialog() - connect ap true");
                    wifiConnectAP = true;
                } else {
                    TectileUtil.showLog(TAG, "[wifi setting] onCreateDialog() - connect ap false");
                    wifiConnectAP = false;
                }
            }
            TectileUtil.showLog(TAG, "wifionoff: " + String.valueOf(wifiOnoff)
                    + ", wifiSSID: " + wifiSSID + ", wifiSecurity: "
                    + String.valueOf(wifiSecurity) + ", password: ****");
            dialog = dialogCreator.wifiDialog(mParams, wifiOnoff, wifiConnectAP,
                    wifiSSID, wifiSecurity, wifiPassword);
            break;
        }

        // Preselects the stored on/off index, falling back to 0 when no action is stored.
        case Action.BLUETOOTH_ID: {
            mParams = res.getStringArray(R.array.select_bluetooth_item);
            dialogTitle = res.getString(R.string.Bluetooth);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int index = 0;
            if (action != null) {
                index = Integer.parseInt(action.getParam(0));
            }
            
            dialog = dialogCreator.singleChoiceDialog(mParams, index);
            break;
        }

        case Action.SILENT_ID: {
            TectileUtil.showLog(TAG, "[1]");
            mParams = getResources().getStringArray(
                    R.array.select_silent_mode_item);
            dialogTitle = res.getString(R.string.Silent_mode);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int index = 0;
            if (action != null) {
                index = Integer.parseInt(action.getParam(0));
            }
            TectileUtil.showLog(TAG, "SILENT_ID - " + index);
            dialog = dialogCreator.singleChoiceDialog(mParams, index);
            break;
        }
        // -1 for both levels means no stored values. The dialog receives the media level first and
        // the ring level second, although they are stored as param 0 ring, param 1 media.
        case Action.VOLUME_ID: {
            dialogTitle = res.getString(R.string.Volume);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int ringlv = -1;
            int medialv = -1;
            if (action != null) {
                ringlv = Integer.parseInt(action.getParam(0).toString());
                medialv = Integer.parseInt(action.getParam(1).toString());
            }

            dialog = dialogCreator.volumeDialog(medialv, ringlv);
            break;
        }
        // Param 1 holds the stored brightness level and param 0 the choice index. With no stored
        // level, or a negative one, the current system brightness setting is used, defaulting to 0
        // if it cannot be read.
        case Action.BRIGHTNESS_ID: {
            mParams = res.getStringArray(R.array.select_bluetooth_item);
            dialogTitle = res.getString(R.string.Brightness);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int brightness = -1;
            if (action != null) {
                brightness = Integer.parseInt(action.getParam(1).toString());
            }
            if(brightness < 0) {
                brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            }
            int index = 0;
            if (action != null) {
                index = Integer.parseInt(action.getParam(0));
            }

            dialog = dialogCreator.brightnessDialog(mParams, index, brightness);
            break;
        }

        // Reverse of the mapping in onDialogDismiss: the stored value is looked up in the same
        // table to find the list position. For example, a stored "300" selects index 4. With no
        // action stored, index stays 0; with an unmatched value the loop leaves index at 6.
        case Action.SCREEN_TIMEOUT_ID: {
            TectileUtil.showLog(TAG, "SCREEN_TIMEOUT_ID id " + id);
            mParams = res.getStringArray(R.array.select_screen_timeout_item);
            dialogTitle = res.getString(R.string.Screen_timeout);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            int time;
            int index = 0;
            action = getAction(id);
            if (action != null) {
                TectileUtil.showLog(TAG, "[1]");
                time = Integer.parseInt(action.getParam(0).toString());
                int[] times = new int[] { 15, 30, 60, 120, 300, 600 };
                for (index = 0; index < times.length; index++) {
                    if (times[index] == time)
                        break;
                }
            }
            TectileUtil.showLog(TAG, "SCREEN_TIMEOUT_ID index- " + index);
            dialog = dialogCreator.singleChoiceDialog(mParams, index);
            break;
        }

        // Limits the memo length to the room left on the tag. The current memo's own size is
        // passed along so the helper can count it as replaceable, and a negative result is clamped
        // to zero before it becomes the edit box limit.
        case Action.SHOW_A_MEMO_ID:
            int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
            TectileUtil.showLog(TAG, "totalByteSize : " + totalByteSize);
            int actionByteSize = 0;
            action = getAction(id);
            if (action != null) {
                actionByteSize = action.getBytesSize();
            }
            TectileUtil.showLog(TAG, "actionByteSize : " + actionByteSize);
            int enableByteSize = TectileUtil.getEnableByteSize(totalByteSize,
                    actionByteSize, 1);
            if (enableByteSize < 0)
                enableByteSize = 0;
            prevMemo = action.getParam(0);
            TectileUtil.showLog(TAG, "prevMemo : " + prevMemo);
            dialogTitle = getResources()
                    .getString(R.string.show_a_memo);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    11);
            dialog = dialogCreator.editTextDialog(
                    R.layout.phone_show_a_memo_dialog, prevMemo,
                    enableByteSize);
            break;
            
        // Pre-fills the rename field with the current task name. The result returns to
        // onDialogDismiss with item_index -1.
        case DIALOG_SET_TASK_NAME: {
            dialogTitle = getResources().getString(R.string.set_task_name);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    DIALOG_SET_TASK_NAME);
            dialog = dialogCreator.setTaskNameDialog(mTaskName);
            break;
        }
        // Same preselection pattern as Bluetooth, with the driving-mode labels.
        case Action.DRIVING_ID: {
            TectileUtil.showLog(TAG, "[1]");
            mParams = getResources().getStringArray(
                    R.array.select_driving_mode_item);
            dialogTitle = res.getString(R.string.driving_mode);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int index = 0;
            if (action != null) {
                index = Integer.parseInt(action.getParam(0));
            }
            TectileUtil.showLog(TAG, "Driving_ONOFF - " + index);
            dialog = dialogCreator.singleChoiceDialog(mParams, index);
            break;
        }
        
        case Action.FLASH_ID: {
            TectileUtil.showLog(TAG, "[1]");
            mParams = getResources().getStringArray(
                    R.array.select_flash_item);
            dialogTitle = res.getString(R.string.flash);
            dialogCreator = new TectileDialogCreator(this, this, dialogTitle,
                    id);
            action = getAction(id);
            int index = 0;
            if (action != null) {
                index = Integer.parseInt(action.getParam(0));
            }
            TectileUtil.showLog(TAG, "FLASH_ONOFF - " + index);
            dialog = dialogCreator.singleChoiceDialog(mParams, index);
            break;
        }
        }

        // Null for ids not handled above, which Activity.showDialog treats as a failure to create
        // the dialog.
        return dialog;
    }

    /**
     * Runs every time a managed dialog is shown, not just on creation. For Wi-Fi it may adopt the
     * phone's current connection as the SSID, recomputes connect-to-AP, and then pushes the cached
     * fields into the dialog's views. Other ids pass straight to the superclass.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        TectileUtil.showLog(TAG, "onPrepareDialog : " + Integer.toString(id));

        ListView listView;
        EditText ssidEditText;
        CheckBox connectAPCheckBox;
        Spinner secuSpinner;
        EditText passwordEditText;

        switch (id) {
        case Action.WIFI_ID: {
            listView = (ListView) dialog.findViewById(android.R.id.list);
            ssidEditText = (EditText) dialog
                    .findViewById(R.id.wifisetting_edittext_ssid);
            connectAPCheckBox = (CheckBox) dialog
                    .findViewById(R.id.wifisetting_checkbox_connect_ap);
            secuSpinner = (Spinner) dialog
                    .findViewById(R.id.wifisetting_spinner_security);
            passwordEditText = (EditText) dialog
                    .findViewById(R.id.wifisetting_edittext_password);

            WifiInfo wifiInfo = null;
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            boolean isWifiEnabled = wifiManager.isWifiEnabled();
            // Live connection data is consulted only when Wi-Fi is enabled and connect-to-AP is
            // already set from the cache.
            if (isWifiEnabled && wifiConnectAP) {
                wifiInfo = wifiManager.getConnectionInfo();
                TectileUtil.showLog(TAG, "wifiInfo : " + wifiInfo.toString());
                // Adopts the connected network only when no SSID is cached and the connection
                // reports a different SSID. The password is cleared because it cannot be read
                // back.
                if (wifiSSID != null && wifiSSID.equals("")
                        && wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals(wifiSSID)) {
                    TectileUtil.showLog(TAG, "onPrepareDialog - WIFI connection is exist and new");

                    wifiSSID = wifiInfo.getSSID();
                    wifiPassword = "";

                    // Finds the saved configuration for that SSID, comparing with double quotes
                    // stripped from both sides, and maps its key management to a spinner position:
                    // 1 for WPA_PSK, 2 for WPA_EAP, 3 for IEEE8021X, otherwise 0. PSK is tested
                    // first, so a configuration allowing several schemes gets the first match in
                    // that order.
                    List<WifiConfiguration> wcs = wifiManager
                            .getConfiguredNetworks();
                    for (int i = 0; i < wcs.size(); i++) {
                        if (wcs.get(i).SSID.replace("\"", "").toString()
                                .equals(wifiInfo.getSSID().replace("\"", ""))) {
                            if (wcs.get(i).allowedKeyManagement
                                    .get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                TectileUtil.showLog(TAG, "key management: "
                                        + secuSpinner.getItemAtPosition(1)
                                                .toString());
                                wifiSecurity = 1;
                            } else if (wcs.get(i).allowedKeyManagement
                                    .get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
                                TectileUtil.showLog(TAG, "key management: "
                                        + secuSpinner.getItemAtPosition(2)
                                                .toString());
                                wifiSecurity = 2;
                            } else if (wcs.get(i).allowedKeyManagement
                                    .get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                TectileUtil.showLog(TAG, "key management: "
                                        + secuSpinner.getItemAtPosition(3)
                                                .toString());
                                wifiSecurity = 3;
                            } else {
                                TectileUtil.showLog(TAG, "key management: "
                                        + wcs.get(i).toString());
                                wifiSecurity = 0;
                            }
                            // Setting i to the size ends the loop after the first matching
                            // configuration.
                            i = wcs.size();
                        }
                    }
                }
                else if (wifiInfo.getSSID() == null && wifiSSID != null && wifiSSID.equals("")) {
                    // With no connection SSID and nothing cached, the cache is reset to its empty
                    // values.
                    TectileUtil.showLog(TAG, "WIFI connection is not exist and no saved information");
                    TectileUtil.showLog(TAG, "[wifi setting] connect ap false");
                    
                    wifiConnectAP = false;
                    wifiSSID = "";
                    wifiSecurity = 0;
                    wifiPassword = "";
                }
            }

            // The inferred flag is recomputed after any SSID adoption above, so adopting a network
            // SSID while on/off is not 1 checks the box.
            if (wifiOnoff != 1 && (wifiSSID != null && !wifiSSID.equals(""))) {
                wifiConnectAP = true;
            } else {
                wifiConnectAP = false;
            }
            
            TectileUtil.showLog(TAG, "onPrepareDialog() - onoff: " + String.valueOf(wifiOnoff)
                    + ", connectAP: " + String.valueOf(wifiConnectAP)
                    + ", SSID: " + wifiSSID + ", Sec: " + String.valueOf(wifiSecurity)
                    + ", PW: ****");

            // Setting the opposite value first guarantees the final setChecked is a real state
            // change, so any checked-change listener on the box runs with the final value.
            connectAPCheckBox.setChecked(!wifiConnectAP);
            connectAPCheckBox.setChecked(wifiConnectAP);

            // wifiOnoff is used as a list position; it must be a valid row index for the on/off
            // list when the dialog is shown.
            listView.setItemChecked(wifiOnoff, true);
            ssidEditText.setText(wifiSSID);
            secuSpinner.setSelection(wifiSecurity);
            passwordEditText.setText(wifiPassword);

            break;
        }
        default:
            break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Routes child activity and picker replies by request code, which for action editors is the
     * action id. Each successful edit builds an Action from the returned extras, writes it with
     * updateItem and posts an empty-payload refresh. Cancelled results are ignored, except the
     * Wi-Fi code, which reopens its dialog whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TectileUtil.showLog(TAG, "onActivityResult() " + requestCode + " , "
                + resultCode + " , " + data);
        Action action = null;
        TectileUtil.showLog(TAG, "onActivityResult - result is ok");
        switch (requestCode) {
        // Always recreates and reshows the Wi-Fi dialog, so the user returns to it after any
        // screen launched under this code.
        case Action.WIFI_ID: {
            TectileUtil.showLog(TAG, "onActivityResult - DIALOG_WIFI_SETTING");
            removeDialog(Action.WIFI_ID);
            showDialog(Action.WIFI_ID);
            break;
        }
        // A picked URI stores the ringtone title and URI. A null pick stores the silent label with
        // the silent marker URI, which changeAction later recognizes to preselect nothing.
        case Action.DEVICE_RINGTONE_ID:
            if (resultCode == RESULT_OK) {
                Uri uri = (Uri) data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                TectileUtil.showLog(TAG, "uri : " + uri);
                if (uri != null) {
                    String name = TectileUtil.getRingtone(this, uri);
                    TectileUtil.showLog(TAG,
                            "uri : " + uri + " tile = " + name);
                    getResources().getString(R.string.Device_ring_tone);
                    action = new Action(Action.DEVICE_RINGTONE_ID, name,
                            uri.toString());
                    updateItem(action);
                    TectileUtil.showLog(TAG, "onActivityResult()-Action.DEVICE_RINGTONE_ID - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                } else {
                    // Same silent marker string that changeAction compares against, so the two
                    // must stay identical.
                    String name = getResources().getString(R.string.silent);
                    getResources().getString(R.string.Device_ring_tone);
                    action = new Action(Action.DEVICE_RINGTONE_ID, name,
                            "content://tectiles/ringtone/silent/0");
                    updateItem(action);
                    TectileUtil.showLog(TAG, "onActivityResult()-Action.DEVICE_RINGTONE_ID'else - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                }
            }
            break;
        case Action.DEVICE_NOTIFICATION_ID:
            // Only RESULT_OK replies are stored; the notification flow otherwise mirrors the
            // ringtone case, with the title from the picked URI.
            if (resultCode != RESULT_OK) {
            } else {
                Uri uri = (Uri) data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                TectileUtil.showLog(TAG, "uri : " + uri);
                if (uri != null) {
                    String name = getResources().getString(
                            R.string.Default_notifications);
                    name = TectileUtil.getRingtone(this, uri);
                    action = new Action(Action.DEVICE_NOTIFICATION_ID, name,
                            uri.toString());
                    updateItem(action);
                    TectileUtil.showLog(TAG, "onActivityResult()-Action.DEVICE_NOTIFICATION_ID - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                } else {
                    String name = getResources().getString(R.string.silent);
                    getResources().getString(R.string.Default_notifications);
                    action = new Action(Action.DEVICE_NOTIFICATION_ID, name,
                            "content://tectiles/ringtone/silent/0");
                    updateItem(action);
                    TectileUtil.showLog(TAG, "onActivityResult()-Action.DEVICE_NOTIFICATION_ID'else - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                }
            }
            break;
        // An empty number list stores nothing, so the previous numbers remain.
        case Action.MAKE_A_CALL_ID: {
            if (resultCode == RESULT_OK) {
                List<String> numberList = data.getStringArrayListExtra("PhoneNumber");
               
                if (numberList.size() > 0) {
                    String[] param = numberList.toArray(new String[numberList.size()]);
                    action = new Action(Action.MAKE_A_CALL_ID, param);
                    updateItem(action);

                    TectileUtil.showLog(TAG, "onActivityResult()-Action.MAKE_A_CALL_ID - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                } else {
                    TectileUtil.showLog(TAG, "number is null");
                }
            }
            break;
        }
        // Stores number, message and contact name in that order, matching the param positions
        // changeAction reads back when reopening the editor.
        case Action.SEND_A_TEXT_MESSAGE_ID: {
            if (resultCode == RESULT_OK) {
                String number, message, name, actName;
                number = data.getStringExtra("PhoneNumber");
                TectileUtil.showLog(TAG, "number : " + number);

                message = data.getStringExtra("TextMessage");
                TectileUtil.showLog(TAG, "message : " + message);

                name = data.getStringExtra("PhoneName");
                TectileUtil.showLog(TAG, "name : " + name);

                actName = getResources().getString(
                        R.string.send_a_text_message);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.SEND_A_TEXT_MESSAGE_ID, number
                        , message, name);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SEND_A_TEXT_MESSAGE_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        case Action.SEND_EMAIL_ID: {
            if (resultCode == RESULT_OK) {
                String addr, title, body, actName;
                addr = data.getStringExtra("email_receiver");
                TectileUtil.showLog(TAG, "address : " + addr);

                title = data.getStringExtra("email_title");
                TectileUtil.showLog(TAG, "title : " + title);
                
                body = data.getStringExtra("email_body");
                TectileUtil.showLog(TAG, "body : " + body);

                actName = getResources().getString(R.string.send_a_text_message);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.SEND_EMAIL_ID, addr, title, body);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SEND_EMAIL_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        // The contact data comes back as a string array and becomes the action's parameters as-is.
        case Action.SHARE_A_CONTACT_ID: {
            if (resultCode == RESULT_OK) {
                TectileUtil.showLog(TAG, "SHARE_A_CONTACT_ID");
                action = new Action(Action.SHARE_A_CONTACT_ID,
                        data.getStringArrayExtra("ShareAContactData"));
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SHARE_A_CONTACT_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        case Action.SET_A_TIMER_ID: {
            if (resultCode == RESULT_OK) {
                String actName, time;
                time = data.getStringExtra("TimerTime");
                // A reply without a timer time is logged and dropped, leaving the stored timer
                // unchanged.
                if ( time == null ) {
                    Log.e(TAG, "time info is null");
                } else {
                    actName = getResources().getString(R.string.Set_a_timer);
                    TectileUtil.showLog(TAG, "actName : " + actName);

                    action = new Action(Action.SET_A_TIMER_ID, time);
                    updateItem(action);
                    TectileUtil.showLog(TAG, "onActivityResult()-Action.SET_A_TIMER_ID - updateAction('')");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = "";
                    mHandler.sendMessage(message);
                }
            }

            break;
        }
        case Action.SET_A_ALARM_ID: {
            if (resultCode == RESULT_OK) {
                String actName, name, time;
                name = data.getStringExtra("AlarmName");
                time = data.getStringExtra("AlarmTime");
                TectileUtil.showLog(TAG, "Alarm name: " + name + " time: "
                        + time);
                
                actName = getResources().getString(R.string.set_an_alarm);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.SET_A_ALARM_ID, name, time);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SET_A_ALARM_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        case Action.SHOW_A_LOCATION_ID: {
            if (resultCode == RESULT_OK) {
                String actName, uri, title;
                uri = data.getStringExtra("LocationUri");
                title = data.getStringExtra("LocationTitle");
                TectileUtil.showLog(TAG, "URI : " + uri + " Title : " + title);
                // A null or empty location ends the case without saving or refreshing.
                if (uri == null || uri.equals("")) {
                    break;
                }
                actName = getResources().getString(R.string.show_a_location);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.SHOW_A_LOCATION_ID, uri, title);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SHOW_A_LOCATION_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        case Action.OPEN_A_WEB_PAGE_ID: {
            if (resultCode == RESULT_OK) {
                String actName , title , address;
                title = data.getStringExtra("title");
                address = data.getStringExtra("address");
                TectileUtil.showLog(TAG, "OPEN_A_WEB_REQ title: " + title + " address: " + address);

                actName = getResources().getString(R.string.open_a_web_page);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.OPEN_A_WEB_PAGE_ID, title, address);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.OPEN_A_WEB_PAGE_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }

            break;
        }
        case Action.SHARE_BOOKMARK_ID: {
            if (resultCode == RESULT_OK) {
                String actName , title , address;
                title = data.getStringExtra("title");
                address = data.getStringExtra("address");
                TectileUtil.showLog(TAG, "SHARE_BOOKMARK title: " + title
                                 + " address: " + address);

                actName = getResources().getString(R.string.share_bookmark);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.SHARE_BOOKMARK_ID, title, address);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.SHARE_BOOKMARK_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);

            }

            break;
        }
        // Edits keep an existing music action's param 2 and replace only name and path, so toggle
        // mode survives a new file pick. A first-time pick creates the action with "play" as its
        // mode.
        case Action.PLAY_MUSIC_ID:
            if (resultCode == RESULT_OK) {
                String actName;
                Uri uri = data.getData();
                MediaData mData = TectileUtil.getMediaData(this, uri);

                TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
                action = dbHandle.GetAction(mTaskName, Action.PLAY_MUSIC_ID);
                dbHandle.closeDBHandle(this);

                actName = getResources().getString(R.string.Play_music);
                if(action != null) { // edit action - keep toggle information
                    if(action.getParam(2).equals("toggle")) {
                        actName = getResources().getString(R.string.toggle_music);
                    }
                    action.setParam(0, mData.getName());
                    action.setParam(1, mData.getPath());
                } else { // new action - set default toggle parameter
                    action = new Action(Action.PLAY_MUSIC_ID,
                                        mData.getName(),
                                        mData.getPath(),
                                        "play");
                }
                
                actName = getResources().getString(R.string.Play_music);
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.PLAY_MUSIC_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
            break;
        // Video and image picks replace the action with the picked item's name and path; no
        // earlier parameter is kept.
        case Action.PLAY_VIDEO_ID:
            if (resultCode == RESULT_OK) {
                String actName;
                Uri uri = data.getData();
                MediaData mData = TectileUtil.getMediaData(this, uri);
                actName = getResources().getString(R.string.Play_video);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.PLAY_VIDEO_ID, mData.getName(), mData.getPath());
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.PLAY_VIDEO_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
            break;
        case Action.VIEW_IMAGE_ID:
            if (resultCode == RESULT_OK) {
                String actName;
                Uri uri = data.getData();
                MediaData mData = TectileUtil.getMediaData(this, uri);
                actName = getResources().getString(R.string.View_image);
                TectileUtil.showLog(TAG, "actName : " + actName);

                action = new Action(Action.VIEW_IMAGE_ID, mData.getName(), mData.getPath());
                updateItem(action);
                TectileUtil.showLog(TAG, "onActivityResult()-Action.VIEW_IMAGE_ID - updateAction('')");
                Message msg = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                msg.obj = "";
                mHandler.sendMessage(msg);
            }
            break;
        // The selection screen may return a different task name and its own "NewTask" flag, and
        // both drive the refresh just as a new launch would.
        case SELECT_ACTION_REQ:
                if (resultCode == RESULT_OK) {
                    TectileUtil.showLog(TAG, "resultCode == SELECT_ACTION_REQ");
                    mTaskName = data.getStringExtra("TaskIndex");
                    String newTask = data.getStringExtra("NewTask");
                    TectileUtil.showLog(TAG, "onNewIntent " + newTask);

                    TectileUtil.showLog(TAG, "onActivityResult()-SELECT_ACTION_REQ - updateAction(newTask)");
                    Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                    message.obj = newTask;
                    mHandler.sendMessage(message);
                }
                break;
        // Both bulk screens edit the database themselves; this screen only reloads on OK.
        case DELETE_ACTION_REQ:
        case CHANGE_ORDER_REQ:
            if (resultCode == RESULT_OK) {
                TectileUtil.showLog(TAG, "Actions deleted or reordered");
                TectileUtil.showLog(TAG, "onActivityResult() - updateAction('')");
                Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                message.obj = "";
                mHandler.sendMessage(message);
            }
            break;
        // Catches any other OK reply, such as the application editor or the Facebook check-in
        // request, and only reloads, because those screens store their own changes.
        default:
            if (resultCode == RESULT_OK) {
                TectileUtil.showLog(TAG, "resultCode == RESULT_OK");

                TectileUtil.showLog(TAG, "onActivityResult()-SELECT_ACTION_REQ - updateAction(newTask)");
                Message message = mHandler.obtainMessage(HANDLER_UPDATE_ACTIONS);
                message.obj = "";
                mHandler.sendMessage(message);
            }
            break;
        }
    }

    /**
     * Writes one action into the current task, keyed by the action inside it. If the task no
     * longer exists the screen finishes; callers still post a refresh, which then has nothing left
     * to show.
     */
    void updateItem(Action act) {
        TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
        if (dbHandle == null || (dbHandle != null && !dbHandle.isTaskExist(mTaskName))) {
            TectileUtil.showLog(TAG, "getAction() : " + mTaskName + " is not existed");
            dbHandle.closeDBHandle(this);
            finish();
        } else {
            // A false return is reported as too many actions and nothing else is rolled back; the
            // following refresh shows whatever the database kept.
            boolean ret = dbHandle.UpdateAction(mTaskName, act);
            if (!ret) {
                TectileUtil.DisplayToast(this,
                        getString(R.string.Too_many_actions));
            }
            dbHandle.closeDBHandle(this);
        }
    }

    /**
     * Loads the stored action with the given id for the current task. It returns null and finishes
     * the activity when the task or the action is missing, so a caller that gets null is already
     * closing.
     */
    private Action getAction(int id) {
        TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
        if (dbHandle == null || (dbHandle != null && !dbHandle.isTaskExist(mTaskName))) {
            TectileUtil.showLog(TAG, "getAction() : " + mTaskName + " is not existed");
            dbHandle.closeDBHandle(this);
            finish();
            
            return null;
        } else {
            Action action = dbHandle.GetAction(mTaskName, id);
            dbHandle.closeDBHandle(this);
            // finish() only schedules closing, so the null still goes back to the caller, and
            // dialog code must handle it.
            if (action == null) {
                finish();
                
            }
            return action;
        }
    }
    /**
     * Opens the check-in editor only after a successful login. Its reply uses a request code that
     * no case above matches by name and is handled in the default branch of onActivityResult,
     * which refreshes on OK.
     */
    @Override
    public void FBLoginCompleted(boolean result) {
        TectileUtil.showLog(TAG, "FBLoginCompleted() " + result);
        if (result) {
            Intent intent = new Intent(UpdateTaskActivity.this,
                    SNSFacebookCheckInActivity.class);
            intent.putExtra("TaskIndex", mTaskName);
            startActivityForResult(intent,
                    25);
        }
    }
    
    @Override
    public void FBLoginStatus() {
        TectileUtil.showLog(TAG, "FBLoginStatus() ");
    }
    
    /**
     * Saves only the task name. onCreate reads it back over the launch extra; the list is rebuilt
     * from the database, and the Wi-Fi cache is not saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TectileUtil.showLog(TAG, "onSaveInstanceState()");
        outState.putString("TaskName", mTaskName);
        super.onSaveInstanceState(outState);
    }
}

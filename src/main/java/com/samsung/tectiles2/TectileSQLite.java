/*
 * Stores each tag task as its own SQLite table whose rows are actions, each holding an action id,
 * a param count and up to five text params, and offers creating, renaming and dropping tasks plus
 * inserting, updating, querying and deleting actions. One helper and its open database are held in
 * static fields. getDBHandle must run first: it sets the shared context used by onCreate and
 * CreateDB, opens the database, and on a first run, judged by a flag kept in shared preferences,
 * seeds default actions into the first three default task tables. Insert and update paths check a
 * per-task byte budget from getTaskTotalSize, and application inserts allow at most three rows per
 * action id. closeDBHandle saves the flag and closes the database, so the next getDBHandle reopens
 * it.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TectileSQLite extends SQLiteOpenHelper {
	static final String TAG = "TectileSQLite";

	static final String DB_NAME = "tectiles";
	
	static final int DB_VERSION = 1;

	/**
	 * Result codes of InsertActionforApplication and ChangeOrderforApplication: success, refused
	 * because the task already holds MAX_APPLICATIONS rows of that action id, or refused because
	 * the task would exceed TectileUtil.TECTILE_MAX_DATA_SIZE.
	 */
	public static final int INSERT_OK = 0;
	public static final int INSERT_FAILED_MAX3 = 1;
	public static final int INSERT_FAILED_TOTALSZ = 2;

	/**
	 * Process-wide singleton helper and its writable database; every method runs its SQL on this
	 * shared db, not on a per-instance connection.
	 */
	private static TectileSQLite dbHelper;
	private static SQLiteDatabase db;

	private static final String mGoogle_MusicPlayPackage = "com.android.music";
	private static final String mSamsung_MusicPlayPackage = "com.sec.android.app.music";

	private static final String mNavigationPackage = "com.google.android.apps.maps";
	
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE; the same "Pref" file and "FirstStart" key are read by
	 * TectileSplashActivity to pick its next screen.
	 */
	public static final int actMode = 0;
	public final static String PREF_ID = "Pref";
	public final static String PREF_KEY = "FirstStart";
	/**
	 * Starts true so a missing preference counts as a first run; set false once the defaults are
	 * seeded.
	 */
	static boolean mFirstStart = true;
	/**
	 * Set on every getDBHandle call; onCreate, onUpgrade, CreateDB and GetActions reach resources
	 * and the package manager through it.
	 */
	private static Context mContext = null;

	/**
	 * Upper bound on rows sharing one action id in a task, checked before an application action is
	 * inserted.
	 */
	private static final int MAX_APPLICATIONS = 3;
	
	protected static final int HM_INDEX = 0;
	protected static final int CM_INDEX = 1;
	protected static final int OM_INDEX = 2;

	public TectileSQLite(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);


		TectileUtil.showLog(TAG, "TectileSQLite() - SQLite");
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TectileUtil.showLog(TAG,"onCreate() - MyDBHelper");
		
		// Runs only when the database file is first created, inside getWritableDatabase, so
		// mContext must already be set; each default task name becomes an empty table.
		String[] BasicTasks = mContext.getResources().getStringArray(R.array.default_task);

		for (int i = 0; i < BasicTasks.length; i++) {
			db.execSQL(QUERY_CREATE(BasicTasks[i]));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TectileUtil.showLog(TAG,"Upgrade database version form " + oldVersion + " "
				+ newVersion);

		String[] BasicTasks = mContext.getResources().getStringArray(R.array.default_task);

		// Drops and rebuilds the default task tables, so their rows are lost on a version change;
		// tables made by CreateTask are not dropped here.
		for (int i = 0; i < BasicTasks.length; i++) {
			db.execSQL(QUERY_DROP(BasicTasks[i]));
		}
		onCreate(db);
	}

	protected static void restoreFromSavedState(Context context) {
        // mFirstStart is overwritten only when the key exists, so a fresh install keeps the
        // default true.
        SharedPreferences myPrefs = context.getSharedPreferences(TectileSQLite.PREF_ID, TectileSQLite.actMode);
		
        if (myPrefs != null) {
            if (myPrefs.contains(PREF_KEY)) {
            	TectileSQLite.mFirstStart = myPrefs.getBoolean(PREF_KEY, false);
             }
        }        
    } 
	
	protected static void saveCurrentState(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences(TectileSQLite.PREF_ID, TectileSQLite.actMode);

        SharedPreferences.Editor myEditor = myPrefs.edit();
        myEditor.putBoolean(PREF_KEY, mFirstStart);
        // commit writes synchronously, so the flag is stored before the caller continues.
        myEditor.commit();		
	}
	
	protected void clearMyPrefs(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences(TectileSQLite.PREF_ID, TectileSQLite.actMode);
    
        SharedPreferences.Editor myEditor = myPrefs.edit();
        
        // Removes every key in the "Pref" file, including the first-start flag; the in-memory
        // mFirstStart is left as it is.
        myEditor.clear();
        myEditor.commit();
	}


	public static TectileSQLite getDBHandle(Context context) {

		TectileUtil.showLog(TAG, "getDBHandle() - SQLite");

		// Updated even when the helper already exists, so later resource lookups use the most
		// recent caller's context.
		mContext = context;

		if (TectileSQLite.dbHelper == null) {
			
			TectileUtil.showLog(TAG, "dbHelper == null");

			TectileSQLite.dbHelper = new TectileSQLite(context, TectileSQLite.DB_NAME,
					null, TectileSQLite.DB_VERSION);
			
			// Opening the database may call onCreate, which is why mContext is assigned first.
			TectileSQLite.db = dbHelper.getWritableDatabase();
			
			TectileUtil.showLog(TAG, "DB register");

			// The flag is read only after the tables exist, because CreateDB inserts into them;
			// clearing it and saving at once limits seeding to one run per preferences file.
			restoreFromSavedState(context);
			
			if (mFirstStart) {
				TectileUtil.showLog(TAG, "First Time - SQLite");
				mFirstStart = false;
				CreateDB();
				saveCurrentState(context);
			}

			if (db == null)
				TectileUtil.showLog(TAG, "DB null");

		}
		return TectileSQLite.dbHelper;
	}

	public void closeDBHandle(Context context) {
		
		TectileUtil.showLog(TAG, "closeDBHandle() - SQLite");
		
		saveCurrentState(context);
		
		// Resetting the static helper makes the next getDBHandle build a new one and reopen the
		// database; until then the db field still refers to the closed database.
		TectileSQLite.dbHelper = null;
		TectileSQLite.db.close();

		
	}


	/**
	 * Each task table: id is auto-assigned, action holds the action id, params the number of used
	 * param columns, and param0 to param4 the text params, so an action carries at most five.
	 */
	private String QUERY_CREATE(String table) {

		String QUERY_CREATE = "CREATE TABLE '"
				+ replaceString(table)
				+ "'( id INTEGER PRIMARY KEY AUTOINCREMENT, action INTEGER, params INTEGER, param0 TEXT,param1 TEXT,param2 TEXT,param3 TEXT,param4 TEXT);";
		return QUERY_CREATE;
	}

	private String QUERY_CREATE(String table, boolean check) {

		String table_replace = replaceString(table);

		String QUERY_CREATE = null;

		if (check == true) {
			// IF NOT EXISTS leaves an existing task and its rows untouched.
			QUERY_CREATE = "CREATE TABLE IF NOT EXISTS '"
					+ table_replace
					+ "'( id INTEGER PRIMARY KEY AUTOINCREMENT, action INTEGER, params INTEGER, param0 TEXT,param1 TEXT,param2 TEXT,param3 TEXT,param4 TEXT);";
		} else {
			QUERY_CREATE = QUERY_CREATE(table_replace);
		}

		return QUERY_CREATE;
	}

	private String QUERY_DELETE_BY_ACTION(String table) {

		String QUERY_DELETE_BY_ACTION = "DELETE FROM '" + replaceString(table)
				+ "' WHERE action = ?";

		return QUERY_DELETE_BY_ACTION;
	}

	private String QUERY_DELETE_BY_ID(String table) {

		String QUERY_DELETE_BY_ID = "DELETE FROM '" + replaceString(table) + "' WHERE id = ?";

		return QUERY_DELETE_BY_ID;
	}

	/**
	 * Static, so it doubles quotes inline instead of calling replaceString; the fixed column order
	 * is what GetActions and getAction index by position.
	 */
	private static String QUERY_LIST(String table) {
		String str = "id, action, params, param0, param1, param2, param3, param4";
		String QUERY_LIST = "SELECT " + str + " FROM '"
				+ table.replace("'", "''") + "'";
		return QUERY_LIST;
	}

	private String QUERY_DROP(String table) {
		String QUERY_DROP = "DROP TABLE IF EXISTS '" + replaceString(table) + "'";
		return QUERY_DROP;
	}

	private static String QUERY_INSERT(String table, Action a) {

		// Every field is quoted: an action with id 5, length 2 and params "a" and "b" yields
		// VALUES (NULL,'5','2','a','b','',''  ,''), with the NULL id letting AUTOINCREMENT assign
		// one and the INTEGER columns turning the quoted numbers into integers by SQLite type
		// affinity.
		String QUERY_INSERT = "INSERT INTO '"
				+ table.replace("'", "''")
				+ "'(id,action,params,param0,param1,param2,param3,param4) VALUES (NULL,'"
				+ a.getId() + "'," + "'" + a.getLength();

		// Only the first five params are written, matching the five param columns; unused ones get
		// empty strings.
		for (int i = 0; i < 5; i++) {
			if (i < a.getLength()) {
				QUERY_INSERT += "'," + "'" + a.getParam(i).replace("'", "''");
			} else {
				QUERY_INSERT += "'," + "'";
			}
		}

		QUERY_INSERT += "')";

		return QUERY_INSERT;
	}

	private String QUERY_ALTER(String cTb, String nTb) {

		String QUERY_ALTER = "ALTER TABLE '" + replaceString(cTb) + "' RENAME TO '"
				+ replaceString(nTb) + "'";

		return QUERY_ALTER;
	}

	private String QUERY_DELETE_ALL_ACTION(String table) {

		String QUERY_DELETE_ALL_ACTION = "DELETE FROM '" + replaceString(table) + "'";

		return QUERY_DELETE_ALL_ACTION;
	}

	private String QUERY_GET_ACTION(String table, int action) {

		// Matches every row of that action id; callers that go through getAction read only the
		// first.
		String QUERY_GET_ACTION = "SELECT * FROM '" + replaceString(table) + "' WHERE action='"
				+ Integer.toString(action) + "'";

		return QUERY_GET_ACTION;
	}

	private String QUERY_GET_ACTION_WITH_PARAM(String table, int action,
			String param0) {

		// Exact match on param0, which application actions fill with the visible label.
		String QUERY_GET_ACTION = "SELECT * FROM '" + replaceString(table) + "' WHERE action='" + action
				+ "' AND param0 ='" + replaceString(param0) + "'";

		return QUERY_GET_ACTION;
	}

	private String QUERY_GET_ACTION_WITH_PARAM_2(String table, int action,
			String param2) {

		// LIKE with % on both sides matches any param2 containing the text, and a % or _ in the
		// argument acts as a wildcard; application actions keep the package name in param2.
		String QUERY_GET_ACTION = "SELECT * FROM '" + replaceString(table) + "' WHERE action='" + action
				+ "' AND param2 like '%" + replaceString(param2) + "%'";

		return QUERY_GET_ACTION;
	}
	
	private String QUERY_UPDATE_ACTION(int id, String table, Action a) {

		TectileUtil.showLog(TAG, "QUERY_UPDATE_ACTION() " + table + " , " + a.getId());
		// Only param0 to params-1 are set, so a shorter action leaves old text in higher columns,
		// which GetActions ignores because it reads only params columns; replacing 3 params with 1
		// keeps the old param1 and param2 but sets params to 1.
		String QUERY_UPDATE_ACTION = "UPDATE '" + replaceString(table) + "' SET action = '" + a.getId()
				+ "', params = " + a.getLength();
		for (int i = 0; i < a.getLength(); i++) {
			QUERY_UPDATE_ACTION += ", param" + i + "='" + replaceString(a.getParam(i))
					+ "'";
		}
		QUERY_UPDATE_ACTION += " WHERE id=" + id;

		TectileUtil.showLog(TAG, "QUERY_UPDATE_ACTION() query = " + QUERY_UPDATE_ACTION);

		return QUERY_UPDATE_ACTION;
	}

	private static void insertAction(String table, Action a){

		TectileUtil.showLog(TAG, "InsertAction() task = " + table + " action name = "
				+ a.getId());

		if (db == null)
			TectileUtil.showLog(TAG, "db is null");


		String query = QUERY_INSERT(table, a);

		TectileUtil.showLog(TAG, "query = " + query);

		// execSQL throws SQLException on failure and nothing here catches it.
		db.execSQL(query);
	}


	private static void CreateDB() {

		TectileUtil.showLog(TAG, "CreateDB() - SQLite");

		// Seeds tasks 0, 1 and 2 of the default_task array, so the array needs at least three
		// names.
		String[] BasicTasks = mContext.getResources().getStringArray(R.array.default_task);

		Action action0 = new Action(Action.WIFI_ID, 1);
		action0.setParam(0, Integer.toString(0));
		insertAction(BasicTasks[0], action0);

		Action action1 = new Action(Action.SILENT_ID, 1);
		action1.setParam(0, Integer.toString(0));
		insertAction(BasicTasks[0], action1);

		Action action2 = new Action(Action.SET_A_ALARM_ID, 2);
		action2.setParam(0, "Tectile Alarm");
		action2.setParam(1, "08:00");
		insertAction(BasicTasks[0], action2);

		Action action3 = new Action(Action.WIFI_ID, 1);
		action3.setParam(0, Integer.toString(0));
		insertAction(BasicTasks[2], action3);

		Action action4 = new Action(Action.SILENT_ID, 1);
		action4.setParam(0, Integer.toString(1));
		insertAction(BasicTasks[2], action4);

		Action action5 = new Action(Action.OPEN_A_WEB_PAGE_ID, 2);
		action5.setParam(0, "Google");
		action5.setParam(1, "http://www.google.com");
		insertAction(BasicTasks[2], action5);

		Action action6 = new Action(Action.BLUETOOTH_ID, 1);
		action6.setParam(0, Integer.toString(0));
		insertAction(BasicTasks[1], action6);


		// Lists launcher activities and keeps the first match for the preferred music package and
		// for the navigation package, stopping once both are found.
		PackageManager pManager = mContext.getPackageManager();
		Intent i = new Intent(Intent.ACTION_MAIN, null);

		i.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> mApps = pManager.queryIntentActivities(i, 0);

		ResolveInfo MusicPlayer = null;
		ResolveInfo Navigation = null;
		for (int z = 0; z < mApps.size(); z++) {

			if (mApps.get(z).activityInfo.applicationInfo.packageName
					.equals(mSamsung_MusicPlayPackage)) {
				MusicPlayer = mApps.get(z);
			} else if (mApps.get(z).activityInfo.applicationInfo.packageName.equals(mNavigationPackage))
			{
				Navigation = mApps.get(z); 
			}
			if(MusicPlayer != null && Navigation != null)
				break;
		}

		// Fall back to the stock music player when the Samsung one is missing
		if (MusicPlayer == null) {
			for (int z = 0; z < mApps.size(); z++) {

				if (mApps.get(z).activityInfo.applicationInfo.packageName
						.equals(mGoogle_MusicPlayPackage)) {
					MusicPlayer = mApps.get(z);
					break;
				}
			}

		}

		// Application actions use three params: visible label, activity class name and package
		// name.
		if( null != MusicPlayer )
		{
						
			Action action7 = new Action(Action.APPLICATION_ID, 3);
	
			action7.setParam(0,
					MusicPlayer.activityInfo.loadLabel(pManager)
							.toString());
			action7.setParam(1, MusicPlayer.activityInfo.name);
			action7.setParam(
					2,
					MusicPlayer.activityInfo.applicationInfo.packageName);
			insertAction(BasicTasks[1], action7);
		}

		
		// Both application actions go into the same default task; either is skipped when its
		// package has no launcher activity.
		if (null != Navigation) {
			Action action7 = new Action(Action.APPLICATION_ID, 3);


			action7.setParam(0,
					Navigation.activityInfo.loadLabel(pManager)
							.toString());
			action7.setParam(1, Navigation.activityInfo.name);
			action7.setParam(
					2,
					Navigation.activityInfo.applicationInfo.packageName);
			insertAction(BasicTasks[1], action7);
		}


	}



	protected void CreateTask(String newTask) {
		
		TectileUtil.showLog(TAG, "CreateTask() task = " + newTask);

		if (db == null)
			TectileUtil.showLog(TAG, "db is null 2");

		// Task names are quoted identifiers, so spaces are allowed and a quote is doubled by
		// replaceString.
		db.execSQL(QUERY_CREATE(newTask, true));

	}

	public void DeleteTask(String task) {

		TectileUtil.showLog(TAG, "DeleteTask() task = " + task);
		
		if (db == null)
			TectileUtil.showLog(TAG, "db is null 2");

		db.execSQL(QUERY_DROP(task));

	}

	public void RenameTask(String curTask, String newTask) { 
		TectileUtil.showLog(TAG, "RenameTask() " + curTask + " -> " + newTask);

		if (db == null)
			TectileUtil.showLog(TAG, "db is null 2");

		// ALTER TABLE RENAME keeps all rows; SQLite raises an error if newTask already names a
		// table.
		db.execSQL(QUERY_ALTER(curTask, newTask));
	}


	protected ArrayList<String> GetTaskList() {

		ArrayList<String> mTaskList = new ArrayList<String>();

		// Every table in the file is a task except the bookkeeping tables for Android locale
		// metadata and AUTOINCREMENT counters, which are skipped below.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master", null);

		String taskName;
		while (c.moveToNext()) {
			taskName = c.getString(0);

			if (taskName.equals("android_metadata"))
				continue;
			if (taskName.equals("sqlite_sequence"))
				continue;

			mTaskList.add(taskName);
			TectileUtil.showLog(TAG, "taskName=" + taskName);
		}

		c.close();
		return mTaskList;
		
	}
	public int InsertActionforApplication(String table,
			String targetApplicationName, Action a) {
		int result = INSERT_OK;

		TectileUtil.showLog(TAG,
				"InsertActionforApplication-1 : " + table + "  targetApp : "
						+ targetApplicationName + " action : " + a.getId());



		// With a non-empty target, the row whose param0 equals the target is replaced by a; with a
		// null or empty target, a is appended; in both cases nothing happens if a row with a's
		// param0 already exists.
		if (targetApplicationName != null
				&& targetApplicationName.equals("") != true) {

			Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(table,
					a.getId(), targetApplicationName), null);
			TectileUtil.showLog(TAG, "InsertActionforApplication-2 : " + c.getCount());


			if (c != null && c.getCount() != 0) {
				
				Cursor c2 = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(table,
						a.getId(), a.getParam(0)), null);
				if (c2 == null || c2.getCount() == 0) {
					// Size with the old row swapped for the new one: total minus old bytes plus
					// new bytes; getAction leaves c on its first row, whose id is then updated.
					int taskSize = getTaskTotalSize(table) - getAction(c).getBytesSize()
							+ a.getBytesSize();
					if (taskSize > TectileUtil.TECTILE_MAX_DATA_SIZE) {
						result = INSERT_FAILED_TOTALSZ;
					} else {
						if (c.moveToFirst()) {
							int id = c.getInt(0);
							db.execSQL(QUERY_UPDATE_ACTION(id, table, a));
						}
					}
				}
				if (c2 != null) {
					c2.close();
				}

			}
			if (c != null) {
				c.close();
			}
		}

		else {
			Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(table,
					a.getId(), a.getParam(0)), null);
			if (c == null || c.getCount() == 0) {
				if (c != null) {
					c.close();
				}
				c = db.rawQuery(QUERY_GET_ACTION(table, a.getId()), null);
				// With three rows of this action id already in the task, the count is 3 and the
				// insert is refused with INSERT_FAILED_MAX3.
				if (c.getCount() >= MAX_APPLICATIONS) {
					c.close();
					return INSERT_FAILED_MAX3;
				}
				c.close();


				int taskSize = getTaskTotalSize(table) + a.getBytesSize();
				if (taskSize > TectileUtil.TECTILE_MAX_DATA_SIZE) {
					result = INSERT_FAILED_TOTALSZ;
					return result;
				}

				insertAction(table, a);

			}
			else {
				c.close();
			}

		}

		// INSERT_OK also covers the cases where nothing changed: target not found, new param0
		// already present, or a already stored.
		return result;
	}


	public int ChangeOrderforApplication(String table,
			String targetApplicationName, Action a) {
		int result = INSERT_OK;

		TectileUtil.showLog(TAG,
				"ChangeOrderforApplication-1 : " + table + "  targetApp : "
						+ targetApplicationName + " action : " + a.getId());
		
		{
			// Unlike InsertActionforApplication there is no param0 duplicate check and
			// targetApplicationName is only logged; a passes the same count and size limits and is
			// appended as a new row with a fresh id.
			Cursor c = db.rawQuery(QUERY_GET_ACTION(table, a.getId()), null);
			if (c.getCount() >= MAX_APPLICATIONS) {
				c.close();
				return INSERT_FAILED_MAX3;
			}
			c.close();

			int taskSize = getTaskTotalSize(table) + a.getBytesSize();
			if (taskSize > TectileUtil.TECTILE_MAX_DATA_SIZE) {
				result = INSERT_FAILED_TOTALSZ;
				return result;
			}

			insertAction(table, a);

		}

		return result;
	}
	
	public ArrayList<Action> GetActions(String task) {
		Cursor cur = db.rawQuery(QUERY_LIST(task), null);

		ArrayList<Action> actions = new ArrayList<Action>();

		// An empty task yields an empty list, not null.
		if (cur.moveToFirst() == false) {
			cur.close();
			return actions;
		}

		int id;
		int sz;
		do {
			id = cur.getInt(1);
			sz = cur.getInt(2);
			TectileUtil.showLog(TAG, "> " + id + " , " + sz);
			Action a = new Action(cur.getInt(1), cur.getInt(2));
			// Column 2 gives how many params to read; param i sits at column i+3.
			for (int i = 0; i < cur.getInt(2); i++) {
				a.setParam(i, cur.getString(i + 3));
			}

			TectileUtil.showLog(TAG, a.log(mContext));
			actions.add(a);
		} while (cur.moveToNext());
		cur.close();
		return actions;
	}

	/**
	 * Reads only the first row and leaves the cursor there, so callers can read c.getInt(0) for
	 * its id afterwards; returns null when there are no rows.
	 */
	private Action getAction(Cursor cur) {
		if (cur.moveToFirst()) {
			Action a = new Action(cur.getInt(1), cur.getInt(2));
			for (int i = 0; i < cur.getInt(2); i++) {
				a.setParam(i, cur.getString(i + 3));
			}
			return a;
		}

		return null;
	}

	public Action GetAction(String task, int action) {

		Cursor c = null;
		// A query error, such as a missing task table, returns null instead of throwing.
		try {
			c = db.rawQuery(QUERY_GET_ACTION(task, action), null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return null;
		}

		Action a = getAction(c);
		c.close();
		return a;
	}

	public Action GetAction(String task, int action, String param0) {

		Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(task, action,
				param0), null);

		Action a = getAction(c);
		c.close();
		return a;
	}

	public Action GetAction_param2(String table, int action, String param1) {
		Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM_2(table, action, param1), null);

		Action a = getAction(c);
		c.close();
		return a;
	}

	public void DeleteAction(String table, Action a) {
		TectileUtil.showLog(TAG,
				"DeleteAction : " + table + " action : " + a.getId());

		// Removes every row of that action id, whatever its params.
		db.execSQL(QUERY_DELETE_BY_ACTION(table),
				new String[] { Integer.toString(a.getId()) });
	}

	public void DeleteAction(String table, int action) {
		TectileUtil.showLog(TAG,
				"DeleteAction : " + table + " action : " + action);

		db.execSQL(QUERY_DELETE_BY_ACTION(table),
				new String[] { Integer.toString(action) });
	}

	public void DeleteAction(String table, Action a, boolean bApp) {
		TectileUtil.showLog(TAG, "DeleteAction : " + table + " action : "
				+ a.getId() + " flag : " + bApp);

		// With bApp set, only rows whose param0 equals a's param0 are removed, one DELETE per
		// matched id; otherwise every row with a's action id goes.
		if (bApp) {
			Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(table, a.getId(),
					a.getParam(0)), null);

			int id;
			if (c.moveToFirst()) {
				do {
					id = c.getInt(0);
					db.execSQL(QUERY_DELETE_BY_ID(table),
							new String[] { Integer.toString(id) });
				} while (c.moveToNext());
			}
			c.close();
		} else {
			DeleteAction(table, a);
		}
	}

	public void DeleteAction(String table, int action, String param0) {
		TectileUtil.showLog(TAG, "DeleteAction : " + table + " action : "
				+ action + " param0 : " + param0);

		Cursor c = db.rawQuery(QUERY_GET_ACTION_WITH_PARAM(table, action,
				param0), null);

		int id;

		if (c.moveToFirst()) {
			TectileUtil.showLog(TAG, "Cursor size = " + c.getCount());
			do {
				id = c.getInt(0);
				db.execSQL(QUERY_DELETE_BY_ID(table),
						new String[] { Integer.toString(id) });
			} while (c.moveToNext());
		}
		c.close();

		TectileUtil.showLog(TAG, "Done");

	}

	public void DeleteAllAction(String table) {
		TectileUtil.showLog(TAG, "DeleteAllAction : " + table);

		db.execSQL(QUERY_DELETE_ALL_ACTION(table));
	}

	/**
	 * Replaces the first row with a's action id, or inserts a when none exists; returns false when
	 * the query fails or the task would exceed TectileUtil.TECTILE_MAX_DATA_SIZE.
	 */
	public boolean UpdateAction(String task, Action a) {
		boolean toReturn = false;
		int taskSize = getTaskTotalSize(task);

		Cursor c = null;
		try {
			c = db.rawQuery(QUERY_GET_ACTION(task, a.getId()), null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}


		if (c != null && c.moveToFirst()) {
			// A total of 100 with a stored row of 20 bytes and a new action of 30 bytes gives 110,
			// which must not exceed the limit.
			taskSize = taskSize - getAction(c).getBytesSize() + a.getBytesSize();
			if (taskSize <= TectileUtil.TECTILE_MAX_DATA_SIZE) {
				int id = c.getInt(0);
				TectileUtil.showLog(TAG, "UpdateAction : " + task + " id : " + id);
				db.execSQL(QUERY_UPDATE_ACTION(id, task, a));
				toReturn = true;
			}
		}
		else {

			TectileUtil.showLog(TAG, "c Sz = " + taskSize + " , action = " + a.getBytesSize());

			taskSize += a.getBytesSize();
			TectileUtil.showLog(TAG, "current sz = " + taskSize);

			if (taskSize <= TectileUtil.TECTILE_MAX_DATA_SIZE){
				insertAction(task, a);
				toReturn = true;
			}
		}
		if (c != null) {
			c.close();
		}

		return toReturn;
	}


	protected boolean isTaskExist(String task) {

		boolean ret = false;

		Cursor c = db.rawQuery("SELECT name FROM sqlite_master", null);

		String taskName;
		while (c.moveToNext()) {
			taskName = c.getString(0);

			if (taskName.equals("android_metadata"))
				continue;
			if (taskName.equals("sqlite_sequence"))
				continue;

			// Case-insensitive because SQLite table names are, so "Home" and "home" name one
			// table.
			if (task.equalsIgnoreCase(taskName)) {
				ret = true;
				break;
			}

		}

		c.close();
		return ret;
	}

	public int getTaskTotalSize(String mTaskName) {
		TectileUtil.showLog(TAG, "getTaskTotalSize()");
		int size = 0;

		ArrayList<Action> acl = GetActions(mTaskName);

		// The base is the task name's bytes in the platform default charset plus
		// TectileUtil.DEFAULT_NDEF_MESSAGE_SIZE, then each action's getBytesSize is added; a task
		// named "Work" adds 4 bytes to the base.
		size += mTaskName.getBytes().length + TectileUtil.DEFAULT_NDEF_MESSAGE_SIZE;
		TectileUtil.showLog(TAG, "size :" + size);

		for (int i = 0; i < acl.size(); i++) {
			Action action = acl.get(i);
			size += action.getBytesSize();
			TectileUtil.showLog(TAG, i + ":" + action.getBytesSize());
		}

		return size;
	}


	private String replaceString(String str) {

		TectileUtil.showLog(TAG, "replaceString() ->" + str);
		// Doubling a single quote lets the text sit inside a single-quoted SQL literal or
		// identifier: "Bob's" becomes "Bob''s".
		String ret = str.replace("'", "''");
		TectileUtil.showLog(TAG, "replaceString() <-" + ret);

		return ret;
	}

}

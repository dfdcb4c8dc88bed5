/*
 * Drives the app under Robolectric the way a phone would. freshPhone resets the device and the
 * app's static database state; start, next and startApp walk from one screen to the screen it asks
 * for; touch and read deliver NFC tags. The other methods read what a screen shows through its
 * lists, dialogs, toasts and action bar, or read and write TectileSQLite directly, each opening
 * and closing its own handle. Most readers first idle the main looper so that work posted by
 * clicks has run.
 */
package com.samsung.tectiles2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.nfc.StubTag;
import stubs.places.PlacesServer;
import stubs.providers.StubBrowserProvider;
import stubs.providers.StubContactsProvider;

/** Does the phone's part for the launcher and the tests: NFC, starting screens, reading them. */
public final class AppDriver {
    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * NFC hardware present and on, the contacts and browser stand-ins in place, the places
     * server on loopback, and the app's static database state as on a fresh process.
     */
    public static void freshPhone() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        Robolectric.setupContentProvider(StubContactsProvider.class, StubContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(StubBrowserProvider.class, StubBrowserProvider.AUTHORITY);
        PlacesServer.start();
        // Static fields keep their values from one test to the next, so the first-start flag and
        // the cached dbHelper are reset here as a new process would have them, the private field
        // through reflection.
        TectileSQLite.mFirstStart = true;
        Field helper = TectileSQLite.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned activity has
        // its views ready.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, waiting up to 5 s for a timer to ask. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent intent = null;
        // At most 100 rounds of 50 ms. Each round first runs the main looper's due work, so a
        // click or handler that starts a screen has had its chance before the check.
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        // null means the activity started nothing in that time.
        if (intent == null) {
            return null;
        }
        // The intent must name its component. The class is loaded from that name and started with
        // this same intent, which returnResult relies on.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** From the launcher's intent, through every screen the app asks for, to the task list. */
    public static Tectile2MainActivity startApp(List<Activity> screens) throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher intent's component names the first activity, the one the manifest launches.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        while (screen != null) {
            screens.add(screen);
            if (screen instanceof Tectile2MainActivity) {
                return (Tectile2MainActivity) screen;
            }
            // On the help screen, OK is pressed before waiting for the next screen.
            if (screen instanceof HelpActivity1) {
                screen.findViewById(R.id.help_ok_button).performClick();
            }
            screen = next(screen);
        }
        // Reached when a screen starts nothing before the task list appears.
        return null;
    }

    /** Clicks the row at position as a finger would, on the row view the list shows. */
    public static void clickRow(ListView list, int position) {
        View row = row(list, position);
        // A row that is not laid out has no view, so a fresh one is made from the adapter just for
        // the click.
        if (row == null) {
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** Hands the result that child set back to the activity that started it. */
    public static void returnResult(Activity child, Activity parent) {
        // receiveResult matches the child's own intent against the requests the parent made. This
        // works because next starts the child with the intent the parent sent; idling then runs
        // what onActivityResult posted.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's view as the list shows it. */
    public static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Child views cover only the visible rows, indexed from the first visible position. A row
        // off screen is scrolled to and laid out before the second look, and may still come back
        // null.
        if (list.getChildAt(position - list.getFirstVisiblePosition()) == null) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A context-menu item chosen on a row of the list. */
    public static MenuItem contextItem(int id, ListView list, int position) {
        // The menu info carries the row's view with both position and id set to position, which
        // onContextItemSelected can read back through getMenuInfo.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(list, position), position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /**
     * The dialog that the activity last asked for with showDialog(id, args), created the phone's
     * way: Robolectric's showDialog calls only onCreateDialog(int), which UpdateTaskActivity
     * leaves to its onCreateDialog(int, Bundle), and prepares it before its views are made.
     */
    public static AlertDialog askedDialog(Activity activity) throws Exception {
        int id = shadowOf(activity).getLastShownDialogId();
        // Both methods are protected, hence the reflection; invoking them through the Activity
        // declaration still runs the subclass override.
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
        create.setAccessible(true);
        prepare.setAccessible(true);
        Dialog dialog = (Dialog) create.invoke(activity, id, null);
        // create builds the dialog's views so that onPrepareDialog can find them; args are null in
        // both calls.
        dialog.create();
        prepare.invoke(activity, id, dialog, null);
        dialog.show();
        return dialog();
    }

    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog was shown; a shown dialog that is not an AlertDialog fails
        // the cast.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a view of the custom action bar, such as Done (R.id.action_bar_text2). */
    public static void clickBar(Activity activity, int id) {
        // Needs the activity's custom action bar view; without one this throws.
        activity.getActionBar().getCustomView().findViewById(id).performClick();
    }

    public static List<String> tasks() {
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        List<String> tasks = db.GetTaskList();
        db.closeDBHandle(app());
        return tasks;
    }

    public static List<Action> actions(String task) {
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        List<Action> actions = db.GetActions(task);
        db.closeDBHandle(app());
        return actions;
    }

    public static void addAction(String task, Action action) {
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        // The task is created before the action is added; UpdateAction's true or false is not
        // checked.
        db.CreateTask(task);
        db.UpdateAction(task, action);
        db.closeDBHandle(app());
    }

    /**
     * A tag held to the phone while the activity waits for one: the phone fills the activity's
     * foreground-dispatch intent with the tag and hands it to onNewIntent. Returns false when the
     * activity had not asked for tags.
     */
    public static boolean touch(Activity activity, Tag tag) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        // getEnabledActivity is the activity that turned on foreground dispatch; for any other
        // activity no tag is delivered.
        if (nfc.getEnabledActivity() != activity) {
            return false;
        }
        // The intent saved in the dispatch PendingIntent is copied and given the tag, its id and
        // the TAG_DISCOVERED action.
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent())
                .setAction(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId());
        new Instrumentation().callActivityOnNewIntent(activity, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /**
     * A tag read with no screen waiting: the phone sends NDEF_DISCOVERED for the tag's first
     * record to the activity whose intent filter takes it, which the manifest must give.
     */
    public static ReadTagActivity read(Tag tag) {
        NdefMessage message = StubTag.message(tag);
        // The data is the first record's URI, so intent filters that match on data can take it.
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, message.getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        List<ResolveInfo> takers = app().getPackageManager().queryIntentActivities(intent, 0);
        // Exactly one activity, ReadTagActivity, must resolve the intent, or the read fails.
        if (takers.size() != 1 || !takers.get(0).activityInfo.name.equals(ReadTagActivity.class.getName())) {
            throw new AssertionError("NDEF_DISCOVERED goes to " + takers);
        }
        // Earlier started intents are cleared, so the next started intent read afterwards comes
        // from this read.
        shadowOf(app()).clearNextStartedActivities();
        return start(ReadTagActivity.class, intent.setClassName(app(), ReadTagActivity.class.getName()));
    }

    /** The task written to a new tag from the task list's row button, as the user does it. */
    public static Tag writtenToTag(String task) throws Exception {
        Tectile2MainActivity main = start(Tectile2MainActivity.class, null);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The row index is the task's place in tasks(), so the list must show tasks in that order;
        // ibutton1 is the row's write button.
        row(list, tasks().indexOf(task)).findViewById(R.id.ibutton1).performClick();
        Activity write = next(main);
        Tag tag = StubTag.newTag(888, true);
        touch(write, tag);
        // The toast text is the only check that the write took place.
        if (!"Written to the tag".equals(toast())) {
            throw new AssertionError("Not written: " + toast());
        }
        return tag;
    }

    /** The tag read, and time given for each of its actions to run, 3 s apart. */
    public static ReadTagActivity readAndRun(Tag tag) {
        ReadTagActivity read = read(tag);
        // Up to 10 steps of 3 s of looper time, stopping as soon as the read screen finishes.
        for (int i = 0; i < 10 && !read.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        return read;
    }

    /** An action as "id|param0|param1|…". */
    public static String describe(Action action) {
        StringBuilder sb = new StringBuilder(String.valueOf(action.getId()));
        // Action(12, "m") gives 12|m; getLength is the number of params read here.
        for (int i = 0; i < action.getLength(); i++) {
            sb.append('|').append(action.getParam(i));
        }
        return sb.toString();
    }

    /** The task's last stored action, described. */
    public static String lastAction(String task) {
        List<Action> stored = actions(task);
        // An empty task makes get(-1) throw.
        return describe(stored.get(stored.size() - 1));
    }

    public static void createTask(String task) {
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        db.CreateTask(task);
        db.closeDBHandle(app());
    }

    public static String title(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View bar = activity.getActionBar() == null ? null : activity.getActionBar().getCustomView();
        TextView title = bar == null ? null : (TextView) bar.findViewById(R.id.action_bar_text0);
        // Falls back to the activity's title when there is no action bar, no custom view or no
        // action_bar_text0.
        return title == null ? String.valueOf(activity.getTitle()) : title.getText().toString();
    }

    /** The texts of every row of the list, shown or scrolled away. */
    public static List<String> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh with no view to reuse, so rows scrolled away count too, and
            // one row can add several texts.
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    /** The texts that the screen shows, in layout order. */
    public static List<String> texts(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; EditTexts count as TextViews, so typed text is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A NUL, which the action summaries hold as a separator, shows as nothing.
            texts.add(((TextView) view).getText().toString().replace("\0", ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Robolectric tests that drive the task list screens, mostly through statically imported AppDriver
 * helpers. setUp calls freshPhone before every test. Each test then opens a screen with start or
 * startApp, acts through views, dialogs or menu callbacks, and checks the result in one of three
 * places: the rows shown, the next activity started, or the names tasks() and actions() give back.
 * The helpers at the bottom find a ListView in a view tree, drag between rows with raw touch
 * events, and flatten a task's actions into one string so two lists can be compared.
 */
package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    /**
     * The order the first test expects a fresh start to show. Other tests index rows by it, so row
     * 1 is Car and row 2 is Office.
     */
    private static final List<String> SEEDED = Arrays.asList("Home", "Car", "Office");

    @Before
    public void setUp() throws Exception {
        freshPhone();
    }

    /**
     * Reads the rows of the activity's android.R.id.list through AppDriver.rows, so a test can
     * check what is on screen separately from what tasks() gives.
     */
    private static List<String> shownTasks(Activity main) {
        return rows((ListView) main.findViewById(android.R.id.list));
    }

    /**
     * Opens the main activity directly with no intent, unlike startApp, which the first test shows
     * going through the splash and help screens.
     */
    private static Tectile2MainActivity main() {
        return start(Tectile2MainActivity.class, null);
    }

    @Test
    public void firstStartGoesThroughHelpToTheSeededListAndLaterStartsDoNot() throws Exception {
        List<Activity> screens = new ArrayList<Activity>();
        // startApp adds each activity it opens to screens, in order, so the route can be checked.
        Tectile2MainActivity main = startApp(screens);
        assertEquals(Arrays.asList(TectileSplashActivity.class, HelpActivity1.class, Tectile2MainActivity.class),
                Arrays.asList(screens.get(0).getClass(), screens.get(1).getClass(), screens.get(2).getClass()));
        assertEquals(SEEDED, shownTasks(main));

        // A second start must open only two screens rather than three, and the seeded names must
        // still be exactly three, so nothing is seeded twice.
        screens.clear();
        startApp(screens);
        assertEquals(2, screens.size());
        assertEquals(SEEDED, tasks());
    }

    @Test
    public void leavingTheSplashWithBackOpensNoNextScreen() throws Exception {
        ActivityController<TectileSplashActivity> splash = Robolectric.buildActivity(TectileSplashActivity.class).setup();
        splash.get().onBackPressed();
        // The splash is destroyed before the wait, so a start it scheduled would have to fire
        // after its own teardown to be seen.
        splash.pause().stop().destroy();
        // This is a real-time wait of 2000 ms, so a delayed start of up to that length would still
        // be caught by the check below.
        Thread.sleep(2000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void helpIconOpensHelpWhoseOkOnlyCloses() throws Exception {
        Tectile2MainActivity main = main();
        // action_bar_text1 in the custom action bar is the help icon; next(main) gives the
        // activity that main started.
        clickBar(main, R.id.action_bar_text1);
        Activity help = next(main);
        assertTrue(help instanceof HelpActivity1);
        help.findViewById(R.id.help_ok_button).performClick();
        assertTrue(help.isFinishing());
        // OK must finish help without starting any other screen.
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void newTaskProposesTheNextNumberAndOpensTheEditorThatCreatesIt() throws Exception {
        // With Task 4 added next to the three seeded tasks, the name the dialog proposes must be
        // Task 5.
        addAction("Task 4", new Action(0, "0"));
        Tectile2MainActivity main = main();
        main.findViewById(R.id.new_tag_button).performClick();
        AlertDialog dialog = dialog();
        assertEquals("Task 5", ((EditText) dialog.findViewById(R.id.task_name_edit)).getText().toString());
        dialog.findViewById(R.id.ok_button).performClick();
        Activity editor = next(main);
        assertTrue(editor instanceof UpdateTaskActivity);
        // The task exists as soon as OK opens the editor, before anything is done in the editor.
        assertTrue(tasks().contains("Task 5"));
    }

    @Test
    public void newTaskRefusesAnEmptyOrTakenName() throws Exception {
        Tectile2MainActivity main = main();
        // Calls the dialog callback directly with -1 and the typed name as the only array element,
        // skipping the dialog; the first call passes an empty name.
        main.onDialogDismiss(-1, new String[] {""});
        assertEquals("Invalid task name", toast());
        main.onDialogDismiss(-1, new String[] {"Car"});
        assertEquals("The task Car already exists", toast());
        // Neither refused name may open the editor.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Picks Rename from the context menu of the given row, where contextItem builds a menu item
     * pointing at that row of list. It then types the name into the dialog this opens and presses
     * OK.
     */
    private static void rename(Tectile2MainActivity main, int row, String name) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        main.onContextItemSelected(contextItem(R.id.contextmenu_rename, list, row));
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.task_name_edit)).setText(name);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void renameShowsTheNewNameAndRefusesATakenOne() throws Exception {
        Tectile2MainActivity main = main();
        rename(main, 0, "Kitchen");
        assertEquals(Arrays.asList("Kitchen", "Car", "Office"), shownTasks(main));
        // Renaming row 1 to Car, its current name, leaves the stored names unchanged.
        rename(main, 1, "Car");
        assertEquals(Arrays.asList("Kitchen", "Car", "Office"), tasks());
        // Office is already row 2, so this rename must be refused with a toast and row 1 must keep
        // Car.
        rename(main, 1, "Office");
        assertEquals("The task Office already exists", toast());
        assertEquals(Arrays.asList("Kitchen", "Car", "Office"), shownTasks(main));
    }

    @Test
    public void deleteOneByLongPressAndSeveralThroughTheDeleteScreen() throws Exception {
        Tectile2MainActivity main = main();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Deleting row 1 from its context menu removes Car at once; no confirmation step is
        // checked.
        main.onContextItemSelected(contextItem(R.id.contextmenu_delete, list, 1));
        assertEquals(Arrays.asList("Home", "Office"), shownTasks(main));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        Activity delete = next(main);
        ListView rows = (ListView) delete.findViewById(android.R.id.list);
        // Select all, then Office taken out again.
        clickRow(rows, 0);
        // On the delete screen row 0 toggles all, so Home is row 1 and Office row 2; after both
        // clicks only Home is selected.
        clickRow(rows, 2);
        // action_bar_text2 confirms the deletion, after which only Office must remain.
        clickBar(delete, R.id.action_bar_text2);
        assertEquals(Arrays.asList("Office"), tasks());
    }

    @Test
    public void reorderedTasksStayInTheirNewOrder() throws Exception {
        // The reorder screen is given the current names in the TaskArray extra.
        Intent intent = new Intent().putStringArrayListExtra("TaskArray", new ArrayList<String>(SEEDED));
        // Car gets an extra action so the test can check that its actions are unchanged after the
        // reorder.
        addAction("Car", new Action(8, "0100"));
        String carActions = describe(actions("Car"));
        TaskChangeOrderActivity reorder = start(TaskChangeOrderActivity.class, intent);
        View done = reorder.getActionBar().getCustomView().findViewById(R.id.action_bar_text2);
        // Done stays disabled until the order has changed.
        assertFalse(done.isEnabled());
        ListView list = findList(reorder.getWindow().getDecorView());
        // Dragging row 2 (Office) onto row 0 gives Office, Home, Car.
        drag(list, 2, 0);
        assertTrue(done.isEnabled());
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reorder).getResultCode());
        // A newly started main activity must show the new order, so the order was stored and not
        // only held by the reorder screen.
        assertEquals(Arrays.asList("Office", "Home", "Car"), shownTasks(main()));
        assertEquals(carActions, describe(actions("Car")));
    }

    /**
     * Joins each action's AppDriver description, each followed by ';', so two action lists compare
     * as one string; an empty list gives an empty string.
     */
    static String describe(List<Action> actions) {
        StringBuilder sb = new StringBuilder();
        for (Action a : actions) {
            sb.append(AppDriver.describe(a)).append(';');
        }
        return sb.toString();
    }

    /**
     * Depth-first search of a view tree that returns the first ListView, or null when there is
     * none. The reorder screen's list is found this way rather than by id.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger pressed on one row, moved over another and let go. */
    static void drag(ListView list, int from, int to) {
        View a = row(list, from);
        View b = row(list, to);
        // Presses at the horizontal middle of row a and the vertical middle of each row, with
        // event times 0, 10 and 20 ms. The rows must already be laid out; otherwise getTop and
        // getHeight are 0 and both points coincide.
        float x = a.getWidth() / 2f;
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, a.getTop() + a.getHeight() / 2f, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, b.getTop() + b.getHeight() / 2f, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, b.getTop() + b.getHeight() / 2f, 0));
    }

    @Test
    public void optionsMenuOpensTheOpenSourceNotices() throws Exception {
        Tectile2MainActivity main = main();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_opensource));
        Activity notices = next(main);
        // texts collects the text in the screen's view tree; the check is only that Guava is named
        // somewhere in it.
        assertTrue(texts(notices.getWindow().getDecorView()).toString().contains("Guava"));
    }

    @Test
    public void writeButtonOpensTheWriteScreenOnlyForATaskWithActions() throws Exception {
        addAction("Empty", new Action(0, "0"));
        // Empty is created with an action, and then all its actions are deleted through the
        // database handle, leaving a task with none. The handle is closed again before main
        // starts.
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        db.DeleteAllAction("Empty");
        db.closeDBHandle(app());
        Tectile2MainActivity main = main();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Empty is row 3, after the three seeded tasks; its ibutton1 must show a toast instead of
        // starting a screen.
        row(list, 3).findViewById(R.id.ibutton1).performClick();
        assertEquals("This task has no actions", toast());
        row(list, 0).findViewById(R.id.ibutton1).performClick();
        Intent write = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteTagActivity.class.getName(), write.getComponent().getClassName());
        // The write screen is told which task to write by its name, in the TaskIndex extra.
        assertEquals("Home", write.getStringExtra("TaskIndex"));
    }

    @Test
    public void nfcOffOffersItsSettings() throws Exception {
        // NFC hardware is present but switched off, so OK in the dialog shown at start must open
        // the NFC settings screen.
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(false);
        Tectile2MainActivity main = main();
        AlertDialog off = dialog();
        off.findViewById(R.id.ok_button).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void noNfcHardwareShowsTheNotice() throws Exception {
        // With no NFC hardware at all, the dialog that opens at start must show the not-supported
        // message instead.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        main();
        assertEquals(app().getString(R.string.SEVERAL_FUNCTIONS_MAY_NOT_WORK_YOUR_DEVICE_DOES_NOT_SUPPORT_NFC),
                shadowOf(dialog()).getMessage().toString());
    }
}

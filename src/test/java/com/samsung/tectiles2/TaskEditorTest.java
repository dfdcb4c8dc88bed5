/*
 * Robolectric tests of the task editor, UpdateTaskActivity. They cover listing a task's actions
 * and byte size, adding actions through SelectActionsActivity and a category screen, and the
 * limits on applications and tag size. They also cover changing an action through its dialog,
 * deleting, reordering, renaming, opening the write screen, and TectileData's round trip through a
 * Parcel. Results pass through three activities in order, category screen to SelectActionsActivity
 * to editor, and addScreen and back reproduce that chain by hand. rows, ids and launcherApp are
 * shared with SnsTest and the tag tests.
 */
package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskEditorTest {

    @Before
    public void setUp() throws Exception {
        freshPhone();
    }

    static UpdateTaskActivity editor(String task, String marker) {
        // With the "NewTask" marker the named task is created if missing, as the first test shows;
        // "ExistedTask" opens one that already exists.
        Intent intent = new Intent().putExtra("TaskIndex", task).putExtra("NewTask", marker);
        UpdateTaskActivity editor = start(UpdateTaskActivity.class, intent);
        // The returned texts are dropped. The same call follows every change in these tests before
        // rows are read.
        texts(editor.getWindow().getDecorView());
        return editor;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    static List<String> rows(Activity activity) {
        return AppDriver.rows(list(activity));
    }

    /** Add, then the category button, as the user goes through SelectActionsActivity. */
    static Activity addScreen(UpdateTaskActivity editor, int categoryButton) throws Exception {
        // The first bar button is Add, which opens SelectActionsActivity. The category button then
        // opens the category screen returned here.
        clickBar(editor, R.id.action_bar_text1);
        Activity select = next(editor);
        select.findViewById(categoryButton).performClick();
        return next(select);
    }

    /** The category screen's result handed back through SelectActionsActivity to the editor. */
    static void back(Activity category, UpdateTaskActivity editor) throws Exception {
        // A SelectActionsActivity is built with the category's task so it has somewhere to receive
        // the category's result.
        Activity select = start(SelectActionsActivity.class, new Intent(editor, SelectActionsActivity.class)
                .putExtra("TaskIndex", category.getIntent().getStringExtra("TaskIndex")));
        returnResult(category, select);
        // receiveResult matches this intent to the request the editor made when addScreen opened
        // SelectActionsActivity. So back only works after addScreen on the same editor.
        shadowOf(editor).receiveResult(new Intent(editor, SelectActionsActivity.class),
                shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        texts(editor.getWindow().getDecorView());
    }

    @Test
    public void openingATaskListsItsActionsAndSizeOrTheNoActionsView() throws Exception {
        Tectile2MainActivity main = start(Tectile2MainActivity.class, null);
        clickRow(list(main), 0);
        Activity editor = next(main);
        texts(editor.getWindow().getDecorView());
        List<String> rows = rows(editor);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Settings", "Wi-Fi On", "Silent mode Sound", "Phone")));
        String size = ((TextView) editor.findViewById(R.id.data_size_text)).getText().toString();
        // The size line reads used bytes over the tag's 888.
        assertTrue(size, size.matches("\\d+/888 bytes"));
        assertEquals(View.GONE, editor.findViewById(R.id.no_actions_layout).getVisibility());

        UpdateTaskActivity empty = editor("Task 0", "NewTask");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_actions_layout).getVisibility());
        assertTrue(tasks().contains("Task 0"));
    }

    static void check(Activity screen, int position) {
        // Clicks the check box inside the row rather than the row itself, which is how the
        // category screens mark actions to add.
        row(list(screen), position).findViewById(R.id.check_box).performClick();
    }

    static void launcherApp(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.nonLocalizedLabel = label;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Registering the entry for the MAIN/LAUNCHER query is what makes the app appear in the
        // applications screen.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    @Test
    public void addedSettingsAndPhoneActionsShowInTheEditor() throws Exception {
        UpdateTaskActivity editor = editor("Task 0", "NewTask");
        Activity settings = addScreen(editor, R.id.settings_button);
        assertTrue(settings instanceof AddActionsSettingsActivity);
        check(settings, 2);
        clickBar(settings, R.id.action_bar_text2);
        back(settings, editor);
        assertTrue(rows(editor).toString(), rows(editor).contains("Bluetooth On"));

        Activity phone = addScreen(editor, R.id.phone_button);
        check(phone, 12);
        clickBar(phone, R.id.action_bar_text2);
        back(phone, editor);
        assertTrue(rows(editor).toString(), rows(editor).contains("Flash Off"));
    }

    @Test
    public void applicationsListTheLaunchableAppsUpToThreeAndNoCameraBesideFlash() throws Exception {
        launcherApp("Notes", "org.example.notes");
        launcherApp("Clock", "org.example.clock");
        launcherApp("Maps", "org.example.maps");
        launcherApp("Camera", "org.example.camera");
        // Action 61 is the flash action, which the fourth pick below collides with.
        addAction("Task 0", new Action(61, "0"));
        UpdateTaskActivity editor = editor("Task 0", "ExistedTask");
        // Rows 0 to 2 are picked on three separate trips through the applications screen, each
        // result passed back by back().
        for (int i = 0; i < 3; i++) {
            Activity apps = addScreen(editor, R.id.application_button);
            assertTrue(rows(apps).containsAll(Arrays.asList("Notes", "Clock", "Maps", "Camera")));
            clickRow(list(apps), i);
            back(apps, editor);
        }
        assertTrue(rows(editor).toString(), rows(editor).containsAll(Arrays.asList("Notes", "Clock", "Maps")));
        Activity apps = addScreen(editor, R.id.application_button);
        clickRow(list(apps), 3);
        // The flash check comes before the count check: with both limits broken, only the flash
        // message shows.
        assertEquals("An application cannot be added beside the flash action", toast());
        TectileSQLite db = TectileSQLite.getDBHandle(app());
        // Removing action 61 straight from the database, with the screen still open, lets the same
        // click reach the three-app limit. The handle is closed afterwards.
        db.DeleteAction("Task 0", 61);
        db.closeDBHandle(app());
        clickRow(list(apps), 3);
        assertEquals("A task can launch at most three applications", toast());
    }

    @Test
    public void tappingAnActionOpensItsDialogAndTheChangeShows() throws Exception {
        UpdateTaskActivity editor = editor("Car", "ExistedTask");
        // Dividing by three assumes each editor row adds three strings to rows(). For example,
        // "Bluetooth On" at index 6 would mean list row 2.
        int bluetooth = rows(editor).indexOf("Bluetooth On") / 3;
        clickRow(list(editor), bluetooth);
        AlertDialog dialog = askedDialog(editor);
        ListView choices = (ListView) dialog.findViewById(android.R.id.list);
        // The dialog opens with the current choice, On, checked at position 0. Picking position 1
        // stores "1" as the action's first parameter.
        assertEquals(0, choices.getCheckedItemPosition());
        clickRow(choices, 1);
        texts(editor.getWindow().getDecorView());
        assertTrue(rows(editor).toString(), rows(editor).contains("Bluetooth Off"));
        assertEquals("1", actions("Car").get(0).getParam(0));
    }

    @Test
    public void deleteOneActionAndThenAllThroughTheDeleteScreen() throws Exception {
        UpdateTaskActivity editor = editor("Home", "ExistedTask");
        // Context item 0 on row 0 deletes Home's first action, Wi-Fi, leaving two.
        editor.onContextItemSelected(contextItem(0, list(editor), 0));
        texts(editor.getWindow().getDecorView());
        assertEquals(2, actions("Home").size());
        assertTrue(!rows(editor).contains("Wi-Fi On"));

        clickBar(editor, R.id.action_bar_text2);
        Activity delete = next(editor);
        // With row 0 picked, deleting removes every remaining action, as the count of zero shows.
        // The no-actions view then appears.
        clickRow(list(delete), 0);
        clickBar(delete, R.id.action_bar_text2);
        returnResult(delete, editor);
        assertEquals(0, actions("Home").size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.no_actions_layout).getVisibility());
    }

    /** The editor's rows reach the delete screen through a parcel, as a phone passes them. */
    @Test
    public void rowsWithNoParamsOrNoActionIdKeepTheRowsAfterThemInAParcel() throws Exception {
        TectileData noParams = new TectileData("Phone", "Flash");
        // An action built with a number and no text, which describe() reports as the bare id "61".
        noParams.setAction(new Action(61, 0));
        TectileData noId = new TectileData("Settings", "Wi-Fi");
        // An id of -1 comes back as a null action, and the memo written after it must still read
        // back whole. That shows both odd rows keep the parcel aligned.
        noId.setAction(new Action(-1, "0"));
        TectileData memo = new TectileData("Phone", "Show a memo");
        memo.setAction(new Action(12, "Buy milk"));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(noParams, noId, memo));
        parcel.setDataPosition(0);
        List<TectileData> back = parcel.createTypedArrayList(TectileData.CREATOR);
        assertEquals("61", describe(back.get(0).getAction()));
        assertEquals(null, back.get(1).getAction());
        assertEquals("Show a memo", back.get(2).getData2());
        assertEquals("12|Buy milk", describe(back.get(2).getAction()));
    }

    @Test
    public void reorderedActionsShowAndAreStored() throws Exception {
        UpdateTaskActivity editor = editor("Home", "ExistedTask");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_change_order));
        Activity reorder = next(editor);
        // Dragging position 2 to 0 turns Home's order 0, 2, 14 into 14, 0, 2.
        TaskListTest.drag(TaskListTest.findList(reorder.getWindow().getDecorView()), 2, 0);
        clickBar(reorder, R.id.action_bar_text2);
        returnResult(reorder, editor);
        assertEquals(Arrays.asList(14, 0, 2), ids(actions("Home")));
        assertEquals("Set an alarm Tectile Alarm 08:00 AM", rows(editor).get(1));
    }

    static List<Integer> ids(List<Action> actions) {
        List<Integer> ids = new java.util.ArrayList<Integer>();
        for (Action a : actions) {
            ids.add(a.getId());
        }
        return ids;
    }

    @Test
    public void renameFromTheOptionsMenuChecksTheNameLikeTheList() throws Exception {
        UpdateTaskActivity editor = editor("Home", "ExistedTask");
        for (String name : new String[] {"Car", "Kitchen"}) {
            // "Car" is an existing task, so the first rename is refused and the second, "Kitchen",
            // is accepted. Kitchen takes Home's place at the head of the list and the editor's
            // title changes.
            editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_rename));
            AlertDialog dialog = askedDialog(editor);
            ((EditText) dialog.findViewById(R.id.task_name_edit)).setText(name);
            dialog.findViewById(R.id.ok_button).performClick();
        }
        assertEquals(Arrays.asList("Kitchen", "Car", "Office"), tasks());
        assertEquals("Kitchen", title(editor));
    }

    @Test
    public void writingTheTaskOrOneActionOpensTheWriteScreen() throws Exception {
        launcherApp("Notes", "org.example.notes");
        addAction("Home", new Action(19, "Notes", "org.example.notes.Main", "org.example.notes"));
        UpdateTaskActivity editor = editor("Home", "ExistedTask");
        editor.findViewById(R.id.write_tag_button).performClick();
        Intent write = shadowOf(editor).getNextStartedActivity();
        assertEquals(WriteTagActivity.class.getName(), write.getComponent().getClassName());
        // The write button writes the whole task, so "ActionIndex" is -1.
        assertEquals(-1, write.getIntExtra("ActionIndex", 0));

        editor.onContextItemSelected(contextItem(1, list(editor), 2));
        // Context item 1 writes a single action: row 2 passes its action id, 14. Row 3, the
        // application action, also passes its label as "ApplicationIndex".
        assertEquals(14, shadowOf(editor).getNextStartedActivity().getIntExtra("ActionIndex", 0));
        editor.onContextItemSelected(contextItem(1, list(editor), 3));
        write = shadowOf(editor).getNextStartedActivity();
        assertEquals(19, write.getIntExtra("ActionIndex", 0));
        assertEquals("Notes", write.getStringExtra("ApplicationIndex"));
    }

    @Test
    public void anActionPastTheTagsSizeIsRefused() throws Exception {
        // A memo that leaves the task a few bytes short of the tag's 888.
        addAction("Task 0", new Action(11, ""));
        // The empty memo is added first, so the measured size already includes a memo's overhead.
        // The filled memo then replaces it (one action remains), leaving the task at 884 of 888
        // bytes. For example, a size of 30 gives an 854-character memo.
        char[] memo = new char[884 - TectileUtil.getTaskByteSize(app(), "Task 0")];
        Arrays.fill(memo, 'm');
        addAction("Task 0", new Action(11, new String(memo)));
        UpdateTaskActivity editor = editor("Task 0", "ExistedTask");
        Activity settings = addScreen(editor, R.id.settings_button);
        check(settings, 5);
        clickBar(settings, R.id.action_bar_text2);
        // Adding settings row 5 would pass 888, so nothing is added and the task still has only
        // its memo.
        assertEquals("Too many actions for the tag", toast());
        assertEquals(1, actions("Task 0").size());
    }
}

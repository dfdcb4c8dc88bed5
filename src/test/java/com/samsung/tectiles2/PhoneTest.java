package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.providers.StubContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    static final String TASK = "Phone task";

    @Before
    public void setUp() throws Exception {
        freshPhone();
        createTask(TASK);
        StubContactsProvider.addContact(app().getContentResolver(), 5, "Ann", "Lee",
                Phone.CONTENT_ITEM_TYPE, "555-0101/2", Phone.CONTENT_ITEM_TYPE, "555-0102/3",
                Email.CONTENT_ITEM_TYPE, "ann@example.org/1",
                StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St, Springfield/1");
    }

    static AddActionsPhoneActivity screen() {
        return start(AddActionsPhoneActivity.class, new Intent().putExtra("TaskIndex", TASK));
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /** The row's own screen, opened from the phone actions list. */
    static Activity open(AddActionsPhoneActivity phone, int row) throws Exception {
        clickRow(list(phone), row);
        return next(phone);
    }

    /** Save on the action's screen, its result back in the list. */
    static void save(Activity editor, AddActionsPhoneActivity phone) {
        clickBar(editor, R.id.action_bar_text2);
        returnResult(editor, phone);
    }

    /** A system picker (contacts, media) answering the request with the given data. */
    static void picked(Activity activity, Uri data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(data));
        texts(activity.getWindow().getDecorView());
    }

    /** The row's box checked and Done: the action stored, and run from a tag. */
    static ReadTagActivity addAndRun(AddActionsPhoneActivity phone, int row) throws Exception {
        row(list(phone), row).findViewById(R.id.check_box).performClick();
        clickBar(phone, R.id.action_bar_text2);
        return readAndRun(writtenToTag(TASK));
    }

    static String params() {
        return lastAction(TASK);
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void makeACallToAPickedNumberAndATypedOne() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity call = open(phone, 0);
        call.findViewById(R.id.contact_button0).performClick();
        picked(call, Uri.parse("content://com.android.contacts/contacts/5"));
        AlertDialog numbers = dialog();
        assertEquals("[Mobile, 555-0101, Work, 555-0102]", rows((ListView) numbers.findViewById(android.R.id.list)).toString());
        clickRow((ListView) numbers.findViewById(android.R.id.list), 1);
        assertEquals("Ann Lee", ((EditText) call.findViewById(R.id.phone_number_edit0)).getText().toString());
        ((EditText) call.findViewById(R.id.phone_number_edit1)).setText("555-0199");
        save(call, phone);
        ReadTagActivity read = addAndRun(phone, 0);
        assertEquals("8|\u0001Ann Lee\u0002555-0102|555-0199", params());

        Intent choose = started(read);
        Activity chooser = start(MakeAcallActivity.class, choose);
        clickRow((ListView) dialog().findViewById(android.R.id.list), 1);
        Intent dial = started(chooser);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:555-0199"), dial.getData());
    }

    @Test
    public void makeACallToOneNumberDialsIt() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity call = open(phone, 0);
        ((EditText) call.findViewById(R.id.phone_number_edit0)).setText("555-0123");
        save(call, phone);
        Intent dial = started(addAndRun(phone, 0));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:555-0123"), dial.getData());
    }

    @Test
    public void savedNumbersEditedInPlaceAreSavedAsTyped() throws Exception {
        Activity call = start(PhoneMakeACallActivity.class, new Intent().putExtra("PhoneNumber", new String[] {"555-0100"}));
        ((EditText) call.findViewById(R.id.phone_number_edit0)).setText("555-0109");
        clickBar(call, R.id.action_bar_text2);
        assertEquals("[555-0109]", shadowOf(call).getResultIntent().getStringArrayListExtra("PhoneNumber").toString());
        Activity text = start(PhoneSendATextActivity.class, new Intent().putExtra("PhoneNumber", "555-0100"));
        ((EditText) text.findViewById(R.id.phone_number_edit)).setText("555-0109");
        clickBar(text, R.id.action_bar_text2);
        assertEquals("555-0109", shadowOf(text).getResultIntent().getStringExtra("PhoneNumber"));
    }

    @Test
    public void aContactPickedForATextOutlivesATurnOfTheScreen() throws Exception {
        ActivityController<PhoneSendATextActivity> text = Robolectric.buildActivity(PhoneSendATextActivity.class, new Intent()).setup();
        text.get().findViewById(R.id.contact_button).performClick();
        picked(text.get(), Uri.parse("content://com.android.contacts/contacts/5"));
        clickRow((ListView) dialog().findViewById(android.R.id.list), 1);
        text.recreate();
        clickBar(text.get(), R.id.action_bar_text2);
        assertEquals("Ann Lee", shadowOf(text.get()).getResultIntent().getStringExtra("PhoneName"));
        assertEquals("555-0102", shadowOf(text.get()).getResultIntent().getStringExtra("PhoneNumber"));
    }

    @Test
    public void sendATextWithinItsByteBudget() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity text = open(phone, 1);
        EditText message = (EditText) text.findViewById(R.id.message_edit);
        // 80 bytes at most in KSC5601, where a Hangul letter takes two: what does not fit is cut.
        String a79 = "a".repeat(79);
        message.setText(a79);
        message.append("\uAC00\uB098");
        assertEquals(a79, message.getText().toString());
        message.append("bc");
        assertEquals(a79 + "b", message.getText().toString());
        message.setText("Home soon");
        assertTrue(((TextView) text.findViewById(R.id.phone_sms_size_text)).getText().toString().startsWith("9 / "));
        ((EditText) text.findViewById(R.id.phone_number_edit)).setText("555-0155");
        save(text, phone);
        Intent sms = started(addAndRun(phone, 1));
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:555-0155"), sms.getData());
        assertEquals("Home soon", sms.getStringExtra("sms_body"));
    }

    @Test
    public void sendAnEmailToAContactWithAnEmptyBody() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity email = open(phone, 2);
        email.findViewById(R.id.email_contact_button).performClick();
        picked(email, Uri.parse("content://com.android.contacts/contacts/5"));
        assertEquals("ann@example.org", ((EditText) email.findViewById(R.id.email_addr)).getText().toString());
        ((EditText) email.findViewById(R.id.email_title)).setText("Hello");
        save(email, phone);
        Intent mail = started(addAndRun(phone, 2));
        assertEquals("60|ann@example.org|Hello|", params());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann%40example.org?subject=Hello&body=", mail.getData().toString());
    }

    /** A memo that leaves less room than the stored e-mail takes, then the e-mail reopened. */
    @Test
    public void anEmailReopenedPastTheTasksRoomTakesEditsUntilItFitsAgain() throws Exception {
        addAction(TASK, new Action(12, "m".repeat(700)));
        Activity email = start(PhoneSendAEmailActivity.class, new Intent().putExtra("TaskIndex", TASK)
                .putExtra("email_receiver", "ann@example.org").putExtra("email_title", "Hello")
                .putExtra("email_body", "b".repeat(100)));
        ((EditText) email.findViewById(R.id.email_addr)).append("x");
        assertEquals("ann@example.orgx", ((EditText) email.findViewById(R.id.email_addr)).getText().toString());
        EditText body = (EditText) email.findViewById(R.id.email_body);
        body.getText().delete(0, 60);
        body.append("c".repeat(100));
        assertEquals("b".repeat(40), body.getText().toString());
    }

    @Test
    public void showAMemo() throws Exception {
        AddActionsPhoneActivity phone = screen();
        clickRow(list(phone), 4);
        AlertDialog memo = dialog();
        ((EditText) memo.findViewById(R.id.edit_text)).setText("Feed the cat");
        memo.findViewById(R.id.ok_button).performClick();
        Intent show = started(addAndRun(phone, 4));
        Activity read = start(ReadMemoActivity.class, show);
        assertEquals("Feed the cat", ((TextView) read.findViewById(R.id.memo_edit)).getText().toString());
    }

    @Test
    public void pagesClearedWhileAPickerIsAwayLeaveItNoRowsToTap() throws Exception {
        stubs.providers.StubBrowserProvider.addPage(app().getContentResolver(), "News", "http://news.example.org/", 3, false);
        stubs.providers.StubBrowserProvider.addPage(app().getContentResolver(), "Saved", "http://saved.example.org/", 0, true);
        Activity[] pickers = {start(PickABrowserHistoryActivity.class, new Intent()), start(PickABrowserBookMarksActivity.class, new Intent())};
        app().getContentResolver().delete(stubs.providers.StubBrowserProvider.BOOKMARKS, null, null);
        for (Activity picker : pickers) {
            assertEquals(2, rows(list(picker)).size());
            new android.app.Instrumentation().callActivityOnPause(picker);
            new android.app.Instrumentation().callActivityOnResume(picker);
            assertNull(list(picker).getAdapter());
        }
    }

    @Test
    public void openAWebPagePickedFromHistory() throws Exception {
        stubs.providers.StubBrowserProvider.addPage(app().getContentResolver(), "News", "http://news.example.org/", 3, false);
        stubs.providers.StubBrowserProvider.addPage(app().getContentResolver(), "Saved", "http://saved.example.org/", 0, true);
        AddActionsPhoneActivity phone = screen();
        Activity web = open(phone, 6);
        web.findViewById(R.id.history_button).performClick();
        Activity history = next(web);
        assertEquals("[News, http://news.example.org/]", rows(list(history)).toString());
        clickRow(list(history), 0);
        returnResult(history, web);
        save(web, phone);
        Intent view = started(addAndRun(phone, 6));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://news.example.org/"), view.getData());
    }

    @Test
    public void setAnAlarm() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity alarm = open(phone, 7);
        ((EditText) alarm.findViewById(R.id.name_edit)).setText("Gym");
        ((EditText) alarm.findViewById(R.id.hour_display)).setText("07");
        EditText minutes = (EditText) alarm.findViewById(R.id.min_display);
        minutes.setText("9");
        minutes.getText().insert(0, "1");
        assertEquals("19", minutes.getText().toString());
        minutes.setText("30");
        save(alarm, phone);
        Intent set = shadowOf(addAndRun(phone, 7)).getNextStartedActivityForResult().intent;
        assertEquals(AlarmClock.ACTION_SET_ALARM, set.getAction());
        assertEquals("Gym", set.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertEquals(30, set.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
    }

    @Test
    public void anAlarmsPmChoiceOnAMorningStaysWhenTheScreenTurns() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = 6 - utcHour < -12 ? 30 - utcHour : 6 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        try {
            ActivityController<PhoneAlarmActivity> alarm = Robolectric.buildActivity(PhoneAlarmActivity.class).setup();
            alarm.get().findViewById(R.id.am_pm).performClick();
            alarm.recreate();
            Calendar time = (Calendar) org.robolectric.util.ReflectionHelpers.getField(alarm.get(), "cal");
            assertEquals(Calendar.PM, time.get(Calendar.AM_PM));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void shareAContactOnANameCardShowsTheCardAndAddsTheContact() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity share = open(phone, 3);
        assertTrue(!share.getActionBar().getCustomView().findViewById(R.id.action_bar_text2).isEnabled());
        clickRow(list(share), 0);
        clickRow((ListView) dialog().findViewById(android.R.id.list), 0);
        picked(share, Uri.parse("content://com.android.contacts/contacts/5"));
        assertTrue(share.getActionBar().getCustomView().findViewById(R.id.action_bar_text2).isEnabled());
        clickRow(list(share), 1);
        Activity cards = next(share);
        clickRow(list(cards), 1);
        returnResult(cards, share);
        assertEquals("[Contact to share, Ann Lee, Name card image, Name card 2]", rows(list(share)).toString());
        share.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_preview));
        assertEquals("Ann", ((TextView) dialog().findViewById(R.id.name_card_first_name)).getText().toString());
        dialog().findViewById(R.id.ok_button).performClick();
        save(share, phone);

        Activity card = start(ReadShareAContactActivity.class, started(addAndRun(phone, 3)));
        AlertDialog shown = dialog();
        assertEquals("Lee", ((TextView) shown.findViewById(R.id.name_card_last_name)).getText().toString());
        assertEquals("555-0101", ((TextView) shown.findViewById(R.id.name_card_mobile_number)).getText().toString());
        assertEquals("ann@example.org", ((TextView) shown.findViewById(R.id.name_card_email)).getText().toString());
        shown.findViewById(R.id.ok_button).performClick();
        Intent insert = started(card);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("Ann Lee", insert.getStringExtra("name"));
        assertEquals("555-0101", insert.getStringExtra("phone"));
    }

    @Test
    public void aNewShareStartsWithNoContactAndACardWithOnlyAFamilyNameOrNoVCardShows() throws Exception {
        Activity share = start(PhoneShareAContactActivity.class, new Intent());
        assertEquals("[Contact to share, None, Name card image, Name card 1]", rows(list(share)).toString());
        String card1 = app().getString(R.string.selected_name_card_image, 1);
        start(ReadShareAContactActivity.class, new Intent().putExtra("NameCardImage", card1)
                .putExtra("ShareAContactData", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee\r\nFN:Lee\r\nEND:VCARD\r\n"));
        assertEquals("Lee", ((TextView) dialog().findViewById(R.id.name_card_last_name)).getText().toString());
        Activity empty = start(ReadShareAContactActivity.class, new Intent().putExtra("NameCardImage", card1).putExtra("ShareAContactData", ""));
        dialog().findViewById(R.id.ok_button).performClick();
        assertTrue(empty.isFinishing());
        assertNull(started(empty));
    }

    @Test
    public void shareTheOwnProfile() throws Exception {
        StubContactsProvider.addContact(app().getContentResolver(), StubContactsProvider.PROFILE_ID, "Max", "Muster",
                Phone.CONTENT_ITEM_TYPE, "555-0777/2");
        AddActionsPhoneActivity phone = screen();
        Activity share = open(phone, 3);
        clickRow(list(share), 0);
        clickRow((ListView) dialog().findViewById(android.R.id.list), 1);
        assertEquals("Max Muster", rows(list(share)).get(1));
    }

    @Test
    public void showAContactsAddressAsALocation() throws Exception {
        // Robolectric's geocoder leaves a search by name unanswered for a minute, holding up every
        // later AsyncTask: the suggestions searches that the address's changes start are not run.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AddActionsPhoneActivity phone = screen();
        Activity location = open(phone, 5);
        ((EditText) location.findViewById(R.id.name_edit)).setText("Ann");
        location.findViewById(R.id.contact_button).performClick();
        picked(location, Uri.parse("content://com.android.contacts/contacts/5"));
        location.findViewById(R.id.preview_button).performClick();
        assertEquals(Uri.parse("geo:0,0?q=1 Main St, Springfield\r\n (Ann)".replace("\\r\\n", "\r\n")), started(location).getData());
        save(location, phone);
        Intent view = started(addAndRun(phone, 5));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:0,0?q=1 Main St, Springfield\r\n(Ann)", view.getData().toString());

        // Saved again from the task editor with the address cleared, the action stays whole.
        String stored = params();
        UpdateTaskActivity editor = TaskEditorTest.editor(TASK, "ExistedTask");
        clickRow(list(editor), 0);
        location = next(editor);
        ((EditText) location.findViewById(R.id.address_edit)).setText("");
        clickBar(location, R.id.action_bar_text2);
        returnResult(location, editor);
        assertEquals(stored, params());
    }

    @Test
    public void theCurrentLocationSearchListensOnceAndStopsWhenCancelled() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity location = open(screen(), 5);
        location.findViewById(R.id.my_location).performClick();
        location.findViewById(R.id.my_location).performClick();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        dialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void setATimerWhoseAlarmPlaysTheToneUntilOk() throws Exception {
        AddActionsPhoneActivity phone = screen();
        Activity timer = open(phone, 8);
        for (int key : new int[] {R.id.timer_keypad_01, R.id.timer_keypad_05}) {
            timer.findViewById(key).performClick();
        }
        save(timer, phone);
        assertEquals("Set a timer 15:00:00", rows(list(phone)).get(16) + " " + rows(list(phone)).get(17));
        addAndRun(phone, 8);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 14 * 3600 * 1000L);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent timeout = shadowOf(app()).getNextStartedActivity();
        TimeoutActivity ring = start(TimeoutActivity.class, timeout);
        android.media.MediaPlayer player = (android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(ring, "mp");
        assertTrue(player.isPlaying());
        ring.findViewById(R.id.ok_button).performClick();
        assertTrue(ring.isFinishing());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Turned, the screen keeps ringing; closed by the system, it stops.
        ActivityController<TimeoutActivity> again = Robolectric.buildActivity(TimeoutActivity.class, timeout).setup();
        player = (android.media.MediaPlayer) org.robolectric.util.ReflectionHelpers.getField(again.get(), "mp");
        again.recreate();
        assertTrue(player.isPlaying());
        again.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void playMusicToggleVideoAndImagePickedFiles() throws Exception {
        AddActionsPhoneActivity phone = screen();
        clickRow(list(phone), 9);
        dialog().findViewById(R.id.ok_button).performClick();
        picked(phone, Uri.parse("file:///sdcard/Music/song.mp3"));
        clickRow(list(phone), 10);
        picked(phone, Uri.parse("file:///sdcard/Movies/clip.mp4"));
        clickRow(list(phone), 11);
        picked(phone, Uri.parse("file:///sdcard/DCIM/cat.jpg"));
        row(list(phone), 9).findViewById(R.id.check_box).performClick();
        row(list(phone), 10).findViewById(R.id.check_box).performClick();
        ReadTagActivity read = addAndRun(phone, 11);
        assertEquals("16|song.mp3|/sdcard/Music/song.mp3|play", describe(actions(TASK).get(0)));
        // The most recent first: the image, the video, then the music.
        Intent image = started(read);
        assertEquals("image/*", image.getType());
        assertEquals(Uri.parse("file:///sdcard/DCIM/cat.jpg"), image.getData());
        assertEquals(Uri.parse("file:///sdcard/Movies/clip.mp4"), started(read).getData());
        Intent music = started(read);
        assertEquals("audio/*", music.getType());
        assertEquals(Uri.parse("file:///sdcard/Music/song.mp3"), music.getData());
    }

    @Test
    public void flashOnSwitchesTheTorch() throws Exception {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        AddActionsPhoneActivity phone = screen();
        clickRow(list(phone), 12);
        assertEquals("An application cannot be added beside the flash action", toast());
        clickRow((ListView) dialog().findViewById(android.R.id.list), 1);
        Activity flash = start(PhoneFlashActivity.class, started(addAndRun(phone, 12)));
        assertEquals("61|1", params());
        android.hardware.Camera camera = (android.hardware.Camera) org.robolectric.util.ReflectionHelpers.getStaticField(PhoneFlashActivity.class, "mCamera");
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        // Off lets the camera go, which puts the torch out.
        flash.findViewById(R.id.btnTurnOff).performClick();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void theFlashsButtonsOutliveATurnOfTheScreenAndOffHoldsNoCamera() throws Exception {
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        ActivityController<PhoneFlashActivity> flash = Robolectric.buildActivity(PhoneFlashActivity.class,
                new Intent().putExtra("onoff", 0)).setup();
        flash.get().findViewById(R.id.btnTurnOn).performClick();
        flash.recreate();
        android.hardware.Camera camera = (android.hardware.Camera) org.robolectric.util.ReflectionHelpers.getStaticField(PhoneFlashActivity.class, "mCamera");
        assertEquals(android.hardware.Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flash.get().findViewById(R.id.btnTurnOff).performClick();
        flash.saveInstanceState(new android.os.Bundle());
        assertNull(org.robolectric.util.ReflectionHelpers.getStaticField(PhoneFlashActivity.class, "mCamera"));
    }
}

/*
 * Robolectric tests of the social-network actions, each walking the same path: the action list
 * started for one task, a row that opens an action screen, text or a pick entered there, and the
 * stored action checked. The task is then written to a stub tag and read back, and the toast or
 * started intent shows what the action did. setUp gives every test a fresh phone and the task,
 * clears the static session in FBHandler, and sets a GPS last-known fix for the place searches.
 * The helpers open, enter, stored, run and waitForList carry those steps, so the tests only pick
 * rows and check results.
 */
package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.providers.StubBrowserProvider;
import stubs.providers.StubContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    /**
     * The one task every test writes to: screen() passes it as "TaskIndex", stored() reads its
     * last action, and run() writes it to the tag.
     */
    static final String TASK = "Social task";

    @Before
    public void setUp() throws Exception {
        freshPhone();
        createTask(TASK);
        // A new process: no Facebook session in memory.
        ReflectionHelpers.setStaticField(FBHandler.class, "facebook", null);
        // Both static fields are cleared, so a session or runner left by an earlier test in the
        // same JVM cannot carry over. facebookCheckInAfterSigningIn repeats these two lines
        // mid-test to stand for a later process.
        ReflectionHelpers.setStaticField(FBHandler.class, "mAsyncRunner", null);
        // The provider is enabled through the shadow, so location lookups in the place-search
        // screens find GPS on.
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix carries the current time and a 20-metre accuracy. Rows 3 and 8 search around it;
        // placeSearchesWaitingForAFixStillStartAfterAPause sets it back to null to force the
        // screens to wait for a fix.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.9780);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static AddActionsSNSActivity screen() {
        // Every screen reached from this list writes into TASK, because the task name travels in
        // the "TaskIndex" extra.
        return start(AddActionsSNSActivity.class, new Intent().putExtra("TaskIndex", TASK));
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The action's screen, opened from the social-network list. */
    static Activity open(int row) throws Exception {
        // The row picks the action, as the tests use it: 0 Facebook status, 1 Facebook page share,
        // 2 tweet, 3 Foursquare check-in, 5 Twitter follow, 6 Google+, 8 Google place, 9 Glympse,
        // 10 LinkedIn. The result is the activity that the list started next.
        AddActionsSNSActivity sns = screen();
        clickRow(list(sns), row);
        return next(sns);
    }

    /** The entry dialog that the action's screen opens, answered with text. */
    static void enter(String text) {
        // This must follow an action screen that has already shown its entry dialog; the text goes
        // into R.id.edit_text and the OK button submits it.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    static String stored() {
        return lastAction(TASK);
    }

    /** Waits, on the main looper, for a search on a background thread to fill the list. */
    static void waitForList(Activity activity) throws InterruptedException {
        // The search runs on another thread and its result reaches the list only through the main
        // looper. Idling alone would not wait for that thread, so each pass idles and then sleeps
        // 20 ms. That gives up to 250 passes, about five seconds, before failing with "no
        // results".
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list(activity).getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no results");
    }

    static ReadTagActivity run() throws Exception {
        // The returned ReadTagActivity is what the tests inspect: its next started activity, or
        // the toast it left.
        return readAndRun(writtenToTag(TASK));
    }

    @Test
    public void facebookStatusIsPostedOnce() throws Exception {
        open(0);
        enter("Off to work");
        // The status is stored as plain text after the id, with nothing added.
        assertEquals("21|Off to work", stored());
        run();
        assertEquals("Off to work, Facebook status updated", toast());
        // A second read of the same tag is refused with a different toast, so the first run must
        // leave a record that the status was posted.
        run();
        assertEquals("This status was already posted on Facebook", toast());
    }

    @Test
    public void shareOnFacebookAPageFromHistory() throws Exception {
        // The stub browser page is the only history entry, so it becomes row 0 in the history
        // picker opened below.
        StubBrowserProvider.addPage(app().getContentResolver(), "News", "http://news.example.org/", 2, false);
        Activity share = open(1);
        share.findViewById(R.id.sns_facebook_share_page_imagebutton).performClick();
        Activity history = next(share);
        clickRow(list(history), 0);
        // returnResult hands the picker's chosen page back to the share screen. The save button
        // (action_bar_text2) then stores the page's URL as the action's one field.
        returnResult(history, share);
        clickBar(share, R.id.action_bar_text2);
        assertEquals("22|http://news.example.org/", stored());
        run();
        // Unlike a status, a shared page's toast has no text in front of "Facebook status
        // updated".
        assertEquals("Facebook status updated", toast());
    }

    @Test
    public void tweet() throws Exception {
        open(2);
        enter("Hello NFC");
        assertEquals("23|Hello NFC", stored());
        // The tweet opens a web intent with the text form-encoded, so the space becomes "+".
        assertEquals(Uri.parse("http://twitter.com/intent/tweet?text=Hello+NFC"), shadowOf(run()).getNextStartedActivity().getData());
        Activity tweet = open(2);
        // A second tweet screen, left through the back bar button, finishes.
        clickBar(tweet, R.id.actionbar_prev);
        assertTrue(tweet.isFinishing());
    }

    @Test
    public void foursquareCheckInAtANearbyVenueOpensTheInstallOfferWithoutTheApp() throws Exception {
        // The check-in search uses setUp's last-known fix, so waitForList is enough and no
        // location has to be simulated.
        Activity checkIn = open(3);
        waitForList(checkIn);
        assertEquals("City Hall Plaza", rows(list(checkIn)).get(0));
        clickRow(list(checkIn), 0);
        // The stored action holds the id, then the venue's identifier and name exactly as the stub
        // search returned them.
        assertEquals("24|110001|City Hall Plaza", stored());
        // The intent that run() started is replayed into ReadFSquareActivity. No Foursquare
        // package is installed here, so it opens a dialog whose OK starts the store page checked
        // below.
        Activity read = start(ReadFSquareActivity.class, shadowOf(run()).getNextStartedActivity());
        dialog().findViewById(R.id.ok_button).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.joelapenna.foursquared"),
                shadowOf(read).getNextStartedActivity().getData());
    }

    @Test
    public void placeSearchesWaitingForAFixStillStartAfterAPause() throws Exception {
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both place searches, rows 3 and 8, are checked. The fix is cleared on each pass so the
        // second screen also starts with no location.
        for (int row : new int[] {3, 8}) {
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            Activity search = open(row);
            // Pausing and resuming while the search waits must leave it still listening for a fix.
            // If the screen stopped listening, the simulated location would never arrive and
            // waitForList would fail.
            new Instrumentation().callActivityOnPause(search);
            new Instrumentation().callActivityOnResume(search);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(37.5665);
            here.setLongitude(126.9780);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            waitForList(search);
        }
    }

    @Test
    public void googleTalkOffersTheLastPickedContactsAddresses() throws Exception {
        // Each stub contact has two email rows. The dialog below shows the addresses without the
        // "/1" and "/2" suffixes given to the stub.
        StubContactsProvider.addContact(app().getContentResolver(), 7, "Bo", "Kim",
                Email.CONTENT_ITEM_TYPE, "bo@example.org/1", Email.CONTENT_ITEM_TYPE, "bo@work.example.org/2");
        StubContactsProvider.addContact(app().getContentResolver(), 8, "Cy", "Park",
                Email.CONTENT_ITEM_TYPE, "cy@example.org/1", Email.CONTENT_ITEM_TYPE, "cy@work.example.org/2");
        Activity talk = start(SNSGoogleTalkActivity.class, new Intent().putExtra("TaskIndex", TASK));
        // Contact 7 is picked first and contact 8 second. PhoneTest.picked delivers the contact
        // URI as the pick's result.
        for (int contact : new int[] {7, 8}) {
            talk.findViewById(R.id.sns_google_talk_email_imagebutton).performClick();
            PhoneTest.picked(talk, Uri.parse("content://com.android.contacts/contacts/" + contact));
        }
        // Only the second contact's addresses are offered, so the later pick replaces the earlier
        // one rather than adding to it.
        assertEquals(Arrays.asList("cy@example.org", "cy@work.example.org"), rows((ListView) dialog().findViewById(android.R.id.list)));
    }

    @Test
    public void facebookCheckInAfterSigningIn() throws Exception {
        AddActionsSNSActivity sns = screen();
        clickRow(list(sns), 4);
        Activity checkIn = next(sns);
        // Idling lets the check-in screen start its sign-in, which shows up as the next started
        // intent with the FACEBOOK_RESPONSE action.
        shadowOf(Looper.getMainLooper()).idle();
        Intent response = shadowOf(checkIn).getNextStartedActivity();
        assertEquals("FACEBOOK_RESPONSE", response.getAction());
        // Feeding that intent back as a new intent completes sign-in. The venue list is then full
        // at once, with no waitForList needed.
        new Instrumentation().callActivityOnNewIntent(checkIn, response);
        assertEquals(Arrays.asList("City Hall Plaza", "Deoksugung Palace", "Cheonggyecheon Stream", "Namdaemun Market"),
                rows(list(checkIn)));
        clickRow(list(checkIn), 1);
        // Row 1 stores the second venue's identifier and name.
        assertEquals("25|110002|Deoksugung Palace", stored());
        // The tag is read in a later process, which finds the session saved when signing in.
        String token = FBHandler.getFacebook(app()).getAccessToken();
        ReflectionHelpers.setStaticField(FBHandler.class, "facebook", null);
        ReflectionHelpers.setStaticField(FBHandler.class, "mAsyncRunner", null);
        run();
        // The token is equal after the static session was cleared, so reading the tag rebuilt the
        // session from what signing in saved rather than from memory.
        assertEquals(token, FBHandler.getFacebook(app()).getAccessToken());
        assertEquals("You checked in to Deoksugung Palace on Facebook", toast());
    }

    @Test
    public void followATwitterUser() throws Exception {
        open(5);
        enter("tectiles");
        assertEquals("26|tectiles", stored());
        // Following a user opens that user's page, with the stored name as the path.
        assertEquals(Uri.parse("http://www.twitter.com/tectiles"), shadowOf(run()).getNextStartedActivity().getData());
    }

    @Test
    public void googlePlusStatusIsSharedThroughTheApp() throws Exception {
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        // Installing a package with this name is what makes the read route the status through the
        // app. ReadGPlusActivity then starts a SEND for result aimed at that package, with the
        // status as EXTRA_TEXT.
        shadowOf(app().getPackageManager()).installPackage(plus);
        open(6);
        enter("At the office");
        assertEquals("27|At the office", stored());
        Activity read = start(ReadGPlusActivity.class, shadowOf(run()).getNextStartedActivity());
        Intent share = shadowOf(read).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.plus", share.getPackage());
        assertEquals("At the office", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareABookmarkPickedFromTheBrowser() throws Exception {
        StubBrowserProvider.addPage(app().getContentResolver(), "Docs", "https://docs.example.org/", 0, true);
        AddActionsSNSActivity sns = screen();
        // Row 7 opens the bookmark screen. Its history button opens a picker that lists the page's
        // title and URL.
        clickRow(list(sns), 7);
        Activity bookmark = next(sns);
        bookmark.findViewById(R.id.history_button).performClick();
        Activity picker = next(bookmark);
        assertEquals(Arrays.asList("Docs", "https://docs.example.org/"), rows(list(picker)));
        clickRow(list(picker), 0);
        // The result goes back twice, picker to bookmark screen and bookmark screen to the list,
        // before the stored action has title and URL.
        returnResult(picker, bookmark);
        clickBar(bookmark, R.id.action_bar_text2);
        returnResult(bookmark, sns);
        assertEquals("80|Docs|https://docs.example.org/", stored());
        // Running a bookmark action finishes the read screen.
        assertTrue(run().isFinishing());
    }

    @Test
    public void showAGooglePlaceFoundNearby() throws Exception {
        Activity place = open(8);
        waitForList(place);
        clickRow(list(place), 2);
        // Picking a place lets the screen finish by itself after work that reaches the main looper
        // later. The loop idles and sleeps 20 ms, up to 250 times, until isFinishing is true;
        // stored() is only read after that.
        for (int i = 0; i < 250 && !place.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Row 2 of the stub results is stored with its name and a maps URL built from its
        // identifier.
        assertEquals("81|Cheonggyecheon Stream|https://maps.google.com/maps/place?cid=110003", stored());
        assertEquals(Uri.parse("https://maps.google.com/maps/place?cid=110003"), shadowOf(run()).getNextStartedActivity().getData());
    }

    @Test
    public void sendAGlympseToAContactsAddress() throws Exception {
        StubContactsProvider.addContact(app().getContentResolver(), 7, "Bo", "Kim", Email.CONTENT_ITEM_TYPE, "bo@example.org/1");
        Activity glympse = open(9);
        glympse.findViewById(R.id.glympse_contact_button).performClick();
        PhoneTest.picked(glympse, Uri.parse("content://com.android.contacts/contacts/7"));
        ((EditText) glympse.findViewById(R.id.glympse_message_edit)).setText("On my way");
        clickBar(glympse, R.id.action_bar_text2);
        // The stored action ends with an empty third field after the message.
        assertEquals("82|bo@example.org|On my way|", stored());
        Intent read = shadowOf(run()).getNextStartedActivity();
        assertTrue(read.getStringExtra("SNSData").startsWith("glympse:?src="));
        // The run's "SNSData" extra is a glympse: URI that carries the address and message as
        // query fields, the message not encoded.
        assertTrue(read.getStringExtra("SNSData").contains("rec_addr1=bo@example.org&msg_text=On my way&"));
        start(ReadGlympseActivity.class, read);
        // Reading that intent in ReadGlympseActivity opens a dialog with an OK button.
        assertNotNull(dialog().findViewById(R.id.ok_button));
    }

    /** A memo that leaves less room than the stored message takes, then the Glympse reopened. */
    @Test
    public void aGlympseReopenedPastTheTasksRoomTakesEditsUntilItFitsAgain() throws Exception {
        // The 700-character memo (id 12) fills most of the task's room before the Glympse screen
        // opens with a 100-character message in its "data" extra, so the screen starts already
        // past the limit.
        addAction(TASK, new Action(12, "m".repeat(700)));
        Activity glympse = start(SNSSendaGlympseActivity.class, new Intent().putExtra("TaskIndex", TASK)
                .putExtra("email", "bo@example.org").putExtra("data", "b".repeat(100)));
        ((EditText) glympse.findViewById(R.id.glympse_email_edit)).append("x");
        // An edit to the address field goes through even though the task is past its room.
        assertEquals("bo@example.orgx", ((EditText) glympse.findViewById(R.id.glympse_email_edit)).getText().toString());
        EditText message = (EditText) glympse.findViewById(R.id.glympse_message_edit);
        message.getText().delete(0, 60);
        message.append("c".repeat(100));
        // Deleting 60 of the 100 characters goes through and leaves 40. The 100-character append
        // is dropped whole, not cut to fit, so the field stays at 40 "b"s.
        assertEquals("b".repeat(40), message.getText().toString());
    }

    @Test
    public void connectOnLinkedIn() throws Exception {
        Activity linkedIn = open(10);
        ((EditText) linkedIn.findViewById(R.id.name_edit)).setText("Ann Lee");
        ((EditText) linkedIn.findViewById(R.id.page_address_edit)).setText("https://www.linkedin.com/in/annlee");
        clickBar(linkedIn, R.id.action_bar_text2);
        // Name and address are stored in that order after the id.
        assertEquals("83|Ann Lee|https://www.linkedin.com/in/annlee", stored());
        assertEquals(Uri.parse("https://www.linkedin.com/in/annlee"), shadowOf(run()).getNextStartedActivity().getData());

        // Renamed from the task editor, the action keeps its address.
        UpdateTaskActivity editor = TaskEditorTest.editor(TASK, "ExistedTask");
        clickRow(list(editor), 0);
        // Row 0 of the editor is the LinkedIn action, and tapping it reopens the LinkedIn screen
        // with the stored values.
        linkedIn = next(editor);
        ((EditText) linkedIn.findViewById(R.id.name_edit)).setText("Ann Lee-Park");
        clickBar(linkedIn, R.id.action_bar_text2);
        // Saving from the editor updates the same action: the name changes and the address field,
        // left alone, survives.
        assertEquals("83|Ann Lee-Park|https://www.linkedin.com/in/annlee", stored());
        assertEquals(Uri.parse("https://www.linkedin.com/in/annlee"), shadowOf(run()).getNextStartedActivity().getData());
    }

    @Test
    public void googleTalkActionIsListedEditedAndRun() throws Exception {
        addAction(TASK, new Action(20, "ann@example.org", "Ann"));
        UpdateTaskActivity editor = TaskEditorTest.editor(TASK, "ExistedTask");
        // The first two texts are the category heading and the action's row, which shows the
        // stored address.
        assertEquals(Arrays.asList("Social networks", "Google Talk ann@example.org"), TaskEditorTest.rows(editor).subList(0, 2));
        clickRow(list(editor), 0);
        Activity talk = next(editor);
        ((EditText) talk.findViewById(R.id.sns_google_talk_email_edittext)).setText("ann.lee@example.org");
        clickBar(talk, R.id.action_bar_text2);
        assertEquals("20|ann.lee@example.org|Ann", stored());
        // The address is percent-encoded into the path, so "@" becomes "%40".
        assertEquals(Uri.parse("imto://gtalk/ann.lee%40example.org"), shadowOf(run()).getNextStartedActivity().getData());
    }
}

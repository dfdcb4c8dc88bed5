/*
 * Robolectric tests of writing tasks to stub NFC tags and reading them back. A whole task or one
 * action is written; tags that are too small or locked refuse the write, and the read-only box
 * locks the tag. A reset leaves one empty record, and a tag holding only the app's address and no
 * task is refused. Reading runs the actions in turn on the main looper with delays, and ends with
 * a notification that reopens a summary. NfcMsgHandle.parseTaskMsg must run before getTaskName,
 * since the name comes from the last parse.
 */
package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import stubs.nfc.StubTag;

@RunWith(RobolectricTestRunner.class)
public class TagTest {

    @Before
    public void setUp() throws Exception {
        freshPhone();
    }

    static WriteTagActivity writer(String task, int actionId) {
        // With an "ActionIndex" of -1 the whole task is written. A non-negative value writes only
        // the action with that id, as the test with 14 shows.
        return start(WriteTagActivity.class, new Intent().putExtra("TaskIndex", task).putExtra("ActionIndex", actionId));
    }

    @Test
    public void aTaskWrittenToATagIsReadBackAndRunsItsActionsInTurn() throws Exception {
        // Three actions in order: a Bluetooth setting with "0" (listed below as "Bluetooth On"), a
        // web page, and a Twitter follow.
        addAction("Trip", new Action(1, "0"));
        addAction("Trip", new Action(13, "Example", "http://www.example.org/"));
        addAction("Trip", new Action(26, "tectiles"));
        Tag tag = writtenToTag("Trip");

        // Bluetooth is turned off first so that switching it on during the read can be seen.
        BluetoothAdapter.getDefaultAdapter().disable();
        ReadTagActivity read = read(tag);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(Uri.parse("http://www.example.org/"), shadowOf(read).getNextStartedActivity().getData());
        // The null shows the Twitter action has not started yet: each following action waits on a
        // delayed post.
        assertNull(shadowOf(read).getNextStartedActivity());
        // Moving the paused looper's clock on by 3000 ms releases the next action; a further 3000
        // ms after the last one the read screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(Uri.parse("http://www.twitter.com/tectiles"), shadowOf(read).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(read.isFinishing());

        Intent service = shadowOf(app()).getNextStartedService();
        // The read started TectileIntentService. Handling its intent synchronously posts the
        // notification, whose content intent opens AfterReadTagActivity listing the task and its
        // actions.
        Robolectric.buildIntentService(TectileIntentService.class, service).handleIntent();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        Activity after = start(AfterReadTagActivity.class, open);
        assertEquals(AfterReadTagActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("Trip was executed", "Settings", "Bluetooth On", "Phone",
                "Open a web page Example", "Social networks", "Follow a Twitter user tectiles"),
                texts(after.getWindow().getDecorView()).subList(0, 7));
    }

    @Test
    public void oneActionIsWrittenAloneAndAnOversizedOrLockedTagRefusesTheWrite() throws Exception {
        WriteTagActivity write = writer("Home", 14);
        // The write screen holds NFC foreground dispatch while it waits for a tag.
        assertSame(write, shadowOf(NfcAdapter.getDefaultAdapter(app())).getEnabledActivity());
        // 888 bytes, writable: the same capacity the editor shows as "/888 bytes".
        Tag tag = StubTag.newTag(888, true);
        touch(write, tag);
        // The written message holds only the chosen action, id 14, and still carries the task's
        // name.
        assertEquals(Arrays.asList(14), TaskEditorTest.ids(NfcMsgHandle.parseTaskMsg(StubTag.message(tag))));
        assertEquals("Home", NfcMsgHandle.getTaskName());

        Tag small = StubTag.newTag(40, true);
        // A 40-byte tag cannot hold the task, so the write fails and the tag keeps no message at
        // all.
        touch(writer("Home", -1), small);
        assertEquals("Could not write to the tag", toast());
        assertNull(StubTag.message(small));

        Tag locked = StubTag.newTag(888, false);
        touch(writer("Home", -1), locked);
        assertEquals("Could not write to the tag", toast());
    }

    @Test
    public void theReadOnlyBoxLocksTheTagAfterWriting() throws Exception {
        WriteTagActivity write = writer("Home", -1);
        ((android.widget.CheckBox) write.findViewById(R.id.read_only_checkbox)).setChecked(true);
        dialog().findViewById(R.id.ok_button).performClick();
        Tag tag = StubTag.newTag(888, true);
        touch(write, tag);
        assertEquals("Written to the tag", toast());
        assertFalse(StubTag.isWritable(tag));
        touch(writer("Car", -1), tag);
        assertEquals("Could not write to the tag", toast());
        // The refused write left the earlier task in place.
        assertEquals("Home", readName(tag));

        Tag taken = StubTag.newTag(888, true);
        // This stub tag makes the locking step fail after touch. The toast reports that, and the
        // tag stays writable.
        StubTag.goneBeforeIsoDep(taken);
        write = writer("Car", -1);
        ((android.widget.CheckBox) write.findViewById(R.id.read_only_checkbox)).setChecked(true);
        dialog().findViewById(R.id.ok_button).performClick();
        touch(write, taken);
        assertEquals("Could not make the tag read-only", toast());
        assertTrue(StubTag.isWritable(taken));
    }

    private static String readName(Tag tag) {
        // The call order matters: getTaskName returns the name from the most recent parseTaskMsg.
        NfcMsgHandle.parseTaskMsg(StubTag.message(tag));
        return NfcMsgHandle.getTaskName();
    }

    @Test
    public void aResetTagHoldsOnlyAnEmptyRecord() throws Exception {
        Tag tag = writtenToTag("Office");
        Tectile2MainActivity main = start(Tectile2MainActivity.class, null);
        main.findViewById(R.id.delete_tag_button).performClick();
        Activity reset = next(main);
        touch(reset, tag);
        assertEquals("The tag was reset", toast());
        // The reset message has exactly one record, of type TNF_EMPTY, and it no longer parses as
        // a task.
        NdefRecord[] records = StubTag.message(tag).getRecords();
        assertEquals(1, records.length);
        assertEquals(NdefRecord.TNF_EMPTY, records[0].getTnf());
        assertNull(NfcMsgHandle.parseTaskMsg(StubTag.message(tag)));
    }

    @Test
    public void aTagWithTheAppsAddressButNoTaskSaysSo() throws Exception {
        Tag tag = StubTag.newTag(888, true);
        WriteTagActivity write = writer("Home", -1);
        touch(write, tag);
        // The first record of a normal write is the app's address. Copied alone onto a fresh tag,
        // it makes a tag that opens the app but holds no task.
        NdefRecord uri = StubTag.message(tag).getRecords()[0];
        Tag bare = StubTag.newTag(888, true);
        Ndef ndef = Ndef.get(bare);
        ndef.connect();
        ndef.writeNdefMessage(new NdefMessage(uri));
        ReadTagActivity read = read(bare);
        assertEquals("This tag holds no task", toast());
        assertTrue(read.isFinishing());
    }

    @Test
    public void theMusicToggleFollowsThePlayersPlayState() throws Exception {
        // The music action (id 16) with "toggle" pauses or plays depending on the player's state.
        addAction("Music", new Action(16, "Song", "/sdcard/song.mp3", "toggle"));
        Tag tag = writtenToTag("Music");
        // A playstatechanged broadcast with "playing" set is what MusicBroadcastReceiver tracks.
        // The looper must be idled before the flag changes.
        app().sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicBroadcastReceiver.isMusicPlaying());
        // The audio shadow also reports music active, so both signals agree that music is playing.
        shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        read(tag);
        shadowOf(Looper.getMainLooper()).idle();
        // With music playing, the toggle sends a pause command, which is the last broadcast sent.
        assertEquals("com.sec.android.app.music.musicservicecommand.pause",
                shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1).getAction());

        app().sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicBroadcastReceiver.isMusicPlaying());
    }
}

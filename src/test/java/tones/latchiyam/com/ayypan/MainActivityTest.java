/*
 * Drives MainActivity under Robolectric with the three raw songs, whose titles sort as Evening
 * Bells, Morning Tone and Night Song. The tests cover the list, the bottom bar, the full player,
 * the back key, and the tone and share menu. Each test gets a freshly set up visible activity, and
 * every song is made 5000 ms long so that advancing the clock gives exact positions. The checks
 * read the SongsDetail singleton, which is the same player object the activity uses. The helpers
 * idle the main looper after acting, so posted callbacks run before the asserts.
 */
package tones.latchiyam.com.ayypan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

import tones.latchiyam.utils.SongsDetail;
import tones.latchiyam.utils.Utilities;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that teardown and the lifecycle test can move the activity through pause, resume and
     * destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;
    /**
     * getInstance returns the one static instance, so this is the player the activity drives.
     */
    private final SongsDetail player = SongsDetail.getInstance();

    @Before
    public void start() {
        // MediaInfo(5000, 0) means 5000 ms long with no preparation delay; it is set before the
        // activity is built so that every player created during setup uses it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        list = activity.findViewById(R.id.list);
    }

    @After
    public void stop() {
        // Ends each test with the activity destroyed.
        controller.pause().stop().destroy();
    }

    private void pick(int position) {
        // Passes the row view with its position and uses the position as the id; getChildAt only
        // finds rows that are laid out.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void click(View view) {
        view.performClick();
        // Runs the handler posts that the click queued.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        click(activity.findViewById(id));
    }

    private void runFor(long milliseconds) {
        // Advancing the shadow clock moves the shadow player's position and fires completion at
        // the end; idling then runs the delayed tasks that are now due, such as UI updates.
        ShadowSystemClock.advanceBy(Duration.ofMillis(milliseconds));
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        // Compares the drawable resource it was created from, not its pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The three tone items plus one more.
        assertEquals(4, popup.getMenu().size());
        // Calls the registered listener directly with the chosen item, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private void assertHoldsSong(Uri uri, int song) throws Exception {
        try (InputStream expected = activity.getResources().openRawResource(song);
             InputStream actual = activity.getContentResolver().openInputStream(uri)) {
            // A full byte match shows setAsTones copied the whole resource.
            assertArrayEquals(expected.readAllBytes(), actual.readAllBytes());
        }
    }

    @Test
    public void listShowsTheSongTitles() {
        // The order comes from getField, with underscores turned into spaces and each word
        // capitalised.
        String[] titles = {"Evening Bells", "Morning Tone", "Night Song"};
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
        }
    }

    @Test
    public void pickingASongPlaysItAndShowsItInTheBar() {
        // The bar stays hidden until a song is picked.
        assertFalse(shown(R.id.bootom_view));
        pick(1);
        assertTrue(shown(R.id.bootom_view));
        assertEquals("Morning Tone", text(R.id.songtitle));
        assertTrue(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(R.id.play));
    }

    @Test
    public void playButtonsPauseAndResume() {
        pick(0);
        click(R.id.play);
        assertFalse(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, icon(R.id.play_pause));
        click(R.id.play_pause);
        assertTrue(player.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, icon(R.id.play));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheList() {
        // Before any song is picked, next already reports the end of the list.
        click(R.id.next);
        assertEquals("End of the list", ShadowToast.getTextOfLatestToast());
        pick(0);
        click(R.id.prev);
        assertEquals("First song of the list", ShadowToast.getTextOfLatestToast());
        click(R.id.next);
        // Two steps from position 0 reach the last song.
        click(R.id.next);
        assertEquals("Night Song", text(R.id.songs_title));
        // Clears earlier toasts so the assertion sees only what the next click shows.
        ShadowToast.reset();
        click(R.id.next);
        assertEquals("End of the list", ShadowToast.getTextOfLatestToast());
        // Landing on Morning Tone shows the refused next left the position at 2.
        click(R.id.prev);
        assertEquals("Morning Tone", text(R.id.songs_title));
    }

    @Test
    public void songEndPlaysTheNextAndTheLastWrapsToTheFirst() {
        pick(1);
        // 5100 ms passes the 5000 ms length, so completion fires and the next song plays; from the
        // last song it wraps to the first.
        runFor(5100);
        assertEquals("Night Song", text(R.id.songtitle));
        assertTrue(player.isPlaying());
        runFor(5100);
        assertEquals("Evening Bells", text(R.id.songtitle));
    }

    @Test
    public void leavingTheScreenPausesAPlayingSongOnly() {
        pick(0);
        runFor(2000);
        controller.pause();
        assertFalse(player.isPlaying());
        // Time spent paused does not move the song, so it resumes at 2000.
        runFor(1000);
        controller.resume();
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getCurrentPostion());
        click(R.id.play);
        // After the user has paused, a lifecycle pause and resume must not restart the song.
        controller.pause().resume();
        assertFalse(player.isPlaying());
    }

    @Test
    public void playerFollowsTheClockAndTheSeekBarMovesTheSong() {
        pick(0);
        click(R.id.bootom_view);
        assertTrue(shown(R.id.player_layout));
        runFor(2000);
        // 2000 of 5000 ms gives "0:02", and 2000 * 100 / 5000 gives progress 40.
        assertEquals("0:02", text(R.id.startText));
        assertEquals("0:05", text(R.id.endText));
        SeekBar seekBar = activity.findViewById(R.id.seekBar1);
        assertEquals(40, seekBar.getProgress());
        seekBar.setProgress(80);
        // setProgress alone does not seek; onStopTrackingTouch does, and 80 * 5000 / 100 gives
        // 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(4000, player.getCurrentPostion());
    }

    @Test
    public void backClosesThePlayerThenTheScreen() {
        pick(0);
        click(R.id.bootom_view);
        // The first back leaves the player for the list, and only the second finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(shown(R.id.list_layout));
        assertFalse(shown(R.id.player_layout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowMenuAndSetButtonMakeTheSongADefaultTone() throws Exception {
        // Row 2 is Night Song.
        click(list.getChildAt(2).findViewById(R.id.button_popup));
        choose(R.id.ringtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        assertHoldsSong(ringtone, R.raw.night_song);
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        pick(0);
        click(R.id.set);
        choose(R.id.alarm);
        assertHoldsSong(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM),
                R.raw.evening_bells);
        // Setting the alarm leaves the default ringtone unchanged, because each tone type has its
        // own setting.
        assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareButtonStartsAChooserWithTheSong() throws Exception {
        pick(1);
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertHoldsSong(send.getParcelableExtra(Intent.EXTRA_STREAM), R.raw.morning_tone);
    }

    @Test
    public void aSongThatCannotBeReadIsReportedWithoutACrash() throws Exception {
        // Integer.MAX_VALUE is a public static int, so getResId reads it as an id that names no
        // resource; the lookup fails and the catch shows the toast.
        new Utilities().setAsTones(activity, Integer.class.getField("MAX_VALUE"), 0, 1, "Loading");
        assertEquals("Could not save the song", ShadowToast.getTextOfLatestToast());
    }
}

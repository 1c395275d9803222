/*
 * Plays the app's raw audio resources through one shared player. Reflection lists the fields of
 * R.raw sorted by name, and each field's int value is used as the resource id passed to
 * MediaPlayer.create. playSong releases the held player before it creates the next one, and the
 * stored completion listener is attached to each new player. The playback controls act on the held
 * player directly, so they need playSong to have run first. Static helpers turn a field into a
 * resource id, a duration or a display title.
 */
package tones.latchiyam.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

import tones.latchiyam.com.ayypan.R;

/**
 * The songs, one for each file in the app's raw resources, and the single player that plays the
 * current one.
 */
public class SongsDetail {

    /**
     * Built on the first getInstance call and never cleared.
     */
    private static SongsDetail instance;
    /**
     * Filled once by getField and then handed out as the same array, so callers see one shared
     * order.
     */
    private Field[] fields;
    private MediaPlayer mediaPlayer;
    /**
     * Kept apart from the player so that a listener set before any song, or across playSong's
     * release and create, reaches every new player.
     */
    private MediaPlayer.OnCompletionListener completionListener;

    public static SongsDetail getInstance() {
        if (instance == null) {
            instance = new SongsDetail();
        }
        return instance;
    }

    /**
     * The fields of R.raw sorted by name, so positions in the list stay the same between runs.
     */
    public Field[] getField() {
        if (fields == null) {
            // Class.getFields returns the fields in no set order, which is why the sort follows.
            fields = R.raw.class.getFields();
            Arrays.sort(fields, new Comparator<Field>() {
                @Override
                public int compare(Field a, Field b) {
                    // String.compareTo puts evening_bells, morning_tone and night_song at
                    // positions 0, 1 and 2; it orders upper case before lower case.
                    return a.getName().compareTo(b.getName());
                }
            });
        }
        return fields;
    }

    public void playSong(Field field, Context context) {
        // Frees the previous native player before its reference is replaced, so it cannot keep
        // playing or holding the decoder.
        release();
        mediaPlayer = MediaPlayer.create(context, getResId(field));
        // Reattaches the stored listener, which may still be null.
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.start();
    }

    /**
     * Pauses a playing song, else starts it, and returns the icon for the new state.
     */
    public int playAndstop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            return android.R.drawable.ic_media_play;
        }
        mediaPlayer.start();
        return android.R.drawable.ic_media_pause;
    }

    public boolean isPlaying() {
        // The null check lets this run before any song has been picked or after release, and it
        // returns false in both cases.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPostion() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public void pauseAtPosition(int position) {
        mediaPlayer.pause();
        // Seeking after the pause leaves the song stopped at that position, so the next start
        // resumes there.
        mediaPlayer.seekTo(position);
    }

    public void setCompleteLisener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        // With no player yet, the listener is only stored, and playSong attaches it later.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(listener);
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes isPlaying report false and makes a second release do
            // nothing.
            mediaPlayer = null;
        }
    }

    public static int getDurationByFieldId(Context context, Field field) {
        // A separate player is used only to read the length and is released at once; the shared
        // player is left untouched.
        MediaPlayer player = MediaPlayer.create(context, getResId(field));
        int duration = player.getDuration();
        player.release();
        return duration;
    }

    static int getResId(Field field) {
        try {
            // The receiver is null because R.raw ids are static fields, and getInt reads the id.
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            // Wrapped in an unchecked exception so callers need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    public static String getFileName(Field field) {
        // night_song becomes "night song".
        return field.getName().replace('_', ' ');
    }

    public static String getCapsWord(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Capitalises the first character and each character that follows a space, so "a
            // tone" becomes "A  Tone"; an empty string is returned empty.
            if (i == 0 || chars[i - 1] == ' ') {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }
}

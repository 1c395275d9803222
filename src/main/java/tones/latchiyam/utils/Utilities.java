package tones.latchiyam.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import tones.latchiyam.com.ayypan.R;

/**
 * Time texts and seek bar math for the player, and the song menu: set as a tone or share.
 */
public class Utilities {

    // Indexed by the tone code less one: 1 ringtone, 2 notification, 3 alarm.
    private static final int[] TONE_TYPES = {RingtoneManager.TYPE_RINGTONE,
            RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    /**
     * Same order as TONE_TYPES.
     */
    private static final String[] TONE_NAMES = {"Ringtone", "Notification", "Alarm"};

    /**
     * Minutes and two-digit seconds, such as 1:05, with the hours in front when there are any.
     */
    public String milliSecondsToTimer(long milliseconds) {
        // 7384000 ms gives 2 hours, 3 minutes and 4 seconds, shown as "2:03:04".
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            // Locale.US keeps plain digits whatever the device's language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Where the song stands on the seek bar's 0 to 100 scale.
     */
    public double getProgressPercentage(long currentDuration, long totalDuration) {
        // In double arithmetic a total of 0 gives NaN or infinity, not an exception; 2000 of 5000
        // gives 40.0.
        return currentDuration * 100.0 / totalDuration;
    }

    /**
     * A 0 to 100 progress turned back into a position in the song, in milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long before the multiply: 100 × 36000000 is 3600000000, past the int limit of
        // about 2.1 billion.
        return (int) ((long) progress * totalDuration / 100);
    }

    public static void showPopupMenu(View anchor, final Field song, final Utilities utils, final Context context) {
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.inflate(R.menu.popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Any item that is not one of the three tones gives 4, which shares the song.
                int type = id == R.id.ringtone ? 1 : id == R.id.notification ? 2 : id == R.id.alarm ? 3 : 4;
                utils.setAsTones(context, song, SongsDetail.getDurationByFieldId(context, song), type, "Loading");
                return true;
            }
        });
        popup.show();
    }

    /**
     * Puts the song into the media store, then makes it the default tone of the kind that the
     * type asks for (1 ringtone, 2 notification, 3 alarm) or, for 4, shares it.
     */
    public void setAsTones(Context context, Field song, long duration, int type, String message) {
        // Shown before the copy starts, since the copy and the media store insert run on this
        // thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        try {
            int resId = SongsDetail.getResId(song);
            TypedValue file = new TypedValue();
            // With references resolved, file.string holds the raw file's path, whose extension
            // picks the MIME type.
            context.getResources().getValue(resId, file, true);
            String path = file.string.toString();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, SongsDetail.getCapsWord(SongsDetail.getFileName(song)));
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1)));
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == 1);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == 2);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == 3);
            ContentResolver resolver = context.getContentResolver();
            // A row is added for sharing too, with all three tone flags false.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = context.getResources().openRawResource(resId);
                 OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at the end of the file, which ends the loop.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            if (type == 4) {
                Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(share, "Share"));
            } else {
                // A type outside 1 to 4 overruns these arrays; the catch below turns that into the
                // error toast.
                RingtoneManager.setActualDefaultRingtoneUri(context, TONE_TYPES[type - 1], uri);
                Toast.makeText(context, TONE_NAMES[type - 1] + " set", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Could not save the song", Toast.LENGTH_LONG).show();
        }
    }
}

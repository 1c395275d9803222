/*
 * Single-screen music player that lists the songs held by the SongsDetail singleton and switches
 * between a list layout with a bottom bar and a full player layout. Tapping a row plays that Field
 * and stores its index as the bottom bar's tag, which next, previous, completion, set and share
 * all read back to find the current song. A self-reposting Handler task refreshes the time labels
 * and seek bar every 100 ms while the player is open, and it is removed on back, on seek drag and
 * on destroy. Lifecycle callbacks pause playback on leave, resume it on return, and release the
 * player on destroy.
 */
package tones.latchiyam.com.ayypan;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tones.latchiyam.utils.SongsDetail;
import tones.latchiyam.utils.Utilities;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private StartAppAd startAppAd = new StartAppAd(this);
    SongsDetail songsDetail;
    Utilities utils;
    ImageButton play, next, previous,playPlayer;
    View bottomView, listLayout, playerView;
    TextView playerTitle, bottomTitle,start,end;
    SeekBar seekBar;
    /**
     * Set only when onPause paused an active song, so onResume restarts playback in that case and
     * not when the user had paused it.
     */
    Boolean isPausedOnLeave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, getString(R.string.app_id), true);
        StartAppAd.showSplash(this, savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        songsDetail = SongsDetail.getInstance();
        utils = new Utilities();

        ListView li = findViewById(R.id.list);
        play = findViewById(R.id.play);
        bottomTitle = findViewById(R.id.songtitle);
        playPlayer = findViewById(R.id.play_pause);
        next = findViewById(R.id.next);
        previous = findViewById(R.id.prev);
        playerTitle = findViewById(R.id.songs_title);
        start = findViewById(R.id.startText);
        end = findViewById(R.id.endText);
        seekBar = findViewById(R.id.seekBar1);
        listLayout = findViewById(R.id.list_layout);
        playerView = findViewById(R.id.player_layout);

        // The activity is passed as the row listener, so each overflow button click reaches
        // onClick below with its Field as the view tag.
        SongAdapter adapter = new SongAdapter(MainActivity.this, songsDetail.getField(), this);
        li.setAdapter(adapter);
        li.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Field field = (Field) parent.getAdapter().getItem(position);
                // bottomView is looked up further down, but before any click can be delivered, so
                // it is assigned by the time this runs.
                bottomView.setVisibility(View.VISIBLE);
                songsDetail.playSong(field, MainActivity.this);
                setTheSong(field, position);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playAndstop toggles playback and returns the icon to show; both the bar button
                // and the player button get it so they stay in step.
                int img = songsDetail.playAndstop();
                play.setImageResource(img);
                playPlayer.setImageResource(img);
            }
        });

        playPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int img = songsDetail.playAndstop();
                play.setImageResource(img);
                playPlayer.setImageResource(img);
            }
        });
        bottomView = findViewById(R.id.bootom_view);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listLayout.setVisibility(View.GONE);
                playerView.setVisibility(View.VISIBLE);
                // Starts the 100 ms refresh loop only while the full player is visible;
                // onBackPressed removes it again.
                updateProgressBar();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stepping past the last index makes getCurrentField throw, and the catch
                    // shows the end-of-list toast instead of playing; the same happens if no song
                    // has been chosen yet and the tag is still null.
                    int pos = getCurrentPostion()+1;
                    Field field = getCurrentField(pos);
                    PlayNextPrevious(field, pos);

                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "End of the list",Toast.LENGTH_LONG).show();
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int pos = getCurrentPostion() - 1;
                    Field field = getCurrentField(pos);
                    PlayNextPrevious(field, pos);
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "First song of the list",Toast.LENGTH_LONG).show();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the refresh loop while dragging so the timer does not move the thumb under
                // the user's finger.
                mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = songsDetail.getDuration();
                // The bar's progress is mapped against the total duration to a playback position,
                // and then the loop restarts from there.
                int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
                songsDetail.seekTo(currentPosition);
                updateProgressBar();
            }
        });

        ImageButton set = findViewById(R.id.set);
        ImageButton share = findViewById(R.id.share);

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utilities.showPopupMenu(v, getCurrentField(getCurrentPostion()), utils, MainActivity.this);
                } catch (Exception e) {
                }
            }

        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Field field = getCurrentField(getCurrentPostion());
                           utils.setAsTones(MainActivity.this, field, SongsDetail.getDurationByFieldId(MainActivity.this, field), 4, "Loading");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean backHome = false;
        // The toolbar up arrow is treated the same as the back key.
        if (item != null && item.getItemId() == android.R.id.home) {
            onBackPressed();
            backHome = true;

        } else {
            backHome = super.onOptionsItemSelected(item);
        }
        return backHome;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the player and stops the refresh loop; only from the list does it let
        // the ad library handle back and leave the activity.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(mUpdateTimeTask);
        } else {
            startAppAd.onBackPressed();
            super.onBackPressed();
            super.onBackPressed();

        }

    }

    /**
     * Bounds check: with 5 songs, positions 0 to 4 return a Field while -1 or 5 throw, which
     * callers catch to stop at either end of the list.
     */
    private Field getCurrentField(int position) throws Exception {
        if (position < 0 || songsDetail.getField().length - 1 < position) {
            throw new Exception();
        } else {
            return songsDetail.getField()[position];
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers the position and flags the pause so onResume resumes only playback that this
        // method stopped.
        if (songsDetail.isPlaying()) {
            songsDetail.pauseAtPosition(songsDetail.getCurrentPostion());
            isPausedOnLeave = true;
        }
    }

    /**
     * Created during construction on the main thread, so posted tasks run on the UI thread and may
     * touch views.
     */
    private Handler mHandler = new Handler();

    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so that track completion is reported to this activity.
        songsDetail.setCompleteLisener(this);
        if (isPausedOnLeave) {
            isPausedOnLeave = false;
            songsDetail.playAndstop();
        }
    }

    /**
     * Reads duration and position, updates both labels and the bar, then reposts itself after 100
     * ms; the loop runs until removeCallbacks is called. If anything throws, no repost happens and
     * the loop ends.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {

                long totalDuration = songsDetail.getDuration();
                long currentDuration = songsDetail.getCurrentPostion();
                end.setText(utils.milliSecondsToTimer(totalDuration));
                // Displaying time completed playing
                start.setText(utils.milliSecondsToTimer(currentDuration));
                int progress = (int) utils.getProgressPercentage(currentDuration, totalDuration);
                seekBar.setProgress(progress);
                mHandler.postDelayed(this, 100);
            } catch (Exception e) {

            }
        }
    };


    private void setTheSong(Field field, int position) {

        // This tag is the only record of the current index; getCurrentPostion reads it back for
        // next, previous, set, share and completion.
        bottomView.setTag(position);
        playerTitle.setText(SongsDetail.getCapsWord(SongsDetail.getFileName(field)));
        // The icon follows the player's actual state after playSong rather than assuming that
        // playback started.
        int i = (songsDetail.isPlaying()) ?
                android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        play.setImageResource(i);
        playPlayer.setImageResource(i);
        bottomTitle.setText(SongsDetail.getCapsWord(SongsDetail.getFileName(field)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task first keeps it from querying the player after release.
        mHandler.removeCallbacks(mUpdateTimeTask);
        songsDetail.release();
    }


    private void PlayNextPrevious(Field field, int pos) {
        songsDetail.playSong(field, this);
        setTheSong(field, pos);
        // Resets the bar to a 0 to 100 range for the new track before the refresh loop starts
        // updating it.
        seekBar.setProgress(0);
        seekBar.setMax(100);
        updateProgressBar();
    }


    private int getCurrentPostion() {
        // Unboxing throws if no song has been selected yet, since the tag is only set in
        // setTheSong.
        return (Integer) bottomView.getTag();

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Advances to the next song; after the last one, getCurrentField throws and the catch
        // wraps around. For example, with 3 songs, finishing index 2 tries index 3, fails, and
        // plays index 0.
        try {
            int pos = getCurrentPostion();
            Field field = getCurrentField(pos + 1);
            PlayNextPrevious(field, pos+1);

        } catch (Exception e) {
            Field fi = songsDetail.getField()[0];
            PlayNextPrevious(fi,  0);
        }
    }


    /**
     * Row adapter over strings whose overflow buttons are tagged with their item and routed to
     * this activity's onClick.
     */
    class PopupAdapter extends ArrayAdapter<String> {
        PopupAdapter(ArrayList<String> items) {
            super(MainActivity.this, R.layout.list_row, android.R.id.text1, items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            View popupButton = row.findViewById(R.id.button_popup);
            popupButton.setTag(getItem(position));
            popupButton.setOnClickListener(MainActivity.this);

            return row;
        }
    }

    @Override
    public void onClick(final View v) {
        // Posting queues the popup to run after the current click dispatch; the tag must hold the
        // tapped row's Field, as SongAdapter sets it.
        v.post(new Runnable() {
            @Override
            public void run() {
                Utilities.showPopupMenu(v, (Field) v.getTag(), new Utilities(), MainActivity.this);
            }
        });

    }


    /**
     * Callback shape for passing a chosen popup menu item back to a caller.
     */
    public interface PopupMenuResult {
        void menuItemClicked(MenuItem item);
    }


}

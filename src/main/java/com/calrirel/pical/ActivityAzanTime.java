/*
 * Plays the azan for a prayer on a full-screen activity that can appear over the lock screen,
 * showing the recitation text line by line in step with the audio. onCreate looks up the sound for
 * the prayer's notification id, parses its cue times and loads the text lines from the azan.txt
 * asset. It then sets the music stream volume, starts the MediaPlayer and starts a one-second
 * ticker that calls advanceAzanText on the UI thread. The activity finishes when playback
 * completes or when the sound type is 0, and stopPlayer saves nothing but undoes what onCreate set
 * up.
 */
package com.calrirel.pical;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.azan.AzanDao;
import com.calrirel.pical.azan.AzanSound;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.view.PersianTextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ActivityAzanTime extends AppCompatActivity {

    TextView azanTextView;
    ImageView muteButton;
    Drawable muteIcon;
    Drawable unmuteIcon;

    int currentIndex = 0;
    MediaPlayer mediaPlayer;
    /**
     * Cue start times in milliseconds, one per text line. The field stays null when the sound's
     * timing list does not have 7 or 9 entries, and then the text ticker does nothing.
     */
    int[] timings = null;
    /**
     * Set for notification ids 1 and 2, which start the player at zero gain.
     */
    boolean silentPrayer = false;
    ScheduledExecutorService scheduler;
    String[] azanTexts;
    /**
     * Music stream level read before playback changes it; stopPlayer puts it back.
     */
    int originalVolume = 0;

    boolean isMuted = false;

    /**
     * Toggles the flag and the icon on every tap, but changes the player's gain only while it is
     * playing. Unmuting sets gain to full (1, 1), which also overrides the zero gain of a silent
     * prayer.
     */
    View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isMuted) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0, 0);
                }
                muteButton.setImageDrawable(muteIcon);
                isMuted = true;
            }
            else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(1, 1);
                }
                muteButton.setImageDrawable(unmuteIcon);
                isMuted = false;
            }
        }
    };

    /**
     * Stops the text ticker, frees the player and sets STREAM_MUSIC back to the level read before
     * playback. It runs from both back and destroy; on a second call, or when no player was made
     * (sound type 0), the release and the restore are skipped because the field is null.
     */
    private void stopPlayer() {
        try {
            if (scheduler != null)
                scheduler.shutdownNow();

            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Called about once a second. It moves to the next line only when playback has reached that
     * line's cue, at most one line per tick. Example: with timings {0, 12000, ...} and position
     * 12400, currentIndex goes from 0 to 1 and the new line animates in. Once the last line is
     * shown, the ticker shuts itself down.
     */
    private void advanceAzanText() {
        if (scheduler != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                if (timings != null) {
                    int position = mediaPlayer.getCurrentPosition();
                    if (currentIndex + 1 >= timings.length) {
                        scheduler.shutdownNow();
                    }
                    else if (position >= timings[currentIndex + 1]) {
                        currentIndex++;
                        azanTextView.setText(azanTexts[currentIndex]);

                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.mid_to_top);
                        azanTextView.startAnimation(anim);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        stopPlayer();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // These flags let the screen wake and show over the lock screen when the activity is
        // launched. Keeping the screen on is a preference that defaults to true.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        if (AppPrefs.getBooleanPref(this, AppPrefs.PREF_AZAN_KEEP_SCREEN, true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_azan_time);

        PersianTextView txtPrayLabel = (PersianTextView) findViewById(R.id.txtPrayLabel);
        azanTextView = (TextView) findViewById(R.id.azanText);
        muteButton = (ImageView) findViewById(R.id.btnMute);
        ImageView pulseView = (ImageView) findViewById(R.id.pulseView);

        muteIcon = DrawableCache.getTintedDrawable(this, R.drawable.noaudio_24, R.color.white);
        unmuteIcon = DrawableCache.getTintedDrawable(this, R.drawable.speaker_24, R.color.white);

        int prayId = getIntent().getIntExtra("prayId", 0);
        int notifId = PrayerTimes.getNotificationId(ActivityAzanTime.this, prayId);
        int defaultVol = AppUtils.getMaxVolume(this);
        // Per-prayer volume preference keyed by prayer id. The default is a third of the max
        // volume by integer division, so 15 gives 5.
        int vol = AppPrefs.getIntPref(ActivityAzanTime.this, "notification_id_" + prayId + "_vol", defaultVol / 3);

        PrayerTimes prayerTimes = PrayerTimes.getInstance(this);
        AzanSound azanSound = AzanDao.findById(ActivityAzanTime.this, notifId);

        txtPrayLabel.setText(AzanUtils.getAdhanTitle(prayId) + " به افق " + prayerTimes.getLocation().getDisplayCity());

        if (notifId == 1 || notifId == 2)
            silentPrayer = true;

        // For sound type 0 the activity finishes at once without creating a player. stopPlayer
        // later has nothing to release or restore.
        if (azanSound.type == 0) {
            finish();
        }
        else {
            // each entry is a "minutes:seconds" offset into the recitation, kept in milliseconds
            String[] timingsStr = azanSound.getLocalizedTime().split(",");
            // Only lists of 7 or 9 cues are parsed, and an entry without a colon stays 0. Example:
            // "1:05" gives (1 * 60 + 5) * 1000 = 65000 ms.
            if (timingsStr != null && (timingsStr.length == 9 || timingsStr.length == 7)) {
                timings = new int[timingsStr.length];
                for (int i = 0; i < timingsStr.length; i++) {
                    int idx = timingsStr[i].indexOf(":");
                    if (idx != -1) {
                        int minutes = Integer.parseInt(timingsStr[i].substring(0, idx).trim());
                        int seconds = Integer.parseInt(timingsStr[i].substring(idx + 1, timingsStr[i].length()).trim());
                        timings[i] = (minutes * 60 + seconds) * 1000;
                    }
                }
            }

            ArrayList<String> textList = new ArrayList<>();
            try {
                InputStream open = getAssets().open("azan.txt");
                BufferedReader bReader = new BufferedReader(new InputStreamReader(open, "UTF-8"));
                String line;
                while ((line = bReader.readLine()) != null) {
                    textList.add(line);
                }
                bReader.close();
            }catch (IOException e) {
                e.printStackTrace();
            }

            if (timingsStr.length == 7) {
                azanTexts = new String[7];
                textList.remove(3);
                textList.remove(5);
                textList.toArray(azanTexts);
            }
            else {
                azanTexts = new String[textList.size()];
                textList.toArray(azanTexts);
            }

            Typeface font = FontManager.getTypeface(this, FontManager.fontArabic);
            azanTextView.setTypeface(font);

            muteButton.setImageDrawable(unmuteIcon);
            muteButton.setOnClickListener(muteClickListener);

            pulseView.setBackgroundDrawable(new PulseDrawable(getResources().getColor(R.color.mycolorPrimaryDark)));

            mediaPlayer = new MediaPlayer();

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Read before either setStreamVolume call below, so stopPlayer restores the level the
            // user had.
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            mediaPlayer.reset();
            // This is player gain, not stream volume: the stream is still set below, but this
            // player stays inaudible until unmuted.
            if (silentPrayer)
                mediaPlayer.setVolume(0, 0);

            boolean playInSilent = AppPrefs.getBooleanPref(this, AppPrefs.PREF_PLAY_AZAN_IN_SILENT, false);
            // In silent ringer mode the music stream is zeroed unless the play-in-silent
            // preference is on; otherwise it is set to the per-prayer level. This changes the
            // system stream, which is why originalVolume has to be restored.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && !playInSilent)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            else
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

            if (notifId == 2) {
                // The first entry is a 300 ms delay, followed by five 1000 ms pulses separated by
                // 500 ms pauses. Repeat index -1 plays the pattern once.
                long pattern[] = {300, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500};
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, -1);
            }

            Uri azanUri = null;
            // Ids up to 3 play the bundled raw resource azan1 through an android.resource URI
            // built from the package name and resource id. Higher ids play the sound's file from
            // the azan directory.
            if (notifId <= 3)
                azanUri = Uri.parse(
                        "android.resource://" + getPackageName() + File.separator + getResources().getIdentifier("azan1", "raw", getPackageName()));
            else if (notifId > 3)
                azanUri = Uri.parse(AzanUtils.getAzanDirectory(this) + azanSound.fileName);

            try {
                mediaPlayer.setDataSource(this, azanUri);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Ending playback closes the screen, and onDestroy then runs stopPlayer to
                        // restore the volume.
                        finish();
                    }
                });
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // A missing or unreadable file leaves the screen up without sound.
                e.printStackTrace();
            }
            // The first line is shown at once; later lines come from the ticker.
            azanTextView.setText(azanTexts[currentIndex]);

            // A single-thread scheduler starts after 200 ms and waits 1000 ms between runs. Each
            // run hops to the UI thread because advanceAzanText touches views.
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler.scheduleWithFixedDelay(new Runnable() {
                                                 public void run() {
                                                     ActivityAzanTime.this.runOnUiThread(new Runnable() {
                                                         public void run() {
                                                             advanceAzanText();
                                                         }
                                                     });
                                                 }
                                             }
                    , 200  /* starting in */
                    , 1000 /* every */
                    , TimeUnit.MILLISECONDS
            );
        }

    }

    @Override
    protected void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }
}

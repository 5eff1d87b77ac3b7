/*
 * Shows the alert for a reminder looked up by the "id" extra, turning the screen on over the lock
 * screen when it is off. A birthday reminder shows the person's image and name, and a plain one
 * shows a rotating bell. The alert starts vibration and a ringtone according to preferences,
 * raising the alarm stream to the chosen volume and remembering the old one. stopAlarm is reached
 * from the OK button and from onDestroy; it stops both and restores that volume.
 */
package com.calrirel.pical;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.reminder.ReminderHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.io.IOException;

public class ActivityDisplayReminder extends AppCompatActivity {

    CircleImageView contactImage;
    PersianTextView contactNameText;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    /**
     * The alarm-stream volume that playAlarm reads before changing it; stopAlarm writes it back.
     */
    int originalVolume = 0;

    /**
     * The player part does nothing once mediaPlayer has been cleared, so OK followed by onDestroy
     * does not stop it twice. The vibration is cancelled even when no ringtone played (the silent
     * choice).
     */
    private void stopAlarm() {
        if (mediaPlayer != null) {
            try {
                // A ringtone that failed to load leaves the player unprepared, where stop throws.
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                // The volume is restored only in this branch, which needs a player. With the
                // silent choice, playAlarm returns before touching the volume, so there is nothing
                // to restore.
                AudioManager mAudioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);

            } catch (Exception e) {
            }
        }

        try {
            if (vibrator != null)
                vibrator.cancel();
        } catch (Exception e) {

        }
    }

    private void playAlarm() {
        // An empty ringtone is the silent choice of the settings.
        String ringtone = AppPrefs.getStringPref(this, AppPrefs.PREF_REMINDER_RINGTONE, ReminderHelper.getDefaultRingtoneUri(this));
        if (ringtone.isEmpty())
            return;

        AudioManager mAudioManager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
        // Saved before the volume is changed so that stopAlarm can put it back.
        originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // The default is two thirds of the maximum, with the integer division done first: a
        // maximum of 7 gives 7 / 3 = 2, times 2 = 4.
        int vol = AppPrefs.getIntPref(this, AppPrefs.PREF_REMINDER_VOLUME, max / 3 * 2);
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0);
        mediaPlayer = new MediaPlayer();

        mediaPlayer.reset();
        // The stream type is set before preparing, so the ringtone plays on the alarm stream whose
        // volume was just raised.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        try {
            mediaPlayer.setDataSource(this, Uri.parse(ringtone));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    ActivityDisplayReminder.this.mediaPlayer.start();
                }
            });

            // Preparation runs in the background and playback starts in the listener above once it
            // completes, so onCreate does not wait for the file.
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // On a load failure the player is kept, unprepared, so stopAlarm still releases it and
            // restores the volume.
            Crashlytics.logException(e);

            e.printStackTrace();
            ToastUtils.showError(this, "صوت یادآوری قابل پخش نیست");
        }
    }

    private void startVibration() {

        // Repeat index 0 loops the whole pattern, 500 ms on and 800 ms off, until stopAlarm
        // cancels it.
        long[] pattern = {0, 500, 800};
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

// Start without a delay
// Each element then alternates between vibrate, sleep, vibrate, sleep...
        vibrator.vibrate(pattern, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The wake and lock-screen flags are added only when the screen is off; an alert arriving
        // on a lit screen opens as a normal window.
        if (!pm.isScreenOn()) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // Keeping the screen on is a preference that defaults to on.
            if (AppPrefs.getBooleanPref(this, AppPrefs.PREF_REMINDER_KEEP_SCREEN, true)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        setContentView(R.layout.activity_display_reminder);

        TextView message = (TextView) findViewById(R.id.message);
        PersianTextView btnOk = (PersianTextView) findViewById(R.id.btnOk);

        contactImage = (CircleImageView) findViewById(R.id.imgContact);
        contactNameText = (PersianTextView) findViewById(R.id.txtContactName);

        ImageView view = (ImageView) findViewById(R.id.pulseView);
        view.setBackgroundDrawable(new PulseDrawable(getResources().getColor(R.color.mycolorPrimaryDark)));
        // A missing extra gives id 0.
        long id = getIntent().getLongExtra("id", 0);
        Reminder reminder = ReminderDao.getReminder(this, id);

        // Type 1 is a birthday. With no title the message names the person, and with no name
        // either the message keeps its layout text. Type 0 shows the bell. Any other type leaves
        // the image and message as laid out.
        if (reminder.type == 1/*birthday*/) {
            contactImage.setImageDrawable(reminder.getIcon(this));
            contactNameText.setText(reminder.personName);
            if (TextUtils.isEmpty(reminder.title)) {
                if (contactNameText.getText().length() > 0) {
                    message.setText("تولد " + contactNameText.getText().toString() + " یادت نره!");
                }
            } else
                message.setText(reminder.title);

        } else if (reminder.type == 0) {
            contactNameText.setVisibility(View.INVISIBLE);
            contactImage.setImageDrawable(getResources().getDrawable(R.drawable.bell));
            message.setText(reminder.title);
            contactImage.setBorderWidth(0);
            contactImage.setBorderOverlay(false);
            Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
            contactImage.startAnimation(rotate);
        }

        // Vibration defaults to on; playAlarm always runs and decides by itself whether there is a
        // sound.
        if(AppPrefs.getBooleanPref(this,AppPrefs.PREF_REMINDER_VIBRATE,true))
            startVibration();

            playAlarm();


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping before finish ends sound and vibration at once; onDestroy calls
                // stopAlarm again, which then finds no player.
                stopAlarm();
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        stopAlarm();
        super.onDestroy();
    }
}

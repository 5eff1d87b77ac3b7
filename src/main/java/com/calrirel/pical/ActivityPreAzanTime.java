/*
 * Shows a pre-prayer alert over the lock screen, plays a sound and counts down the minutes left
 * before a prayer. onCreate reads the prayer id and minute count from the launching intent, sets
 * the music stream volume, starts playback and starts a one-second countdown; the activity closes
 * when either the sound completes or the countdown ends. releaseResources stops the timer,
 * releases the player and restores the music volume saved in onCreate. It runs on back press and
 * again from onDestroy, and its catch block absorbs any failure from the repeated calls.
 */
package com.calrirel.pical;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.pical.azan.AzanDao2;
import com.calrirel.pical.azan.AzanItem;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.view.PersianTextView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ActivityPreAzanTime extends AppCompatActivity{



    CountDownTimer countDownTimer;



    TextView  azanText;
    MediaPlayer mediaPlayer ;
    /**
     * Tracks the mute button state; it only changes the player's volume while the player is
     * playing.
     */
    boolean muted=false;
    Drawable mutedIcon,speakerIcon;
    /**
     * Music stream volume read before this screen changes it, so releaseResources can put it back.
     */
    int originalVolume;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Keeping the screen on is the default when the preference has never been set.
        if (AppPrefs.getBooleanPref(this,AppPrefs.PREF_AZAN_KEEP_SCREEN,true))
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_pre_azan_time);

        PersianTextView  azanLabel = (PersianTextView )findViewById(R.id.txtPrayLabel);
        PersianTextView  azanLabel2 = (PersianTextView )findViewById(R.id.txtPrayLabel2);
        azanText = (TextView) findViewById(R.id.azanText);
        ImageView btnMute = (ImageView) findViewById(R.id.btnMute);
        ImageView pulseView= (ImageView) findViewById(R.id.pulseView);
        mutedIcon= DrawableCache.getTintedDrawable(this, R.drawable.noaudio_24, R.color.white);
        speakerIcon= DrawableCache.getTintedDrawable(this, R.drawable.speaker_24, R.color.white);
        int prayId = getIntent().getIntExtra("prayId", 0);
        // A missing extra gives 0 minutes, which makes the countdown finish almost at once.
        int min = getIntent().getIntExtra("pre_adhan_time", 0);



        int preNoId=PrayerTimes.getPreNotificationId(this,prayId);
        // Integer division, so a maximum of 15 gives a default of 5.
        int defaultVol  = AppUtils.getMaxVolume(this)/3;
        // The volume key is per prayer, e.g. prayId 2 reads "pre_notification_id_2_vol".
        int volToApply = AppPrefs.getIntPref(this,"pre_notification_id_"+prayId+"_vol",defaultVol);
        PrayerTimes.getInstance(this);
        AzanItem aItem = AzanDao2.getById(this, preNoId);
        azanLabel.setText("هشدار قبل از "+AzanUtils.getAdhanTitle(prayId));
        azanLabel2.setText(String.valueOf(min)+ " دقیقه مانده");

        btnMute.setImageDrawable(speakerIcon);
        btnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Player volume 0 silences output without changing the system stream volume; 1
                // restores full player volume relative to that stream.
                if (!muted){
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                        mediaPlayer.setVolume(0,0);
                    }
                    btnMute.setImageDrawable(mutedIcon);
                    muted=true;
                }else{
                    if (mediaPlayer!=null && mediaPlayer.isPlaying()){
                        mediaPlayer.setVolume(1,1);
                    }

                    btnMute.setImageDrawable(speakerIcon);
                    muted=false;
                }

            }
        });



        pulseView.setBackgroundDrawable(new PulseDrawable(getResources().getColor(R.color.mycolorPrimaryDark)));

        mediaPlayer = new MediaPlayer();
        AudioManager manager=(AudioManager)getSystemService(AUDIO_SERVICE);
        // Read before setStreamVolume below, otherwise the restored value would be this screen's
        // own setting.
        originalVolume=manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaPlayer.reset();

        boolean playInSilent=AppPrefs.getBooleanPref(this,AppPrefs.PREF_PLAY_AZAN_IN_SILENT,false);
        // In silent ringer mode, unless the preference allows it, the stream is set to 0. The
        // sound still plays inaudibly, and its completion still closes the screen.
        if ((manager.getRingerMode()== AudioManager.RINGER_MODE_SILENT) && !playInSilent)
            manager.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
        else
            manager.setStreamVolume(AudioManager.STREAM_MUSIC,volToApply,0);



        Uri uri;
        // Ids of 1 or less use the bundled raw "rabbana" sound through an android.resource URI;
        // other ids append the item's file name to the pre-azan directory.
        if (preNoId<=1) {
            uri =Uri.parse("android.resource://" + getPackageName() + File.separator+ getResources().getIdentifier("rabbana","raw", getPackageName()));
        } else
        {uri = Uri.parse(AzanUtils.getPreAzanDirectory(this) + aItem.fileName);}

        try {
            mediaPlayer.setDataSource(this, uri);
            // Completion closes the screen even if the countdown is still running; onDestroy then
            // cancels the timer.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    finish();
                }
            });

            // prepare blocks until the source is ready, so start can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            // A missing or unreadable file leaves the countdown without sound.
            e.printStackTrace();
        }





        // Minutes become milliseconds in int arithmetic, e.g. 10 gives 600000 ms, ticking every
        // second.
        countDownTimer = new CountDownTimer(min*60*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, e.g. 125400 ms gives 125 s, shown as "02:05";
                // Locale.ENGLISH keeps the digits Latin.
                int leftSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                int minutes = leftSeconds/60;
                int seconds = leftSeconds%60;
                String formattedTime = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);


                azanLabel2.setText(formattedTime);

            }

            @Override
            public void onFinish() {
                // finish leads to onDestroy, which releases the player and restores the volume.
                finish();
            }
        };

        countDownTimer.start();

    }

    private void releaseResources(){
        try {
            if (countDownTimer!=null)
                countDownTimer.cancel();
            if (mediaPlayer!=null)
                mediaPlayer.release();

            AudioManager manager=(AudioManager)getSystemService(AUDIO_SERVICE);
            // Restores the level captured in onCreate even if this screen had set it to 0.
            manager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,0);


        }catch (Exception ignore){}
    }

    @Override
    public void onBackPressed() {
        releaseResources();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);


    }

}

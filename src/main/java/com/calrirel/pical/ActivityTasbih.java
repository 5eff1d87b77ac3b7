/*
 * Runs a tasbih counter: each call to the public increment method adds one to count, checks it
 * against the current zekr's limit and refreshes the labels through updateViews. The current zekr
 * and its count are read from AppPrefs in onCreate and written back in onDestroy, so a session
 * resumes where it stopped. Another zekr is chosen in ActivitySelectZekr and comes back through
 * onActivityResult to showZekr, which restarts the count. The tick sound needs the SoundPool that
 * onResume builds and onPause releases, so playTick can only play between those two calls.
 */
package com.calrirel.pical;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.pical.zekr.Zekr;
import com.calrirel.pical.zekr.ZekrRepository;
import com.calrirel.pical.utils.transition.IntentStyler;
import com.calrirel.pical.view.TasbihView;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.PersianFormatter;
import com.calrirel.view.PersianTextView;

import java.util.HashMap;
import java.util.Map;

public class ActivityTasbih extends AppCompatActivity {

    /**
     * Public static, so any code can read the last measured display size without an instance; each
     * onCreate overwrites them through loadScreenMetrics.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;
    /**
     * Request code used by both ways of launching ActivitySelectZekr and checked in
     * onActivityResult.
     */
    static int selectZekrRequestCode = 120;
    /**
     * Loaded once in onCreate and replayed on the zekr label by updateViews whenever a phrase or a
     * round starts.
     */
    Animation zekrAnimation = null;
    PersianTextView countView;
    PersianTextView totalView;
    PersianTextView zekrView;
    PersianTextView timesView;
    PersianTextView titleView;
    TasbihView tasbihView;
    ImageButton soundButton;
    /**
     * Only the confirm callback zeroes count and refreshes the labels; the zero is not stored
     * until onDestroy.
     */
    View.OnClickListener resetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogHelper.showConfirmDialog(ActivityTasbih.this, "مایلید ذکر شمار صفر شود؟",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            count = 0;
                            updateViews();
                        }
                    }
                    , null);

        }
    };
    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    Zekr zekr = null;
    /**
     * Taps in the current round. For the default zekr it runs 0 to 99 across all three phrases,
     * and updateViews derives the per-phrase number from it.
     */
    private int count;
    /**
     * 0 plays a tick, 1 vibrates, 2 is silent; playTick and updateSoundIcon both treat any other
     * value like 0.
     */
    private int soundMode;
    /**
     * Maps a raw resource id to the sample id that soundPool.load returned; rebuilt in each
     * onResume because the samples belong to the pool that onPause releases.
     */
    private Map<Integer, Integer> soundIds;
    private SoundPool soundPool;

    /**
     * Makes the given zekr current, sets the title and the target label, then zeroes count. A
     * caller that wants to keep a count must set it after this call, as onCreate does.
     */
    private void showZekr(Zekr zekr) {
        titleView.setText(getString(R.string.Activity_Tasbih) + "-" + zekr.title);

        this.zekr = zekr;
        totalView.setVisibility(View.INVISIBLE);

        // The inner if-else sets the target label for a chosen zekr, and the trailing else pairs
        // with this outer test for the default zekr. A zekr with targetCount 0 or less has no
        // limit, so its label is hidden.
        if (this.zekr.id != ZekrRepository.DEFAULT_ID)

            if (this.zekr.targetCount > 0) {
                timesView.setText(String.valueOf(this.zekr.targetCount) + " مرتبه");
                timesView.setVisibility(View.VISIBLE);
            } else
                timesView.setVisibility(View.INVISIBLE);
        else {
            // For the default zekr this is the first phrase's length. updateViews changes the
            // label to 33 once the count passes 34, and back to 34 for the first phrase.
            timesView.setText("34 مرتبه");
            timesView.setVisibility(View.VISIBLE);
        }
        count = 0;
        updateViews();
    }

    private void loadScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    /**
     * Gives the bead view its bitmap. With init true the redraw is skipped; onCreate posts an
     * invalidate 100 ms later instead.
     */
    private void refreshBead(boolean init) {
        final int beadRes = R.drawable.tasbihbead_turquoise2;

        Bitmap bead = BitmapUtils.loadResourceBitmap(this,beadRes);

        tasbihView.setBeadBitmap(bead);
        if (!init)
            tasbihView.invalidate();
    }

    /**
     * Shows the icon for the current mode, tinted white; an unknown mode gets the speaker icon,
     * matching playTick's default branch.
     */
    private void updateSoundIcon() {
        int res;
        switch (soundMode) {
            case 0:
                res = R.drawable.speaker_24;
                break;
            case 1:
                res = R.drawable.shake_24;
                break;
            case 2:
                res = R.drawable.noaudio_24;
                break;
            default:
                res = R.drawable.speaker_24;
        }
        Drawable drawable = DrawableCache.getTintedDrawable(this, res, R.color.white);
        soundButton.setImageDrawable(drawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadScreenMetrics();
        setContentView(R.layout.activity_tasbih);

        // Restores the last zekr, with the default id when none was stored.
        zekr = ZekrRepository.getZekrById(this, AppPrefs.getIntPref(this, AppPrefs.PREF_TASBIH_LAST_ZEKR, ZekrRepository.DEFAULT_ID));
        soundMode = AppPrefs.getIntPref(this, AppPrefs.PREF_TASBIH_CURRENT_SOUND, 0);

        zekrAnimation = AnimationUtils.loadAnimation(this, R.anim.mid_to_top);
        soundButton = (ImageButton) findViewById(R.id.btnSound);
        countView = (PersianTextView) findViewById(R.id.count);
        totalView = (PersianTextView) findViewById(R.id.total);
        zekrView = (PersianTextView) findViewById(R.id.zekr);
        timesView = (PersianTextView) findViewById(R.id.times);
        tasbihView = (TasbihView) findViewById(R.id.tasbih);
        titleView = (PersianTextView) findViewById(R.id.txtTitle);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        ImageButton btnReset = (ImageButton) findViewById(R.id.btnReset);
        ImageView background = (ImageView) findViewById(R.id.imageView2);
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        int transparency = 150;
        background.setImageAlpha(transparency);
        btnBack.setOnClickListener(backListener);
        btnReset.setOnClickListener(resetListener);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scene transitions need Lollipop or later; there the button's transition name is
                // set to the same name passed to makeSceneTransitionAnimation. Older versions
                // start the same screen plainly with the same request code.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.setTransitionName("selectZekr");
                    Intent intent = new Intent();
                    IntentStyler.applyStyle(intent, ContextCompat.getColor(ActivityTasbih.this, R.color.myAccent), R.drawable.edit_property_24dp_white);
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation(ActivityTasbih.this, fab, "selectZekr");


                    ActivityLauncher.startActivityForResultWithOptions(ActivityTasbih.this, ActivitySelectZekr.class,intent, selectZekrRequestCode,options);

                } else {
                    ActivityLauncher.startActivityForResult(ActivityTasbih.this, ActivitySelectZekr.class,selectZekrRequestCode);

                }
            }
        });
        // First load, so no invalidate here; the posted runnable redraws the bead view 100 ms
        // later.
        refreshBead(true);
        tasbihView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tasbihView.invalidate();
            }
        }, 100);


        showZekr(zekr);

        // Read after showZekr, which sets count to 0; swapping these steps would lose the stored
        // count.
        count = AppPrefs.getIntPref(this, AppPrefs.PREF_TASBIH_LAST_ZEKR_COUNT, 0);

        countView.setText(PersianFormatter.toPersianDigits(count));
        updateViews();

        updateSoundIcon();

        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles 0, 1, 2 and back to 0, storing the new mode at once so it survives a
                // restart.
                soundMode++;
                if (soundMode > 2)
                    soundMode = 0;

                AppPrefs.setIntPref(ActivityTasbih.this, AppPrefs.PREF_TASBIH_CURRENT_SOUND, soundMode);
                updateSoundIcon();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // onCreate reads both values back, so the next visit starts on the same zekr and count.
        AppPrefs.setIntPref(this, AppPrefs.PREF_TASBIH_LAST_ZEKR, zekr.id);
        AppPrefs.setIntPref(this, AppPrefs.PREF_TASBIH_LAST_ZEKR_COUNT, count);
        super.onDestroy();
    }

    /**
     * Adds one tap. For the default zekr it vibrates at 34 and 67, the ends of the first two
     * phrases, and at 100 it vibrates, shows the snackbar and restarts at 0. A chosen zekr with a
     * positive target does the same at its target, e.g. targetCount 33 resets on the 33rd tap;
     * with no target the count only grows.
     */
    public void increment() {
        count++;
        // The default zekr vibrates at the end of each phrase and resets after 100
        if (zekr.id == ZekrRepository.DEFAULT_ID) {
            if (count == 34 || count == 67)
                vibrate();
            else if (count == 100) {
                vibrate();
                showAccepted();
                count = 0;
            }
        } else {
            if (zekr.targetCount > 0)
                if (count == zekr.targetCount) {
                    vibrate();
                    showAccepted();
                    count = 0;
                }
        }
        updateViews();

    }

    /**
     * Derives the phrase text and per-phrase number from count. For the default zekr, 0 to 34
     * shows the first phrase with count itself, 35 to 67 the second with count minus 34, and 68 up
     * the third with count minus 67; count 40 shows the second phrase and 6. A chosen zekr shows
     * its own text and the raw count.
     */
    private void updateViews() {
        if (zekr != null) {
            int phraseCount = 0;
            String zekrText = "";
            // The default zekr is split into three phrases by the total count
            if (zekr.id == ZekrRepository.DEFAULT_ID) {
                if (count < 35) {
                    zekrText = getString(R.string.zekr1);
                    timesView.setText("34 مرتبه");
                    phraseCount = count;
                } else if (count > 34 && count < 68) {
                    zekrText = getString(R.string.zekr2);
                    timesView.setText("33 مرتبه");
                    phraseCount = count - 34;
                } else {
                    timesView.setText("33 مرتبه");
                    zekrText = getString(R.string.zekr3);
                    phraseCount = count - 67;
                }
            } else {
                zekrText = zekr.text;
            }
            zekrView.setText(zekrText);
            if (zekr.id == ZekrRepository.DEFAULT_ID) {
                // Animates at the first count of each phrase and on the restart at 0.
                if (count == 0 || count == 35 || count == 68)
                    zekrView.startAnimation(zekrAnimation);
            } else {
                if (count == 0)
                    zekrView.startAnimation(zekrAnimation);
                phraseCount = count;
            }
            countView.setText(PersianFormatter.toPersianDigits(phraseCount));
            totalView.setText(PersianFormatter.toPersianDigits(count));
        }
    }

    /**
     * Gives the feedback for one tap by soundMode. The tick needs a live pool with the sample
     * loaded; between onPause and onResume soundPool is null and the tap is silent.
     */
    public void playTick(boolean isUp) {
        switch (soundMode) {
            case 0:
            default:
                // Half volume on both channels, priority 0, no loop, normal rate; nothing is heard
                // while the sample is still loading.
                if (soundPool != null && soundIds != null && soundIds.size() > 0 && soundIds.get(R.raw.tick) != null)
                    soundPool.play(soundIds.get(R.raw.tick), 0.5f, 0.5f, 0, 0, 1);
                break;
            case 1:
                vibrate();
                break;
            case 2:
                // Mute
                break;
        }

    }

    /**
     * A fixed 100 ms pulse, used both for tap feedback and for phrase and target ends.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    /**
     * getDimension returns the resource already converted to pixels for this display.
     */
    public float getDefaultSize() {
        return getResources().getDimension(R.dimen.tasbih_default_size);
    }

    /**
     * Short snackbar anchored on main_content, with the Vazir typeface set on the design library's
     * snackbar text view.
     */
    private void showAccepted() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "قبول باشه!", Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        TextView textView = (TextView) view.findViewById(R.id.snackbar_text);

        Typeface typeFace = FontManager.getTypeface(this, FontManager.fontVazir);
        textView.setTypeface(typeFace);

        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a confirmed choice that carries an id; showZekr then restarts the count at
        // 0.
        if (requestCode == selectZekrRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data.hasExtra("id")) {
                    Zekr z = ZekrRepository.getZekrById(this, data.getIntExtra("id", ZekrRepository.DEFAULT_ID));
                    showZekr(z);
                }

            }

        }
    }

    /**
     * Frees the sound pool while the screen is in the background; any exception, such as a null
     * pool, is printed and ignored.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            soundPool.release();
            soundPool = null;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * From Lollipop the pool is built with media usage and sonification content; older versions
     * use the legacy constructor with up to 5 streams on the music stream.
     */
    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        }
    }

    /**
     * Builds a new pool each time, because onPause released the old one, and clears the map so no
     * sample id from a released pool remains.
     */
    @Override
    public void onResume() {
        initSoundPool();

        if (soundIds == null)
            soundIds = new HashMap<Integer, Integer>();
        else
            soundIds.clear();

        if (soundPool != null) {

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                }
            });
            // load works asynchronously: the sample id is stored at once, but it plays only after
            // loading ends. The load-complete listener does nothing.
            int tickSound = soundPool.load(this, R.raw.tick, 1);
            soundIds.put(R.raw.tick, tickSound);
        }
        super.onResume();

    }

}

/*
 * Shows one dua as a list of lines and plays its audio, downloading the file first when it is not
 * on disk. The play button's tag holds one of three states (idle, playing, downloading), and the
 * click listener branches on it; download broadcasts and playback completion move the button
 * between these states. During playback a single-thread scheduler calls updateProgress on the UI
 * thread. That call updates the time labels and seek bar, and advances currentIndex and the
 * highlighted row as the position passes each line's startMillis. A bottom sheet holds display
 * settings, of which the text sizes and the screen-on choice are stored in AppPrefs, and onDestroy
 * unregisters the download receiver, releases the player and stops the scheduler.
 */
package com.calrirel.pical;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bowyer.app.fabtransitionlayout.FooterLayout;
import com.calrirel.pical.data.DuaRepository;
import com.calrirel.pical.downloader.DownloadItem;
import com.calrirel.pical.downloader.DownloaderService;
import com.github.clans.fab.FloatingActionButton;
import com.calrirel.pical.utils.PermissionRequester;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.pical.view.CheckableLayout;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FileUtils;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shows the lines of one dua and plays its audio, highlighting the line being recited. Each item's
 * startMillis is its start offset in milliseconds within the audio file.
 */
public class DuaDetailFragment extends Fragment {

    View rootView;
    ListView duaList;
    DuaAdapter adapter;
    ReadingItem dua;
    MediaPlayer mediaPlayer;
    FloatingActionButton playButton;
    RelativeLayout footer;
    FooterLayout fabToolbar;
    PersianTextView currentTimeView, totalTimeView;
    SeekBar seekBar;
    ImageButton stopButton;
    BottomSheetBehavior bottomSheet;
    ScheduledExecutorService scheduler;
    MenuItem translateItem;

    /**
     * Values stored as the play button's tag; the play click listener branches on them and the
     * download receiver sets them.
     */
    int STATE_IDLE = 0;
    int STATE_PLAYING = 1;
    int STATE_DOWNLOADING = 2;

    /**
     * Plays/pauses current dua audio file
     * if the audio file not downloaded starts download of the audio file
     * */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while the settings sheet is expanded or before any tag has been
            // set.
            if (playButton.getTag() == null || bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) return;
            int tag = (int) playButton.getTag();
            if (tag == STATE_IDLE) {
                File folder = new File(AppUtils.getDuaDirectory(getActivity()));
                if (!folder.exists()) folder.mkdirs();
                // Same path the COMPLETE branch of downloadReceiver renames the finished file to,
                // so a completed download is found here on the next click.
                final String fileNameStr = AppUtils.getDuaDirectory(getActivity()) + String.valueOf(dua.id) + ".mp3";
                if (FileUtils.fileExists(fileNameStr))
                    play(fileNameStr);
                else {
                    int r2Counter = AppPrefs.getEncodedIntPref(getActivity(), AppPrefs.PREF_R2, 0);

                    // Without a paid status, downloads are blocked once the PREF_R2 counter,
                    // raised by one per completed download in downloadReceiver, reaches the
                    // StoreUtil threshold; the user gets the purchase prompt instead.
                    if (!StoreUtil.isPaid(getActivity()) && (r2Counter >= StoreUtil.myketVersion)) {
                        PermissionRequester.showPurchasePrompt(getActivity(), 2);

                    } else {
                        DialogHelper.showConfirmDialog(getActivity(), " مایل به دانلود این دعا هستید؟",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (NetworkUtils.isOnline(getActivity())) {
                                            // Downloads go to a .dl name so a partial file is
                                            // never taken for the finished .mp3; a leftover from
                                            // an earlier attempt is removed first.
                                            FileUtils.deleteIfExists(fileNameStr + ".dl");
                                            // Registered before the download starts so the STARTED
                                            // broadcast is not missed.
                                            registerDownloadReceiver();
                                            DownloaderService.startDownload(getActivity(), dua.audioUrl, fileNameStr + ".dl");
                                        } else
                                            ToastUtils.showLongToast(getActivity(), R.string.need_internet);
                                    }
                                }, null);


                    }


                }
            } else if (tag == STATE_PLAYING) {
                // The player is paused, not released, so the next play() resumes where it paused.
                if (mediaPlayer != null && mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                paused = true;
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                playButton.setTag(STATE_IDLE);
            } else if (tag == STATE_DOWNLOADING) {
                // The tag is not changed here; it returns to idle only in the receiver's
                // INTERRUPTED branch.
                DownloaderService.cancelDownload(getActivity(), dua.audioUrl);
            }

        }
    };
    View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collapses the player toolbar, then clicks play: with the playing tag that takes the
            // pause branch and sets the idle tag.
            fabToolbar.contractFab();
            playButton.performClick();
            // Cleared after the pause, so the next play() reloads the file from the start.
            paused = false;
        }
    };
    /**
     * True when the player holds a paused, still prepared track, telling play() to resume instead
     * of reloading.
     */
    private boolean paused = false;
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seek bar progress is in whole seconds, since updateProgress sets its max from the
            // duration in seconds, so only user drags during playback lead to a seek.
            if (!fromUser || mediaPlayer == null || !mediaPlayer.isPlaying())
                return;
            int progressMillis = progress * 1000;
            mediaPlayer.seekTo(progressMillis);

            // Finds the first line starting at or after the position, then steps back one to the
            // line containing it. With starts 0, 4000, 9000 and position 6000, k stops at 2 and
            // becomes 1. A position past every start leaves the highlight unchanged.
            for (int k = 0; k < adapter.getCount(); k++) {
                if (progressMillis <= adapter.getItem(k).startMillis) {
                    if (k > 0) k--;
                    currentIndex = k;
                    adapter.setHighlighted(k);
                    duaList.smoothScrollToPositionFromTop(k, 0);
                    break;
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Index of the highlighted line; advanced by updateProgress, set by seeks, and reset to 0 on
     * each reload.
     */
    int currentIndex = 0;

    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the periodic UI updates. paused is cleared so the next play() reloads
            // the file from the start.
            if (progressTask != null)
                progressTask.cancel(true);
            // With the playing tag the click takes the pause branch, so the icon returns to play
            // and the tag to idle.
            fabToolbar.contractFab();
            playButton.performClick();
            paused = false;
        }
    };
    /**
     * Handle of the periodic progress task, kept so it can be cancelled on reload or on
     * completion.
     */
    ScheduledFuture<?> progressTask = null;

    /**
     * Runs on the UI thread every 500 ms; does nothing when the player is missing or not playing.
     */
    private void updateProgress() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int duration = mediaPlayer.getDuration();
            int currentPos = mediaPlayer.getCurrentPosition();

            // Total time and seek bar max are refreshed on every tick while the first line is
            // current. A duration of 125000 ms gives 125 s, shown as 02:05, and a seek bar max of
            // 125.
            if (currentIndex == 0) {
                int totalSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                totalTimeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
                seekBar.setMax(totalSeconds);
            }

            // Skips the update when the reported position runs past the duration by more than 500
            // ms.
            if (currentPos - duration > 500)
                return;

            int positionSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(currentPos);
            int minutes = positionSeconds / 60;
            int seconds = positionSeconds % 60;
            currentTimeView.setText(String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds));
            seekBar.setProgress(positionSeconds);

            if ((currentIndex + 1) < adapter.getCount() - 1 && currentPos >= adapter.getItem(currentIndex + 1).startMillis) {
                currentIndex += 1;
                // One line per tick, so a jump over several lines catches up across several ticks;
                // the scroll leaves a quarter of the list's height above the highlighted row.
                duaList.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setHighlighted(currentIndex);
                        int topOffset = duaList.getHeight() / 4;
                        duaList.smoothScrollToPositionFromTop(currentIndex, topOffset);
                    }
                });
            }
        }
    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Reacts to DownloaderService broadcasts for this dua and moves the play button between the
     * downloading and idle states.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadItem downloadItem = intent.getParcelableExtra("DOWNLOAD_Item");
            // The dua's audioUrl is the URL that was passed to startDownload. Broadcasts
            // about other downloads are dropped.
            if (downloadItem == null || !downloadItem.url.equalsIgnoreCase(dua.audioUrl))
                return;
            if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.PROGRESS")) {
                long total = intent.getIntExtra("com.calrirel.pical.Downloader.extra.TOTAL_BYTES", -1);
                long current = intent.getIntExtra("com.calrirel.pical.Downloader.extra.BYTES_READ", -1);
                // Multiplied before dividing, in long arithmetic; 500000 of 2000000 bytes gives
                // 25.
                long progress = 100 * current / total;
                playButton.setProgress((int) progress, true);
            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.STARTED")) {
                playButton.setImageResource(R.drawable.ic_stop_white_24dp);
                playButton.setTag(STATE_DOWNLOADING);
            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.COMPLETE")) {
                // Counts completed downloads; the play listener compares this counter with the
                // StoreUtil threshold.
                int r2Counter = AppPrefs.getEncodedIntPref(getActivity(), AppPrefs.PREF_R2, 0);
                AppPrefs.setEncodedIntPref(getActivity(), AppPrefs.PREF_R2, r2Counter + 1);

                playButton.hideProgress();
                final String fileNameStr = AppUtils.getDuaDirectory(getActivity()) + String.valueOf(dua.id) + ".mp3.dl";
                File downloadedFile = new File(fileNameStr);
                // Removing the .dl suffix gives the .mp3 path the play listener checks for.
                File destinationFile = new File(fileNameStr.replace(".dl", ""));
                downloadedFile.renameTo(destinationFile);
                ToastUtils.showLongToast(getActivity(), "دانلود تمام شد!");
                playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                // Playback starts right after a finished download, with no further click.
                play(destinationFile.getAbsolutePath());
            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.INTERRUPTED")) {
                playButton.hideProgress();
                final String fileNameStr = AppUtils.getDuaDirectory(getActivity()) + String.valueOf(dua.id) + ".mp3";
                // The icon shows play if a complete file is still on disk, and download otherwise.
                if (FileUtils.fileExists(fileNameStr))
                    playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                else
                    playButton.setImageResource(R.drawable.download_24dp);
                playButton.setTag(STATE_IDLE);
                // With an error message the partial .dl file is deleted; a plain stop keeps it
                // until the next download attempt deletes it.
                if (intent.hasExtra("com.calrirel.pical.Downloader.extra.ERROR_MESSAGE")) {
                    FileUtils.deleteIfExists(AppUtils.getDuaDirectory(getActivity()) + String.valueOf(dua.id) + ".mp3.dl");
                    ToastUtils.showLongToast(getActivity(), "دانلود با خطا مواجه شد");
                } else
                    ToastUtils.showToast(getActivity(), "دانلود متوقف شد!");
            }
        }
    };


    private void registerDownloadReceiver() {
        // Registers once per fragment; later downloads reuse the registration, and onDestroy
        // removes it.
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.calrirel.pical.Downloader.action.STARTED");
            intentFilter.addAction("com.calrirel.pical.Downloader.action.COMPLETE");
            intentFilter.addAction("com.calrirel.pical.Downloader.action.PROGRESS");
            intentFilter.addAction("com.calrirel.pical.Downloader.action.INTERRUPTED");
            localBroadcastManager.registerReceiver(downloadReceiver, intentFilter);
        }
    }

    private void unregisterDownloadReceiver() {
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(downloadReceiver);
    }

    /**
     * Frees the native player and stops the scheduler, which also ends the progress task; any
     * exception from the shutdown is ignored.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            if (scheduler != null)
                scheduler.shutdownNow();
        } catch (Exception e) {
        }
    }

    /**
     * With paused false, the player is reset, reloaded from the file and rewound to the
     * first line. With it true, the already prepared player resumes where it paused. prepare() is
     * synchronous and runs on the calling thread.
     */
    void play(String fileNameStr) {
        // Created lazily, with the completion listener attached once.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
        }
        if (!paused) {
            // reset returns the player to its idle state so a new data source can be set.
            mediaPlayer.reset();

            // Each reload replaces the periodic task: first run after 200 ms, then 500 ms
            // between runs. The task posts to the UI thread because updateProgress touches views.
            if (progressTask != null)
                progressTask.cancel(true);
            progressTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            }, 200, 500, TimeUnit.MILLISECONDS);
            // Reset so the next tick refreshes the total time and seek bar max, and the highlight
            // starts at the first line.
            currentIndex = 0;
            try {
                mediaPlayer.setDataSource(getActivity(), Uri.parse(fileNameStr));
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // An unprepared player cannot start, so the play button stays as it is.
                return;
            }
        }
        mediaPlayer.start();

        playButton.setImageResource(R.drawable.ic_pause_white_24dp);
        playButton.setTag(STATE_PLAYING);
        fabToolbar.expandFab();

        // The Handler uses the calling thread's looper; play is reached from click and local
        // broadcast callbacks, which run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn(seekBar, 100);
                animateIn(currentTimeView, 150);
                animateIn(totalTimeView, 150);
                animateIn(stopButton, 100);
            }
        }, 250);
        // On resume, currentIndex is still the line that was highlighted at the pause.
        adapter.setHighlighted(currentIndex);
    }

    /**
     * Pops the view in from zero scale with an overshoot over 500 ms after startOffset ms; the
     * different offsets stagger the controls.
     */
    private void animateIn(View view, long startOffset) {
        view.setScaleX(0);
        view.setScaleY(0);
        view.animate().scaleX(1).scaleY(1).setDuration(500).setStartDelay(startOffset)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Both sizes are stored in pixels, the unit getView applies them in.
     */
    private void saveTextSizes() {
        AppPrefs.setFloatPref(getActivity(), AppPrefs.PREF_DUA_TEXT_SIZE_TRANSLATION, translationTextSize);
        AppPrefs.setFloatPref(getActivity(), AppPrefs.PREF_DUA_TEXT_SIZE_CONTENT, arabicTextSize);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_dua_item, menu);
        translateItem = menu.findItem(R.id.btnTranslate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item has an action, opening the bottom sheet; true is returned for
        // every item.
        switch (item.getItemId()) {
            case R.id.btnSetting:
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // A single thread is enough because only the progress ticks run on it. A recreated view
        // keeps it, and onDestroy stops it.
        if (scheduler == null)
            scheduler = Executors.newScheduledThreadPool(1);
        // The dimension resources, in pixels, serve as defaults and are replaced by stored values
        // when present.
        arabicTextSize = getResources().getDimension(R.dimen.text_dua_arabic);
        translationTextSize = getResources().getDimension(R.dimen.text_dua_trans);
        arabicTextSize = AppPrefs.getFloatPref(getActivity(), AppPrefs.PREF_DUA_TEXT_SIZE_CONTENT, arabicTextSize);
        translationTextSize = AppPrefs.getFloatPref(getActivity(), AppPrefs.PREF_DUA_TEXT_SIZE_TRANSLATION, translationTextSize);
        // Keep-screen-on defaults to on; the same pref sets the switch in the settings sheet.
        if (AppPrefs.getBooleanPref(getActivity(), AppPrefs.PREF_DUA_SCREEN_ON, true))
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(R.layout.fragment_duaentry, container, false);
        duaList = (ListView) rootView.findViewById(R.id.lstDua);
        playButton = (FloatingActionButton) rootView.findViewById(R.id.btnPlay);
        footer = (RelativeLayout) rootView.findViewById(R.id.footer);
        fabToolbar = (FooterLayout) rootView.findViewById(R.id.fabtoolbar);

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
        currentTimeView = (PersianTextView) rootView.findViewById(R.id.currentTime);
        totalTimeView = (PersianTextView) rootView.findViewById(R.id.totalTime);
        seekBar.setOnSeekBarChangeListener(seekListener);
        stopButton.setOnClickListener(stopClickListener);
        fabToolbar.setFab(playButton);
        adapter = new DuaAdapter(getActivity());

        // Starts idle; the icon is chosen at the end of this method from whether the audio file
        // exists.
        playButton.setTag(STATE_IDLE);
        playButton.setOnClickListener(playClickListener);

        SwitchCompat showTranslateCheckBox = (SwitchCompat) rootView.findViewById(R.id.chkShowTranslate);
        SwitchCompat screenOnCheckBox = (SwitchCompat) rootView.findViewById(R.id.chkScreenOn);
        Button decBtn = (Button) rootView.findViewById(R.id.btnDec);
        Button incBtn = (Button) rootView.findViewById(R.id.btnInc);
        final View bottomSheetView = rootView.findViewById(R.id.bottom_sheet);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        // The settings sheet starts hidden and is opened from the menu's settings item.
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        showTranslateCheckBox.setChecked(showTranslate);
        screenOnCheckBox.setChecked(AppPrefs.getBooleanPref(getActivity(), AppPrefs.PREF_DUA_SCREEN_ON, true));
        showTranslateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // showTranslate is not saved, so a new fragment instance starts with translations
                // shown again.
                showTranslate = b;
                adapter.notifyDataSetChanged();
            }
        });
        screenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Window w = getActivity().getWindow();
                if (b)
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppPrefs.setBooleanPref(getActivity(), AppPrefs.PREF_DUA_SCREEN_ON, b);
            }
        });
        decBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sizes shrink by 3 px per click and are saved; invalidating makes the list
                // rebuild its rows with the new sizes.
                arabicTextSize -= 3.0f;
                translationTextSize -= 3.0f;
                saveTextSizes();
                adapter.notifyDataSetInvalidated();
            }
        });
        incBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arabicTextSize += 3.0f;
                translationTextSize += 3.0f;
                saveTextSizes();
                adapter.notifyDataSetInvalidated();
            }
        });
        // The same id selects both the list of lines and the chapter record.
        int id = getArguments().getInt("arg");
        final ArrayList<Zekr> list = DuaRepository.getItems(getActivity(), id);
        // Blank trailing item appended after the last line of the dua
        Zekr lastZekr = new Zekr();
        // Continues the numbering one past the last line; assumes getItems returns at least one
        // item.
        lastZekr.number = list.get(list.size() - 1).number + 1;
        lastZekr.translation = "   \n  \n";
        lastZekr.setRawText("  \n  \n");
        lastZekr.markDecoded();
        list.add(lastZekr);

        dua = DuaRepository.getChapterById(getActivity(), id);
        getActivity().setTitle(dua.title);

        adapter.addAll(list);
        duaList.setAdapter(adapter);
        duaList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list collapses an expanded settings sheet; returning false lets
                // the list still handle the touch and scroll.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                return false;
            }
        });

        if (FileUtils.fileExists(dua.getAudioPath(getActivity())))
            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        else
            playButton.setImageResource(R.drawable.download_24dp);
        return rootView;
    }

    @Override
    public void onDestroy() {
        unregisterDownloadReceiver();
        releasePlayer();
        // The keep-screen-on flag was set on the activity's window, so it would stay after this
        // fragment is gone unless cleared here.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * The highlight is kept in each item's highlighted field. It is drawn as the checked state of the
     * row's CheckableLayout, and at most one item holds it.
     */
    private class DuaAdapter extends ArrayAdapter<Zekr> {
        /**
         * The item currently marked, so setHighlighted can clear it without scanning the list.
         */
        Zekr highlightedItem = null;

        public DuaAdapter(Context context) {
            super(context, R.layout.list_item_dua);
        }

        public void setHighlighted(int index) {
            // Out-of-range indexes are ignored and the old highlight is kept.
            if (index < 0 || index > getCount() - 1)
                return;
            if (highlightedItem != null)
                highlightedItem.highlighted = false;
            Zekr currentItem = getItem(index);
            currentItem.highlighted = true;
            highlightedItem = currentItem;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The line's number serves as its row id.
            return getItem(position).number;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_dua, null);
            }
            CheckableLayout l = (CheckableLayout) convertView.findViewById(R.id.parent);
            Zekr mItem = getItem(position);
            l.setChecked(mItem.highlighted);

            PersianTextView txt = (PersianTextView) convertView.findViewById(R.id.txtContent);
            PersianTextView txtTrans = (PersianTextView) convertView.findViewById(R.id.txtTranslate);
            if (!TextUtils.isEmpty(mItem.getText()))
                txt.setText(mItem.getText()); // Arabic text
            else
                txt.setText("");
            if (!TextUtils.isEmpty(mItem.translation))
                txtTrans.setText(mItem.translation);
            else
                txtTrans.setText("");

            // A line that has only a translation gets a dark color; any line with Arabic text gets
            // yellow.
            if (TextUtils.isEmpty(mItem.getText()) && !TextUtils.isEmpty(mItem.translation)) {
                txtTrans.setTextColor(getResources().getColor(R.color.md_blue_grey_800));
            } else {
                txtTrans.setTextColor(getResources().getColor(R.color.md_yellow_500));
            }

            txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, arabicTextSize);
            txtTrans.setTextSize(TypedValue.COMPLEX_UNIT_PX, translationTextSize);

            txtTrans.setLineSpacing(1, 1.5f);
            txt.setLineSpacing(1, 1.20f);

            if (TextUtils.isEmpty(mItem.getText()))
                txt.setVisibility(View.GONE);
            else
                txt.setVisibility(View.VISIBLE);

            // The translation shows only when the switch is on and the line has one, just as the
            // Arabic text hides when empty.
            if (showTranslate)
                if (TextUtils.isEmpty(mItem.translation))
                    txtTrans.setVisibility(View.GONE);
                else
                    txtTrans.setVisibility(View.VISIBLE);
            else
                txtTrans.setVisibility(View.GONE);

            return convertView;
        }
    }

    boolean showTranslate = true;

    float arabicTextSize = 24.0f;
    float translationTextSize = 14.0f;
}

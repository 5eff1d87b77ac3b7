/*
 * Lets the user pick the sound for one prayer's alarm, where the prayer comes from the PrayId
 * extra of the host activity's intent. Sounds are loaded through AzanDao and the stored choice is
 * marked. Tapping a row either selects the sound at once, offers a download, or opens a dialog
 * that selects the sound or previews it through a MediaPlayer at the seek bar's volume. A
 * selection is stored in AppPrefs and alarms are rescheduled through PrayerTimes. Downloads run in
 * DownloaderService, and their status broadcasts are matched by id in pendingDownloads; they
 * update the shared AzanSound objects and redraw the list.
 */
package com.calrirel.pical;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calrirel.pical.azan.AzanDao;
import com.calrirel.pical.azan.AzanSound;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.downloader.DownloadItem;
import com.calrirel.pical.downloader.DownloaderService;
import com.calrirel.pical.utils.PermissionRequester;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AzanAlarmFragment extends Fragment {
    View rootView;
    /**
     * Created on the first preview and reset between previews, then released in onDestroy; it
     * stays null until a preview is requested.
     */
    MediaPlayer mediaPlayer;
    LinearLayout soundLayout;
    SeekBar volumeSeekBar;
    AlarmAdapter adapter;
    ListView azanListView;
    /**
     * Only set when a download starts, so it stays null, and unregisterReceiver does nothing, if
     * the user never downloads.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Maps each id returned by DownloaderService.startDownload to the sound being fetched;
     * downloadReceiver changes no row for ids missing here.
     */
    private HashMap<Integer, AzanSound> pendingDownloads = new HashMap<>();
    /**
     * The prayer this screen edits, read in onCreateView; it builds the preference keys
     * notification_id_<prayId> and notification_id_<prayId>_vol.
     */
    int prayId;
    /**
     * Id of the sound now previewing, or -1 when none; the options dialog uses it to offer either
     * start or stop.
     */
    private int playingAzanId = -1;
    /**
     * Stops downloadReceiver from being registered twice when several downloads start.
     */
    private boolean receiverRegistered = false;

    private void unregisterReceiver() {
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(downloadReceiver);

    }

    /**
     * Every call resets the player first, so only one sound plays at a time. With play false
     * nothing else happens. With play true the seek bar level is applied, the sound is prepared
     * synchronously and started, and the options dialog opens again so its second entry now offers
     * to stop.
     */
    private void playPreview(AzanSound item, boolean play) {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (!play) {
                mediaPlayer.reset();
                playingAzanId = -1;
            } else {
                mediaPlayer.reset();
                int vol = volumeSeekBar.getProgress();
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // keep the volume from before the first preview so onDestroy can restore it
                if (savedVolume < 0)
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // This changes the system music stream volume, not just this player's, which is
                // why the earlier level is kept in savedVolume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);


                // The source comes from getAzanUri, which yields a URI only for ids of 3 and
                // above.
                mediaPlayer.setDataSource(getActivity(), getAzanUri(item));
                mediaPlayer.prepare();
                mediaPlayer.start();
                playingAzanId = item.id;
                showAlarmOptions(item);
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears selected on every entry and sets it on each entry whose id matches, storing that id
     * under notification_id_<prayId>; if no entry matches, all are cleared and nothing is stored.
     * Prayer times are then recomputed and alarms rescheduled so the choice takes effect, and the
     * list is redrawn.
     */
    private void selectAlarm(AzanSound item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).selected = false;
            if (adapter.getItem(i).id == item.id) {
                adapter.getItem(i).selected = true;
                AppPrefs.setIntPref(getActivity(), "notification_id_" + prayId, adapter.getItem(i).id);
            }
        }
        PrayerTimes times = PrayerTimes.getInstance(getActivity());
        times.computeTimes();
        times.updateAlarms(getActivity());
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the sound has no URL. The receiver is registered before the download
     * starts so this download's status broadcasts can be received from the start.
     */
    private void downloadAzan(AzanSound azan) {
        if (!TextUtils.isEmpty(azan.url)) {
            localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            registerDownloadReceiver(azan);
            String dirName = AzanUtils.getAzanDirectory(getActivity());
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file goes to <azan directory>/<fileName>; the directory is created first if it
            // does not exist.
            String filePath = dir.getAbsolutePath() + "/" + azan.fileName;
            int id = DownloaderService.startDownload(getActivity(), azan.url, filePath);
            // Recording the id lets downloadReceiver map later broadcasts back to this AzanSound.
            pendingDownloads.put(id, azan);

        }
    }

    private void registerDownloadReceiver(AzanSound azan) {
        // One registration serves every download; the receiver tells them apart through
        // pendingDownloads.
        if (!receiverRegistered) {
            IntentFilter statusIntentFilter = new IntentFilter();
            statusIntentFilter.addAction("com.calrirel.pical.Downloader.action.STARTED");
            statusIntentFilter.addAction("com.calrirel.pical.Downloader.action.COMPLETE");
            statusIntentFilter.addAction("com.calrirel.pical.Downloader.action.PROGRESS");
            statusIntentFilter.addAction("com.calrirel.pical.Downloader.action.INTERRUPTED");
            // Registers the download receiver for the downloader's status broadcasts
            localBroadcastManager.registerReceiver(downloadReceiver,
                    statusIntentFilter);
            receiverRegistered = true;
        }
    }

    public void showAlarmOptions(final AzanSound azan) {
        // the first sounds are selected directly; a sound that is not downloaded yet asks for download first
        if (azan.id < 3) {
            selectAlarm(azan);
        } else if (azan.type == 3 && !azan.downloaded) {
            confirmDownload(azan);
        } else {
            // The dialog's second entry is labelled from isPlayingThis, captured once when the
            // dialog is built. Choosing it calls playPreview with the opposite value, so it starts
            // a stopped sound and stops this playing one.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(super.getActivity());
            dialogBuilder.setCancelable(true);
            DialogHelper.setCustomTitle(super.getActivity(), dialogBuilder, azan.title);
            String previewTitle;
            final boolean isPlayingThis = (mediaPlayer != null && mediaPlayer.isPlaying() && playingAzanId == azan.id);

            if (isPlayingThis)
                previewTitle = "توقف پخش";
            else
                previewTitle = "پخش صدا";

            dialogBuilder.setAdapter(new ArrayAdapter(super.getActivity(), R.layout.list_item_simple, new String[]{
                    "انتخاب", previewTitle}), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Selecting stops a running preview first so playback does not go on
                            // after the choice.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.reset();
                                playingAzanId = -1;
                            }
                            selectAlarm(azan);
                            break;
                        case 1:
                            playPreview(azan, !isPlayingThis);
                            break;
                    }
                }
            });
            // Dismissing the dialog without a choice also stops the preview, but only while
            // something is playing.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.reset();
                        playingAzanId = -1;
                    }
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * An unpaid user gets the purchase prompt (reason 3) instead of a download. A paid user is
     * asked to confirm, and when offline only sees the need_internet toast.
     */
    public void confirmDownload(final AzanSound azan) {
        boolean purchased = StoreUtil.isPaid(getActivity());
        if (!purchased) {
            PermissionRequester.showPurchasePrompt(getActivity(), 3);
        } else {
            DialogHelper.showConfirmDialog(getActivity(), "مایل به دانلود این اذان هستید؟",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Connectivity is checked when the user confirms, not when the dialog
                            // opens.
                            if (NetworkUtils.isOnline(getActivity()))
                                downloadAzan(azan);
                            else
                                ToastUtils.showToast(getActivity(), R.string.need_internet);
                        }
                    }, null);

        }
    }

    /**
     * Returns null for ids 0 to 2. Id 3 maps to the bundled raw resource azan1 through an
     * android.resource URI built from the package name and the resource id. Higher ids point to
     * fileName inside the azan directory.
     */
    public Uri getAzanUri(AzanSound azan) {
        Uri uri = null;
        if (azan.id > 2) {
            if (azan.id == 3) {
                uri = Uri.parse("android.resource://" + this.getActivity().getPackageName() + File.separator + this.getActivity().getResources().getIdentifier("azan1", "raw", this.getActivity().getPackageName()));

            } else {
                if (azan.id > 3) {
                    String dirName = AzanUtils.getAzanDirectory(getActivity());
                    uri = Uri.parse(dirName + azan.fileName);
                }
            }
        }
        return uri;
    }

    /**
     * Tinted icons built once in onCreateView and shared by every AlarmAdapter row: gray for
     * unselected rows, accent for the selected one.
     */
    Drawable grayNoneIcon;
    Drawable grayShakeIcon;
    Drawable grayMuteIcon;
    Drawable graySpeakerIcon;
    Drawable accentDoneIcon;
    Drawable accentMuteIcon;
    Drawable accentNoneIcon;
    Drawable accentShakeIcon;
    Drawable accentSpeakerIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 0 when the activity was started without PrayId.
        prayId = getActivity().getIntent().getIntExtra("PrayId", 0);
        rootView = inflater.inflate(R.layout.fragment_azan_alarm, container, false);
        azanListView = (ListView) rootView.findViewById(R.id.listAzanAlarm);
        volumeSeekBar = (SeekBar) (rootView.findViewById(R.id.seekBar));
        final PersianTextView txtVolume = (PersianTextView) rootView.findViewById(R.id.txtVolume);
        soundLayout = (LinearLayout) rootView.findViewById(R.id.lytSound);
        int maxVolume = AppUtils.getMaxVolume(getActivity());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the level as a whole percent of the maximum, e.g. progress 5 of
                // max 15 gives 5*100/15 = 33. Only user changes are saved, so the programmatic
                // setProgress calls update the label without writing the preference.
                int percent = progress * 100 / maxVolume;
                txtVolume.setText("میزان صدا:" + String.valueOf(percent));
                if (fromUser) {
                    AppPrefs.setIntPref(getActivity(), "notification_id_" + String.valueOf(prayId) + "_vol", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // setMax runs before setProgress so the stored level is not clamped to the old range; with
        // no stored level the default is a third of the maximum, e.g. 5 when the maximum is 15.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(AppPrefs.getIntPref(getActivity(), "notification_id_" + String.valueOf(prayId) + "_vol", maxVolume / 3));


        FragmentActivity activity = super.getActivity();

        // Marks the saved sound in the loaded list and remembers its list position for the volume
        // panel check below.
        int savedAzan = PrayerTimes.getNotificationId(getActivity(), prayId);
        ArrayList<AzanSound> azanList = AzanDao.loadAll(activity);
        int lastChecked = 0;
        for (int i = 0; i < azanList.size(); i++) {
            if (azanList.get(i).id == savedAzan) {
                azanList.get(i).selected = true;
                lastChecked = i;
            }
        }

        // The volume panel slides in only when the saved sound sits past the third list position.
        if (lastChecked > 2) {
            YoYo.with(Techniques.SlideInUp)
                    .duration(250)
                    .interpolate(new FastOutSlowInInterpolator())
                    .withListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            soundLayout.setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(soundLayout);

        }
        adapter = new AlarmAdapter(this, azanList);
        azanListView.setAdapter(adapter);
        azanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AzanSound item = adapter.getItem(position);
                // The panel is shown for ids above 2 and hidden for ids 0 to 2, animating only
                // when it is not already in that state. Visibility flips at the end when hiding
                // and at the start when showing, so the panel can be seen during both slides.
                if (item.id <= 2 && soundLayout.getVisibility() == View.VISIBLE) {
                    YoYo.with(Techniques.SlideOutDown)
                            .duration(250)
                            .interpolate(new FastOutSlowInInterpolator())
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    soundLayout.setVisibility(View.GONE);
                                }
                            })
                            .playOn(soundLayout);

                } else if (item.id > 2 && soundLayout.getVisibility() == View.GONE) {
                    YoYo.with(Techniques.SlideInUp)
                            .duration(250)
                            .interpolate(new FastOutSlowInInterpolator())
                            .withListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    soundLayout.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(soundLayout);
                }
                // Restores this prayer's stored level before the options appear; as a programmatic
                // change it is not written back.
                if (item.id > 2)
                    volumeSeekBar.setProgress(AppPrefs.getIntPref(getActivity(), "notification_id_" + String.valueOf(prayId) + "_vol", volumeSeekBar.getMax() / 3));

                showAlarmOptions(adapter.getItem(position));
            }
        });

        grayNoneIcon = DrawableCache.getTintedDrawable(activity, R.drawable.none2_24, R.color.myBlack);
        grayShakeIcon = DrawableCache.getTintedDrawable(activity, R.drawable.shake_24, R.color.myBlack);
        grayMuteIcon = DrawableCache.getTintedDrawable(activity, R.drawable.noaudio_24, R.color.myBlack);
        graySpeakerIcon = DrawableCache.getTintedDrawable(activity, R.drawable.speaker_24, R.color.myBlack);
        accentSpeakerIcon = DrawableCache.getTintedDrawable(activity, R.drawable.speaker_24, R.color.myAccent);
        accentNoneIcon = DrawableCache.getTintedDrawable(activity, R.drawable.none2_24, R.color.myAccent);
        accentShakeIcon = DrawableCache.getTintedDrawable(activity, R.drawable.shake_24, R.color.myAccent);
        accentMuteIcon = DrawableCache.getTintedDrawable(activity, R.drawable.noaudio_24, R.color.myAccent);
        accentDoneIcon = DrawableCache.getTintedDrawable(activity, R.drawable.ic_menu_done_holo_light, R.color.myAccent);


        return rootView;
    }

    /**
     * addAll puts the same AzanSound objects into the adapter, so flags changed on them through
     * getItem or pendingDownloads show on the next notifyDataSetChanged.
     */
    private class AlarmAdapter extends ArrayAdapter<AzanSound> {
        ArrayList<AzanSound> alarms;
        AzanAlarmFragment fragment;

        public AlarmAdapter(AzanAlarmFragment fragment, ArrayList<AzanSound> alarms) {
            super(fragment.getActivity(), R.layout.list_item_azan_alarm);
            this.fragment = fragment;
            this.alarms = alarms;
            super.addAll(alarms);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, so every part of it is set again below.
            if (convertView == null) {
                convertView = View.inflate(this.getContext(), R.layout.list_item_azan_alarm, null);
            }
            AzanSound item = this.getItem(position);
            PersianTextView titleTxt = (PersianTextView) convertView.findViewById(R.id.txtTitle);
            ImageView alarmIC = (ImageView) convertView.findViewById(R.id.imgAlarm);
            ImageView checkIC = (ImageView) convertView.findViewById(R.id.imgSelected);
            RoundProgressBar pBar = (RoundProgressBar) convertView.findViewById(R.id.alarm_progress);
            titleTxt.setText(item.title);
            // The selected row gets the check mark, an accent title and an accent type icon; types
            // 0, 1, 2 and 3 map to the none, mute, shake and speaker icons.
            if (item.selected) {
                checkIC.setImageDrawable(accentDoneIcon);
                titleTxt.setTextColor(getResources().getColor(R.color.myAccent));
                if (item.type == 0)
                    alarmIC.setImageDrawable(accentNoneIcon);
                else if (item.type == 1)
                    alarmIC.setImageDrawable(accentMuteIcon);
                else if (item.type == 2)
                    alarmIC.setImageDrawable(accentShakeIcon);
                else if (item.type == 3)
                    alarmIC.setImageDrawable(accentSpeakerIcon);
            } else {
                checkIC.setImageDrawable(null);
                titleTxt.setTextColor(getResources().getColor(R.color.myBlack));
                if (item.type == 0)
                    alarmIC.setImageDrawable(grayNoneIcon);
                else if (item.type == 1)
                    alarmIC.setImageDrawable(grayMuteIcon);
                else if (item.type == 2)
                    alarmIC.setImageDrawable(grayShakeIcon);
                else if (item.type == 3)
                    alarmIC.setImageDrawable(graySpeakerIcon);

            }
            // A type 3 sound that is neither downloaded nor selected shows the download marker in
            // the check slot in place of an empty image.
            if (!item.downloaded && item.type == 3 && !item.selected)
                checkIC.setImageResource(R.drawable.alarm_download);
            // The progress ring shows only while downloading; INVISIBLE keeps its space so the row
            // does not shift.
            if (item.downloading) {
                pBar.setVisibility(View.VISIBLE);
                pBar.setProgress(item.progress);
            } else {
                pBar.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Music stream volume from before the first preview, or -1 while no preview has changed it.
     */
    int savedVolume = -1;

    /**
     * Handles the four actions registered in registerDownloadReceiver. Broadcasts without a
     * DownloadItem extra are ignored, and ids missing from pendingDownloads change no row, though
     * INTERRUPTED still shows its toast.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadItem download = intent.getParcelableExtra("DOWNLOAD_Item");
            if (download == null) return;
            if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.PROGRESS")) {
                if (pendingDownloads.containsKey(download.id)) {
                    int total = intent.getIntExtra("com.calrirel.pical.Downloader.extra.TOTAL_BYTES", -1);
                    int bytesRead = intent.getIntExtra("com.calrirel.pical.Downloader.extra.BYTES_READ", -1);
                    // The product is taken in long so big files cannot overflow int: 30,000,000
                    // bytes times 100 is past the int range. For example, 1,500,000 read of
                    // 3,000,000 gives 50.
                    long progress = ((long) bytesRead * 100) / total;
                    AzanSound azan = pendingDownloads.get(download.id);
                    azan.progress = (int) progress;
                    adapter.notifyDataSetChanged();
                }
            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.STARTED")) {
                if (pendingDownloads.containsKey(download.id)) {
                    AzanSound azan = pendingDownloads.get(download.id);
                    // Only the flag is set; the ring appears on the next redraw, such as the first
                    // PROGRESS broadcast.
                    azan.downloading = true;
                }
            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.COMPLETE")) {
                if (pendingDownloads.containsKey(download.id)) {
                    AzanSound azan = pendingDownloads.get(download.id);
                    // The installed state is persisted, then the sound is selected, which stores
                    // it for this prayer and reschedules alarms.
                    azan.downloaded = true;
                    azan.downloading = false;
                    AzanDao.updateInstalled(getActivity(), azan);
                    selectAlarm(azan);
                    ToastUtils.showToast(getActivity(), "دانلود تمام شد!");
                    adapter.notifyDataSetChanged();
                }

            } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.INTERRUPTED")) {
                // The toast depends only on whether an error message is present; either way the
                // row leaves its downloading state below.
                if (intent.hasExtra("com.calrirel.pical.Downloader.extra.ERROR_MESSAGE")) {
                    String errorMessage = intent.getStringExtra("com.calrirel.pical.Downloader.extra.ERROR_MESSAGE");
                    ToastUtils.showToast(getActivity(), "دانلود با خطا مواجه شد");

                } else {
                    ToastUtils.showToast(getActivity(), "دانلود متوقف شد!");
                }
                if (pendingDownloads.containsKey(download.id)) {
                    AzanSound azan = pendingDownloads.get(download.id);
                    azan.downloaded = false;
                    azan.downloading = false;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Ends a preview and restores the music volume from before the first preview. The restore is
     * skipped when savedVolume is still -1.
     */
    @Override
    public void onDestroy() {
        // The receiver is removed only when a download has set the broadcast manager.
        unregisterReceiver();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (savedVolume >= 0) {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        super.onDestroy();
    }
}

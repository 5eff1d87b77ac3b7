/*
 * Lets the user choose, for the prayer given by the "PrayId" intent extra, how far before the azan
 * a reminder fires and which sound it plays, and lets them preview, download and set the volume of
 * those sounds. onCreateView loads every AzanItem, marks the stored choice and fills an
 * AlarmAdapter. Tapping a row goes to showItemOptions, which either asks to download the sound
 * (confirmDownload, then startDownload) or offers select and play. Downloader broadcasts reach
 * downloadReceiver, which finds the item by download id in the downloads map, updates its flags
 * and refreshes the list. Previews change the music stream volume, and onDestroy restores the
 * first value saved and releases the player.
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
import com.calrirel.pical.azan.AzanDao2;
import com.calrirel.pical.azan.AzanItem;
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

public class PreAzanAlarmFragment extends Fragment {

    View rootView;
    LinearLayout preAzanLayout;
    PersianTextView typeText;
    /**
     * Read from the "PrayId" extra with 0 as default; it is part of every preference key this
     * screen reads or writes, and ids 1, 4 and 7 get a title built from the adhan title instead of
     * the generic reminder string.
     */
    int prayId;
    ListView alarmList;
    Drawable doneIcon;
    AlarmAdapter adapter;
    MediaPlayer mediaPlayer;
    SeekBar volumeSeekBar;
    LinearLayout soundLayout;
    private LocalBroadcastManager broadcastManager;
    /**
     * Keyed by the id that DownloaderService.startDownload returns; broadcasts whose id is not in
     * this map are ignored, so only downloads started from this fragment change the list.
     */
    private HashMap<Integer, AzanItem> downloads = new HashMap<>();
    /**
     * Shared by the reminder dialog's choice and OK listeners; it is reset to the stored offset
     * each time the dialog opens, so pressing OK without tapping a row saves the old value again.
     */
    int selectedIndex = 0;


    /**
     * Opens a single-choice dialog over PRE_AZAN_LABELS with the stored offset checked.
     */
    View.OnClickListener reminderClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            if (prayId == 1 || prayId == 4 || prayId == 7)
                DialogHelper.setCustomTitle(getActivity(), builder,
                        "هشدار " + AzanUtils.getAdhanTitle(prayId));
            else
                DialogHelper.setCustomTitle(getActivity(), builder,
                        getString(R.string.preAzan_Reminder));

            // Holds the row tapped in the dialog, starting at the stored one; the OK handler reads
            // it as an index into PRE_AZAN_LABELS.
            int index = PrayerTimes.getPreAdhanOffset(getActivity(), prayId);
            selectedIndex = index;
            builder.setSingleChoiceItems(new ArrayAdapter(getActivity(), R.layout.list_item_single_choice,
                    AzanUtils.PRE_AZAN_LABELS), index, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    selectedIndex = which;
                }
            })
                    .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            typeText.setText(AzanUtils.PRE_AZAN_LABELS[selectedIndex]);
                            // Stores the label index itself under "pre_adhan_<prayId>";
                            // onCreateView reads the same key to restore the label and the list's
                            // visibility.
                            AppPrefs.setIntPref(getActivity(),
                                    "pre_adhan_" + prayId, selectedIndex);

                            // Index 0 hides the sound list and slides the sound controls out; any
                            // other index shows them. For example, moving from index 0 to 2 makes
                            // the list visible and slides soundLayout up, making it VISIBLE as the
                            // animation starts so the slide can be seen.
                            if (selectedIndex == 0) {
                                alarmList.setVisibility(View.INVISIBLE);
                                YoYo.with(Techniques.SlideOutDown)
                                        .duration(250)
                                        .interpolate(new FastOutSlowInInterpolator())
                                        .withListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The sound layout is hidden once it has slid out.
                                                soundLayout.setVisibility(View.GONE);
                                            }
                                        })
                                        .playOn(soundLayout);
                            } else {
                                alarmList.setVisibility(View.VISIBLE);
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
                            // Recomputes the prayer times and refreshes the scheduled alarms once
                            // the new offset has been stored.
                            PrayerTimes pt = PrayerTimes.getInstance(getActivity());
                            pt.computeTimes();
                            pt.updateAlarms(getActivity());
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Nothing is saved on cancel; selectedIndex may still hold the tapped row,
                        // but the next open resets it.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = builder.show();
            DialogHelper.styleDialogButtons(getActivity(), dialog);

        }
    };

    /**
     * broadcastManager is only set by startDownload, so if no download was started there is
     * nothing to unregister.
     */
    private void unregisterDownloadReceiver() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
    }


    /**
     * Makes registration happen once, however many downloads are started.
     */
    private boolean receiverRegistered = false;

    /**
     * Handles the four downloader actions that registerDownloadReceiver subscribes to; broadcasts
     * without a DownloadItem extra are dropped.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadItem downloadItem = intent.getParcelableExtra("DOWNLOAD_Item");

            if (downloadItem != null) {
                if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.PROGRESS")) {
                    if (downloads.containsKey(downloadItem.id)) {
                        // Byte counts are read as ints, defaulting to -1, and the percentage is
                        // worked out in long. For example, 150000 read of 600000 gives 15000000 /
                        // 600000 = 25.
                        long total = intent.getIntExtra("com.calrirel.pical.Downloader.extra.TOTAL_BYTES", -1);
                        long current = intent.getIntExtra("com.calrirel.pical.Downloader.extra.BYTES_READ", -1);
                        long progress = (current * 100) / total;
                        AzanItem item = downloads.get(downloadItem.id);
                        item.progress = (int) progress;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // STARTED only sets the flag; the progress ring appears on the next list
                    // refresh.
                    if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.STARTED")) {
                        if (downloads.containsKey(downloadItem.id)) {
                            downloads.get(downloadItem.id).downloading = true;
                        }
                    } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.COMPLETE")) {
                        // On completion the item is stored as installed, chosen at once as this
                        // prayer's alert through selectAlarm, and announced with a toast.
                        if (downloads.containsKey(downloadItem.id)) {
                            AzanItem item = downloads.get(downloadItem.id);
                            item.downloaded = true;
                            item.downloading = false;
                            AzanDao2.setInstalled(getActivity(), item);
                            selectAlarm(item);
                            ToastUtils.showToast(getActivity(), "دانلود تمام شد!");
                            adapter.notifyDataSetChanged();
                        }
                    } else if (intent.getAction().contentEquals("com.calrirel.pical.Downloader.action.INTERRUPTED")) {
                        // An error message extra gives an error toast; without one, a warning that
                        // the download stopped is shown.
                        if (intent.hasExtra("com.calrirel.pical.Downloader.extra.ERROR_MESSAGE")) {
                            intent.getStringExtra("com.calrirel.pical.Downloader.extra.ERROR_MESSAGE");
                            ToastUtils.showToast(getActivity(), "دانلود با خطا مواجه شد");
                        } else {
                            ToastUtils.showWarning(getActivity(), "دانلود متوقف شد!");
                        }
                        //Download has been interrupted.
                        if (downloads.containsKey(downloadItem.id)) {
                            AzanItem item = downloads.get(downloadItem.id);
                            // Clearing both flags brings back the download icon, and tapping the
                            // row offers the download again.
                            item.downloaded = false;
                            item.downloading = false;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };


    /**
     * Id of the item being previewed, or -1 when none; showItemOptions compares it with the tapped
     * item to choose between play and stop.
     */
    private int playingId = -1;

    /**
     * With play false the player is only reset. With play true the music stream volume is set from
     * the seek bar, the source is prepared synchronously and started, and the options dialog is
     * shown again so the preview can be stopped. Exceptions are printed and swallowed, and
     * playingId then keeps its old value.
     */
    private void playSound(AzanItem azanItem, boolean play) {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (!play) {
                mediaPlayer.reset();
                playingId = -1;
            } else {
                // The seek bar runs from 0 to AppUtils.getMaxVolume, and its position is used
                // directly as the stream volume.
                int progress = volumeSeekBar.getProgress();
                AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                // keep the user's original volume so it can be restored later
                if (savedVolume == -1)
                    savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getActivity(), getSoundUri(azanItem));
                mediaPlayer.prepare();
                mediaPlayer.start();
                playingId = azanItem.id;
                // Because playingId now matches and the player is playing, the reopened dialog
                // offers stop instead of play.
                showItemOptions(azanItem);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Id 1 is the bundled raw resource named "rabbana"; ids above 1 are files in the pre-azan
     * directory, with fileName appended and no separator added here; id 0 or below gives null.
     */
    public Uri getSoundUri(AzanItem azanItem) {
        if (azanItem.id == 1) {
            return Uri.parse("android.resource://" + getActivity().getPackageName() +
                    File.separator + getActivity().getResources().getIdentifier("rabbana",
                    "raw", getActivity().getPackageName()));
        } else if (azanItem.id > 1) {
            return Uri.parse(AzanUtils.getPreAzanDirectory(getActivity()) + azanItem.fileName);
        } else {
            return null;
        }

    }

    /**
     * Rows show each sound's title, a selection or download icon and a progress ring.
     */
    private class AlarmAdapter extends ArrayAdapter<AzanItem> {
        PreAzanAlarmFragment fragment;
        ArrayList<AzanItem> items;

        public AlarmAdapter(PreAzanAlarmFragment fr, ArrayList<AzanItem> items) {
            // Calls super without a list and then uses addAll, so the adapter holds the same
            // AzanItem objects as items, and flag changes show after notifyDataSetChanged.
            super(fr.getActivity(), R.layout.list_item_pre_azan_alarm);
            fragment = fr;
            this.items = items;
            addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.list_item_pre_azan_alarm, null);
            }
            AzanItem aitem = getItem(position);
            PersianTextView txtTitle = (PersianTextView) convertView.findViewById(R.id.txtTitle);
            ImageView imgSelected = (ImageView) convertView.findViewById(R.id.imgSelected);
            RoundProgressBar progressBar = (RoundProgressBar) convertView.findViewById(R.id.alarm_progress);

            txtTitle.setText(aitem.title);
            // The selected row gets the shared tinted check icon and accent text; any other row is
            // cleared, because views are recycled.
            if (aitem.selected) {
                imgSelected.setImageDrawable(doneIcon);
                txtTitle.setTextColor(getResources().getColor(R.color.myAccent));
            } else {
                imgSelected.setImageDrawable(null);
                txtTitle.setTextColor(getResources().getColor(R.color.myBlack));
            }

            //show download icon for items that are not downloaded yet and not built in
            if (!aitem.downloaded && !aitem.selected && aitem.id > 1) {
                // This replaces the blank icon set above; a selected row keeps its check even if
                // it is not downloaded.
                imgSelected.setImageResource(R.drawable.alarm_download);
            }
            // The ring is shown only while a download runs; otherwise it stays INVISIBLE, so the
            // row keeps its size.
            if (aitem.downloading) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(aitem.progress);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * -1 means the stream volume has not been changed yet; playSound saves the original once, and
     * onDestroy restores it.
     */
    int savedVolume = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pre_azan_alarm, container, false);

        Intent intent = getActivity().getIntent();
        prayId = intent.getIntExtra("PrayId", 0);


        preAzanLayout = (LinearLayout) rootView.findViewById(R.id.lytPreAzan);
        typeText = (PersianTextView) rootView.findViewById(R.id.txtPreAzanType);
        PersianTextView labelText = (PersianTextView) rootView.findViewById(R.id.txtPreAzanLabel);

        preAzanLayout.setOnClickListener(reminderClickListener);
        // A placeholder that is overwritten below once the stored offset has been read.
        typeText.setText(AzanUtils.PRE_AZAN_LABELS[0]);

        if (prayId == 1 || prayId == 4 || prayId == 7)
            labelText.setText("هشدار " + AzanUtils.getAdhanTitle(prayId));
        // One tinted check drawable is shared by all rows of the adapter.
        doneIcon = DrawableCache.getTintedDrawable(getActivity(), R.drawable.ic_menu_done_holo_light, R.color.myAccent);

        alarmList = (ListView) rootView.findViewById(R.id.listPreAzanAlarm);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        final PersianTextView volumeText = (PersianTextView) rootView.findViewById(R.id.txtVolume);
        soundLayout = (LinearLayout) rootView.findViewById(R.id.lytSound);

        ArrayList<AzanItem> items = AzanDao2.getAll(getActivity());

        //mark the current selected notification for this azan
        int selId = PrayerTimes.getPreNotificationId(getActivity(), prayId);
        // -1 means no sound is stored; otherwise every item with the matching id is marked.
        if (selId != -1) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id == selId)
                    items.get(i).selected = true;
            }
        }


        // Index into PRE_AZAN_LABELS stored by the reminder dialog, 0 when unset.
        int offsetIndex = AppPrefs.getIntPref(getActivity(), "pre_adhan_" + prayId, 0);

        typeText.setText(AzanUtils.PRE_AZAN_LABELS[offsetIndex]);

        adapter = new AlarmAdapter(this, items);

        alarmList.setAdapter(adapter);

        // Every tap goes through showItemOptions, which decides between the download prompt and
        // the select or play dialog.
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AzanItem item = adapter.getItem(position);
                showItemOptions(item);
            }
        });

        // This repeats the OK handler's visibility rule, without the slide-out, because for index
        // 0 soundLayout keeps the visibility its layout gives it.
        if (offsetIndex == 0) {
            alarmList.setVisibility(View.INVISIBLE);
        } else {
            alarmList.setVisibility(View.VISIBLE);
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
        final int maxVolume = AppUtils.getMaxVolume(getActivity());

        // The listener is set before setMax and setProgress so that the first setProgress fills in
        // the volume label; fromUser is false then, so the preference is not written back.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the volume as a percentage of the maximum. For example, progress 5 with
                // maxVolume 15 gives 500 / 15 = 33.
                int p = (progress * 100) / maxVolume;
                volumeText.setText("میزان صدا:" + String.valueOf(p));
                // Only moves made by the user are stored, under
                // "pre_notification_id_<prayId>_vol".
                if (fromUser)
                    AppPrefs.setIntPref(getActivity(), "pre_notification_id_" + String.valueOf(prayId) + "_vol", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumeSeekBar.setMax(maxVolume);
        // The default is one third of the maximum, so a maximum of 15 gives 5.
        volumeSeekBar.setProgress(AppPrefs.getIntPref(getActivity(), "pre_notification_id_" + String.valueOf(prayId) + "_vol", maxVolume / 3));

        return rootView;

    }


    /**
     * Returns early for an item with no url, without registering the receiver. Otherwise it makes
     * sure the download directory exists, starts the download and records its id so the receiver
     * can match broadcasts to the item.
     */
    private void startDownload(AzanItem item) {
        if (TextUtils.isEmpty(item.url))
            return;

        // The manager is obtained here, so unregisterDownloadReceiver has work to do only after a
        // download was started.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        registerDownloadReceiver(item);

        String downDir = AzanUtils.getPreAzanDirectory(getActivity());

        File dir = new File(downDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The target path is the directory and fileName joined with "/"; getSoundUri later reads
        // the file from the same directory.
        String fPath = dir.getAbsolutePath() + "/" + item.fileName;
        int dlId = DownloaderService.startDownload(getActivity(),
                item.url,
                fPath);
        downloads.put(dlId, item);

    }

    /**
     * Subscribes the shared receiver to the STARTED, COMPLETE, PROGRESS and INTERRUPTED actions
     * only once.
     */
    private void registerDownloadReceiver(AzanItem item) {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.calrirel.pical.Downloader.action.STARTED");
            filter.addAction("com.calrirel.pical.Downloader.action.COMPLETE");
            filter.addAction("com.calrirel.pical.Downloader.action.PROGRESS");
            filter.addAction("com.calrirel.pical.Downloader.action.INTERRUPTED");
            broadcastManager.registerReceiver(downloadReceiver, filter);
            receiverRegistered = true;
        }
    }


    /**
     * Clears every item's flag and then marks each item with a matching id, storing that id under
     * "pre_notification_id_<prayId>", so at most one id is selected at a time.
     */
    private void selectAlarm(AzanItem item) {
        for (int i = 0; i < adapter.getCount(); i++) {
            AzanItem ai = adapter.getItem(i);
            ai.selected = false;
            if (ai.id == item.id) {
                ai.selected = true;
                AppPrefs.setIntPref(getActivity(), "pre_notification_id_" + prayId, ai.id);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before starting a download of the item.
     */
    public void confirmDownload(final AzanItem item) {

        // Users who have not paid get the purchase prompt with reason 4, and no
        // download is offered.
        if (!StoreUtil.isPaid(getActivity())) {
            PermissionRequester.showPurchasePrompt(getActivity(), 4);
            return;
        }

        DialogHelper.showConfirmDialog(getActivity(), "مایل به دانلود این هشدار هستید؟",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Connectivity is checked when the user confirms, not when the prompt
                        // opens.
                        if (NetworkUtils.isOnline(getActivity())) {
                            startDownload(item);
                        } else {
                            ToastUtils.showToast(getActivity(), R.string.need_internet);
                        }
                    }
                },
                null);
    }


    /**
     * Items that are not downloaded go to the download prompt; downloaded ones get a dialog with
     * select and play or stop.
     */
    public void showItemOptions(final AzanItem item) {
        if (!item.downloaded) {
            confirmDownload(item);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            DialogHelper.setCustomTitle(getActivity(), builder, item.title);

            // Worked out once when the dialog is built; true only when the player is running this
            // same item.
            final boolean isPlaying = (mediaPlayer != null && mediaPlayer.isPlaying() && playingId == item.id);
            String playString = isPlaying ? "توقف پخش" : "پخش صدا";

            builder.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item_simple,
                    new String[]{"انتخاب", playString}), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    switch (button) {
                        case 0://select
                            // Any running preview is stopped before the item is selected.
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                mediaPlayer.reset();
                                playingId = -1;
                            }
                            selectAlarm(item);
                            break;
                        case 1://Play
                            // Stops the preview if this item was playing; otherwise it starts this
                            // item, and the reset in playSound ends any other item's preview
                            // first.
                            playSound(item, !isPlaying);
                            break;
                    }
                }
            });

            // Cancelling the dialog with back or an outside tap stops the preview; picking a row
            // dismisses the dialog without calling this.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.reset();
                        playingId = -1;
                    }
                }
            })
                    .show();
        }
    }

    /**
     * Unregisters the receiver, releases the player, restores the saved stream volume, then calls
     * super.
     */
    @Override
    public void onDestroy() {
        unregisterDownloadReceiver();
        // Ends a preview still playing.
        if (mediaPlayer != null)
            mediaPlayer.release();

        // Puts back the volume saved before the first preview, only if a preview changed it.
        if (savedVolume != -1) {
            AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }

        super.onDestroy();
    }

}

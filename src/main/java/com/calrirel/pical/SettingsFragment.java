/*
 * Runs one PreferenceFragmentCompat screen backed by the "Main" shared preferences file.
 * onCreatePreferences records the rootKey as screenKey, which is empty for the root screen, and
 * runs the setup method for that screen, which fills summaries and attaches click listeners.
 * Several handlers start other activities with request codes, and onActivityResult routes the
 * results back: a picked ringtone is stored, a manually chosen city reloads the location and
 * recomputes prayer times, and a return from the azan alarm screen refreshes the azan summaries.
 * Methods that touch screen-specific fields check screenKey or null first, because those fields
 * are only set on their own screen. The change listeners are registered in onStart and removed in
 * onStop.
 */
package com.calrirel.pical;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SeekBarPreference;
import android.text.TextUtils;
import android.view.View;

import com.calrirel.pical.azan.AzanDao;
import com.calrirel.pical.azan.AzanUtils;
import com.calrirel.pical.reminder.ReminderHelper;
import com.calrirel.pical.utils.ChangelogDialog;
import com.calrirel.pical.utils.DateCheck;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.DisplayUtils;
import com.calrirel.util.PersianFormatter;

import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * Set only on the notification screen and null elsewhere, which is why
     * onSharedPreferenceChanged checks for null and syncExtraOptionState checks screenKey.
     */
    private CheckBoxPreference showOwqatPreference;
    private CheckBoxPreference showOwqatExtraPreference;
    /**
     * Set only by setupReminderScreen; bindChangeListener touches these two only when screenKey is
     * the reminder screen.
     */
    CheckBoxPreference vibratePreference;
    Preference ringtonePreference;
    /**
     * PrayerTimes instance obtained in onCreatePreferences for every screen; the city handlers
     * reload its location and read the display city from it.
     */
    PrayerTimes owqatHelper;
    Preference cityPreference;
    /**
     * The three request codes must stay distinct, since onActivityResult tells the ringtone
     * picker, the azan alarm screen and the city screen apart by them alone.
     */
    int ringtoneRequestCode = 555;
    int azanRequestCode = 554;
    int cityRequestCode = 200;
    /**
     * Key screen is used to Identify current PreferenceScreen
     */
    String screenKey;

    /**
     * The click counts as handled exactly when DateCheck.checkTimeSettings returns true; this
     * listener is bound only on the root screen.
     */
    private Preference.OnPreferenceClickListener checkDateListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return DateCheck.checkTimeSettings(getActivity());
        }
    };
    /**
     * One listener is shared by all eight azan_N entries; the prayer id comes from the key, so the
     * key's number and the entry's place in the list must agree.
     */
    Preference.OnPreferenceClickListener azanClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            // indexOf finds the first underscore and the text after it is parsed as the id: key
            // azan_3 gives PrayId 3. A key whose tail is not an integer makes parseInt throw.
            String azan_id_str = preference.getKey().substring(preference.getKey().indexOf("_") + 1);
            intent.putExtra("PrayId", Integer.parseInt(azan_id_str));
            intent.setClass(getActivity(), ActivityAzanAlarm.class);
            // The result comes back to onActivityResult under azanRequestCode, which redraws every
            // azan summary whatever the result code.
            startActivityForResult(intent, azanRequestCode);
            return true;
        }
    };

    /**
     * Attaches the listener, or detaches it when given null, to the ringtone and vibrate entries.
     * It acts only on the reminder screen, where those fields are set, and is paired between
     * onStart and onStop.
     */
    private void bindChangeListener(Preference.OnPreferenceChangeListener onPreferenceChangeListener) {
        if (screenKey.equalsIgnoreCase("key_screen_reminder")) {
            ringtonePreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
            vibratePreference.setOnPreferenceChangeListener(onPreferenceChangeListener);
        }
    }

    /**
     * index runs 0..7 in the same order as the azan_N keys. The stored reminder index must fall
     * inside AzanUtils.PRE_AZAN_LABELS, or the array lookup throws.
     */
    private void updateAzanSummary(Preference azanPreference, int index) {

        // Reads the chosen azan sound id and the reminder offset index for this prayer, then looks
        // up the sound's title in AzanDao.
        int azanNameIndex = PrayerTimes.getNotificationId(getActivity(), index);
        int azanReminder = PrayerTimes.getPreAdhanOffset(getActivity(), index);
        String azanName = AzanDao.findById(getActivity(), azanNameIndex).title;
        // The offset label is converted to Persian digits before it goes into the summary.
        String azanReminderStr = PersianFormatter.toPersianDigits(AzanUtils.PRE_AZAN_LABELS[azanReminder]);

        // entries 1, 4 and 7 have only a reminder, no azan sound
        String summary = index == 1 ||
                index == 4 ||
                index == 7 ?
                String.format(Locale.ENGLISH, "هشدار:%s", azanReminderStr) :
                String.format(Locale.ENGLISH, "اذان:%s ،هشدار:%s", azanName, azanReminderStr);

        azanPreference.setSummary(summary);
    }

    /**
     * Sets up the reminder screen: the display-type summary and dialog, the enabled states, the
     * volume range and first-run default, whether vibrate is offered, and the ringtone summary and
     * picker.
     */
    private void setupReminderScreen(PreferenceManager preferenceManager, final PreferenceScreen root) {
        // With nothing stored, the notification display type is used as the default.
        int reminderType = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_REMINDER_SHOW_TYPE, ReminderHelper.notificationDisplayIndex);

        Preference reminderPref = findPreference(AppPrefs.PREF_REMINDER_SHOW_TYPE);
        // The stored type is used directly as an index into ReminderHelper.displayOptions, so stored
        // values must stay within that array.
        reminderPref.setSummary(ReminderHelper.displayOptions[reminderType]);
        // Runs once at setup so the keep-screen and volume entries start enabled or disabled to
        // match the stored type.
        updateReminderEnabled(root);
        findPreference(AppPrefs.PREF_REMINDER_SHOW_TYPE).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // Read again at click time, so the dialog preselects the latest saved type
                        // rather than the value from setup.
                        int currentType = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_REMINDER_SHOW_TYPE, ReminderHelper.notificationDisplayIndex);

                        DialogHelper.showSingleChoiceDialog(getActivity(), preference.getTitle(),
                                ReminderHelper.displayOptions, currentType, new DialogHelper.ItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int index) {
                                        // Saved before updateReminderEnabled runs, because that
                                        // method reads the stored type to decide the enabled
                                        // states.
                                        AppPrefs.setIntPref(getActivity(), AppPrefs.PREF_REMINDER_SHOW_TYPE, index);
                                        preference.setSummary(ReminderHelper.displayOptions[index]);
                                        updateReminderEnabled(root);
                                    }

                                });

                        return true;
                    }
                }
        );

        SeekBarPreference reminderVolume = (SeekBarPreference) root.findPreference(AppPrefs.PREF_REMINDER_VOLUME);
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The alarm stream's maximum sets both the seek bar's range and the first-run default
        // level.
        final int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);

        // Division happens before multiplication, so the result rounds down early: maxVol 7 gives
        // 7/3=2, then 2*2=4; maxVol 15 gives 10.
        final int defaultVolume = maxVol / 3 * 2;

        // -1 means no volume has been stored yet; only in that case are the default written to the
        // preferences and the seek bar set to it.
        int customVolume = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_REMINDER_VOLUME, -1);
        if (customVolume == -1) {
            preferenceManager.getSharedPreferences().edit().putInt(AppPrefs.PREF_REMINDER_VOLUME, defaultVolume).apply();
            reminderVolume.setDefaultValue(Integer.valueOf(defaultVolume));
            reminderVolume.setValue(defaultVolume);
        }
        // The seek bar's upper limit follows this device's alarm-stream maximum on every visit,
        // not only the first.
        reminderVolume.setMax(maxVol);

        vibratePreference = (CheckBoxPreference) findPreference(AppPrefs.PREF_REMINDER_VIBRATE);
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // On devices with no vibrator, the vibrate option is removed from its category. The field
        // still refers to it, so bindChangeListener still sets a listener on the removed
        // preference.
        if (vibrator == null || !vibrator.hasVibrator()) {
            PreferenceCategory category = (PreferenceCategory) findPreference("alerts_category");
            category.removePreference(vibratePreference);
        }
        ringtonePreference = findPreference(AppPrefs.PREF_REMINDER_RINGTONE);
        String defaultSound = ReminderHelper.getDefaultRingtoneUri(getActivity());

        // Falls back to the default ringtone URI when nothing is stored. The value is then written
        // back, so the preference always holds a concrete path after the first visit.
        final String ringtoneUri = AppPrefs.getStringPref(getActivity(), AppPrefs.PREF_REMINDER_RINGTONE, defaultSound);
        preferenceManager.getSharedPreferences().edit().putString(AppPrefs.PREF_REMINDER_RINGTONE, ringtoneUri).apply();
        // getRingtoneTitle returns null when the URI resolves to no ringtone; that case shows as
        // an empty summary.
        String name = getRingtoneTitle(getActivity(), ringtoneUri);

        ringtonePreference.setSummary(name == null ? "" : name);
        findPreference(AppPrefs.PREF_REMINDER_RINGTONE).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Launch the ringtone picker
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        // An empty stored path stands for silent. With the silent item shown, a
                        // null existing URI marks that item as the current choice. The path is
                        // read again, so a ringtone picked on this screen is the one preselected.
                        String storedUri = AppPrefs.getStringPref(getActivity(), AppPrefs.PREF_REMINDER_RINGTONE, ringtoneUri);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                                TextUtils.isEmpty(storedUri) ? null : Uri.parse(storedUri));
                        // Adds a default entry that plays the system default alarm sound,
                        // alongside the silent entry added below.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, ringtonePreference.getTitle());
                        // The picked URI arrives in onActivityResult under ringtoneRequestCode,
                        // not through a preference change.
                        startActivityForResult(intent, ringtoneRequestCode);
                        return true;
                    }
                }
        );
    }

    /**
     * Stores the new path, which is empty for silent, and then refreshes the summary from it. Both
     * the picker result and onPreferenceChange reach this method.
     */
    private void onRingtoneChanged(String newPath) {
        Context context = getActivity();
        AppPrefs.setStringPref(getActivity(), AppPrefs.PREF_REMINDER_RINGTONE, newPath);
        String name = getRingtoneTitle(context, newPath);
        ringtonePreference.setSummary(name == null ? "" : name);
    }

    /**
     * On the prayer-times screen, a click on the city entry opens a choice between manual and
     * automatic location.
     */
    private void setupCityScreen(PreferenceScreen root) {
        cityPreference = root.findPreference("select_city");
        cityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showCityDialog();
                return true;
            }
        });
    }

    /**
     * Each toggle broadcasts a BootNotificationReceiver action so the matching notification part
     * can update; returning true lets the preference store the new value.
     */
    private void setupNotificationScreen(PreferenceScreen root) {

        showOwqatPreference = (CheckBoxPreference) root.findPreference("pref_cal_notification_showOwqat");
        showOwqatExtraPreference = (CheckBoxPreference) root.findPreference("pref_cal_notification_showOwqatExtra");
        findPreference("pref_cal_notification_showdate").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(BootNotificationReceiver.ACTION_SHOW_DATE);
                getActivity().sendBroadcast(intent);
                return true;
            }
        });
        // The prayer-times toggle and its extra option below send the same ACTION_OWQAT broadcast.
        findPreference("pref_cal_notification_showOwqat").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(BootNotificationReceiver.ACTION_OWQAT);
                getActivity().sendBroadcast(intent);
                return true;
            }
        });

        findPreference("pref_cal_notification_showOwqatExtra").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(BootNotificationReceiver.ACTION_OWQAT);
                getActivity().sendBroadcast(intent);
                return true;
            }
        });
        findPreference("pref_cal_notification_showMonasebat").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent(BootNotificationReceiver.ACTION_MONASEBAT);
                getActivity().sendBroadcast(intent);
                return true;
            }
        });
    }

    /**
     * The flag passed to the alert and volume entries is false only while the stored type is
     * the notification type (0).
     */
    private void updateReminderEnabled(PreferenceScreen root) {
        if (AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_REMINDER_SHOW_TYPE, ReminderHelper.notificationDisplayIndex) == ReminderHelper.notificationDisplayIndex) {
            root.findPreference(AppPrefs.PREF_REMINDER_KEEP_SCREEN).setEnabled(false);
            root.findPreference(AppPrefs.PREF_REMINDER_VOLUME).setEnabled(false);
        } else {
            root.findPreference(AppPrefs.PREF_REMINDER_KEEP_SCREEN).setEnabled(true);
            root.findPreference(AppPrefs.PREF_REMINDER_VOLUME).setEnabled(true);
        }
    }


    /**
     * Keys azan_0 to azan_7 are paired with indices 0 to 7 in the same order, matching the number
     * the click listener takes from each key.
     */
    private void setupAzanScreen() {
        Preference fajrPreference = findPreference("azan_0");
        Preference sunrisePreference = findPreference("azan_1");
        Preference dhuhrPreference = findPreference("azan_2");
        Preference asrPreference = findPreference("azan_3");
        Preference sunsetPreference = findPreference("azan_4");
        Preference maghribPreference = findPreference("azan_5");
        Preference ishaPreference = findPreference("azan_6");
        Preference midnightPreference = findPreference("azan_7");

        updateAzanSummary(fajrPreference, 0);
        updateAzanSummary(sunrisePreference, 1);
        updateAzanSummary(dhuhrPreference, 2);
        updateAzanSummary(asrPreference, 3);
        updateAzanSummary(sunsetPreference, 4);
        updateAzanSummary(maghribPreference, 5);
        updateAzanSummary(ishaPreference, 6);
        updateAzanSummary(midnightPreference, 7);

        fajrPreference.setOnPreferenceClickListener(azanClickListener);
        sunrisePreference.setOnPreferenceClickListener(azanClickListener);
        dhuhrPreference.setOnPreferenceClickListener(azanClickListener);
        asrPreference.setOnPreferenceClickListener(azanClickListener);
        sunsetPreference.setOnPreferenceClickListener(azanClickListener);
        maghribPreference.setOnPreferenceClickListener(azanClickListener);
        ishaPreference.setOnPreferenceClickListener(azanClickListener);
        midnightPreference.setOnPreferenceClickListener(azanClickListener);
    }

    /**
     * Repeats the summary pass from setupAzanScreen without rebinding listeners; it runs on
     * returning from the azan alarm screen, which exists only on the azan screen.
     */
    private void refreshAzanSummaries() {
        Preference fajrPreference = findPreference("azan_0");
        Preference sunrisePreference = findPreference("azan_1");
        Preference dhuhrPreference = findPreference("azan_2");
        Preference asrPreference = findPreference("azan_3");
        Preference sunsetPreference = findPreference("azan_4");
        Preference maghribPreference = findPreference("azan_5");
        Preference ishaPreference = findPreference("azan_6");
        Preference midnightPreference = findPreference("azan_7");

        updateAzanSummary(fajrPreference, 0);
        updateAzanSummary(sunrisePreference, 1);
        updateAzanSummary(dhuhrPreference, 2);
        updateAzanSummary(asrPreference, 3);
        updateAzanSummary(sunsetPreference, 4);
        updateAzanSummary(maghribPreference, 5);
        updateAzanSummary(ishaPreference, 6);
        updateAzanSummary(midnightPreference, 7);
    }

    /**
     * All three methods follow one pattern. The stored index, or the calculator default, picks the
     * summary label from its string array. A click opens a single-choice dialog, and the pick is
     * stored, shown, and followed by a prayer-time recomputation.
     */
    private void setupCalculationScreen() {

        int calcMethod = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_CALC_METHOD, PrayerTimeCalculator.DEFAULT_CALC_METHOD);
        // The stored index is used directly into the labels array, so it must stay within that
        // array's bounds.
        findPreference("preferences_azan_calcmethod").setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_calcmethod_labels)[calcMethod]);

        int juristicMethod = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_JURISTIC_METHOD, PrayerTimeCalculator.DEFAULT_JURISTIC_METHOD);
        findPreference("preferences_azan_juristicmethod")
                .setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_juristicmethod_labels)[juristicMethod]);

        int latitudeMethod = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_LATITUDES_METHOD, PrayerTimeCalculator.DEFAULT_LATITUDE_METHOD);
        findPreference("preferences_azan_latitudesmethod")
                .setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_latitudesmethod_labels)[latitudeMethod]);

        findPreference("preferences_azan_calcmethod").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        int prevSelection = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_CALC_METHOD, PrayerTimeCalculator.DEFAULT_CALC_METHOD);
                        DialogHelper.showSingleChoiceDialog(getActivity(), preference.getTitle(),
                                getActivity().getResources().getStringArray(R.array.preferences_azan_calcmethod_labels),
                                prevSelection, new DialogHelper.ItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int index) {
                                        // Saved before refreshOwqat is called, so anything it
                                        // reads from this preference sees the new method.
                                        AppPrefs.setIntPref(getActivity(), AppPrefs.PREF_AZAN_CALC_METHOD, index);
                                        preference.setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_calcmethod_labels)[index]);
                                        refreshOwqat();
                                    }
                                });
                        return true;
                    }
                }
        );

        findPreference("preferences_azan_juristicmethod").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        int prevSelection = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_JURISTIC_METHOD, PrayerTimeCalculator.DEFAULT_JURISTIC_METHOD);
                        DialogHelper.showSingleChoiceDialog(getActivity(), preference.getTitle(),
                                getActivity().getResources().getStringArray(R.array.preferences_azan_juristicmethod_labels),
                                prevSelection, new DialogHelper.ItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int index) {
                                        // Same order as the calculation method: store, update the
                                        // summary, then recompute times and alarms.
                                        AppPrefs.setIntPref(getActivity(), AppPrefs.PREF_AZAN_JURISTIC_METHOD, index);
                                        preference.setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_juristicmethod_labels)[index]);
                                        refreshOwqat();
                                    }
                                });
                        return true;
                    }
                }
        );

        findPreference("preferences_azan_latitudesmethod").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        int prevSelection = AppPrefs.getIntPref(getActivity(), AppPrefs.PREF_AZAN_LATITUDES_METHOD, PrayerTimeCalculator.DEFAULT_LATITUDE_METHOD);
                        DialogHelper.showSingleChoiceDialog(getActivity(), preference.getTitle(),
                                getActivity().getResources().getStringArray(R.array.preferences_azan_latitudesmethod_labels),
                                prevSelection, new DialogHelper.ItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int index) {

                                        // Same order as the calculation method: store, update the
                                        // summary, then recompute times and alarms.
                                        AppPrefs.setIntPref(getActivity(), AppPrefs.PREF_AZAN_LATITUDES_METHOD, index);
                                        preference.setSummary(getActivity().getResources().getStringArray(R.array.preferences_azan_latitudesmethod_labels)[index]);
                                        refreshOwqat();
                                    }
                                });
                        return true;
                    }
                }
        );
    }

    /**
     * Recomputes times on the shared PrayerTimes instance before rescheduling alarms from them,
     * then broadcasts ACTION_OWQAT so the prayer-times notification can update.
     */
    private void refreshOwqat() {
        PrayerTimes owqatCalculator = PrayerTimes.getInstance(getActivity());
        owqatCalculator.computeTimes();
        owqatCalculator.updateAlarms(getActivity());
        getActivity().sendBroadcast(new Intent(BootNotificationReceiver.ACTION_OWQAT));
    }


    /**
     * Only the prayer-times screen has cityPreference set, so other screens skip this. The
     * location is reloaded first so the summary shows the latest saved city.
     */
    private void updateCitySummary() {
        if (screenKey.equalsIgnoreCase("key_screen_owqat")) {
            owqatHelper.loadLocation();
            cityPreference.setSummary(owqatHelper.getLocation().getDisplayCity());
        }
    }

    /**
     * A manual choice opens ActivityCity2 and finishes in onActivityResult. An automatic choice
     * shows AutoLocationDialog, and any dismissal of that dialog reloads the location, updates the
     * summary and recomputes times.
     */
    private void showCityDialog() {
        CitySelectTypeDialog dialog = new CitySelectTypeDialog();
        dialog.setListener(
                new CitySelectTypeDialog.CitySelectListener() {
                    @Override
                    public void onManualSelected() {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ActivityCity2.class);
                        startActivityForResult(intent, cityRequestCode);
                    }

                    @Override
                    public void onAutoSelected() {
                        AutoLocationDialog autoSelectDialog = new AutoLocationDialog();
                        autoSelectDialog.setDismissListener(
                                new DialogCallback() {
                                    @Override
                                    public void onDialogDismissed(DialogInterface dialog) {
                                        owqatHelper.loadLocation();
                                        updateCitySummary();
                                        refreshOwqat();
                                    }
                                }
                        );
                        autoSelectDialog.show(getFragmentManager(), "Loc");
                    }
                }
        );
        dialog.show(getFragmentManager(), "ChangeCity");
    }

    /**
     * On the notification screen, the extra prayer-times option is enabled exactly while the main
     * prayer-times option is checked.
     */
    private void syncExtraOptionState() {
        if (screenKey.equalsIgnoreCase("key_screen_notification")) {
            if (showOwqatPreference.isChecked()) {
                showOwqatExtraPreference.setEnabled(true);
            } else {
                showOwqatExtraPreference.setEnabled(false);
            }
        }
    }

    /**
     * An empty or null path means silent and gets a fixed label. Any other path yields the
     * ringtone's title, or null when RingtoneManager resolves no ringtone for it.
     */
    public String getRingtoneTitle(Context context, String path) {
        String name = null;
        if (TextUtils.isEmpty(path)) {
            name = "بی صدا";
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(path));
            name = ringtone != null ? ringtone.getTitle(context) : null;
        }
        return name;
    }

    /**
     * The file name is set before setPreferencesFromResource so the inflated preferences bind to
     * "Main". The same XML is inflated for every screen, and rootKey chooses the sub-screen shown.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        PreferenceManager preferenceManager = getPreferenceManager();

        preferenceManager.setSharedPreferencesName("Main");

        setPreferencesFromResource(R.xml.preferences_v14, rootKey);
        screenKey = rootKey;
        // The root screen arrives with a null rootKey. screenKey becomes empty so the later
        // equalsIgnoreCase calls work, and only the root entries get these listeners.
        if (rootKey == null) {
            screenKey = "";
            findPreference("preferences_about_us").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ActivityLauncher.startActivityWithTransition(getActivity(), ActivityAbout.class, true);
                            return true;
                        }
                    }
            );

            findPreference("preferences_changelog").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ChangelogDialog.showChangelog(getActivity(), 0);
                            return true;
                        }
                    }
            );
            findPreference("preferences_checkdate").setOnPreferenceClickListener(this.checkDateListener);
        }


        // Set on every screen before any setup runs, because the city summary and the city dialog
        // handlers use it.
        owqatHelper = PrayerTimes.getInstance(getActivity());
        owqatHelper.computeTimes();
        PreferenceScreen root = getPreferenceScreen();
        // Only the setup for the current screen runs, since the other screens' preferences are not
        // in this hierarchy.
        if (screenKey.equalsIgnoreCase("key_screen_notification")) {
            setupNotificationScreen(root);
        } else if (screenKey.equalsIgnoreCase("key_screen_reminder")) {
            setupReminderScreen(preferenceManager, root);
        } else if (screenKey.equalsIgnoreCase("key_screen_owqat")) {
            setupCityScreen(root);
        } else if (screenKey.equalsIgnoreCase("key_screen_azan")) {
            setupAzanScreen();
        } else if (screenKey.equalsIgnoreCase("key_screen_azan_calculation")) {
            setupCalculationScreen();
        }

        // Both calls check screenKey and do nothing on screens they do not belong to.
        syncExtraOptionState();
        updateCitySummary();
    }

    /**
     * Reached only from the ringtone and vibrate entries bound in bindChangeListener. Only a
     * String value on the ringtone entry is acted on, and returning true lets every change be
     * stored.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == ringtonePreference && newValue instanceof String) {
            String newPath = (String) newValue;
            onRingtoneChanged(newPath);

        }
        return true;
    }

    @Override
    public Fragment getCallbackFragment() {
        return this;
    }

    /**
     * Routes by request code. A canceled picker or missing data leaves the ringtone unchanged,
     * while a null picked URI means silent and is stored as an empty path. The city is reloaded
     * only on RESULT_OK, but azan summaries refresh on any return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ringtoneRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String newPath = uri != null ? uri.toString() : "";
            onRingtoneChanged(newPath);

        } else if (requestCode == cityRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                owqatHelper.loadLocation();
                updateCitySummary();
                refreshOwqat();
            }

        } else if (requestCode == azanRequestCode) {
            refreshAzanSummaries();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // showOwqatPreference is null except on the notification screen, so it is checked before
        // its key is read.
        if (showOwqatPreference != null && key.equals(showOwqatPreference.getKey())) {
            syncExtraOptionState();
        }
    }

    /**
     * Listening starts here and stops in onStop, so preference changes made while the fragment is
     * stopped do not reach it.
     */
    @Override
    public void onStart() {
        super.onStart();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        bindChangeListener(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring registration after super.onStart.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        bindChangeListener(null);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.md_grey_100));
        // Half a dp is converted to pixels for the divider height on this device.
        int dividerHeight = DisplayUtils.dpToPx(getActivity(), 0.5f);
        setDividerHeight(dividerHeight);
    }
}

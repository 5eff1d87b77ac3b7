/*
 * Runs the add/edit screen for a birthday reminder. The person's name and picture come from a
 * picked contact, a gallery image or typing; the date and time come from the inherited pickers;
 * and the pre-alarm comes from a bottom-sheet list of ReminderOffset presets. onCreate binds every
 * view and listener, then either seeds defaults for a new reminder or fills the form from the
 * existing one. Contact and gallery picks go through a permission request on API 23 and later, and
 * their results return through onActivityResult, told apart by request code. Saving checks the
 * name, rolls a past date ahead one year, writes the reminder and its pre-alarm through
 * ReminderDao, schedules them with AlarmScheduler and leaves through exitWithAnimation.
 */
package com.calrirel.pical;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.pical.reminder.AlarmScheduler;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.reminder.ReminderOffset;
import de.hdodenhof.circleimageview.CircleImageView;
import com.calrirel.util.AppUtils;
import com.calrirel.util.BitmapUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.KeyboardUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * Creates a new birthday reminder or edits an existing one, where reminder.id == 0 marks a new
 * one. reminder, calendar, titleEditText and the date, time and pre-alarm list views are
 * inherited fields.
 */
public class ActivityAddBirthday extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    MaterialEditText nameInput;
    CircleImageView contactImage;
    CoordinatorLayout coordinatorLayout;
    FloatingActionButton saveButton;
    AppBarLayout appBarLayout;
    PersianTextView preAlarmText;
    /**
     * The two request codes must differ, because onActivityResult tells a contact pick from a
     * gallery pick only by comparing against them.
     */
    int contactRequestCode = 8500;
    private int imageRequestCode = 1112;


    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // From API 23 the permission is requested first. The gallery opens only from
            // onPermissionGranted, and the empty onPermissionDenied turns a refusal into a no-op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper.requestPermission(ActivityAddBirthday.this, Manifest.permission.READ_EXTERNAL_STORAGE, photoPermissionCallback);
            } else {
                pickImageFromGallery();
            }
        }
    };
    private void pickImageFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, imageRequestCode);
    }
    /**
     * Kept as a field and overwritten on each save, so it never carries a value from an earlier
     * save into the next.
     */
    PersianCalendar alarmTime = new PersianCalendar();
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an empty name blocks saving; the title may be empty, and a name made only of
            // spaces still counts as filled.
            if (nameInput.getText().length() == 0) {
                ToastUtils.showError(ActivityAddBirthday.this, "نام متولد را وارد نکرده اید!");
            } else {
                PersianCalendar now = PersianCalendarUtils.toPersianCalendar(PersianCalendarUtils.currentTimeMillis());
                // Date already passed: move it one year ahead
                if (calendar.getTimeInMillis() < now.getTimeInMillis()) {
                    // Example: saving on 10 Farvardin with the date set to 5 Farvardin of the same
                    // year moves the reminder to 5 Farvardin of the next year.
                    calendar.addToField(Calendar.YEAR, 1);
                }
                reminder.personName = nameInput.getText().toString();
                // The main alarm fires at the event moment itself. alarmTime is a separate
                // calendar holding a copy of calendar's millis.
                alarmTime.setTimeInMillis(calendar.getTimeInMillis());
                reminder.title=titleEditText.getText().toString();
                // lastDateTime and dateTime end up with the same millis here, because alarmTime
                // was just copied from calendar.
                reminder.lastDateTime = calendar.getTimeInMillis();
                reminder.dateTime = alarmTime.getTimeInMillis();
                // The pre-alarm time is derived by subtracting the chosen offset from the main
                // alarm. Example: if getOffset().toMillis() gives 3,600,000, preAlarmTime is
                // dateTime minus one hour.
                reminder.preAlarm.preAlarmTime = reminder.dateTime - reminder.preAlarm.getOffset().toMillis();
                // For a new reminder, its row is inserted first because the returned id becomes
                // the pre-alarm's reminderId. Both generated ids are stored back on the objects
                // before scheduleReminder receives them.
                if (reminder.id == 0) {
                    long id = ReminderDao.insertReminder(ActivityAddBirthday.this, reminder);
                    reminder.preAlarm.reminderId = id;
                    long preAlarmId = ReminderDao.insertPreAlarm(ActivityAddBirthday.this, reminder.preAlarm);
                    reminder.preAlarm.id = preAlarmId;
                    reminder.id = id;
                    ToastUtils.showToast(ActivityAddBirthday.this, "یادآوری ایجاد شد");
                    // The PREF_R1 counter goes up by one only when a reminder is created, never on
                    // an edit.
                    int r1 = AppPrefs.getEncodedIntPref(ActivityAddBirthday.this, AppPrefs.PREF_R1, 0);
                    AppPrefs.setEncodedIntPref(ActivityAddBirthday.this, AppPrefs.PREF_R1, r1+1);
                } else {
                    // An edit cancels the reminder's alarms before its rows are updated. Both
                    // branches then reach the single scheduleReminder call below.
                    AlarmScheduler.cancelReminder(ActivityAddBirthday.this, reminder);
                    ReminderDao.updateReminder(ActivityAddBirthday.this, reminder);
                    ReminderDao.updatePreAlarm(ActivityAddBirthday.this, reminder.preAlarm);
                }

                AlarmScheduler.scheduleReminder(ActivityAddBirthday.this,reminder);
                exitWithAnimation();
            }
        }
    };
    /**
     * Mirrors photoClickListener, but for READ_CONTACTS: on API 23 and later, the contact picker
     * opens only from contactPermissionCallback.
     */
    View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionHelper.requestPermission(ActivityAddBirthday.this, Manifest.permission.READ_CONTACTS, contactPermissionCallback);
            } else {
                pickContact();
            }
        }
    };
    /**
     * Held in final fields so that each request hands PermissionHelper the same callback instance.
     */
    final PermissionCallback photoPermissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            pickImageFromGallery();
        }

        @Override
        public void onPermissionDenied() {

        }
    };
    /**
     * The empty onPermissionDenied means a refused contacts permission leaves the form unchanged
     * and shows nothing.
     */
    final PermissionCallback contactPermissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            pickContact();
        }

        @Override
        public void onPermissionDenied() {

        }
    };

    /**
     * Fills the form from the first row of the picked contact. Choosing a contact drops any custom
     * photo, so image stays null and the contact's picture is only displayed; contactId is
     * what links the reminder to that contact. Any exception, including a null cursor, is only
     * printed.
     */
    private void handleContactResult(Intent data) {
        try {
            Uri contactData = data.getData();
            Cursor cur = getContentResolver().query(contactData, null, null, null, null);
            // A cursor with no rows changes nothing on the form; the cursor is just closed.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                long id = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                nameInput.setText(name);
                reminder.contactId = id;
                reminder.useCustomImage = false;
                reminder.image = null;
                try {
                    // The third argument asks for the high-resolution photo when the contact has
                    // one.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), true);
                    if (inputStream != null) {
                        Bitmap photo = BitmapFactory.decodeStream(inputStream);
                        contactImage.setImageBitmap(photo);
                    } else {
                        // A contact with no photo gets the same placeholder a new reminder starts
                        // with.
                        setDefaultPhoto();
                    }
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDefaultPhoto() {
        contactImage.setImageDrawable(getResources().getDrawable(R.drawable.man_128));
    }

    /**
     * Used only when an existing reminder is opened with a "pos" extra. It waits for the window's
     * enter transition to end before sliding the cards in. Only a visible save button is shrunk to
     * 0 here and grown back later, so a button hidden for a done reminder stays hidden.
     */
    @TargetApi(21)
    private void animateCardsIn() {
        if (saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setScaleX(0);
            saveButton.setScaleY(0);
        }
        final View cardBirthday=findViewById(R.id.cardBirthday),
                cardDate=findViewById(R.id.cardDate),
                cardPreAlarm=findViewById(R.id.cardPreAlarm);
                // INVISIBLE rather than GONE keeps each card's space in the layout. Each card
                // becomes visible again in the onAnimationStart of its own slide.
                cardBirthday.setVisibility(View.INVISIBLE);
                cardDate.setVisibility(View.INVISIBLE);
                cardPreAlarm.setVisibility(View.INVISIBLE);
        getWindow().getEnterTransition().addListener(new SimpleTransitionListener() {
            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself first, so the card animation runs only once even if
                // the enter transition is reused.
                getWindow().getEnterTransition().removeListener(this);
                if (saveButton.getVisibility() == View.VISIBLE)
                    saveButton.animate().scaleX(1).scaleY(1);
                // All three 400 ms slides start together; none waits for another.
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardBirthday.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardBirthday);
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardDate.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardDate);
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardPreAlarm.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardPreAlarm);
            }
        });

    }
    /**
     * Plays the same save-button and card sequence as animateCardsIn, timed by a fixed 300 ms
     * delay instead of the end of a transition. It is used for new reminders and for edits opened
     * without a "pos" extra.
     */
    private void animateCardsDelayed() {
        if (saveButton.getVisibility() == View.VISIBLE) {
            saveButton.setScaleX(0);
            saveButton.setScaleY(0);
        }
        final View cardBirthday=findViewById(R.id.cardBirthday),
                cardDate=findViewById(R.id.cardDate),
                cardPreAlarm=findViewById(R.id.cardPreAlarm);
        cardBirthday.setVisibility(View.INVISIBLE);
        cardDate.setVisibility(View.INVISIBLE);
        cardPreAlarm.setVisibility(View.INVISIBLE);
        // The Handler is created in onCreate on the main thread, so the delayed Runnable runs on
        // the UI thread where the views can be touched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (saveButton.getVisibility() == View.VISIBLE)
                    saveButton.animate().scaleX(1).scaleY(1);
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardBirthday.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardBirthday);
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardDate.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardDate);
                YoYo.with(Techniques.SlideInUp).withListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        cardPreAlarm.setVisibility(View.VISIBLE);
                    }
                }).duration(400).interpolate(new android.support.v4.view.animation.FastOutSlowInInterpolator()).playOn(cardPreAlarm);
            }
        }, 300);

    }

    /**
     * The picked contact comes back through onActivityResult under contactRequestCode and is
     * handled by handleContactResult.
     */
    private void pickContact() {
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(pickContactIntent, contactRequestCode);
    }

    @Override
    protected void exitWithAnimation() {
        // supportFinishAfterTransition() runs only after the save button has shrunk, so back, the toolbar arrow and save all
        // show the scale-down first.
        saveButton.animate().scaleX(0).scaleY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * A pick that is cancelled or has any result code other than RESULT_OK is ignored, leaving the
     * form as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == contactRequestCode && resultCode == RESULT_OK) {
            handleContactResult(data);
        }else
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImage = data.getData();
                // A null bitmap, or an intent without data, leaves both the picture and the
                // reminder unchanged.
                Bitmap bitmap = BitmapUtils.loadFromUri(this, selectedImage, true);
                if (bitmap != null)
                    try {
                        contactImage.setImageBitmap(bitmap);
                        reminder.useCustomImage= true;
                        reminder.image = BitmapUtils.toByteArray(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_birthday);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });
        AppUtils.styleToolbar(this, toolbar);
        ImageButton contactMan = (ImageButton) findViewById(R.id.btnContact);
        contactImage = (CircleImageView) findViewById(R.id.contactImage);
        ImageView addContactImage = (ImageView) findViewById(R.id.viewAddContact);
        nameInput = (MaterialEditText) findViewById(R.id.txtManualContactName);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root_coordinator);
        appBarLayout=(AppBarLayout)findViewById(R.id.app_bar_layout);
        PersianTextView lblDateTime = (PersianTextView) findViewById(R.id.lblDateTime),
                lblPreAlarm = (PersianTextView) findViewById(R.id.lblPreAlarm);
        // The inherited view fields are assigned here. This must happen before updateDateText,
        // updateTimeText and the listener setup below use them.
        titleEditText = (MaterialEditText) findViewById(R.id.txtTitle);
        preAlarmText = (PersianTextView) findViewById(R.id.txtPreAlarm);
        dateView = (PersianTextView) findViewById(R.id.txtDate);
        timeView = (PersianTextView) findViewById(R.id.txtTime);
        listView = (ListView) findViewById(R.id.lstPreAlarms);
        saveButton = (FloatingActionButton) findViewById(R.id.btnSave);
        lblDateTime.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCache.getTintedDrawable(this, R.drawable.clock_24dp, R.color.myAccent), null);
        lblPreAlarm.setCompoundDrawablesWithIntrinsicBounds(null, null,
                DrawableCache.getTintedDrawable(this, R.drawable.alarm_24dp_black, R.color.myAccent), null);
        addContactImage.setImageDrawable(DrawableCache.getTintedDrawable(this, R.drawable.fab_add, R.color.mycolorPrimary));
        contactMan.setOnClickListener(contactClickListener);
        timeView.setOnClickListener(timeClickListener);
        dateView.setOnClickListener(dateClickListener);
        saveButton.setOnClickListener(saveClickListener);
        Typeface typefaceNameTxt = FontManager.getTypeface(this, FontManager.fontByekan);
        nameInput.setTypeface(typefaceNameTxt);
        titleEditText.setTypeface(typefaceNameTxt);
        Typeface typefaceEn = FontManager.getTypeface(this, FontManager.fontVazir);
        nameInput.setAccentTypeface(typefaceEn);
        titleEditText.setAccentTypeface(typefaceEn);
        updateDateText();
        updateTimeText();
        // The pre-alarm sheet starts hidden and expands when preAlarmText is tapped. Choosing a
        // row collapses it rather than hiding it.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_preAlarm));
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        preAlarmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboardForView(ActivityAddBirthday.this,titleEditText);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // Choosing a preset copies only its unit and amount into reminder.preAlarm. preAlarmTime
        // is recomputed from them when the reminder is saved.
        final ArrayAdapter<ReminderOffset> preAlarmAdapter = new ArrayAdapter<>(this, R.layout.list_item_single_choice_reminder, ReminderOffset.getPresets());
        listView.setAdapter(preAlarmAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                preAlarmText.setText(preAlarmAdapter.getItem(position).toString());
                reminder.preAlarm.offsetPeriod = preAlarmAdapter.getItem(position).unit;
                reminder.preAlarm.offset = preAlarmAdapter.getItem(position).amount;
            }
        });
        contactImage.setOnClickListener(photoClickListener);
        titleEditText.setHint("توضیح");
        // reminder.id == 0 means a new reminder, so the fixed repeatType and type codes are set
        // only then; an edit keeps the values it was loaded with.
        if (reminder.id == 0) {
            reminder.repeatType = 3;
            reminder.type = 1;
            setDefaultPhoto();
            // Checking row 0 only marks the list row; reminder.preAlarm keeps whatever offset it
            // already holds until a row is tapped.
            listView.setItemChecked(0, true);
            animateCardsDelayed();
        } else {
            // A done reminder gets no visible save button, so the form can be viewed but not
            // saved.
            if (reminder.done){
                saveButton.setVisibility(View.INVISIBLE);
            }
            // Below API 21 no card animation runs, and the cards are never hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (getIntent().hasExtra("pos")) {
                    final int pos = getIntent().getIntExtra("pos", 0);
                    // Shared-element transitions match views by name, so this name must equal the
                    // one used on the launching side. For example, pos 3 gives "photo3".
                    contactImage.setTransitionName("photo" + pos);
                    // On a recreation, savedInstanceState is non-null, so the cards are not hidden
                    // again waiting for an enter transition.
                    if (savedInstanceState == null)
                        animateCardsIn();
                } else {
                    animateCardsDelayed();
                }
            }
            preAlarmText.setText(reminder.preAlarm.getOffset().toString());
            // getPosition finds the preset that equals the stored offset, so the checked row
            // matches the text set just above.
            listView.setItemChecked(preAlarmAdapter.getPosition(reminder.preAlarm.getOffset()),true);
            titleEditText.setText(reminder.title);
            nameInput.setText(reminder.personName);
            contactImage.setImageDrawable(reminder.getIcon(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Passes the result to PermissionHelper, which calls back the PermissionCallback given to
        // requestPermission.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}

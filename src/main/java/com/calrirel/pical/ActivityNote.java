/*
 * Edits or shows one note. onCreate takes the note from one of three sources: a shared plain-text
 * intent, a serialized "note" extra, or a new note dated by a "date" extra or by the current time.
 * A stored note opens in the read layout and a new one in the edit layout. Tapping the read text
 * switches to editing, and the date view opens a picker that rewrites note.id and sets modified.
 * The add button saves through saveNote, and back and toolbar navigation compare the fields with
 * the note and ask before leaving with unsaved changes.
 */
package com.calrirel.pical;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.data.NoteDao;
import com.calrirel.util.AppUtils;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianEditText;
import com.calrirel.view.PersianTextView;

import java.util.Calendar;

public class ActivityNote extends AppCompatActivity {

    /**
     * Shared by every listener here. id holds the note's date in milliseconds, startTime the last
     * save time, endTime the database id (0 while never stored), description the title field's
     * text and title the body text.
     */
    CalendarEntry note;
    /**
     * Presets the date picker from the note's current date: note.id is split into PersianCalendar
     * year, month and day, which go into the bundle with DATE_TYPE, the only control type the
     * listener below acts on.
     */
    View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SublimePickerFragment pickerFrag = new SublimePickerFragment();
            pickerFrag.setListener(pickerListener);

            // Options
            Bundle bundle = new Bundle();

            PersianCalendar persianCalendar = PersianCalendarUtils.toPersianCalendar(note.id);
            int year = persianCalendar.get(Calendar.YEAR);
            int month = persianCalendar.get(Calendar.MONTH);
            int day = persianCalendar.get(Calendar.DAY_OF_MONTH);

            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putInt("day", day);
            bundle.putInt("control_type", SublimePickerFragment.DATE_TYPE);

            pickerFrag.setArguments(bundle);

            pickerFrag.setStyle(SublimePickerFragment.STYLE_NO_TITLE, 0);
            pickerFrag.show(getSupportFragmentManager(), "SUBLIME_PICKER");
        }
    };
    /**
     * Applies only DATE_TYPE results; onCancelled does nothing, so cancelling keeps the old date.
     */
    SublimePickerFragment.Listener pickerListener = new SublimePickerFragment.Listener() {
        @Override
        public void onDateTimeRecurrenceSet(int pickerId,
                                             int controlType,
                                             SelectedDate selectedDate,
                                             int hourOfDay, int minute,
                                             SublimeRecurrencePicker.RecurrenceOption recurrenceOption,
                                             String recurrenceRule) {
            // Reflect the selected date in the TextView
            if (controlType == SublimePickerFragment.DATE_TYPE) {

                // The picked day's Calendar is reduced to epoch milliseconds and replaces the
                // note's date.
                note.id = selectedDate.getFirstDate().getTimeInMillis();
                dateView.setText(PersianCalendarUtils.formatDateTime(note.id));

                // A date change alters no text field, so this flag is what lets the back and
                // navigation checks see a stored note as edited.
                modified = true;
            }
        }

        @Override
        public void onCancelled() {

        }
    };
    PersianTextView dateView;
    PersianEditText contentEdit;
    PersianEditText titleEdit;
    PersianTextView lastTimeView;
    /**
     * Shared by the title and body read views. The tapped view's id picks which edit field gets
     * focus once the read layout is hidden and the edit layout shown.
     */
    View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            readLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            final PersianEditText editText = v.getId() == R.id.txtTitleRead ? titleEdit : contentEdit;
            // Focus and the soft keyboard are requested 250 ms after the layout swap rather than
            // within the same click.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 250);
        }
    };
    View editLayout;
    View readLayout;
    /**
     * Set only by a date pick and never reset. After one pick, leaving a stored note always
     * prompts.
     */
    boolean modified = false;

    /**
     * Returns false without writing when title and body are both empty. Otherwise it stamps the
     * current time and inserts or updates the note.
     */
    private boolean saveNote() {
        long t = PersianCalendarUtils.currentTimeMillis();
        if (TextUtils.isEmpty(contentEdit.getText()) && TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showToast(ActivityNote.this, "چیزی برای ذخیره ننوشتید!");
            return false;
        }
        // startTime is what onCreate shows as the last-edit time.
        note.startTime = t;
        // The title field goes into description and the body into title. onCreate and the note
        // list read them back the same way.
        note.description = titleEdit.getText().toString();
        note.title = contentEdit.getText().toString();
        // endTime 0 marks a never-stored note. The insert's returned id is kept in endTime, so a
        // second save on the same note updates that row instead of inserting another.
        if (note.endTime == 0) {
            long id = NoteDao.insertNote(this, note);
            note.endTime = id;
        } else {
            NoteDao.updateNote(ActivityNote.this, note);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Prompts in two cases: a never-stored note with a non-empty body (a title alone does not
        // prompt), or a stored note whose date was picked or whose text differs from the saved
        // fields. Example: typing one character into a stored note's body makes TextUtils.equals
        // false and shows the dialog.
        if ((note != null && note.endTime == 0 && !TextUtils.isEmpty(contentEdit.getText())) ||
                (note != null && note.endTime != 0 && (modified ||
                        !TextUtils.equals(note.description, titleEdit.getText()) ||
                        !TextUtils.equals(note.title, contentEdit.getText())))) {
            DialogHelper.showConfirmDialog(this, "یادداشت ذخیره نشده،ذخیره کنم؟",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is ignored. If both fields were emptied, saveNote only
                            // shows its toast and the activity still closes without writing.
                            saveNote();
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same test and dialog as onBackPressed, but the unchanged case calls finish
                // directly.
                if (note != null && note.endTime == 0 && !TextUtils.isEmpty(contentEdit.getText()) ||
                        (note != null && note.endTime != 0 && (modified ||
                                !TextUtils.equals(note.description, titleEdit.getText()) ||
                                        !TextUtils.equals(note.title, contentEdit.getText())))) {
                    DialogHelper.showConfirmDialog(ActivityNote.this, "یادداشت ذخیره نشده،ذخیره کنم؟",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveNote();
                                    finish();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } else {
                    finish();
                }

            }
        });
        AppUtils.styleToolbar(ActivityNote.this, toolbar);
        contentEdit = (PersianEditText) findViewById(R.id.txtContent);
        dateView = (PersianTextView) findViewById(R.id.txtDate);
        titleEdit = (PersianEditText) findViewById(R.id.txtTitle);
        lastTimeView = (PersianTextView) findViewById(R.id.txtLastTime);
        final FloatingActionButton addButton = (FloatingActionButton) findViewById(R.id.btnAdd);
        final PersianTextView titleView = (PersianTextView) findViewById(R.id.txtTitleRead);
        final PersianTextView contentView = (PersianTextView) findViewById(R.id.txtContentRead);
        editLayout = findViewById(R.id.lytEdit);
        readLayout = findViewById(R.id.lytRead);
        contentView.setOnClickListener(readClickListener);
        titleView.setOnClickListener(readClickListener);
        // A shared plain-text intent starts a new note whose body is the shared text and whose
        // date is now.
        if ("text/plain".equals(getIntent().getType())) {
            note = new CalendarEntry();
            String sharedText=getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if(!TextUtils.isEmpty(sharedText))
                note.title=sharedText;
            note.id = PersianCalendarUtils.currentTimeMillis();

        } else if (getIntent().hasExtra("note")) {
            // A note passed from the list keeps its stored id, date and text.
            note = (CalendarEntry) getIntent().getSerializableExtra("note");
        } else {
            // Otherwise a new note is dated from the "date" extra, or now when it is absent. The
            // note manager's add button sends no extras, so it gets the current time.
            long d = getIntent().getLongExtra("date", PersianCalendarUtils.currentTimeMillis());
            note = new CalendarEntry();
            note.id = d;
        }
        if (!TextUtils.isEmpty(note.description))
            titleEdit.setText(note.description);
        if (!TextUtils.isEmpty(note.title))
            contentEdit.setText(note.title);

        dateView.setText(PersianCalendarUtils.formatDateTime(note.id));
        // A stored note (endTime > 0) opens read-only, with the last save time from startTime. A
        // new note opens straight in the edit layout.
        if (note.endTime > 0) {
            contentView.setText(note.title);
            titleView.setText(note.description);
            lastTimeView.setText("آخرین ویرایش:" + PersianCalendarUtils.formatTime24h(note.startTime) + "  " + PersianCalendarUtils.formatPersianSlashDate(note.startTime));
            editLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.VISIBLE);
        } else {
            readLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only when saveNote stored something. With both fields empty, the activity
                // stays open after the toast.
                if (saveNote())
                    finish();
            }
        });
        dateView.setClickable(true);
        dateView.setOnClickListener(dateClickListener);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_note, menu);
        // Delete, share and copy need a stored note, so they are hidden while endTime is 0.
        if (note.endTime == 0) {
            MenuItem item = menu.findItem(R.id.btnDelete);
            item.setVisible(false);
            MenuItem item2 = menu.findItem(R.id.btnShare);
            item2.setVisible(false);
            MenuItem item3 = menu.findItem(R.id.btnCopy);
            item3.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.btnDelete:
                DialogHelper.showConfirmDialog(this, "یادداشت رو حذف کنم؟",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the note as loaded, including its endTime id, then
                                // closes.
                                NoteDao.deleteNote(ActivityNote.this, note);
                                finish();
                            }
                        }, null);
                break;
            case R.id.btnCopy:
                // Copy and share use note.title, the body as last loaded or saved, not unsaved
                // text in the edit field.
                AppUtils.copyToClipboard(ActivityNote.this, note.title);
                break;
            case R.id.btnShare:
                AppUtils.shareText(ActivityNote.this, note.title);
                break;
        }
        // Every item reports true, whether or not a case matched it.
        return true;
    }
}

/*
 * Shows the stored reminders in a list grouped under expandable day headings, and opens the
 * editors that add or change them. The list always comes from ReminderDao.getAllReminders passed
 * through buildItems, and it is rebuilt the same way when an editor returns with request code 110
 * and when the "com.pical.reminder.received" broadcast arrives. buildItems returns only heading
 * rows with the reminders held as their sub items, so each rebuild is followed by expandAll. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.calrirel.pical;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrirel.pical.calendar.PersianCalendar;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.calrirel.pical.reminder.Reminder;
import com.calrirel.pical.reminder.ReminderDao;
import com.calrirel.pical.reminder.ReminderHelper;
import com.calrirel.pical.utils.PermissionRequester;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.AppUtils;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ActivityReminders extends AppCompatActivity
{
    RecyclerView recyclerView;
    FloatingActionMenu fabMenu;
    RemindersAdapter adapter;
    /**
     * Shared by every instance of the activity; the static block below gives it the one action
     * that reminderReceiver reacts to.
     */
    private static final IntentFilter receiverFilter = new IntentFilter();

    static {
        receiverFilter.addAction("com.pical.reminder.received");
    }
    /**
     * Opens the birthday editor with type 1 under request code 110, so onActivityResult rebuilds
     * the list when that editor returns.
     */
    View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //without a purchase only a limited number of reminders can be added
            int usedCount = AppPrefs.getEncodedIntPref(ActivityReminders.this, AppPrefs.PREF_R1, 0);
            boolean paid = StoreUtil.isPaid(ActivityReminders.this);
            // A purchase lifts the limit. Without one, a new reminder is allowed only while the
            // stored PREF_R1 count is below StoreUtil.bazaarVersion. Otherwise the editor is not
            // opened and the purchase prompt shows with reason 1 instead.
            if ((paid || usedCount < StoreUtil.bazaarVersion)) {
                ActivityReminders.this.fabMenu.close(true);
                Intent i = new Intent();
                i.putExtra("type", 1);
                ActivityLauncher.startActivityForResultWithTransition(ActivityReminders.this, ActivityAddBirthday.class, i, 110, true);
            } else {
                PermissionRequester.showPurchasePrompt(ActivityReminders.this, 1);
            }
        }
    };
    /**
     * Uses the same purchase limit as birthdayClickListener, but opens ActivityAddReminder2 with
     * type 0.
     */
    View.OnClickListener reminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int usedCount = AppPrefs.getEncodedIntPref(ActivityReminders.this, AppPrefs.PREF_R1, 0);
            boolean paid = StoreUtil.isPaid(ActivityReminders.this);
            if ((paid || usedCount < StoreUtil.bazaarVersion)) {
                ActivityReminders.this.fabMenu.close(true);
                Intent i = new Intent();
                i.putExtra("type", 0);
                ActivityLauncher.startActivityForResultWithTransition(ActivityReminders.this, ActivityAddReminder2.class, i, 110, true);
            } else {
                PermissionRequester.showPurchasePrompt(ActivityReminders.this, 1);
            }
        }
    };
    /**
     * Throws away the current rows and rebuilds them from the DAO, so changes made outside this
     * screen show up while it is open.
     */
    private final BroadcastReceiver reminderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pical.reminder.received")) {
                ActivityReminders.this.adapter.replaceData(ActivityReminders.this.buildItems(ReminderDao.getAllReminders(ActivityReminders.this)));
                // The rebuilt list holds only heading rows, and the reminder rows appear only once
                // their headings are expanded.
                ActivityReminders.this.adapter.expandAll();
            }
        }
    };

    /**
     * A list row for one reminder, linked to the heading it was filed under.
     */
    class ReminderItem implements MultiItemEntity {
        public CategoryItem category;
        public Reminder reminder;

        public ReminderItem(CategoryItem category, Reminder reminder) {
            this.reminder = reminder;
            this.category = category;
        }

        @Override
        public int getItemType() {
            // The view type picks the layout in RemindersAdapter. For example, a reminder with
            // type 0 gives 1 (plain reminder row), and type 1 or any other value gives 2 (birthday
            // row).
            return this.reminder.type == 0 ? 1 : 2;
        }
    }

    /**
     * The view type numbers registered here must match the getItemType values: 0 from
     * CategoryItem, 1 and 2 from ReminderItem.
     */
    public class RemindersAdapter extends BaseMultiItemQuickAdapter {
        public RemindersAdapter(List<MultiItemEntity> list) {
            super(list);
            addItemType(0, R.layout.list_item_reminder_category);
            addItemType(1, R.layout.list_item_reminder);
            addItemType(2, R.layout.list_item_birthday);
            // Expands every heading at construction, so the first list shows its reminder rows
            // without a tap.
            expandAll();
        }

        /**
         * A heading row gets only its title and returns early. A reminder row gets its title, time
         * and date, then the extras for its type, then a click handler. Only reminder rows get
         * that handler, so the cast to ReminderItem inside it holds.
         */
        protected void bindItem(final BaseViewHolder helper, MultiItemEntity remItem) {
            if (helper.getItemViewType() == 0) {
                helper.setText(R.id.txtTitle, ((CategoryItem) remItem).title);
                return;
            }
            Reminder reminder = ((ReminderItem) remItem).reminder;
            PersianTextView txtTitle = (PersianTextView) helper.getView(R.id.txtTitle);
            View card = helper.getView(R.id.card);
            PersianTextView txtTime = (PersianTextView) helper.getView(R.id.txtTime);
            PersianTextView txtDate = (PersianTextView) helper.getView(R.id.txtDate);
            // Collects the weekday letters for weekly repeats. The other branches replace it or
            // leave it empty.
            String repText="";
            txtTitle.setText(reminder.title);
            txtTime.setText(PersianCalendarUtils.formatTime24h(reminder.dateTime));
            txtDate.setText(PersianCalendarUtils.formatMonthDay(reminder.dateTime));
            //set repeat-type text for simple reminders
            if (helper.getItemViewType() == 1) {
                PersianTextView txtRepeat = (PersianTextView) helper.getView(R.id.txtRepeat);
                if (reminder.repeatType == 0) {
                    txtRepeat.setText("");
                } else if (reminder.repeatType == 1) {
                    // weekdayRepeats is a comma-separated list of weekday numbers, and an entry
                    // that is not an integer makes parseInt throw. For example, "1,3" becomes
                    // letter(1)،letter(3)، and then, once the trailing separator is cut, the row
                    // shows "name(letter(1)،letter(3))".
                    List<String> types = Arrays.asList((reminder.weekdayRepeats).split(","));
                    for (String type : types)
                        repText += ReminderHelper.getWeekdayLetter(Integer.parseInt(type)) + "،";
                    // Removes the Persian comma added after the last letter.
                    if (repText.length() > 1)
                        repText = repText.substring(0, repText.length() - 1);
                    txtRepeat.setText(String.format(Locale.ENGLISH, "%s(%s)", reminder.getRepeatTypeName(), repText));
                } else {
                    repText = reminder.getRepeatTypeName();
                    txtRepeat.setText(repText);
                }
            }
            //show person data for birthday reminders
            else if (helper.getItemViewType() == 2) {
                ImageView imgPerson = (ImageView) helper.getView(R.id.imgPerson);
                PersianTextView txtPersonTxt = (PersianTextView) helper.getView(R.id.txtContactName);
                txtPersonTxt.setText(reminder.personName);
                imgPerson.setImageDrawable(reminder.getIcon(ActivityReminders.this));
                //use a default title if the reminder has none
                if (TextUtils.isEmpty(reminder.title))
                    txtTitle.setText("یادآوری تولد");
                else
                    txtTitle.setText(reminder.title);
            }
            // The position is read when the card is tapped, not when it is bound, so the row's
            // current position is used after the list changes.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = helper.getAdapterPosition();
                    ReminderItem item = (ReminderItem) RemindersAdapter.this.getItem(pos);
                    Reminder reminder = item.reminder;
                    Intent intent = new Intent();
                    intent.putExtra("id", reminder.id);
                    intent.putExtra("type", reminder.type);
                    // Reminders of type 0 open the plain reminder editor. Any other type opens the
                    // birthday editor, and from Lollipop on it is opened with a shared-element
                    // transition of the person image named "photo" plus the position, with that
                    // position also passed in the intent.
                    if (reminder.type == 0) {
                        ActivityLauncher.startActivityForResultWithTransition(ActivityReminders.this, ActivityAddReminder2.class, intent, 110, true);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.putExtra("pos", pos);
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ActivityReminders.this, helper.getView(R.id.imgPerson), "photo" + pos);
                            ActivityLauncher.startActivityForResultWithOptions(ActivityReminders.this, ActivityAddBirthday.class, intent, 110, options);
                        } else
                            ActivityLauncher.startActivityForResultWithTransition(ActivityReminders.this, ActivityAddBirthday.class, intent, 110, true);
                    }
                }
            });
        }

        /**
         * The adapter is declared without a type argument, so items arrive as Object and are cast
         * to MultiItemEntity before binding.
         */
        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindItem(baseViewHolder, (MultiItemEntity) o);
        }
    }

    /**
     * An expandable heading row at level 0, with view type 0. order keeps the number given at
     * construction, which buildItems sets to -1, 0, 1 and 1000.
     */
    private class CategoryItem extends AbstractExpandableItem<ReminderItem> implements MultiItemEntity {
        public int order;
        public String title;

        public CategoryItem(String title, int order) {
            this.title = title;
            this.order = order;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }
    }

    private ReminderItem createReminderItem(CategoryItem category, Reminder reminder) {
        return new ReminderItem(category, reminder);
    }

    /**
     * Files each reminder under expired, today, tomorrow or coming, keeping the order the
     * reminders come in within each heading. Headings are added in that fixed order, not by their
     * order field.
     */
    private ArrayList<MultiItemEntity> buildItems(ArrayList<Reminder> reminders) {
        ArrayList<MultiItemEntity> list = new ArrayList();
        CategoryItem categoryItemExpired = new CategoryItem("سر رسیده شده", -1);
        CategoryItem categoryItemToday = new CategoryItem("امروز", 0);
        CategoryItem categoryItemTomorrow = new CategoryItem("فردا", 1);
        CategoryItem categoryItemComing = new CategoryItem("آینده", 1000);
        // reminderPc is reused for every reminder. Today and tomorrow are fixed once, when the
        // method starts.
        PersianCalendar reminderPc=new PersianCalendar();
        PersianCalendar pcToday=new PersianCalendar();
        PersianCalendar pcTomorrow=new PersianCalendar();
        // Tomorrow is found by adding one to the day of the year, so the calendar type is left to
        // handle the roll into the next year.
        pcTomorrow.addToField(Calendar.DAY_OF_YEAR, 1);
        for (Reminder reminder : reminders) {
            //all of done reminders will go to expired category
            if (reminder.done) {
                categoryItemExpired.addSubItem(createReminderItem(categoryItemExpired, reminder));
                continue;
            }
            //categorize the remaining reminders by their day
            reminderPc.setTimeInMillis(reminder.dateTime);
            // A reminder that is not done goes to today or tomorrow only on an exact day match.
            // Any other date, earlier or later, goes to the coming heading. For example, a
            // reminder dated two days ago that is not done is listed under "آینده".
            if (PersianCalendarUtils.isSameDay(reminderPc,pcToday))
                categoryItemToday.addSubItem(createReminderItem(categoryItemToday, reminder));
            else if (PersianCalendarUtils.isSameDay(reminderPc,pcTomorrow))
                categoryItemTomorrow.addSubItem(createReminderItem(categoryItemTomorrow, reminder));
            else
                categoryItemComing.addSubItem(createReminderItem(categoryItemComing, reminder));
        }
        // Headings with no reminders are left out, so with no reminders at all the list is empty.
        if (categoryItemExpired.hasSubItem())
            list.add(categoryItemExpired);
        if (categoryItemToday.hasSubItem())
            list.add(categoryItemToday);
        if (categoryItemTomorrow.hasSubItem())
            list.add(categoryItemTomorrow);
        if (categoryItemComing.hasSubItem())
            list.add(categoryItemComing);
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every editor launch here uses request code 110. The result code and data are not read,
        // so the list is rebuilt even when the editor was cancelled.
        if (requestCode == 110) {
            adapter.replaceData(buildItems(ReminderDao.getAllReminders(this)));
            adapter.expandAll();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receiver callbacks run on the main thread, as onCreate does, so adapter is already set
        // by the time onReceive can run.
        registerReceiver(reminderReceiver, receiverFilter);
        setContentView(R.layout.activity_reminders);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityReminders.this.finish();
            }
        });

        AppUtils.styleToolbar(this, toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.lstReminders);

        ArrayList<Reminder> reminders = ReminderDao.getAllReminders(this);
        adapter = new RemindersAdapter(buildItems(reminders));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The list's own size is declared independent of its contents, so adapter updates do not
        // force a new layout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        FloatingActionButton btnNewBirthday = (FloatingActionButton) findViewById(R.id.btnNewBirthday);
        FloatingActionButton btnNewReminder = (FloatingActionButton) findViewById(R.id.btnNewReminder);

        // fabMenu is first used only inside the click listeners, after this assignment.
        fabMenu = (FloatingActionMenu) findViewById(R.id.mnuFloat);
        btnNewBirthday.setOnClickListener(birthdayClickListener);
        btnNewReminder.setOnClickListener(reminderClickListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reminders, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it the activity would keep receiving
        // broadcasts after it is destroyed.
        unregisterReceiver(reminderReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item opens a screen, but every item, handled or not, is reported as
        // consumed by returning true.
        switch (item.getItemId()) {
            case R.id.btnHelp:
                Intent j = new Intent();
                // Opens the help screen with "reminder" passed under the key cat.
                j.putExtra("cat", "reminder");
                ActivityLauncher.startActivityWithIntent(this, ActivityHelp.class, j);
                break;
        }
        return true;
    }
}

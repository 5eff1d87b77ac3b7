/*
 * Lists every note from NoteDao, filters them as the user types in the search view, and runs
 * backup export and restore through NoteBackup. The add button and each card start ActivityNote
 * with request code 110. When that code comes back, onActivityResult reloads the list and drops
 * the search snapshot. Search keeps a full snapshot in allNotes and pushes filtered lists into
 * NoteAdapter, which copies them into its own list. Backup and restore first request storage
 * permission on Android 6.0 and later, and onCreateView with viewFactory restyles overflow menu
 * rows as they are inflated.
 */
package com.calrirel.pical;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ListMenuItemView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.data.NoteBackup;
import com.calrirel.pical.data.NoteDao;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.pical.view.adapter.WrappedAdapter;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.AppUtils;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FileUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ActivityNoteManager extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    RecyclerView notesList;
    /**
     * The inner adapter. The RecyclerView holds it inside a WrappedAdapter, so list updates go
     * through this reference.
     */
    NoteAdapter adapter;
    FloatingActionButton addButton;

    /**
     * Reached after write permission is granted, or directly below Android 6.0. A second
     * confirmation guards the export.
     */
    private void confirmBackup() {
        DialogHelper.showConfirmDialog(ActivityNoteManager.this, "از یادداشتها پشتیبان بگیرم؟",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NoteBackup.exportBackup(ActivityNoteManager.this);
                    }
                }, null);

    }

    private void showRestoreDialog() {
        // listFiles returns null when the directory is missing or unreadable. The check below
        // treats that like an empty folder.
        final File[] backups = new File(NoteBackup.getBackupDir()).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(NoteBackup.backupExtension);
            }
        });
        if (backups == null || backups.length == 0) {
            ToastUtils.showLongToast(this, "فایلی جهت بازیابی وجود ندارد");
            return;
        }
        String[] names = new String[backups.length];
        for (int i = 0; i < backups.length; i++) {
            // names[i] is the label for backups[i], so a checked list position indexes straight
            // back into backups.
            names[i] = FileUtils.removeFileExtension(backups[i].getName());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        DialogHelper.setCustomTitle(ActivityNoteManager.this, builder, "فایلی که میخواهید بازیابی کنید را انتخاب کنید");
        // Position 0 starts checked and no item listener is set. The choice is read from the
        // dialog's list view only when the positive button is pressed.
        builder.setSingleChoiceItems(new ArrayAdapter<String>(this, R.layout.list_item_single_choice, names), 0, null);
        builder.setPositiveButton("انتخاب", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Reloads when the restore ends, only if it reports at least one note.
                NoteBackup.importDatabase(ActivityNoteManager.this, backups[position].getAbsolutePath(), new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNotes(NoteDao.getAllNotes(ActivityNoteManager.this));
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        DialogHelper.showDialog(this, builder.create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code both launchers of ActivityNote use. The result code is not
        // checked, so the list reloads after a save, a delete or a plain back. Clearing allNotes
        // makes the next search query read the database again.
        if (requestCode == 110) {
            allNotes = null;
            adapter.setNotes(NoteDao.getAllNotes(ActivityNoteManager.this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_manager);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.styleToolbar(ActivityNoteManager.this, toolbar);
        notesList = (RecyclerView) findViewById(R.id.lstNotes);
        addButton = (FloatingActionButton) findViewById(R.id.btnAdd);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.myAccent));

        // This list becomes the adapter's own list, which setNotes later clears and refills in
        // place.
        adapter = new NoteAdapter(NoteDao.getAllNotes(this));
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ActivityNoteManager.this);
        notesList.setLayoutManager(mLayoutManager);


        notesList.setAdapter(new WrappedAdapter<>(adapter, notesList));
        notesList.setHasFixedSize(true);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An intent without extras makes ActivityNote start a new note dated now.
                Intent intent = new Intent();
                ActivityLauncher.startActivityForResultWithIntent(ActivityNoteManager.this, ActivityNote.class, intent, 110);
                overridePendingTransition(R.anim.slide_in_child_bottom, R.anim.slide_out);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getAllNotes returns its list directly, so the spinner can be stopped right after
                // the reload.
                adapter.setNotes(NoteDao.getAllNotes(ActivityNoteManager.this));
                swipeRefresh.setRefreshing(false);
            }
        });
        Animation animationSlideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        addButton.startAnimation(animationSlideInLeft);

        // Restyles inflated menu items: font, text size and icon position
        viewFactory = new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {

                final View finalView;
                try {
                    // The null prefix means name must already be a fully qualified class name,
                    // which onCreateView passes only for ListMenuItemView.
                    finalView = LayoutInflater.from(context).createView(name, null, attrs);
                    // createView builds only the row itself; the inflater adds its title and icon
                    // children afterwards. The restyle is therefore posted so it runs once
                    // inflation has finished.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            Typeface face = FontManager.getTypeface(ActivityNoteManager.this, FontManager.fontVazir);
                            TextView textView = (TextView) finalView.findViewById(R.id.title);
                            ImageView imageView = (ImageView) finalView.findViewById(R.id.icon);
                            textView.setTypeface(face);
                            textView.setTextSize(15);
                            ListMenuItemView listMenuItemView = (ListMenuItemView) finalView;
                            // Removing the icon and re-adding it at index 1 places it after the
                            // row's first child, whatever position the layout gave it.
                            listMenuItemView.removeView(imageView);
                            listMenuItemView.addView(imageView, 1);
                        }
                    });
                    return finalView;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }
        };
    }

    LayoutInflater.Factory viewFactory;
    /**
     * Full note list that search filters. null means it must be reloaded before the next filter.
     */
    ArrayList<CalendarEntry> allNotes = null;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_notemanager, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        // The SearchView is the menu item's action view. Without it, no search listeners are set,
        // but the menu still shows.
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            AppUtils.styleSearchView(this, searchView);
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus takes a fresh snapshot, so notes changed since the last search
                    // are included.
                    if (hasFocus) {
                        allNotes = NoteDao.getAllNotes(ActivityNoteManager.this);
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // True marks the submit as handled, so the SearchView starts no search intent.
                    // Filtering happens on each text change instead.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Loads the snapshot when focus did not, for example right after
                    // onActivityResult cleared it.
                    if (allNotes == null)
                        allNotes = NoteDao.getAllNotes(ActivityNoteManager.this);
                    if (TextUtils.isEmpty(newText)) {
                        adapter.setNotes(allNotes);
                    } else {
                        // Case-sensitive substring match: the body (title) first, then the title
                        // text (description). The else-if adds each note at most once. Example:
                        // query "ab" against body "cab" and title "abc" adds that note once,
                        // through the first test.
                        ArrayList<CalendarEntry> result = new ArrayList<>();
                        for (CalendarEntry ce : allNotes) {
                            if (!TextUtils.isEmpty(ce.title) && ce.title.contains(newText)) {
                                result.add(ce);
                            } else if (!TextUtils.isEmpty(ce.description) && ce.description.contains(newText)) {
                                result.add(ce);
                            }
                        }
                        adapter.setNotes(result);
                    }
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        View view = null;
        // Only ListMenuItemView rows are intercepted. Every other view uses the activity's default
        // creation.
        if (name.contains("android.support.v7.view.menu.ListMenuItemView")) {
            LayoutInflater inflater = LayoutInflater.from(context);
            try {
                view = inflater.createView(name, null, attrs);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (view == null)
            view = super.onCreateView(parent, name, context, attrs);
        else if (viewFactory != null) {
            // The directly created row is replaced by the factory's row, which also schedules the
            // restyle. Before onCreate sets viewFactory, the direct row is used unstyled.
            view = viewFactory.onCreateView(name, context, attrs);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.btnBackup:
                // getItemCount counts the list currently shown, so a search with no matches also
                // blocks backup.
                if (adapter.getItemCount() == 0) {
                    ToastUtils.showToast(this, "هنوز یادداشتی ننوشتی!");
                } else {
                    // Runtime storage permission exists from Android 6.0 on; earlier versions go
                    // straight to the confirmation. A denial does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        confirmBackup();
                                    }

                                    @Override
                                    public void onPermissionDenied() {

                                    }
                                });
                    } else
                        confirmBackup();
                }
                break;
            case R.id.btnHelp:
                Intent intent = new Intent();
                intent.putExtra("cat", "note");
                ActivityLauncher.startActivityWithIntent(this, ActivityHelp.class, intent);
                break;
            case R.id.btnRestore:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Restore asks for read rather than write permission, with the same version
                    // split and silent denial.
                    PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            new PermissionCallback() {
                                @Override
                                public void onPermissionGranted() {
                                    showRestoreDialog();
                                }

                                @Override
                                public void onPermissionDenied() {

                                }
                            });
                } else
                    showRestoreDialog();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result is handed unchanged to PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Extends the raw RecyclerView.Adapter, so the overridden create and bind methods cast to and
     * from NoteViewHolder. notes is the list given to the constructor and is changed in place.
     */
    public class NoteAdapter
            extends RecyclerView.Adapter {

        ArrayList<CalendarEntry> notes;

        public NoteAdapter(ArrayList<CalendarEntry> notes) {
            this.notes = notes;
        }

        class NoteViewHolder extends RecyclerView.ViewHolder {
            PersianTextView titleView;
            PersianTextView contentView;
            PersianTextView timeView;
            CardView card;

            public NoteViewHolder(View itemView) {
                super(itemView);
                contentView = (PersianTextView) itemView.findViewById(R.id.txtContent);
                titleView = (PersianTextView) itemView.findViewById(R.id.txtTitle);
                card = (CardView) itemView.findViewById(R.id.card);
                timeView = (PersianTextView) itemView.findViewById(R.id.txtTime);
                // Attached once per holder. It reads getAdapterPosition at click time, so it opens
                // whichever note the recycled holder currently shows.
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        CalendarEntry note = notes.get(pos);
                        Intent i = new Intent();
                        // Sent under "note", which ActivityNote checks before creating a new note.
                        // Request code 110 makes the list reload afterwards.
                        i.putExtra("note", note);
                        i.setClass(ActivityNoteManager.this, ActivityNote.class);
                        ActivityNoteManager.this.startActivityForResult(i, 110);
                        ActivityNoteManager.this.overridePendingTransition(R.anim.slide_in_child_bottom, R.anim.slide_out);
                    }
                });
            }
        }

        // Create new views (invoked by the layout manager)
        public NoteViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note, parent, false);
            return new NoteViewHolder(v);
        }

        public CalendarEntry getNote(int pos) {
            return notes.get(pos);
        }

        // Replace the contents of a view (invoked by the layout manager)
        public void bindHolder(NoteViewHolder holder, int position) {
            CalendarEntry note = getNote(position);
            // title holds the body and description the title, matching how ActivityNote saves
            // them. The date line uses id, the note's date, not its last save time.
            holder.contentView.setText(note.title);
            holder.titleView.setText(note.description);
            holder.timeView.setText(PersianCalendarUtils.formatPersianSlashDate(note.id));

        }

        public void setNotes(ArrayList<CalendarEntry> notes) {
            // Copies rather than keeps the argument, so clearing the display never empties the
            // allNotes snapshot. Because clear runs first, passing the adapter's own list would
            // leave it empty.
            this.notes.clear();
            this.notes.addAll(notes);
            notifyDataSetChanged();
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return notes.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Casts here and in onCreateViewHolder connect the raw adapter API to the typed
            // createHolder and bindHolder.
            bindHolder((NoteViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

}

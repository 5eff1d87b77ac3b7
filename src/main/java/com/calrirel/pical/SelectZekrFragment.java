/*
 * Lets the user pick a zekr from ZekrRepository and return its id to the calling activity, or open
 * ZekrEditFragment to add a new entry or edit a user-defined one. onCreateView inflates the dialog
 * layout, fills a RecyclerView through the nested ZekrAdapter and wires the add and cancel
 * buttons. A tap sets the result and finishes the activity. A long press on an editable entry, or
 * the add button, swaps the edit fragment into list_container on the back stack, so Back returns
 * to the list.
 */
package com.calrirel.pical;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrirel.pical.zekr.ZekrRecord;
import com.calrirel.pical.zekr.ZekrRepository;
import com.calrirel.util.DisplayUtils;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;

public class SelectZekrFragment extends Fragment {

    RecyclerView recyclerView;
    ZekrAdapter adapter;

    /**
     * Raw-typed adapter: the typed createHolder and bindHolder do the work, and the overridden
     * callbacks cast to ZekrViewHolder.
     */
    public class ZekrAdapter extends RecyclerView.Adapter{

        /**
         * The adapter's own list, filled by copying in the constructor's list, so later adds or
         * removals on the caller's list do not show here.
         */
        private ArrayList<ZekrRecord> zekrs = new ArrayList<>();

        private Context context;

        public class ZekrViewHolder extends RecyclerView.ViewHolder
        {

            PersianTextView textView;

            public ZekrViewHolder(View itemView) {
                super(itemView);
                textView = (PersianTextView) itemView.findViewById(R.id.txtContent);
                // Listeners are set once per holder and look the record up by getAdapterPosition
                // when the event fires, so they follow the holder when it is rebound to another
                // row.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ZekrRecord zekr = zekrs.get(getAdapterPosition());

                        // Only user-defined entries can be edited
                        if (!zekr.editable)
                            return true;

                        // Reached only for editable entries; read-only ones return true first,
                        // which consumes the long press without opening anything.
                        ZekrEditFragment zekrEditFragment = new ZekrEditFragment();
                        zekrEditFragment.setZekr(zekr);

                        FragmentTransaction fragmentTransaction =
                                getActivity().getSupportFragmentManager().beginTransaction();
                        // Enter and exit animations for the replace, then the pop animations used
                        // when Back reverses it.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left, R.anim.slide_in_left,
                                R.anim.slide_out_right);


                        fragmentTransaction.replace(R.id.list_container, zekrEditFragment);
                        // The back stack entry lets Back restore this list instead of leaving the
                        // activity.
                        fragmentTransaction.addToBackStack("add_zekr");
                        fragmentTransaction.commit();

                        return true;
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ZekrRecord zekr = zekrs.get(getAdapterPosition());

                        Intent data = new Intent();
                        // The calling activity receives only the record id, under the key id.
                        data.putExtra("id", zekr.id);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                });

            }
        }

        public ZekrAdapter(Context context, ArrayList<ZekrRecord> zekrs)
        {
            this.context = context;
            this.zekrs.addAll(zekrs);
        }

        public ZekrViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_zekr_select, parent, false);
            return new ZekrViewHolder(view);
        }

        public void bindHolder(final ZekrViewHolder holder, int position)
        {
            final ZekrRecord zekr = zekrs.get(position);
            holder.textView.setText(zekr.text);
        }

        @Override
        public int getItemCount() {
            return zekrs.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ZekrViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.dialog_edit_zekr, container, false);
        recyclerView = (RecyclerView) rootview.findViewById(R.id.listview);
        PersianTextView title = (PersianTextView) rootview.findViewById(R.id.title);
        PersianTextView btnCancel = (PersianTextView) rootview.findViewById(R.id.btnCancel);
        PersianTextView btnEdit = (PersianTextView) rootview.findViewById(R.id.btnEdit);
        PersianTextView btnAdd = (PersianTextView) rootview.findViewById(R.id.btnAdd);

        ArrayList<ZekrRecord> zekrs = ZekrRepository.getAllZekrs(getActivity(), false);
        adapter = new ZekrAdapter(getActivity(), zekrs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Divider drawn with the line_grad drawable and 7 dp converted to pixels for the screen's
        // density.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), getResources().getDrawable(R.drawable.line_grad), DisplayUtils.dpToPx(getActivity(), 7.0F)));
        recyclerView.setAdapter(adapter);

        title.setText("انتخاب ذکر");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No setZekr call here, unlike the long-press path, so the edit fragment starts
                // without a record.
                ZekrEditFragment zekrEditFragment = new ZekrEditFragment();

                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left, R.anim.slide_in_left,
                        R.anim.slide_out_right);


                fragmentTransaction.replace(R.id.list_container, zekrEditFragment);
                fragmentTransaction.addToBackStack("add_zekr");
                fragmentTransaction.commit();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAfterTransition exists only from API 21 (Lollipop); older devices fall
                // back to a plain finish.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    getActivity().finishAfterTransition();
                }
                else
                    getActivity().finish();
            }
        });

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}

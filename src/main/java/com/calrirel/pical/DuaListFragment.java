/*
 * Shows a browsable list of supplications in up to two levels, and opens a DuaDetailFragment for
 * the chosen entry. onCreateView reads the arguments bundle to pick what to list: no category id
 * gives the top categories, a category with isCat set gives its chapters titled by caption, and
 * isCat false gives Zekr items. Both adapters override getItemId, so the id that reaches
 * onListItemClick is the entity's own id, not its position. At the top level, onListItemClick
 * skips the nested list for a category with exactly one chapter. Every navigation replaces
 * list_container, slides in from the right and goes on the back stack.
 */
package com.calrirel.pical;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calrirel.pical.data.DuaRepository;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;

public class DuaListFragment extends ListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only the top-level list has no arguments. Each nested list is created with a bundle, so
        // taps in it always open a detail view.
        if (getArguments() == null) {
            // id comes from ListEntryAdapter.getItemId, so it is the category's own id.
            int numChapters = DuaRepository.countChapters(getActivity(), (int) id);
            // Categories with one chapter go straight to its detail view. The others open a nested
            // chapter list, empty for a category with none.
            if (numChapters != 1) {
                DuaListFragment chapterList = new DuaListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("arg", (int) id);
                bundle.putBoolean("isCat", true);
                // The tapped label becomes the nested list's activity title through the caption
                // key.
                String title = ((NamedOption) getListAdapter().getItem(position)).getLabel();
                bundle.putString("caption", title);
                chapterList.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                ft.replace(R.id.list_container, chapterList);
                // Adding to the back stack lets Back pop the nested list and show this one again.
                ft.addToBackStack(null);
                ft.commit();

            } else {
                ArrayList<ReadingItem> chapters = DuaRepository.getChapters(getActivity(), (int) id);
                DuaDetailFragment df = new DuaDetailFragment();
                Bundle bundle = new Bundle();
                // The category has one chapter, so get(0) finds it.
                bundle.putInt("arg", chapters.get(0).id);
                df.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                ft.replace(R.id.list_container, df);
                ft.addToBackStack(null);
                ft.commit();
            }
        } else {
            // In a nested list, id is a chapter id, or a Zekr number when DuaItemAdapter is in
            // use.
            DuaDetailFragment df = new DuaDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg", (int) id);
            df.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ft.replace(R.id.list_container, df);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Wraps NamedOption entries. ZekrItem and ReadingItem lists are added to it, so both must be
     * NamedOption subtypes.
     */
    private class ListEntryAdapter extends ArrayAdapter<NamedOption> {

        public ListEntryAdapter(Context context) {
            super(context, R.layout.list_item_simple_white);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null)
                v = View.inflate(getContext(), R.layout.list_item_simple_white, null);
            else
                v = convertView;
            // The cast requires list_item_simple_white to have a PersianTextView as its root view.
            PersianTextView name = (PersianTextView) v;
            name.setText(getItem(position).getLabel());
            return v;
        }
    }

    private class DuaItemAdapter extends ArrayAdapter<Zekr> {

        public DuaItemAdapter(Context context) {
            super(context, R.layout.list_item_simple_white);
        }

        @Override
        public long getItemId(int position) {
            // The Zekr number serves as the row id that is passed on to the detail view.
            return getItem(position).number;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null)
                v = View.inflate(getContext(), R.layout.list_item_simple_white, null);
            else
                v = convertView;
            PersianTextView name = (PersianTextView) v;
            name.setText(getItem(position).getText());
            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int categoryId = 0;
        Bundle args = getArguments();
        if (args != null) {
            // A missing arg key also leaves categoryId at 0, which shows the category list.
            categoryId = args.getInt("arg", 0);
        }
        if (categoryId == 0) {
            getActivity().setTitle(getString(R.string.Activity_Duas));
            ArrayList<ZekrItem> categories = DuaRepository.getCategories(inflater.getContext());
            ListEntryAdapter adapter = new ListEntryAdapter(getActivity());
            adapter.addAll(categories);
            setListAdapter(adapter);

        } else {

            // A missing isCat key counts as true, so only a bundle that sets it false lists Zekr
            // items.
            boolean isCat = args.getBoolean("isCat", true);
            if (isCat) {
                String cat = args.getString("caption");
                getActivity().setTitle(cat);
                ArrayList<ReadingItem> items = DuaRepository.getChapters(inflater.getContext(), categoryId);
                ListEntryAdapter adapter = new ListEntryAdapter(getActivity());
                adapter.addAll(items);
                setListAdapter(adapter);
            } else {
                ArrayList<Zekr> items = DuaRepository.getItems(inflater.getContext(), categoryId);
                DuaItemAdapter adapter = new DuaItemAdapter(getActivity());
                adapter.addAll(items);
                setListAdapter(adapter);
            }
        }
        // ListFragment keeps the adapter set above and binds it to the list it creates here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

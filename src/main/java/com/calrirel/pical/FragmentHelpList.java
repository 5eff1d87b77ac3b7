/*
 * Lists help topics read from the help.json asset as cards, and opens a topic in
 * HelpDetailFragment with a shared-element card transition. onCreateView parses the asset into
 * HelpItem objects, keeps only those whose Category matches the optional "cat" argument, and hands
 * them to HelpAdapter. A tap passes the item and its card to openDetail. openDetail puts the text,
 * title, picture path and position into the detail fragment's arguments and swaps it into
 * list_container on the back stack. The card's transition name "card"+position, set while binding,
 * must match the name given to addSharedElement.
 */
package com.calrirel.pical;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calrirel.util.FileUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.view.PersianTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.os.Build.VERSION.SDK_INT;

public class FragmentHelpList extends Fragment {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    HelpAdapter adapter;

    private void openDetail(int pos, HelpItem item, CardView card) {
        final HelpDetailFragment helpDetailFragment = new HelpDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString("content", item.content);
        arguments.putString("title", item.caption);
        arguments.putString("pictureHelpPath", item.picturePath);
        arguments.putInt("pos", pos);
        helpDetailFragment.setArguments(arguments);


        // Transitions exist only from Lollipop on. trans1 animates the shared card both ways,
        // while the list's exit and the detail's enter use no_transition, so only the card moves.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition trans1 = TransitionInflater.from(getActivity()).inflateTransition(R.transition.trans1);
            Transition trans2 = TransitionInflater.from(getActivity()).inflateTransition(android.R.transition.no_transition);
            setSharedElementReturnTransition(trans1);
            setExitTransition(trans2);
            helpDetailFragment.setSharedElementEnterTransition(trans1);
            helpDetailFragment.setEnterTransition(trans2);
        }


        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pairs the tapped card with "card"+pos, the same name bindItem gave that row's card.
            ft.addSharedElement(card, "card" + pos);
        }

        ft.replace(R.id.list_container, helpDetailFragment);
        // The back-stack entry lets Back pop the detail and restore the list.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lstItems);

        // With no "cat" argument the category stays empty and every item is shown; otherwise
        // matching ignores case.
        String sCat = "";
        if (getArguments() != null && getArguments().containsKey("cat")) {
            sCat = getArguments().getString("cat");
        }


        // read all items
        List<HelpItem> lstHelpItems = new ArrayList<>();


        String sJson = FileUtils.readAssetFile(getActivity(), "help.json");

        JSONArray jMain = null;
        // A missing Category, Id, Caption or Text key throws JSONException and ends the loop.
        // Items added before that point stay and are shown, and if the array itself fails to parse
        // the list is empty.
        try {
            jMain = new JSONArray(sJson);

            for (int i = 0; i < jMain.length(); i++) {
                JSONObject jItem = jMain.getJSONObject(i);


                String sCategory = jItem.getString("Category");
                if (TextUtils.isEmpty(sCat) || sCat.equalsIgnoreCase(sCategory)) {


                    HelpItem item = new HelpItem();
                    item.category = sCategory;
                    item.id = jItem.getInt("Id");
                    item.caption = jItem.getString("Caption");

                    String content = jItem.getString("Text");

                    content = PersianFormatter.toPersianDigits(content);
                    item.content = content;

                    // Path is optional and defaults to an empty string.
                    if (jItem.has("Path")) {
                        item.picturePath = jItem.getString("Path");
                    } else
                        item.picturePath = "";

                    lstHelpItems.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new HelpAdapter(lstHelpItems);

        // recyclerview
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The untyped adapter returns Object, so the item is cast back. The clicked view
                // is cast to CardView, so the row's root view must be a CardView.
                HelpItem item = (HelpItem) adapter.getItem(position);

                openDetail(position, item, (CardView) view);
            }
        });

        recyclerView.setHasFixedSize(true);

        return view;
    }

    /**
     * BaseQuickAdapter is used without a type parameter. Each row inflates list_item_help, and
     * convert casts the item and forwards it to bindItem.
     */
    public class HelpAdapter extends BaseQuickAdapter {

        public HelpAdapter(List<HelpItem> items) {
            super(R.layout.list_item_help, items);
        }


        protected void bindItem(BaseViewHolder helper, HelpItem item) {
            PersianTextView txtTitle = helper.getView(R.id.txtTitle);

            txtTitle.setText(item.caption);
            if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View card = helper.getView(R.id.card);
                // Transition names include the adapter position so each row's names are unique;
                // openDetail relies on the "card" form.
                txtTitle.setTransitionName("title" + helper.getAdapterPosition());
                card.setTransitionName("card" + helper.getAdapterPosition());
            }
        }


        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindItem(baseViewHolder, (HelpItem) o);
        }
    }

    /**
     * Plain holder for one parsed help entry, filled in onCreateView.
     */
    class HelpItem {
        public String category;
        public int id;
        public String content;
        public String caption;
        public String picturePath;
    }

}

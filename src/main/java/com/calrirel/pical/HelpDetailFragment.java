/*
 * Shows one help entry, with its HTML content and title taken from the fragment arguments. When a
 * pictureHelpPath argument is present, a button opens ActivityWeb with a URL formed by inserting
 * that path into a decoded template; without a network connection it shows a toast instead. On API
 * 21 and above the card gets a transition name built from the pos argument.
 */
package com.calrirel.pical;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calrirel.pical.utils.ApiUrls;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.FontManager;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.util.Locale;

public class HelpDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_help_detail, container, false);
        PersianTextView txtContent = (PersianTextView) rootView.findViewById(R.id.txtContent);
        PersianTextView txtTitle = (PersianTextView) rootView.findViewById(R.id.txtTitle);
        CardView card = (CardView) rootView.findViewById(R.id.card);
        Button btnPictureHelp = (Button) rootView.findViewById(R.id.btnPictureHelp);
        Bundle arg = getArguments();
        // setTransitionName exists only from API 21; adding the position makes the name distinct
        // per entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            card.setTransitionName("card" + arg.getInt("pos"));

        btnPictureHelp.setTypeface(FontManager.getTypeface(getActivity(), FontManager.fontByekan));

        String content = arg.getString("content");
        String title = arg.getString("title");
        final String pictureHelpPath = arg.getString("pictureHelpPath");


        // The content is parsed as HTML, so its markup is rendered and not shown as text.
        txtContent.setText(Html.fromHtml(content));
        txtTitle.setText(title);
        // Without a picture path the button is hidden, so its listener never runs with an empty
        // path.
        if (TextUtils.isEmpty(pictureHelpPath))
            btnPictureHelp.setVisibility(View.GONE);

        btnPictureHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isOnline(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.need_internet);
                } else {
                    // The picture path fills the template's format argument; Locale.ENGLISH keeps
                    // the formatting independent of the device locale.
                    String pictureUrl = String.format(Locale.ENGLISH,
                            ApiUrls.decode("7kjY63s23ZuIpnYBybxXjIo9DyXuxMRdYtAvD41tVVmc8njq6hTajC8MnkxqkXRHTY2pZKhcbllPaW6VcRkuyg=="),
                            pictureHelpPath);
                    // The URL and a fixed title are passed to ActivityWeb as extras.
                    Intent intent = new Intent();
                    intent.putExtra("url", pictureUrl);
                    intent.putExtra("title", "راهنمای تصویری");
                    ActivityLauncher.startActivityWithIntent(getActivity(), ActivityWeb.class, intent);
                }
            }
        });
        return rootView;
    }
}

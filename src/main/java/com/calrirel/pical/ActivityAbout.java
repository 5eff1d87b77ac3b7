/*
 * Shows the about screen, with a version label and tappable rows that open a feedback dialog, the
 * store rating page, a list of the developer's apps, an email draft and two social profiles.
 * Everything is wired once in onCreate, and each row's listener then works on its own with no
 * shared state. Where a launch can fail, the mail row catches the exception and the two social
 * rows check that the app is installed first; both paths end in a toast instead of opening
 * anything.
 */
package com.calrirel.pical;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.transition.TransitionInflater;
import android.view.View;

import com.calrirel.pical.utils.PermissionRequester;
import com.calrirel.pical.utils.StoreUtil;
import com.calrirel.util.AppUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;

import java.util.Locale;

public class ActivityAbout extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transition classes exist only from API 21, so older devices open this screen without the
        // arc enter transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.arc1));
        setContentView(R.layout.activity_about);
        PersianTextView txtVersion = (PersianTextView) findViewById(R.id.txtVersion);
        PersianTextView txtMyApps = (PersianTextView) findViewById(R.id.txtMyApps);
        PersianTextView txtRate = (PersianTextView) findViewById(R.id.txtRate);
        PersianTextView txtFeedback = (PersianTextView) findViewById(R.id.txtFeedback);
        // The version name's digits are converted to Persian digits before they go into the
        // template, so "2.1" shows in Persian numerals. The fixed locale keeps String.format
        // independent of the device locale.
        txtVersion.setText(String.format(Locale.ENGLISH, "نسخه %s", PersianFormatter.toPersianDigits(AppUtils.getVersionName(this))));
        final View txtMail = findViewById(R.id.txtMail);
        final View txtTelegram = findViewById(R.id.txtTelegram);
        final View txtInstagram = findViewById(R.id.txtInstagram);

        txtFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FeedbackDialog feedbackDialog = new FeedbackDialog();
                feedbackDialog.show(getFragmentManager(), "DialogChat");
            }
        });
        // The first store check that matches picks the trailing icon. If neither store is
        // detected, the row is made INVISIBLE rather than GONE, so it keeps its space in the
        // layout; its click listener below is still attached.
        if (StoreUtil.isBazaar()) {
            txtMyApps.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bazaar_24dp), null);
        } else if (StoreUtil.isMyket()) {
            txtMyApps.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.myket_24dp), null);
        } else {
            txtMyApps.setVisibility(View.INVISIBLE);
        }
        txtRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreRatingHelper.openRatingPage(ActivityAbout.this);
            }
        });


        txtMyApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequester.showMyApps(ActivityAbout.this);
            }
        });
        txtMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // SENDTO with a mailto URI limits the handlers to email apps. If none is
                    // installed, startActivity throws and the catch turns that into a toast. The
                    // subject is preset and the body starts empty.
                    Intent localIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:contact@mail.example"));
                    localIntent.putExtra("android.intent.extra.SUBJECT", "تقویم متین");
                    localIntent.putExtra("android.intent.extra.TEXT", "");
                    startActivity(localIntent);
                } catch (Exception e) {
                    ToastUtils.showToast(ActivityAbout.this, "امکان ارسال ایمیل وجود ندارد");
                }

            }
        });
        txtInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is pinned to a single package, so it is sent only after the installed
                // check passes. Unlike the mail row, startActivity here is not wrapped in a try.
                if (AppUtils.isPackageInstalled(ActivityAbout.this, "com.instagram.android")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.instagram.com/_u/sample_account/"));
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(ActivityAbout.this, "اینستاگرام روی گوشی شما نصب نیست!");
                }
            }
        });
        txtTelegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the row above: the intent is pinned to the messenger's package,
                // and the install check decides between launching it and showing a toast.
                if (AppUtils.isPackageInstalled(ActivityAbout.this, "org.telegram.messenger")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://telegram.me/sample_account"));
                    intent.setPackage("org.telegram.messenger");
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(ActivityAbout.this, "تلگرام روی گوشی شما نصب نیست!");
                }
            }
        });
    }

}

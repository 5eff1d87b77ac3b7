/*
 * Collects a feedback message with an optional name and phone number, and sends it through
 * HttpTextFetcher as a URL built from decoded pieces. The submit listener first checks that the
 * description is filled and the device is online. It then builds the message into the URL and
 * fetches it on a background task while a progress dialog is up. A null response keeps the form
 * open with an error toast; any other response thanks the user and closes the dialog.
 */
package com.calrirel.pical;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.calrirel.pical.d.HttpTextFetcher;
import com.calrirel.pical.utils.StringDecoder;
import com.calrirel.util.DialogHelper;
import com.calrirel.util.FontManager;
import com.calrirel.util.NetworkUtils;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class FeedbackDialog extends DialogFragment {

    PersianEditText descriptionInput;
    PersianEditText nameInput;
    PersianEditText phoneInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same theme is used for the window style here and for inflating the layout in
        // onCreateView.
        int theme = R.style.Alert_Light;

        setStyle(DialogFragment.STYLE_NO_TITLE, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is re-themed so the layout's widgets take the light alert style rather than
        // the activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.Alert_Light);
        LayoutInflater contextLi = inflater.cloneInContext(contextThemeWrapper);

        View view = contextLi.inflate(R.layout.dialog_mail, container, false);

        Button okButton = (Button) view.findViewById(R.id.btnOK);

        Button cancelButton = (Button) view.findViewById(R.id.btnCancel);

        descriptionInput = (PersianEditText) view.findViewById(R.id.txtDesc);
        nameInput = (PersianEditText) view.findViewById(R.id.txtName);
        phoneInput = (PersianEditText) view.findViewById(R.id.txtPhone);

        Typeface vazir = FontManager.getTypeface(getActivity(), FontManager.fontVazir);
        okButton.setTypeface(vazir, Typeface.BOLD);
        cancelButton.setTypeface(vazir, Typeface.BOLD);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(submitClickListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, so the window animation
        // is set only when a window exists.
        if (getDialog() != null) {
            Window w = getDialog().getWindow();
            w.setWindowAnimations(R.style.DialogAnimation);
        }
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The description is the only required field; the name and phone are added only when
            // filled.
            if (descriptionInput.getText().length() <= 0) {
                ToastUtils.showToast(getActivity(), "لطفا قسمت شرح را پر کنید");
                return;
            }

            if (!NetworkUtils.isOnline(getActivity())) {
                ToastUtils.showToast(getActivity(), R.string.need_internet);
                return;
            }

            final AlertDialog progressDialog = DialogHelper.createProgressDialog(getActivity());

            // The two decoded parts fill the first two placeholders of the decoded pattern below,
            // and the message fills the third.
            String firstPart = StringDecoder.decode("z6V6kVNAbA9ehd+rdnttiGX2YkacPBlJ26DE8SKb4huRyuyg58NX0tejnkd4VIUZ");
            String secondPart = StringDecoder.decode("uqphsoQ5CiPqiTak3iCkGQ==");

            final String requestUrl;
            try {
                // Lines are joined with newlines. For example, with only a phone and a
                // description, the message starts with a newline before the phone line.
                String message = "";

                if(nameInput.getText().length() > 0){
                    message += "نام:" + nameInput.getText().toString();
                }

                if(phoneInput.getText().length() > 0){
                    message += "\nتلفن:" + phoneInput.getText().toString();
                }

                message += "\nشرح:" + descriptionInput.getText().toString();

                String pattern = StringDecoder.decode("ltSInGLedl39yAM5uLx3Z8Z3DldTVGCMaT5I8xTuBli3BXyJh7swlY0gRMeUphdUzyGbBceIw95ZDxF1wTTrew==");

                // Locale.ENGLISH keeps the formatting independent of the device locale.
                // URL-encoding as UTF-8 lets the Persian text and newlines travel in the URL.
                requestUrl = String.format(Locale.ENGLISH, pattern, firstPart, secondPart, URLEncoder.encode(message, "UTF-8"));

                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        return HttpTextFetcher.fetchText(requestUrl);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();

                        progressDialog.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The progress dialog is closed before this dialog is dismissed. A failed
                        // request (null) keeps the form open.
                        progressDialog.dismiss();
                        if (s == null) {
                            ToastUtils.showToast(getActivity(), "ارسال نظر ممکن نشد");
                            return;
                        }
                        ToastUtils.showToast(getActivity(), "نظر شما ثبت شد.با تشکر");
                        dismiss();
                    }
                }.execute();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };
}

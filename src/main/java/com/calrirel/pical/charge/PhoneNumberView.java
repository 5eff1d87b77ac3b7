/*
 * Provides a card holding a phone-number field with contact autocomplete, a clear button, a
 * contacts button and an image of the detected mobile operator. The constructor inflates the
 * layout and wires the three listener fields, and every edit then passes through phoneTextWatcher.
 * That watcher clears any error, shows the clear button only when text is present, and recomputes
 * the Carrier. The SIM image and the OnPhoneChangeListener are updated only when that Carrier
 * differs from the previous one. Picking a contact is handed to the listener given through
 * setOnClickContactListener, and its result comes back through setPhoneFromContact.
 */
package com.calrirel.pical.charge;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.calrirel.pical.R;
import com.calrirel.pical.utils.FontConfig;
import com.calrirel.util.FontManager;
import com.solsario.charge.library.utils.CommonUtils;

public class PhoneNumberView extends CardView {


    ImageView simImage;
    ImageButton clearButton;
    ImageButton contactsButton;

    /**
     * Starts as None, so text that still maps to None neither changes the image nor calls the
     * listener.
     */
    Carrier operator = Carrier.None;
    OnPhoneChangeListener phoneChangeListener;

    AutoCompleteTextView phoneInput;
    View.OnClickListener contactsClickListener;

    public PhoneNumberView(Context context) {
        this(context, null);
    }


    public PhoneNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneNumberView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_phone_number, this, true);


        phoneInput = (AutoCompleteTextView) findViewById(R.id.txtPhone);
        contactsButton = (ImageButton) findViewById(R.id.btnContacts);
        clearButton = (ImageButton) findViewById(R.id.btnClear);
        simImage = (ImageView) findViewById(R.id.imgSim);

        Typeface tf = FontManager.getTypeface(context, FontConfig.fontFile);

        phoneInput.setTypeface(tf);
        // The listener fields are initialised after super() returns and before this body runs, so
        // they are non-null here.
        phoneInput.addTextChangedListener(phoneTextWatcher);
        contactsButton.setOnClickListener(contactsButtonListener);
        clearButton.setOnClickListener(clearClickListener);

    }


    /**
     * Expects an Intent whose data URI points at a row with a Phone.NUMBER column. Spaces are
     * stripped, so "12 34 56" is set as "123456", and that setText runs the watcher just like
     * typing.
     */
    public void setPhoneFromContact(Intent data){

        Uri contact = data.getData();
        Cursor cursor = getContext().getContentResolver().query(contact, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            phoneInput.setText(number.replace(" ", ""));
        }

        if (cursor != null) {
            cursor.close();
        }


    }

    /**
     * Loads the contacts on the calling thread and replaces any earlier adapter on each call.
     */
    public void setSuggestions(boolean allContacts) {
        ContactAdapter adapter = new ContactAdapter(getContext(), ContactLoader.loadContacts(getContext(), allContacts));
        phoneInput.setAdapter(adapter);
    }


    /**
     * Returns false and shows an error on the field when CommonUtils rejects the text. An
     * exception thrown by the check is logged to Crashlytics and also yields false. The watcher
     * removes the error on the next edit.
     */
    public boolean validatePhone() {
        String phone = getPhoneText();
        boolean result = false;

        try {

            result = CommonUtils.isValidMobileNumber(phone);

            if (!result)
                phoneInput.setError("شماره تلفن صحیح نیست!");


        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
        return result;
    }

    public Carrier getCarrier() {
        return operator;
    }

    public String getPhoneText() {
        return phoneInput.getText().toString();
    }

    public void setOnClickContactListener(OnClickListener contactsClickListener){
        this.contactsClickListener = contactsClickListener;
    }

    /**
     * The listener is called with the whole current text only when an edit changes the detected
     * Carrier, not on every keystroke.
     */
    public void setOnTextChangedListener(OnPhoneChangeListener phoneChangeListener){
        this.phoneChangeListener = phoneChangeListener;
    }

    OnClickListener clearClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Going through setText fires phoneTextWatcher, which then hides this button because
            // the text is empty.
            phoneInput.setText("");
        }
    };

    OnClickListener contactsButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a registered listener the contacts button does nothing.
            if (contactsClickListener!=null) {
                contactsClickListener.onClick(v);
            }
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            if (phoneInput.getError() != null)
                phoneInput.setError(null);

            // INVISIBLE keeps the button's space in the layout while it is hidden.
            if (s.length() == 0) {
                clearButton.setVisibility(INVISIBLE);
            } else
                clearButton.setVisibility(VISIBLE);

            String phone = s.toString();
            // Update the SIM icon only when the detected operator changes
            Carrier newOperator = Carrier.fromPhoneNumber(phone);
            if (operator != newOperator) {
                operator = newOperator;

                switch (operator) {
                    case Irancell:
                        simImage.setImageResource(R.drawable.irancell);
                        break;
                    case HamraheAvval:
                        simImage.setImageResource(R.drawable.mci);
                        break;
                    case Rightel:
                        simImage.setImageResource(R.drawable.rightel);
                        break;
                    case Taliya:
                        simImage.setImageResource(R.drawable.taliya2);
                        break;
                    case None:
                        // Resource id 0 removes the image.
                        simImage.setImageResource(0);
                        break;
                }


                if (phoneChangeListener != null) {
                    phoneChangeListener.onPhoneChanged(phone);
                }
            }

        }
    };


    public interface OnPhoneChangeListener {
        void onPhoneChanged(CharSequence s);
    }


}

/*
 * Runs a screen for buying phone charge: the user types or picks a contact's number in
 * PhoneNumberView, chooses an amount in the spinner and a charge type in the button group, then
 * starts a purchase through SayanCharge. The first purchase button asks for CALL_PHONE and calls
 * SayanCharge.purchase from the grant callback, while the online button calls purchaseChecked
 * after a connection check. Contacts permission is asked for at creation and decides whether the
 * number field offers suggestions. The amaze option is shown and read only for Irancell numbers.
 */
package com.calrirel.pical.charge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.calrirel.pical.R;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.util.AppUtils;
import com.calrirel.util.FontManager;
import com.calrirel.util.KeyboardUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;
import com.solsario.charge.library.Account;
import com.solsario.charge.library.SayanCharge;
import com.solsario.charge.library.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class ActivityCharge extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * All view fields are assigned in onCreate, so the listeners and startCharge rely on it having
     * run first.
     */
    PhoneNumberView phoneNumberView;

    AppCompatCheckBox amazeCheckBox;
    PersianTextView amazeLabel;
    RelativeLayout amazeLayout;
    TextView supportText;

    Button purchaseButton;
    Button purchaseOnlineButton;

    RadioRealButtonGroup chargeTypeGroup;
    NiceSpinner priceSpinner;

    /**
     * Grant leads to startCharge(1), so the plain purchase path runs only once the call permission
     * is held.
     */
    final PermissionCallback callPermissionListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            startCharge(1);
        }

        @Override
        public void onPermissionDenied() {
            ToastUtils.showToast(ActivityCharge.this, "جهت خرید شارژ دسترسی به تلفن لازم است!");
        }
    };

    /**
     * Decides whether the number field offers contact suggestions; denial turns them off
     * explicitly as well as showing a toast.
     */
    final PermissionCallback contactsPermissionListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            phoneNumberView.setSuggestions(true);
        }

        @Override
        public void onPermissionDenied() {
            ToastUtils.showToast(ActivityCharge.this, "جهت نمایش شماره مخاطبین دسترسی به لیست مخاطبین لازم است!");
            phoneNumberView.setSuggestions(false);
        }
    };

    /**
     * Request code 1 is the one onActivityResult checks to take the picked phone row.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * The order of these five labels must match the index switch in startCharge, which maps index
     * 0 to 4 onto 10000, 20000, 50000, 100000 and 200000.
     */
    private void loadPriceOptions() {
        List<String> items = new ArrayList<>();
        items.add("۱۰,۰۰۰ ریال");
        items.add("۲۰,۰۰۰ ریال");
        items.add("۵۰,۰۰۰ ریال");
        items.add("۱۰۰,۰۰۰ ریال");
        items.add("۲۰۰,۰۰۰ ریال");
        priceSpinner.attachDataSource(items);
    }

    /**
     * chargeType 1 uses SayanCharge.purchase and skips the network check. Type 2 uses
     * purchaseChecked and needs a connection. Any other value does nothing once the phone is
     * valid.
     */
    private void startCharge(int chargeType) {
        // Only chargeType 2 and above needs a connection; type 1 goes straight to the phone check.
        if (chargeType > 1 && !CommonUtils.isNetworkConnected(ActivityCharge.this)) {
            ToastUtils.showToast(ActivityCharge.this, R.string.need_internet);
        } else {
            if (phoneNumberView.validatePhone()) {
                Carrier carrier = phoneNumberView.getCarrier();
                // A number of no known carrier has no product code.
                if (carrier == Carrier.None) {
                    ToastUtils.showToast(ActivityCharge.this, R.string.select_operator);
                    return;
                }
                // The carrier's alternate code is the operator value passed to SayanCharge.
                int opCode = carrier.getAltCode();
                int price;
                int type;
                // For example, selected index 2 gives a price of 50000; any index outside 0 to 4
                // falls to 0.
                switch (priceSpinner.getSelectedIndex()) {
                    case 0:
                        price = 10000;
                        break;
                    case 1:
                        price = 20000;
                        break;
                    case 2:
                        price = 50000;
                        break;
                    case 3:
                        price = 100000;
                        break;
                    case 4:
                        price = 200000;
                        break;
                    default:
                        price = 0;
                }
                // Button position 0 sends type 1 and position 1 sends type 2; any other position
                // sends 0.
                switch (chargeTypeGroup.getPosition()) {
                    case 0:
                        type = 1;
                        break;
                    case 1:
                        type = 2;
                        break;
                    default:
                        type = 0;
                }

                String phone = phoneNumberView.getPhoneText();
                boolean amaze;
                // Matches the visibility rule in onPhoneChanged: a box left checked from an
                // earlier Irancell number is ignored once the carrier changes.
                if (carrier == Carrier.Irancell) {
                    amaze = amazeCheckBox.isChecked();
                } else {
                    amaze = false;
                }
                // An empty user id is sent as 0; Integer.parseInt throws NumberFormatException if
                // the stored id is not a decimal int.
                int userId = TextUtils.isEmpty(Account.getUserId()) ? 0 : Integer.parseInt(Account.getUserId());

                switch (chargeType) {
                    case 1:
                        SayanCharge.purchase(ActivityCharge.this, price, type, opCode, amaze, userId, phone, "");
                        break;
                    case 2:
                        SayanCharge.purchaseChecked(ActivityCharge.this, price, type, opCode, amaze, userId, phone, "");
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored; the keyboard is hidden after filling the
        // number so the form stays in view.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            phoneNumberView.setPhoneFromContact(data);
            KeyboardUtils.hideKeyboard(ActivityCharge.this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // The navigation icon closes the screen through finish.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        AppUtils.styleToolbar(ActivityCharge.this, toolbar);

        priceSpinner = (NiceSpinner) findViewById(R.id.spPrice);
        chargeTypeGroup = (RadioRealButtonGroup) findViewById(R.id.rdbChargeType);
        phoneNumberView = (PhoneNumberView) findViewById(R.id.phoneNumber);
        amazeCheckBox = (AppCompatCheckBox) findViewById(R.id.chkAmaze);
        amazeLabel = (PersianTextView) findViewById(R.id.lblAmaze);
        amazeLayout = (RelativeLayout) findViewById(R.id.lytAmaze);
        supportText = (TextView) findViewById(R.id.txtSupport);
        purchaseButton = (Button) findViewById(R.id.btnPurchase);
        purchaseOnlineButton = (Button) findViewById(R.id.btnPurchaseOnline);

        // The bold face goes on the buttons, the spinner and each charge-type button; the regular
        // face is used for the support text.
        Typeface tf = FontManager.getTypeface(this, FontManager.fontVazir);
        Typeface tfBold = FontManager.getTypeface(this, FontManager.fontByekan);

        purchaseButton.setTypeface(tfBold);
        purchaseOnlineButton.setTypeface(tfBold);
        priceSpinner.setTypeface(tfBold);

        priceSpinner.hideArrow();

        // Styles every button in the charge-type group the same way, however many the layout
        // defines.
        List<RadioRealButton> buttons = chargeTypeGroup.getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setTypeface(tfBold);
        }

        loadPriceOptions();

        phoneNumberView.setOnClickContactListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickContact();
            }
        });

        // INVISIBLE rather than GONE keeps the amaze row's space, so the layout does not shift as
        // the carrier changes while typing.
        phoneNumberView.setOnTextChangedListener(new PhoneNumberView.OnPhoneChangeListener() {
            @Override
            public void onPhoneChanged(CharSequence text) {
                if (phoneNumberView.getCarrier() == Carrier.Irancell) {
                    amazeLayout.setVisibility(View.VISIBLE);
                } else {
                    amazeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Tapping the label flips the checkbox, so the whole label acts as a touch target.
        amazeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amazeCheckBox.setChecked(!amazeCheckBox.isChecked());
            }
        });

        // The number is converted to Persian digits before its length is measured, so the span
        // below covers the digits actually shown.
        String callCenter = PersianFormatter.toPersianDigits(SayanCharge.getCallCenterNumber());
        String support = "ارتباط با مرکز پشتیبانی فروش\nتلفن:" + callCenter + "  ایمیل:" + SayanCharge.getSupportEmail();
        Spannable spannable = new SpannableString(support);

        // 34 is the length of the text before the phone number, 8 that of the email label
        int start = 34;
        // For example, an 11-character number colors characters 34 to 45, and the email span then
        // runs from 53 to the end of the text.
        int end = start + callCenter.length();
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mycolorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = end + 8;
        end = support.length();
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mycolorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        supportText.setText(spannable);
        supportText.setTypeface(tf, Typeface.BOLD);

        // On Android M and later both rationale branches make the same request, and the charge
        // starts only from callPermissionListener; earlier versions grant permissions at install,
        // so the purchase starts at once.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionHelper.shouldShowRationale(ActivityCharge.this, Manifest.permission.CALL_PHONE)) {
                        PermissionHelper.requestPermission(ActivityCharge.this, Manifest.permission.CALL_PHONE, callPermissionListener);
                    } else {
                        PermissionHelper.requestPermission(ActivityCharge.this, Manifest.permission.CALL_PHONE, callPermissionListener);
                    }
                } else
                    startCharge(1);
            }
        });

        // Needs no phone permission; startCharge(2) checks the network itself.
        purchaseOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCharge(2);
            }
        });

        // Contacts access is requested as soon as the screen opens; below Android M suggestions
        // are turned on directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                PermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS, contactsPermissionListener);
            } else {
                PermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS, contactsPermissionListener);
            }
        } else {
            phoneNumberView.setSuggestions(true);
        }
    }

    /**
     * Results go to PermissionHelper, the same component that was handed the listeners in
     * requestPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

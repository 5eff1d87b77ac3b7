/*
 * Lets the user enter a phone number, choose an internet package for that number's operator and
 * buy it. onCreate wires the views, starts loading package groups in the background and asks for
 * contacts access, which turns number suggestions on or off. Choosing a package opens
 * ActivitySelectPackage with the operator code and any loaded groups. The package it returns comes
 * back through onActivityResult into selectedPackage, which shows the package card and slides the
 * purchase button in. Editing the number clears selectedPackage again, and buying needs
 * CALL_PHONE, so on M and above the purchase runs from the permission callback.
 */
package com.calrirel.pical.charge;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirel.pical.R;
import com.calrirel.pical.calendar.PersianCalendarUtils;
import com.calrirel.pical.permission.PermissionCallback;
import com.calrirel.pical.permission.PermissionHelper;
import com.calrirel.util.ActivityLauncher;
import com.calrirel.util.AppUtils;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.FontManager;
import com.calrirel.util.KeyboardUtils;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;
import com.solsario.charge.library.Account;
import com.solsario.charge.library.SayanCharge;
import com.solsario.charge.library.InternetPackageLoader;
import com.solsario.charge.library.callback.PackageGroupsCallback;
import com.solsario.charge.library.models.InternetPackage;
import com.solsario.charge.library.models.InternetPackageGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityChargeInternet extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	TextView supportText;
	Button purchaseButton;
	Button selectPackageButton;
	CardView packageCard;
	PhoneNumberView phoneNumberView;
	/**
	 * Receives the result of the READ_CONTACTS request made in onCreate. Grant or denial only
	 * toggles phone number suggestions, and denial also shows a toast.
	 */
	final PermissionCallback contactsPermissionListener = new PermissionCallback()
	{
		@Override
		public void onPermissionGranted()
		{
			phoneNumberView.setSuggestions(true);
		}

		@Override
		public void onPermissionDenied()
		{
			ToastUtils.showToast(ActivityChargeInternet.this, "جهت نمایش شماره مخاطبین دسترسی به لیست مخاطبین لازم است!");
			phoneNumberView.setSuggestions(false);
		}
	};
	/**
	 * Receives the result of the CALL_PHONE request from purchaseClickListener. A denial only
	 * shows a toast, so no purchase starts.
	 */
	final PermissionCallback callPermissionListener = new PermissionCallback()
	{
		@Override
		public void onPermissionGranted()
		{
			purchasePackage();
		}

		@Override
		public void onPermissionDenied()
		{
			ToastUtils.showToast(ActivityChargeInternet.this, "جهت خرید بسته اینترنتی  دسترسی به تلفن لازم است!");
		}
	};
	/**
	 * Package returned by ActivitySelectPackage. It is null until one is chosen and is reset to
	 * null when the phone number is edited, so a package chosen for one number is dropped once the
	 * number changes.
	 */
	InternetPackage selectedPackage = null;
	/**
	 * Request code for ActivitySelectPackage. onActivityResult tells it apart from the contact
	 * picker's code 1.
	 */
	static int selectPackageRequestCode = 100;
	/**
	 * Copy of the groups from InternetPackageLoader. It stays null until onLoaded runs, and until
	 * then null is what gets passed to ActivitySelectPackage.
	 */
	ArrayList<InternetPackageGroup> packageGroups = null;
	/**
	 * Nothing opens until the number validates. Once groups are loaded, an operator that none of
	 * them lists is stopped here with a toast. Before loading finishes the operator cannot be
	 * checked, so the picker opens with a null list and loads the groups itself.
	 */
	View.OnClickListener selectPackageClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!phoneNumberView.validatePhone())
				return;
			Carrier phoneOperator = phoneNumberView.getCarrier();
			if (packageGroups != null)
			{
				if (isOperatorSupported(phoneOperator))
				{
					Intent data = new Intent();
					// The operator is sent as getCode, while groups are matched on getAltCode.
					// ActivitySelectPackage converts the code back with Carrier.fromCode.
					data.putExtra("op", phoneOperator.getCode());
					data.putParcelableArrayListExtra("packages", packageGroups);
					ActivityLauncher.startActivityForResultWithIntent(ActivityChargeInternet.this, ActivitySelectPackage.class, data, selectPackageRequestCode);
				}
				else
					ToastUtils.showToast(ActivityChargeInternet.this, R.string.operator_not_support_package);
			}
			else
			{
				Intent data = new Intent();
				data.putExtra("op", phoneOperator.getCode());
				data.putParcelableArrayListExtra("packages", packageGroups);
				ActivityLauncher.startActivityForResultWithIntent(ActivityChargeInternet.this, ActivitySelectPackage.class, data, selectPackageRequestCode);
			}
		}
	};
	View.OnClickListener purchaseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both branches make the same request. The purchase itself starts only from
			// callPermissionListener.onPermissionGranted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (PermissionHelper.shouldShowRationale(ActivityChargeInternet.this, Manifest.permission.CALL_PHONE))
					PermissionHelper.requestPermission(ActivityChargeInternet.this, Manifest.permission.CALL_PHONE, callPermissionListener);
				else
					PermissionHelper.requestPermission(ActivityChargeInternet.this, Manifest.permission.CALL_PHONE, callPermissionListener);
			}
			else
				purchasePackage();
		}
	};
	/**
	 * Runs on each number change. The check on selectedPackage means the hide animation runs once,
	 * not again on later edits after the package is already cleared.
	 */
	PhoneNumberView.OnPhoneChangeListener textChangedListener = new PhoneNumberView.OnPhoneChangeListener()
	{

		@Override
		public void onPhoneChanged(CharSequence s)
		{
			if (selectedPackage != null)
			{
				selectedPackage = null;
				packageCard.setVisibility(View.INVISIBLE);
				animateButtonWeights(false);
			}
		}
	};
	View.OnClickListener contactClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			pickContact();
		}
	};

	/**
	 * Runs only after the CALL_PHONE check: directly below M, otherwise from
	 * callPermissionListener.onPermissionGranted. The purchase goes ahead only with a selected package, a
	 * valid number and an operator other than Carrier.None. Nothing is reported when no package is
	 * selected.
	 */
	private void purchasePackage()
	{
		String phone = phoneNumberView.getPhoneText();
		if (selectedPackage != null && phoneNumberView.validatePhone())
		{
			if (phoneNumberView.getCarrier() == Carrier.None)
			{
				ToastUtils.showToast(ActivityChargeInternet.this, R.string.select_operator);
				return;
			}
			// An empty Account.getUserId sends user id 0. Otherwise the id is parsed as a decimal
			// int, so "42" gives 42.
			int userId = 0;
			if (!TextUtils.isEmpty(Account.getUserId()))
				userId = Integer.parseInt(Account.getUserId());
			// The number is saved in ChargeHistory before the purchase call. Its contact id is the
			// current time in milliseconds, and its display name is the number itself.
			ContactInfo info = new ContactInfo();
			info.contactId = PersianCalendarUtils.currentTimeMillis();
			info.displayName = phone;
			ChargeHistory.saveHistory(ActivityChargeInternet.this, info);
			SayanCharge.purchasePackage(ActivityChargeInternet.this, selectedPackage, userId, phone, "");
		}
	}

	/**
	 * Fills the package card's text views. The parameter shadows the field, so the card shows
	 * whatever package is passed in.
	 */
	private void showPackage(InternetPackage selectedPackage)
	{
		PersianTextView txtName = (PersianTextView) findViewById(R.id.txtName);
		PersianTextView txtPrice = (PersianTextView) findViewById(R.id.txtPrice);
		PersianTextView txtVolume = (PersianTextView) findViewById(R.id.txtVolume);
		PersianTextView txtDesc = (PersianTextView) findViewById(R.id.txtDesc);
		txtName.setText(selectedPackage.getTitle());
		// Prices are grouped with commas under Locale.ENGLISH, so 150000 becomes "150,000"
		// followed by the rial label.
		txtPrice.setText(String.format(Locale.ENGLISH, "%,d %s", selectedPackage.getPrice(), " ریال"));
		txtDesc.setText(selectedPackage.getPName());
		// Volume is in megabytes. Above 1024 it is shown in gigabytes to one decimal, so 2560
		// gives "2.5"; exactly 1024 stays as 1024 megabytes.
		if (selectedPackage.getVolume() > 1024)
			txtVolume.setText(String.format(Locale.ENGLISH, "%s:%.1f %s", "حجم بسته", selectedPackage.getVolume() / 1024.0f, "گیگابایت"));
		else
			txtVolume.setText(String.format(Locale.ENGLISH, "%s:%d %s", "حجم بسته", selectedPackage.getVolume(), "مگابایت"));
		txtVolume.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableCache.getTintedDrawable(this, R.drawable.ic_cloud_download_black_18dp, R.color.myAccent), null);
	}

	/**
	 * Animates the layout weights of the select and purchase buttons over 300 ms. When showing,
	 * the purchase button becomes visible at the start; when hiding, it becomes invisible only at
	 * the end, after it has shrunk.
	 */
	private void animateButtonWeights(final boolean show)
	{
		// One animated value from 0.1 to 0.5 drives both directions; the update listener maps it
		// differently for each.
		ValueAnimator animator = ValueAnimator.ofFloat(0.1f, 0.5f);
		animator.setDuration(300);
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				super.onAnimationEnd(animation);
				if (!show)
					purchaseButton.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				super.onAnimationStart(animation);
				if (show)
					purchaseButton.setVisibility(View.VISIBLE);
			}
		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float v = (float) animation.getAnimatedValue();
				LinearLayout.LayoutParams selectParams = (LinearLayout.LayoutParams) selectPackageButton.getLayoutParams();
				LinearLayout.LayoutParams purchaseParams = (LinearLayout.LayoutParams) purchaseButton.getLayoutParams();
				// Showing: select goes from 0.9 to 0.5 and purchase from 0.1 to 0.5, ending in an
				// even split. Hiding: select goes from 0.6 to 1.0 and purchase from 0.4 to 0.0, so
				// the select button ends up filling the row.
				if (show)
				{
					selectParams.weight = 1 - v;
					purchaseParams.weight = v;
				}
				else
				{
					selectParams.weight = 0.5f + v;
					purchaseParams.weight = 0.5f - v;
				}
				// Setting the params again requests a new layout for each frame; changing the
				// weight fields alone would not redraw the row.
				selectPackageButton.setLayoutParams(selectParams);
				purchaseButton.setLayoutParams(purchaseParams);
			}
		});
		animator.start();
	}

	/**
	 * Linear search of the loaded groups for one whose getOperatorId equals the carrier's
	 * getAltCode. Callers must first make sure packageGroups is not null.
	 */
	private boolean isOperatorSupported(Carrier phoneOperator)
	{
		boolean supported = false;
		for (int i = 0; i < packageGroups.size(); i++)
		{
			if (packageGroups.get(i).getOperatorId() == phoneOperator.getAltCode())
			{
				supported = true;
				break;
			}
		}
		return supported;
	}

	/**
	 * Opens the system phone-contact picker. Its result comes back under request code 1.
	 */
	private void pickContact()
	{
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current number and package stay as they were.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == 1)
			{
				phoneNumberView.setPhoneFromContact(data);
				KeyboardUtils.hideKeyboard(this);
			}
			else if (requestCode == selectPackageRequestCode)
			{
				// Without an "item" extra the card and purchase button are hidden, while
				// selectedPackage keeps its previous value.
				if (data.hasExtra("item"))
				{
					selectedPackage = data.getParcelableExtra("item");
					showPackage(selectedPackage);
					packageCard.setVisibility(View.VISIBLE);
					selectPackageButton.setVisibility(View.VISIBLE);
					// The weight animation runs only when the button is not already visible, so
					// picking a second package does not replay it.
					if (purchaseButton.getVisibility() != View.VISIBLE)
						animateButtonWeights(true);
				}
				else
				{
					purchaseButton.setVisibility(View.INVISIBLE);
					packageCard.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_internet);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		AppUtils.styleToolbar(this, mToolbar);
		supportText = (TextView) findViewById(R.id.txtSupport);
		purchaseButton = (Button) findViewById(R.id.btnPurchase);
		selectPackageButton = (Button) findViewById(R.id.btnSelectPackage);
		packageCard = (CardView) findViewById(R.id.cardInternetRow);
		phoneNumberView = (PhoneNumberView) findViewById(R.id.phoneNumber);
		Typeface vazirFont = FontManager.getTypeface(this, FontManager.fontVazir);
		Typeface byekanFont = FontManager.getTypeface(this, FontManager.fontByekan);
		purchaseButton.setTypeface(byekanFont);
		selectPackageButton.setTypeface(byekanFont);
		phoneNumberView.setOnTextChangedListener(textChangedListener);
		phoneNumberView.setOnClickContactListener(contactClickListener);
		// The number is converted to Persian digits first, and the span offsets below use the
		// converted length.
		String phone = PersianFormatter.toPersianDigits(SayanCharge.getCallCenterNumber());
		String text = "ارتباط با مرکز پشتیبانی فروش\nتلفن:" + phone + "  ایمیل:" + SayanCharge.getSupportEmail();
		SpannableString spannableString = new SpannableString(text);
		// Offset 34 is the length of the fixed text before the phone number, and the 8 skips the
		// two spaces and the label before the email. These spans colour the phone and the email,
		// and both offsets must be updated if that text changes.
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mycolorPrimary)), 34, 34 + phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mycolorPrimary)), 34 + phone.length() + 8, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		supportText.setText(spannableString);
		supportText.setTypeface(vazirFont, Typeface.BOLD);
		selectPackageButton.setOnClickListener(selectPackageClickListener);
		purchaseButton.setOnClickListener(purchaseClickListener);
		// load packages
		InternetPackageLoader.loadInternetPackages(this, new PackageGroupsCallback()
		{
			// An empty result shows a connection error toast and closes the screen.
			@Override
			public void onEmpty()
			{
				ToastUtils.showToast(ActivityChargeInternet.this, "خطا در برقراری ارتباط.\nلطفا اتصال اینترنت را بررسی کرده و مجدد تلاش کنید");
				finish();
			}

			@Override
			public void onLoaded(List<InternetPackageGroup> groups)
			{
				// The groups are copied into an ArrayList because they are passed on as a
				// parcelable array list extra.
				packageGroups = new ArrayList<InternetPackageGroup>();
				packageGroups.addAll(groups);
			}
		});
		// ask for contacts permission
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// Both branches make the same request, and the listener decides whether suggestions
			// are enabled. Below M no request is made, and suggestions are turned on directly.
			if (PermissionHelper.shouldShowRationale(this, Manifest.permission.READ_CONTACTS))
				PermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS, contactsPermissionListener);
			else
				PermissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS, contactsPermissionListener);
		}
		else
		{
			phoneNumberView.setSuggestions(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Every permission result is forwarded here; the two permission listeners depend on this
		// forwarding to receive their results.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

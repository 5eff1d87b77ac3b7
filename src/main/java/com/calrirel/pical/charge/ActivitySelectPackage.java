/*
 * Shows the internet package groups for one operator as an expandable list and returns the package
 * the user taps. The groups come from the "packages" extra or, when that is null, from
 * InternetPackageLoader. showPackages then keeps only the groups for the operator in the "op"
 * extra. Each matching group becomes a GroupItem holding one PackageItem per package, and the
 * adapter draws groups with view type 0 and packages with view type 1. Tapping a package returns
 * it as the "item" extra of a RESULT_OK result and finishes.
 */
package com.calrirel.pical.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrirel.pical.R;
import com.calrirel.util.DrawableCache;
import com.calrirel.util.PersianFormatter;
import com.calrirel.util.ToastUtils;
import com.calrirel.view.PersianTextView;
import com.solsario.charge.library.InternetPackageLoader;
import com.solsario.charge.library.callback.PackageGroupsCallback;
import com.solsario.charge.library.models.InternetPackage;
import com.solsario.charge.library.models.InternetPackageGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivitySelectPackage extends AppCompatActivity
{
	RecyclerView recyclerView;
	PackageAdapter adapter;
	/**
	 * Holds either the caller's list or the loaded copy. showPackages needs it to be non-null.
	 */
	ArrayList<InternetPackageGroup> packageGroups = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_package);
		packageGroups = getIntent().getParcelableArrayListExtra("packages");
		// This load runs only when the caller passed no list; the list is shown once it is loaded.
		if (packageGroups == null)
			InternetPackageLoader.loadInternetPackages(this, new PackageGroupsCallback()
			{
				@Override
				public void onEmpty()
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							ToastUtils.showToast(ActivitySelectPackage.this, "خطا در برقراری ارتباط.\nلطفا اتصال اینترنت را بررسی کرده و مجدد تلاش کنید");
						}
					});
					finish();
				}

				@Override
				public void onLoaded(List<InternetPackageGroup> groups)
				{
					packageGroups = new ArrayList<InternetPackageGroup>();
					packageGroups.addAll(groups);
					showPackages();
				}
			});
		recyclerView = (RecyclerView) findViewById(R.id.listview);
		adapter = new PackageAdapter(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		PersianTextView title = (PersianTextView) findViewById(R.id.txtTitle);
		String str = PersianFormatter.toPersianDigits("انتخاب بسته\nتمامی مبالغ با احتساب 9% مالیات بر ارزش افزوده است");
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		// Offset 12 is the length of the title line plus its newline, so only the second line is
		// drawn at 70% size.
		builder.setSpan(new RelativeSizeSpan(0.7f), 12, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(builder);
		// When the list came from the intent, rows are shown right away; otherwise onLoaded shows
		// them.
		if (packageGroups != null)
			showPackages();
	}

	private void showPackages()
	{
		// A missing "op" extra falls back to Carrier.None's code.
		Carrier phoneOperator = Carrier.fromCode(getIntent().getIntExtra("op", Carrier.None.getCode()));
		ArrayList<MultiItemEntity> res = new ArrayList<MultiItemEntity>();
		for (InternetPackageGroup packageGroup : packageGroups)
		{
			// A group matches when its getOperatorId equals the carrier's getAltCode, the same
			// test ActivityChargeInternet uses before opening this screen.
			if (packageGroup.getOperatorId() == phoneOperator.getAltCode())
			{
				GroupItem groupItem = new GroupItem(packageGroup);
				List<InternetPackage> packageList = packageGroup.getItems();
				for (int i = 0; i < packageList.size(); i++)
					groupItem.addSubItem(new PackageItem(packageList.get(i)));
				res.add(groupItem);
			}
		}
		// finish() does not end showPackages, so addData below still runs with the empty list.
		if (res.size() == 0)
		{
			ToastUtils.showToast(this, R.string.operator_not_support_package);
			finish();
		}
		adapter.addData(res);
	}

	/**
	 * Maps view type 0 to the group header layout and 1 to the package row layout. These numbers
	 * must match getItemType in GroupItem and PackageItem.
	 */
	class PackageAdapter extends BaseMultiItemQuickAdapter
	{
		public PackageAdapter(List<MultiItemEntity> data)
		{
			super(data);
			addItemType(0, R.layout.list_item_internet_group);
			addItemType(1, R.layout.list_item_internet_row);
		}

		@Override
		protected void convert(BaseViewHolder baseViewHolder, Object o)
		{
			bindItem(baseViewHolder, (MultiItemEntity) o);
		}

		protected void bindItem(final BaseViewHolder holder, final MultiItemEntity item)
		{
			switch (holder.getItemViewType())
			{
			case 0:
				final GroupItem groupItem = (GroupItem) item;
				holder.setText(R.id.lblListHeader, groupItem.group.getPName());
				ImageView imgArrow = holder.getView(R.id.imgArrow);
				// The icon shows the expanded state at bind time: a remove sign when the group is
				// open and an add sign when it is closed.
				if (groupItem.isExpanded())
					imgArrow.setImageDrawable(DrawableCache.getTintedDrawable(ActivitySelectPackage.this, R.drawable.ic_remove_black_24dp, R.color.mycolorPrimary));
				else
					imgArrow.setImageDrawable(DrawableCache.getTintedDrawable(ActivitySelectPackage.this, R.drawable.ic_add_black_24dp, R.color.mycolorPrimary));
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The position is read at click time, because expanding or collapsing
						// other groups shifts the rows.
						int pos = holder.getAdapterPosition();
						if (groupItem.isExpanded())
							collapse(pos);
						else
							expand(pos);
					}
				});
				break;
			case 1:
				PackageItem packageItem = (PackageItem) item;
				holder.setText(R.id.txtName, packageItem.internetPackage.getTitle());
				holder.setText(R.id.txtPrice, String.format(Locale.ENGLISH, "%,d %s", packageItem.internetPackage.getPrice(), " ریال"));
				// Same rule as ActivityChargeInternet.showPackage: volumes above 1024 megabytes
				// are shown in gigabytes to one decimal.
				if (packageItem.internetPackage.getVolume() > 1024)
					holder.setText(R.id.txtVolume, String.format(Locale.ENGLISH, "%s:%.1f %s", "حجم بسته", packageItem.internetPackage.getVolume() / 1024.0f, "گیگابایت"));
				else
					holder.setText(R.id.txtVolume, String.format(Locale.ENGLISH, "%s:%d %s", "حجم بسته", packageItem.internetPackage.getVolume(), "مگابایت"));
				((PersianTextView) holder.getView(R.id.txtVolume)).setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableCache.getTintedDrawable(ActivitySelectPackage.this, R.drawable.ic_cloud_download_black_18dp, R.color.myAccent), null);
				holder.itemView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The package is also read from the adapter at click time, since row
						// positions shift when groups expand or collapse.
						InternetPackage pack = ((PackageItem) getItem(holder.getAdapterPosition())).internetPackage;
						Intent data = new Intent();
						data.putExtra("item", pack);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				});
				break;
			}
		}
	}

	/**
	 * List entry for one package, drawn with view type 1.
	 */
	class PackageItem implements MultiItemEntity
	{
		public InternetPackage internetPackage;

		public PackageItem(InternetPackage pack)
		{
			internetPackage = pack;
		}

		@Override
		public int getItemType()
		{
			return 1;
		}
	}

	/**
	 * Header entry whose sub items are the group's packages. Level 0 marks it as top level, and
	 * view type 0 selects the header layout.
	 */
	private class GroupItem extends AbstractExpandableItem<PackageItem> implements MultiItemEntity
	{
		public InternetPackageGroup group;

		public GroupItem(InternetPackageGroup group)
		{
			this.group = group;
		}

		@Override
		public int getLevel()
		{
			return 0;
		}

		@Override
		public int getItemType()
		{
			return 0;
		}
	}
}

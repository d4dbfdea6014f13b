/*
 * Lists the packages of one menu category, or of the latest search, in a ListView, with a header
 * built from a menu item and a footer link. onCreateView reads the two keys that newInstance puts
 * in the arguments and hands them to initiate. initiate fills the shared data list from
 * App.getDataHolder() and sets up the adapter, header, footer and scroll reporting. The filter
 * header opens a FilterDialog with the distinct package types, and its confirmation narrows the
 * adapter to filteredPackages, which outlives the view and is reapplied when the view is rebuilt.
 * On the host's first entry a preview dialog may appear, throttled by a timestamp in shared
 * preferences, while row clicks and top-of-list state go to the OnContentFragmentClickListener.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.network.responce.dto.Package;
import com.ixreto.bo_nauf.ui.ContentActivity;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.ixreto.bo_nauf.ui.adapters.PackagesListAdapter;
import com.ixreto.bo_nauf.ui.fragment.dialog.FilterDialog;
import com.ixreto.bo_nauf.ui.widget.ContentListHeaderView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Handles the adapter's row clicks, the header's filter button and the filter dialog's
 * confirmation; the host activity must be a ContentActivity, since onCreateView casts to it.
 */
public class ContentFragment extends Fragment implements PackagesListAdapter.PackagesListAdapterItemClickListener, ContentListHeaderView.OnFilterHeaderClickListener, FilterDialog.SetChosenCategoriesToFilter {

	/**
	 * Argument key whose value initiate uses as the category key into the packages map and for the
	 * footer link, or "search" for search results.
	 */
	public static final String ARGS_CATEGORY_KEY = "com.flyingcarpet.categorykey";
	/**
	 * Argument key for the menu item id, kept in contentCategoryId; the value "search" hides the
	 * banner and picks the search header.
	 */
	public static final String ARGS_MENU_ITEM_KEY = "com.flyingcarpet.menuitem";
	public static final String ARGS_MENU_ITEM_VALUE_DEFAULT = "com.flyingcarpet.menuitem.defaul";
	private String contentCategoryId;

    private OnSalesHeaderClickListener onSalesGeaderClickListener;

	private PackagesListAdapter packagesListAdapter;
	private OnContentFragmentClickListener onContentFragmentClickListener;
	/**
	 * Packages on display: either the holder's own list for the category or a copy of the search
	 * results; the filter and the type set are built from it.
	 */
	List<Package> data = new ArrayList<Package>();
	ListView packagesList;

	private ContentActivity contentActivity;


	@Override
	public void onFilterHeaderClick() {
		// Collects the distinct non-empty types; a HashSet gives no fixed order, so three known
		// types are then pulled to the front.
		Set<String> hs = new HashSet<String>();
		for (Package aPackage : data) {
			if (!aPackage.getType().equals("")) {
				hs.add(aPackage.getType());
			}
		}

		List<String> types = new ArrayList<String>(hs);
		
		// Each loop moves one named type to index 0, so the last one moved ends first: the third
		// named type leads, then the second, then the first, then the rest in set order.
		for (String type : types) {
			if(type.equals("טיול מאורגן")) {
				// Removing while iterating works here only because break leaves the loop right
				// after the change.
				types.remove(type);
				types.add(0, type);
				break;
			}
		}

		for (String type : types) {
			if(type.equals("טיסה")) {
				types.remove(type);
				types.add(0, type);
				break;
			}
		}

		for (String type : types) {
			if(type.equals("חבילה")) {
				types.remove(type);
				types.add(0, type);
				break;
			}
		}
		
		
		new FilterDialog(getContext(), types, ContentFragment.this, this).show();
	}

	/**
	 * Lives with the fragment instance rather than the view, so initiate shows it instead of data
	 * when it is non-empty after a view rebuild.
	 */
	public List<Package> filteredPackages = new ArrayList<Package>();

	@Override
	public void onConfirmClicked(List<String> chosenCategories) {
		// An empty choice restores the full list. Otherwise the matches keep data's order, and a
		// package is added once per chosen entry equal to its type. Example: chosen [A] with data
		// types [A, B, A] keeps the first and third packages.
		filteredPackages.clear();
		if (chosenCategories.isEmpty()) {
			packagesListAdapter.setData(data);
			// Scrolls back to the first row after each new filter.
			packagesList.setSelection(0);
			return;
		}
		for (Package aPackage : data) {
			for (String s : chosenCategories) {
				if (s.equals(aPackage.getType())) {
					filteredPackages.add(aPackage);
				}
			}
		}
		packagesListAdapter.setData(filteredPackages);
		packagesList.setSelection(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_content, container, false);

        // The cast throws ClassCastException if the host is not a ContentActivity.
        contentActivity =  (ContentActivity) getActivity();

		// Without arguments the view is returned with no data, header or footer.
		if(getArguments()!=null){

			contentCategoryId =  getArguments().getString(ARGS_MENU_ITEM_KEY);

			initiate(rootView, getArguments().getString(ARGS_CATEGORY_KEY), contentCategoryId);
            // equals on contentCategoryId throws if the menu item id argument is missing.
            if(contentCategoryId.equals("search")){
                contentActivity.mBanner.setVisibility(View.GONE);
            }else{
                contentActivity.setBanner();

            }


		}

		return rootView;
	}

	/**
	 * The first parameter is stored as the category key and the second as the menu item id;
	 * initiate receives them in that order.
	 */
	public static ContentFragment newInstance(String contentKey, String categoryKey){

		Bundle args = new Bundle();
		args.putString(ARGS_CATEGORY_KEY, contentKey);
		args.putString(ARGS_MENU_ITEM_KEY, categoryKey);
		ContentFragment fragment = new ContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * categoryKey picks the package list and the footer link, and menuItemId picks the header;
	 * contentActivity must already be set.
	 */
	private void initiate(View rootView, String categoryKey, final String menuItemId) {


		// The flag lives on the activity, so the preview check runs only for the first fragment
		// built while it is true.
		if (contentActivity.isFirstEntry){

			shouldShowSearchPopup(rootView);
			contentActivity.isFirstEntry = false;
		}

		packagesListAdapter = new PackagesListAdapter();
		packagesList = rootView.findViewById(R.id.listView1);
		packagesList.setAdapter(packagesListAdapter);

		final RelativeLayout noFoundlayout = rootView.findViewById(R.id.not_found_content_view);

		final LinearLayout headerLayout = rootView.findViewById(R.id.headerLinearLayout);

		try {
			// Search results are rebuilt as new Package objects in the existing list, so data does
			// not share objects with the holder's search list.
			if(categoryKey.equals("search")){
				data.clear();
				for (Package sp : App.getDataHolder().getSearchPackages()) {
                        data.add(new Package(sp.getId(), sp.getLink(), sp.getPrice(), sp.getType(), sp.getImage(), sp.getTitle(), sp.getSubtitle(), sp.getRemark(), sp.isInStock(), sp.getTarget(), sp.getShare()));

				}
			}else{
				// For a category, data becomes the holder's list for that key, or null when the
				// key is absent; null falls to the not-found view below.
				data = App.getDataHolder().getPackages().getPackages().get(categoryKey);
			}


			packagesListAdapter.setData(data);
			packagesListAdapter.setPackagesListAdapterItemClickListener(this);

			if(data!=null && data.size()> 0){
                noFoundlayout.setVisibility(View.GONE);
				// With a single menu entry the list's padding is removed.
				if(App.getDataHolder().getMenu().getMenu().size() ==1)
					packagesList.setPadding(0,0,0,0);

			} else {
				final ImageView womanImag = rootView.findViewById(R.id.woman_image);

				// Gives the image 60 dp of bottom padding; see convertDpToPixel for the pixel
				// value.
				womanImag.setPadding(0,0,0,convertDpToPixel(60, noFoundlayout.getContext()));
				noFoundlayout.setVisibility(View.VISIBLE);


			}

			// Reapplies a filter kept from an earlier view of this fragment instance.
			if(filteredPackages.size()>0){
				packagesListAdapter.setData(filteredPackages);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}



		// Three header cases: the sales item, search results, and any other menu item. For the
		// sales item and for other items, a null menu relaunches SplashActivity with the exit
		// flag.
		if(categoryKey.equals("sales") && menuItemId.equals("sales")){
			if(App.getDataHolder().getMenu() == null){
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				intent.putExtra(ContentActivity.ARGS_EXIT_CODE, true);
				getActivity().startActivity(intent);
			}else{
				MenuItem mi = App.getDataHolder().getMenu().getMenuItem(menuItemId);

				if (mi != null) {
					ContentListHeaderView headerView = new ContentListHeaderView(getActivity(), mi);
					if(TextUtils.isEmpty(mi.getIcon()))
						headerView.setShowIconWiteBorder(false);
					else
						headerView.setShowIconWiteBorder(true);
					headerLayout.addView(headerView);
				}
			}
		} else 	if(menuItemId.equals("search")){


			// The search header offers filtering only when the results span more than one distinct
			// non-empty type.
			Set<String> hs = new HashSet<String>();
			for (Package aPackage : data) {
				if (!aPackage.getType().equals("")) {
					hs.add(aPackage.getType());
				}
			}

			headerLayout.addView( new ContentListHeaderView(getActivity(), "תוצאות החיפוש", this, (hs.size() > 1)));

		} else {

			Log.e("", "DEBUG -------->  " + App.getDataHolder().getMenu());
			if(App.getDataHolder().getMenu() == null){
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				intent.putExtra(ContentActivity.ARGS_EXIT_CODE, true);
				getActivity().startActivity(intent);
			}else{
				MenuItem mi = App.getDataHolder().getMenu().getMenuItem(menuItemId);

				if (mi != null) {

					ContentListHeaderView headerView = new ContentListHeaderView(getActivity().getApplicationContext(), mi);

					if(TextUtils.isEmpty(mi.getIcon()))
						headerView.setShowIconWiteBorder(false);
					else
						headerView.setShowIconWiteBorder(true);
					headerLayout.addView(headerView);
				}


			}
		}

		LayoutInflater mInflater = getActivity().getLayoutInflater();
		final RelativeLayout footer = (RelativeLayout) mInflater.inflate(R.layout.category_footer, null, false);
		final TextView title = footer.findViewById(R.id.category_link_tv);
		title.setVisibility(View.GONE);

		// With no menu and no search results there is nothing to show, so the activity finishes.
		if(App.getDataHolder().getMenu() == null){
			if(App.getDataHolder().getSearchPackages()==null){
				getActivity().finish();
			}
		}else {

			// The footer's link comes from the menu item of categoryKey, not menuItemId, and a
			// click opens its URL with ACTION_VIEW.
			final MenuItem mi = App.getDataHolder().getMenu().getMenuItem(categoryKey);
			if (mi != null && mi.getLink() != null && mi.isValidLink()) {
				title.setText(mi.getLink().getTitle());
				footer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(mi.getLink().getUrl()));
						startActivity(i);
					}
				});
			}
		}
		packagesList.addFooterView(footer);

		packagesList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reports true only when the first row is at index 0 and its top is flush with the
				// list, and false for any other scroll. With no listener the host activity is
				// finished instead.
				if (firstVisibleItem == 0 && onContentFragmentClickListener != null && listIsAtTop(view)) {
					onContentFragmentClickListener.onFirstItemScroll(true);
				} else if(onContentFragmentClickListener == null) {
					getActivity().finish();
				}else{
					onContentFragmentClickListener.onFirstItemScroll(false);

				}
			}
		});

	}

	/**
	 * Shows the search preview when more than four days have passed since the stored timestamp; a
	 * missing timestamp reads as 0, so a first run shows it. Example: stored one day ago gives no
	 * dialog, five days ago shows it.
	 */
	private void shouldShowSearchPopup(View rootView) {


		SharedPreferences prefs = rootView.getContext().getSharedPreferences(SplashActivity.USER_PREFS, Context.MODE_PRIVATE);

		if ( prefs != null ){
			long timestamp = prefs.getLong("searchPopupTimestamp", 0);

			if( System.currentTimeMillis() - timestamp > TimeUnit.DAYS.toMillis(4)) {
				//appear search popup


				final Dialog dialog = new Dialog(rootView.getContext(),R.style.full_screen_dialog);

				dialog.setContentView(R.layout.dialog_search_preview);
				dialog.setCanceledOnTouchOutside(false);
				//manage dialog
				View previewContainer = dialog.findViewById(R.id.preview_container);
				previewContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				//manage checkbox
				final View popup_btnSelector = dialog.findViewById(R.id.popup_btn);

				// Each cancel, whether by tapping the preview or through the confirmation dialog,
				// stores the current time and restarts the four-day wait.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						prefs.edit().putLong("searchPopupTimestamp",System.currentTimeMillis()).apply();
					}
				});


				dialog.show();

				// Each tap flips the selector image's selected state and opens the confirmation
				// dialog over the preview.
				popup_btnSelector.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ImageView popup_btnSelectorImage = dialog.findViewById(R.id.popup_btn_selector);
						popup_btnSelectorImage.setSelected(!popup_btnSelectorImage.isSelected());

						showAreYouSurePopup(rootView, prefs, dialog);

					}
				});

			}
		}

	}

	/**
	 * Confirmation over the preview. Accept removes the stored timestamp and then closes. Any
	 * close of this dialog also cancels the preview, whose own cancel listener then writes the
	 * current time.
	 */
	private void showAreYouSurePopup(View rootView, final SharedPreferences prefs, final Dialog oldDialog) {


		final Dialog dialog = new Dialog(rootView.getContext(),R.style.full_screen_dialog);
		dialog.setContentView(R.layout.dialog_are_you_sure);
		dialog.setCanceledOnTouchOutside(true);
		View acceptButton = dialog.findViewById(R.id.accept_button);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prefs.edit().remove("searchPopupTimestamp").apply();
				dialog.cancel();

			}
		});
		View popup_btnSelectorCancelButton = dialog.findViewById(R.id.cancel_button);
		popup_btnSelectorCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				oldDialog.cancel();
			}
		});

		dialog.show();
	}


	/**
	 * True when the list has no children or its first visible child's top is 0; getChildAt(0) is
	 * the first visible row, so the caller also checks firstVisibleItem == 0.
	 */
	private boolean listIsAtTop(AbsListView listView) {
		int count = listView.getChildCount();

		if (count == 0)
			return true;
		return listView.getChildAt(0).getTop() != 0 ? false : true;
	}

	// This method converts dp unit to equivalent pixels, depending on device
	// density.
	public static int convertDpToPixel(int dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi over the 160 baseline gives the scale, and the cast truncates fractions.
		// Example: 60 dp at 320 dpi is 60 * 2 = 120 px.
		int px = (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	public void setOnSalesHeaderClickListener(OnSalesHeaderClickListener onSalesGeaderClickListener) {
		this.onSalesGeaderClickListener = onSalesGeaderClickListener;
	}

	/**
	 * Forwards a row click with its package and logs the time in seconds to three decimals;
	 * without a listener the click is dropped.
	 */
	@Override
	public void onAdapterItemClicked(Package packageData) {

		if (onContentFragmentClickListener != null) {
			Log.i(":::onPackageClicked","Fragment + " + String.format(Locale.ENGLISH, "%.3f", ( System.currentTimeMillis() / 1000.0 ) ) );
			onContentFragmentClickListener.onPackagesClick(packageData);

		}
	}

	public void setOnContentFragmentClickListener(OnContentFragmentClickListener onContentFragmentClickListener) {
		this.onContentFragmentClickListener = onContentFragmentClickListener;
	}

	/**
	 * Host callbacks: a package click, and whether the list sits at its very top after each scroll
	 * event.
	 */
	public static interface OnContentFragmentClickListener {
		public void onPackagesClick(Package packageData);

		public void onFirstItemScroll(boolean show);
	}

	public String getContentCategoryId() {
		return contentCategoryId;
	}

	/**
	 * Replaces only the adapter's rows and leaves data and filteredPackages as they were; needs
	 * the view built, since initiate creates the adapter.
	 */
	public void setPackages(List<Package> selectedPackages) {
		packagesListAdapter.setData(selectedPackages);

	}

	public interface OnSalesHeaderClickListener {
		void onSalesHeaderClick();
	}

}

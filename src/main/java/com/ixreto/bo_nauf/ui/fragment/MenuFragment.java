/*
 * Builds the side menu from the holder's menu, adding a rate entry when App.isShouldRate is set.
 * The coupons row is shown only when a customer id is stored and at least one coupon exists. Item
 * and child clicks forward the clicked item's id and title to a listener held in a static field.
 * The coupons row is also held statically, so other code can hide it through hideCoupons.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;
import com.ixreto.bo_nauf.network.responce.CouponsList;
import com.ixreto.bo_nauf.network.responce.dto.MenuItem;
import com.ixreto.bo_nauf.ui.CouponsActivity;
import com.ixreto.bo_nauf.ui.SplashActivity;
import com.ixreto.bo_nauf.ui.widget.MenuItemsLinearLayoutList;
import com.ixreto.bo_nauf.ui.widget.MenuRootItemView;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener, MenuItemsLinearLayoutList.OnItemClickListener {

	private RelativeLayout couponsBtn;
	/**
	 * Static so hideCoupons() works without an instance. It points to the view of the most
	 * recently created fragment and is null until one exists and once that view is destroyed.
	 */
	private static RelativeLayout rl_coup;

	public interface MenuFragmentListener {
		void onMenuItemClick(String itemId, String title);

		void onSalesCategoryClick();
	}

	/**
	 * Static, so setMenuFragmentListener on one instance replaces the listener for all instances;
	 * while it is null, clicks are dropped.
	 */
	private static MenuFragmentListener menuFragmentListener;
	private MenuItemsLinearLayoutList menuItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
		initiate(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Clears the static reference only if it still points to this fragment's row, so a newer
		// fragment's row stays reachable.
		if (rl_coup == getView().findViewById(R.id.rl_coup)) rl_coup = null;
		super.onDestroyView();
	}

	/**
	 * Call only while a menu view exists; with rl_coup null this throws NullPointerException.
	 */
	public static void hideCoupons() {
		rl_coup.setVisibility(View.GONE);
	}

	private void initiate(View rootView) {
		rl_coup = rootView.findViewById(R.id.rl_coup);
		// An empty customer id, which is also the default when none is stored, or an empty coupon
		// list hides the row.
		String cstId = getActivity().getSharedPreferences(SplashActivity.USER_PREFS, Context.MODE_PRIVATE).getString("cstID", "");
		if(cstId.equals("") || CouponsList.getInstance().getCouponsList().size() == 0){
			rl_coup.setVisibility(View.GONE);
		} else {
			rl_coup.setVisibility(View.VISIBLE);
		}
		couponsBtn = rootView.findViewById(R.id.coupons_rl_btn);
		couponsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("", "Open Coupons");
				Intent intent = new Intent(getActivity(), CouponsActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
			}
		});

		menuItems = rootView.findViewById(R.id.menuItemsLinearLayoutList1);
		try {
			// Copied into a new list so that adding the rate entry leaves the holder's menu
			// unchanged.
			List<MenuItem> items = new ArrayList<MenuItem>( App.getDataHolder().getMenu().getMenu() );
			
			// The rate entry goes last, after all items from the holder's menu.
			if (App.isShouldRate) {
				MenuItem rateApp = new MenuItem();
				rateApp.setId("rate");
				rateApp.setSale(false);
				rateApp.setTitle("לדירוג האפליקציה");
				rateApp.setRateIcon(R.drawable.icon);
				items.add(rateApp);
			}
			menuItems.setDataItems(items);
			menuItems.setOnItemClickListener(this);

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getContext(), "אירעה תקלה...", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(MenuRootItemView menuRootItemView, MenuItem menuItem) {
		if (menuFragmentListener != null) {
			menuFragmentListener.onMenuItemClick(menuItem.getId(), menuItem.getTitle());
		}

	}

	/**
	 * Child clicks send the child's id and title; the root item is not used.
	 */
	@Override
	public void onChildItemClick(MenuRootItemView menuRootItemView, MenuItem rootMenuItem, MenuItem childItem) {
		if (menuFragmentListener != null) {
			menuFragmentListener.onMenuItemClick(childItem.getId(), childItem.getTitle());
		}
	}

	public static MenuFragmentListener getMenuFragmentListener() {
		return menuFragmentListener;
	}

	public void setMenuFragmentListener(MenuFragmentListener mfl) {
		menuFragmentListener = mfl;
	}
}

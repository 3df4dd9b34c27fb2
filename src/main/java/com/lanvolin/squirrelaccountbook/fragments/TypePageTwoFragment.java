/*
 * Fills a grid with the category list passed in its arguments under "datelist1", using the shared
 * pager layout and AccountTypeAdapter.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;

import java.util.ArrayList;

public class TypePageTwoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The bundle must hold a parcelable list under this key; it goes to the adapter as
		// received.
		ArrayList<CategoryInfo> mCategoryList = getArguments()
				.getParcelableArrayList("datelist1");
		View mView = inflater.inflate(R.layout.item_view_viewpager0, null);
		GridView mGridView = (GridView) mView
				.findViewById(R.id.viewpager0_gv_main);
		AccountTypeAdapter adapter = new AccountTypeAdapter(getActivity(),
				mCategoryList);
		mGridView.setAdapter(adapter);
		return mView;
	}
}

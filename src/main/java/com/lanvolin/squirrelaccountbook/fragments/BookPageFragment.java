/*
 * Shows one page of account books in a grid: it loads every book from the database, cuts out the
 * slice for the page number passed in its arguments, and hands that slice to the adapter.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountBookAdapter;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;

import java.util.List;

public class BookPageFragment extends Fragment {
	private List<AccountBookInfo> mBoookList;
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AccountBookDbManger dbManger = new AccountBookDbManger(getActivity());
		mBoookList = dbManger.getAllAccountBook();
		View mView = inflater.inflate(R.layout.item_view_bookselect, null);
		// The arguments bundle must carry a zero-based int under "page"; it must be set before
		// getPageAccountBooks runs.
		page = getArguments().getInt("page");
		GridView mGridView = (GridView) mView.findViewById(R.id.booksel_gv_main);
		AccountBookAdapter adapter = new AccountBookAdapter(getActivity(),
				getPageAccountBooks(), 0);
		mGridView.setAdapter(adapter);
		return mView;
	}

	// 每页 8 个账本，最后一页取剩余部分
	private List<AccountBookInfo> getPageAccountBooks() {
		// E.g. 19 books: 19 / 8 = 2, so page 2 gets indices 16 to 19 and page 0 gets 0 to 8.
		if (page == (mBoookList.size() / 8))
			return mBoookList.subList(page * 8, mBoookList.size());
		else
			return mBoookList.subList(page * 8, (page + 1) * 8);
	}

}

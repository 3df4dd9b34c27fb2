/*
 * Shows one folder's photos in a three-column grid of square cells sized from the screen width.
 * The list arrives as a PhotoSerializable under the argument key list, and the host Activity must
 * implement OnPhotoSelectClickListener. Tapping a cell marks that PhotoInfo as chosen and passes
 * the whole list back to the host, which reads the choose flags.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.lanvolin.squirrelaccountbook.bean.PhotoSerializable;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一个相册中的图片，点击图片即选中并交给宿主Activity
 */
public class PhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Used both for the grid's column count and to divide the width, so cell size and column count
     * always agree.
     */
    private static final int COLUMNS = 3;

    public interface OnPhotoSelectClickListener {
        void onPhotoSelectClickListener(List<PhotoInfo> list);
    }

    private OnPhotoSelectClickListener mListener;
    private List<PhotoInfo> mList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnPhotoSelectClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        // The arguments must hold a PhotoSerializable under list before the view is created;
        // otherwise getArguments or the cast fails here.
        mList = ((PhotoSerializable) getArguments().getSerializable("list")).getList();
        GridView gv = (GridView) view.findViewById(R.id.photo_gv_main);
        gv.setNumColumns(COLUMNS);
        // The cell side is the width from Utils.getScannerWidth divided by 3, using integer
        // division. A width of 1080 gives 360, and 1081 also gives 360, because the remainder is
        // dropped.
        gv.setAdapter(new PhotoAdapter(inflater, Utils.getScannerWidth(getActivity()) / COLUMNS));
        gv.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only ever sets the flag. Earlier taps stay true, so the list sent to the host can carry
        // several chosen photos.
        mList.get(position).setChoose(true);
        if (mListener != null) {
            // Sends the same list object, so the host sees the flag that was just set.
            mListener.onPhotoSelectClickListener(mList);
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int mSize;

        PhotoAdapter(LayoutInflater inflater, int size) {
            this.mInflater = inflater;
            this.mSize = size;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The square size is applied only when a view is first inflated; recycled views keep
            // the params they already carry.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gv_photo, parent, false);
                // 正方形格子
                convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.photo_iv_image);
            ImageLoader.getInstance().displayImage("file://" + mList.get(position).getPath_absolute(), iv, MeApplication.options2);
            return convertView;
        }
    }
}

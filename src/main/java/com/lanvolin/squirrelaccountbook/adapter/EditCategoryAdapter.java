/*
 * Grid adapter for the icons offered when editing a category. Each entry in the list is an asset
 * image name. Each bind decodes that image at the screen density read once in the constructor. The
 * ImageView is cached in the row's tag, so recycled rows skip the view lookup.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

/**
 * 编辑类别时可选的类别图标，列表为assets中的图片名
 */
public class EditCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;
    private int mDensity;

    public EditCategoryAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
        // Read once here and used for every decode in getView.
        this.mDensity = Utils.getScannerDensity(context);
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
        ImageView iv;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_editcategory, parent, false);
            iv = (ImageView) convertView.findViewById(R.id.editcategory_iv_image);
            // Saves the ImageView so a recycled row can get it back from the tag without calling
            // findViewById.
            convertView.setTag(iv);
        } else {
            iv = (ImageView) convertView.getTag();
        }
        // The bitmap is decoded again on every bind, including for a recycled row whose position
        // has not changed.
        iv.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(mDensity, mList.get(position)));
        return convertView;
    }
}

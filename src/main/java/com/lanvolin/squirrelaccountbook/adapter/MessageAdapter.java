/*
 * Shows the user's messages in a swipeable list. Each row shows the title, an unread dot and a
 * text colour taken from the read flag, and a swipe layout whose open or closed state comes from
 * the one shared state field. Tapping a row's delete icon marks that message deleted in the
 * MESSAGE table for the current user, closes the row, removes the item from the list and refreshes
 * the list.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.SwipeLayout;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class MessageAdapter extends BaseSwipeAdapter {
    private Context mContext;
    private List<MessageInfo> mList;

    /**
     * Shared by all rows: 0 closes every row's swipe layout when it is filled, and any other value
     * opens it; setState does not refresh rows that are already shown.
     */
    private int state = 0;

    public void setState(int value) {
        state = value;
    }

    /**
     * The list is stored by reference, so a delete also removes the item from the caller's list.
     */
    public MessageAdapter(Context context, List<MessageInfo> list) {
        this.mContext = context;
        this.mList = list;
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
        // The id is only the position, so items after a deleted message take new ids.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_lv_message, null);
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        TextView mTv_content = (TextView) convertView.findViewById(R.id.message_tv_content);
        ImageView mIv_image = (ImageView) convertView.findViewById(R.id.message_iv_point);
        mTv_content.setText(mList.get(position).getTitle());
        // An isRead of 0 means unread, which shows the dot and uses color_9. Any other value hides
        // the dot with INVISIBLE, which keeps its space so titles stay aligned.
        if (mList.get(position).getIsRead() == 0) {
            mIv_image.setVisibility(View.VISIBLE);
            mTv_content.setTextColor(mContext.getResources().getColor(R.color.color_9));
        } else {
            mIv_image.setVisibility(View.INVISIBLE);
            mTv_content.setTextColor(mContext.getResources().getColor(R.color.color_27));
        }
        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        if (state == 0) {
            swipeLayout.close();
        } else {
            swipeLayout.open();
        }
        // The row's position is stored as the button's tag, and the click handler reads it back to
        // choose which item to remove.
        final ImageView btnButton = (ImageView) convertView.findViewById(R.id.message_iv_del);
        btnButton.setTag(position);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                // This is a soft delete: isDel is set to 1 instead of removing the row. The where
                // clause matches both the current user id and the message _id.
                values.put("isDel", 1);
                DbManger.getInstence().updateData("MESSAGE", values, "userId=? and _id=?", new String[]{Utils.getUserId() + "", mList.get(position).get_id() + ""});
                swipeLayout.close();
                // The tag is unboxed to an int so that List.remove(int) removes by index; passing
                // the Integer would call remove(Object) instead.
                mList.remove(((Integer) btnButton.getTag()).intValue());
                notifyDatasetChanged();
            }
        });
    }
}

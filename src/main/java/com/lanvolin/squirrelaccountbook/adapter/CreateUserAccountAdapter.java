/*
 * Lists account kinds to choose from when creating a user account. Each row shows an icon picked
 * by the item's numeric type and the item's name. The click listener, passed in at construction,
 * receives the tapped UserAccountInfo. The data list is held by reference, not copied.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;

import java.util.List;

public class CreateUserAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UserAccountInfo> mDatelist;
    private OnItemClickListener onItemClickListener;
    public interface OnItemClickListener{
        void onItemClick(UserAccountInfo info);
    }
    /**
     * onItemClickListener may be null, in which case row taps do nothing.
     */
    public CreateUserAccountAdapter(Context context, List<UserAccountInfo> datelist,OnItemClickListener onItemClickListener) {
        mContext = context;
        mDatelist=datelist;
        this.onItemClickListener=onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with parent and false so the row gets layout params from the RecyclerView
        // without being attached; RecyclerView adds the view itself.
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_rv_createuseraccount,parent,false);
        RecyclerView.ViewHolder vh=new UserAccountView(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Cast is always valid because onCreateViewHolder only creates UserAccountView holders.
        UserAccountView view= (UserAccountView) viewHolder;
        // Types 0 to 6 each map to one icon. Any other type sets no image, so the view keeps
        // whatever image it already had.
        switch (mDatelist.get(position).getType()){
            case 0:
                view.mIv_image.setImageResource(R.drawable.zh_xianjin);
                break;
            case 1:
                view.mIv_image.setImageResource(R.drawable.zh_chuxuka);
                break;
            case 2:
                view.mIv_image.setImageResource(R.drawable.zh_xinyongka);
                break;
            case 3:
                view.mIv_image.setImageResource(R.drawable.zh_wangluo);
                break;
            case 4:
                view.mIv_image.setImageResource(R.drawable.zh_gupiao);
                break;
            case 5:
                view.mIv_image.setImageResource(R.drawable.zh_licai);
                break;
            case 6:
                view.mIv_image.setImageResource(R.drawable.zh_chuzhika);
                break;
        }
        view.mTv_name.setText(mDatelist.get(position).getName());

        // A new listener is set on every bind, so a recycled row reports the item it is currently
        // bound to.
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onItemClick(mDatelist.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatelist.size();
    }

    /**
     * Looks up its image and name views once, when the holder is created, and reuses them for
     * every bind.
     */
    class UserAccountView extends RecyclerView.ViewHolder{
        private ImageView mIv_image;
        private TextView mTv_name;
        public UserAccountView(View itemView) {
            super(itemView);
            initView(itemView);
        }
        public void initView(View convertView){
            mIv_image= (ImageView) convertView.findViewById(R.id.item_createuseraccount_iv_image);
            mTv_name= (TextView) convertView.findViewById(R.id.item_createuseraccount_tv_name);
        }
    }
}

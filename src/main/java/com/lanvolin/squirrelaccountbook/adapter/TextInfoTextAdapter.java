/*
 * Shows a list of strings beneath one header row that hosts a TagFlowLayout fed by the shared
 * TextInfoLabelAdapter. Position 0 is always the header and position p shows mList.get(p-1), so
 * the count is the list size plus one. hideHead and showHead flip a flag and rebind every row, and
 * binding the header also asks the label adapter to refresh its tags. Tag clicks, long clicks and
 * row clicks are all forwarded to the single OnItemClickListener, which is looked up at click time
 * so it may be set after rows exist.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagFlowLayout;

import java.util.List;

public class TextInfoTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private TextInfoLabelAdapter mLabelAdapter ;
    private List<String> mList;
    private OnItemClickListener onItemClickListener ;
    private static int TYPE_HEAD = 1 ;
    private static int TYPE_NOMAL = 2 ;
    private boolean isHideHead = false ;
    /**
     * Height in pixels of the header, kept current by a layout listener on the header view; it
     * stays 0 until a header has been laid out.
     */
    private int hig = 0 ;
    public TextInfoTextAdapter( Context context, List<String> list,TextInfoLabelAdapter adapter){
        mContext = context;
        mList = list;
        mLabelAdapter = adapter ;
    }

    public void hideHead(){
        isHideHead = true ;
        notifyDataSetChanged();
    }
    public void showHead(){
        isHideHead = false ;
        notifyDataSetChanged();
    }

    public int getHig(){
        return hig ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder ;
        if(i == TYPE_HEAD){
            View headview = LayoutInflater.from(mContext).inflate(R.layout.item_textinfo_head,null);
            // Creating the header wires mLabelAdapter into the tag layout, so the label adapter
            // passed to the constructor must be non-null by the time the first header is created.
            viewHolder = new ViewHolderHead(headview);
        }else{
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_lv_textinfotext,null);
            viewHolder = new ViewHolderNomal(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        int type = vh.getItemViewType() ;

        if(type == TYPE_HEAD){
            mLabelAdapter.notifyDataChanged();
            // Hiding collapses both the tag layout and the hint with GONE so they take no space,
            // while the header row itself stays at position 0 and the string rows keep their
            // offset of one.
            if(isHideHead){
                ((ViewHolderHead)vh).mTag_label.setVisibility(View.GONE);
                ((ViewHolderHead)vh).mTv_hint.setVisibility(View.GONE);
            }else{
                ((ViewHolderHead)vh).mTag_label.setVisibility(View.VISIBLE);
                ((ViewHolderHead)vh). mTv_hint.setVisibility(View.VISIBLE);
            }
        }else{
            // position 0 is the header
            ((ViewHolderNomal)vh).name.setText(mList.get(position-1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still yields a count of 1.
        return mList.size()+1;
    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEAD :TYPE_NOMAL ;
    }

    class ViewHolderNomal extends RecyclerView.ViewHolder {
        TextView name ;
        public ViewHolderNomal(View v) {
            super(v);
            name = (TextView)v.findViewById(R.id.textinfo_tv_main);
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if(onItemClickListener != null){
                        // The clicked row is reported by its displayed, trimmed text rather than
                        // by its position in mList.
                        onItemClickListener.OnItemClick(name.getText().toString().trim());
                    }
                }
            });
        }

    }

    class ViewHolderHead extends RecyclerView.ViewHolder {
        private TagFlowLayout mTag_label ;
        private TextView mTv_hint ;
        public ViewHolderHead(View v) {
            super(v);
            mTag_label = (TagFlowLayout) v.findViewById(R.id.textinfo_taglayout_label);
            mTv_hint = (TextView) v.findViewById(R.id.textinfo_tv_hint);
            mTag_label.setMaxSelectCount(1);
            mTag_label.setAdapter(mLabelAdapter) ;
            mTag_label.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    if(onItemClickListener != null){
                        onItemClickListener.onTagClick(view,position,parent);
                    }
                    return false;
                }
                @Override
                public boolean onTagLongClick(View view, int position, FlowLayout parent) {
                    if(onItemClickListener != null){
                        onItemClickListener.onTagLongClick(view,position,parent);
                    }
                    return false;
                }
            });
            // hig starts from the view's current height and is then overwritten with bottom minus
            // top on every layout pass of the header; for example, top 0 and bottom 240 give 240.
            hig = v.getHeight() ;
            v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    hig = bottom - top ;
                }
            });
        }

        public void noti() {
        }

    }

    public void setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener = l ;
    }

    /**
     * Callback for both parts of the list: the tag methods receive the TagFlowLayout's view,
     * position and parent unchanged, and OnItemClick receives the text of a string row.
     */
    public interface OnItemClickListener {
        void onTagClick(View view, int position, FlowLayout parent);

        void onTagLongClick(View view, int position, FlowLayout parent);

        void OnItemClick(String s);
    }
}

package com.lanvolin.squirrelaccountbook.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvolin.squirrelaccountbook.interfaces.SwipeAdapterInterface;
import com.lanvolin.squirrelaccountbook.myview.SwipeLayout;
import com.lanvolin.squirrelaccountbook.utils.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * ListAdapter for rows holding a SwipeLayout. Subclasses build a row in generateView and bind it in
 * fillValues; a recycled row goes straight to fillValues. In Single mode, opening one row by
 * dragging closes the others; in Multiple mode rows open independently.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface, SwipeLayout.OnOpenListener {

    private Attributes.Mode mMode = Attributes.Mode.Single;
    private Set<SwipeLayout> mShownLayouts = new HashSet<SwipeLayout>();

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
    }

    @Override
    public void notifyDatasetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout != null) {
                swipeLayout.setOnOpenListener(this);
                mShownLayouts.add(swipeLayout);
            }
        }
        fillValues(position, v);
        return v;
    }

    @Override
    public void onOpen(SwipeLayout layout) {
        if (mMode == Attributes.Mode.Single) {
            for (SwipeLayout s : mShownLayouts) {
                if (s != layout) {
                    s.close();
                }
            }
        }
    }
}

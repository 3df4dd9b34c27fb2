package com.lanvolin.squirrelaccountbook.interfaces;

/**
 * Interface for an Adapter to hold SwipeLayouts.
 */
public interface SwipeAdapterInterface {

    /**
     * Return a Resource ID representing a SwipeLayout instance.
     */
    public int getSwipeLayoutResourceId(int position);

    /**
     * Spelled differently from the adapters' notifyDataSetChanged, so implementers must define it
     * themselves.
     */
    public void notifyDatasetChanged();
}

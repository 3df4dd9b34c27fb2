/*
 * Groups small generic callbacks that deliver a map, a single item, a list or a sum result, plus
 * item click and long-click listeners, each with one method.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

public interface DataCallBack {
    interface MapCallBack<T>{
        void onResultMapData(T map);
    }

    interface InfoCallBack<T>{
        void onResultInfo(T info);
    }
    interface ListCallBack<T>{
        void onResultListData(T list);
    }

    interface SumCallBack{
        void onResultSumData(double sum);
    }
    interface onItemClickListener<T>{
        void onItemClick(T t);
    }
    interface onItemLongClickListener<T>{
        void onItemLongClick(T t);
    }

}

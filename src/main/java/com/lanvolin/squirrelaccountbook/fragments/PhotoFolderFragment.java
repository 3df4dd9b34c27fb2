/*
 * Lists the device's photo folders. loadFolders queries MediaStore on an io thread, groups image
 * paths by parent directory into Folder objects, and delivers the list to the main thread. There
 * it replaces the contents of mFolders and refreshes FolderAdapter. The host Activity must
 * implement OnPageLodingClickListener, because onAttach casts it. Tapping a row passes that
 * folder's PhotoInfo list to the host. The adapter and the click handler share mFolders, which
 * changes only in onNext on the main thread.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 相册列表：按文件夹列出手机中的图片，点击文件夹把其中的图片交给宿主Activity
 */
public class PhotoFolderFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The host receives the tapped folder's own photo list, not a copy.
     */
    public interface OnPageLodingClickListener {
        void onPageLodingClickListener(List<PhotoInfo> list);
    }

    private OnPageLodingClickListener mListener;
    private List<Folder> mFolders = new ArrayList<Folder>();
    private FolderAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException at attach time if the host does not implement the interface,
        // rather than failing at the first click.
        mListener = (OnPageLodingClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photofolder, container, false);
        ListView lv = (ListView) view.findViewById(R.id.photofolder_lv_main);
        mAdapter = new FolderAdapter(inflater);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        // Loading starts after the adapter exists, so onNext can notify it. It runs again each
        // time the view is recreated.
        loadFolders();
        return view;
    }

    /**
     * 在后台查询媒体库中的图片（按修改时间倒序），按所在文件夹分组
     */
    private void loadFolders() {
        // The resolver is fetched on the main thread while the fragment is attached, so the
        // background work never calls getActivity.
        final ContentResolver resolver = getActivity().getContentResolver();
        Observable.create(new Observable.OnSubscribe<List<Folder>>() {
            @Override
            public void call(Subscriber<? super List<Folder>> subscriber) {
                // LinkedHashMap keeps folders in first-seen order. Because rows arrive newest
                // first, the folder holding the newest image comes first.
                Map<String, Folder> map = new LinkedHashMap<String, Folder>();
                // Only the file path column is read, sorted by modification time with the newest
                // first.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Skips rows with no path so that new File(path) is never given null.
                        if (path == null) {
                            continue;
                        }
                        File parent = new File(path).getParentFile();
                        // Keyed by the full path, so /a/Camera and /b/Camera stay as two rows even
                        // though both are named Camera. Files with no parent share one folder
                        // keyed and named by the empty string.
                        String key = parent == null ? "" : parent.getAbsolutePath();
                        Folder folder = map.get(key);
                        if (folder == null) {
                            folder = new Folder(parent == null ? "" : parent.getName());
                            map.put(key, folder);
                        }
                        PhotoInfo info = new PhotoInfo();
                        info.setPath_absolute(path);
                        folder.photos.add(info);
                    }
                    // Closed only when the query returned a cursor; a null cursor is skipped
                    // entirely.
                    cursor.close();
                }
                // With a null cursor this emits an empty list, so the screen simply shows no
                // folders and onCompleted still closes the progress.
                subscriber.onNext(new ArrayList<Folder>(map.values()));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Folder>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs on the subscribing thread before the query starts, here the main
                        // thread from onCreateView.
                        showProgress("正在加载...");
                    }

                    @Override
                    public void onCompleted() {
                        closeProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception thrown inside call, such as a failed query, arrives here
                        // on the main thread, and the progress is closed so it is not left
                        // showing.
                        closeProgress();
                        showToast("读取相册失败");
                    }

                    @Override
                    public void onNext(List<Folder> folders) {
                        // The list is refilled in place rather than reassigned, because the
                        // adapter and onItemClick read the same mFolders object.
                        mFolders.clear();
                        mFolders.addAll(folders);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The adapter maps each position straight to mFolders, so the same index picks the
            // tapped folder.
            mListener.onPageLodingClickListener(mFolders.get(position).photos);
        }
    }

    private static class Folder {
        String name;
        /**
         * Every Folder is created in loadFolders and given a photo in the same pass, so photos is
         * never empty. getView relies on that when it reads the cover at index 0.
         */
        List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

        Folder(String name) {
            this.name = name;
        }
    }

    private class FolderAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        FolderAdapter(LayoutInflater inflater) {
            this.mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because folders have no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates only when none is offered; every field is then
            // overwritten below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_lv_photofolder, parent, false);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.photofolder_iv_image);
            TextView name = (TextView) convertView.findViewById(R.id.photofolder_tv_name);
            TextView count = (TextView) convertView.findViewById(R.id.photofolder_tv_count);
            Folder folder = mFolders.get(position);
            name.setText(folder.name);
            // Shows the photo count with the unit, for example 12张 for a folder of twelve images.
            count.setText(folder.photos.size() + "张");
            // 第一张（最新的）图片作为封面
            ImageLoader.getInstance().displayImage("file://" + folder.photos.get(0).getPath_absolute(), iv, MeApplication.options2);
            return convertView;
        }
    }
}

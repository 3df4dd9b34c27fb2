/*
 * Shows the category, amount, text note and picture note of one bookkeeping entry, and starts the
 * screens that edit those notes. onFinishInflate binds the child views and routes their clicks to
 * onClick, so the setters and getters depend on inflation having finished. initCenterViewDate
 * fills every field from an AccountInfo. onClick, paizhao and showPhotoSelect start activities on
 * the host Activity with request codes 1, 2, 3 and 5, and the host feeds the results back through
 * the setters and getCamerPath.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountTextInfoActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 记账界面中间显示类型、金额和备注的view
 */
public class InputCenterView extends RelativeLayout implements View.OnClickListener {

    private TextView mTv_type; //类型

    private TextView mTv_money; //金额
    private ImageView mIv_beizhu_text; //备注 添加标签

    private ImageView mIv_beizhu_pic; //备注 上传图片
    private TextView mTv_textinfo; //文字备注

    private ImageView mIv_imageinfo;//备注图片
    /**
     * Path or URL of the picture note now shown, empty when there is none; it is handed to
     * ImageActivity when the picture is tapped.
     */
    private String mImagepath="";
    /**
     * Must be an Activity, because onClick, paizhao and showPhotoSelect cast it to start
     * activities for a result.
     */
    private Context mContext;
    public InputCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    /**
     * Runs once the XML children exist, so the findViewById lookups only succeed from here on; the
     * category and amount views get no click listener.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv_type = findViewById(R.id.inputcenter_tv_type);
        mTv_money = findViewById(R.id.inputcenter_tv_money);
        mIv_beizhu_text = findViewById(R.id.inputcenter_iv_biaoqian);
        mIv_beizhu_pic = findViewById(R.id.inputcenter_iv_photo);
        mTv_textinfo = findViewById(R.id.inputcenter_tv_textinfo);
        mIv_imageinfo = findViewById(R.id.inputcenter_iv_imageinfo);

        mIv_beizhu_pic.setOnClickListener(this);
        mIv_beizhu_text.setOnClickListener(this);
        mTv_textinfo.setOnClickListener(this);
        mIv_imageinfo.setOnClickListener(this);
    }

    /**
     * A null entry clears all four fields and shows the add-picture icon. Otherwise the category
     * name is looked up by id, and the amount goes through Utils.formatMoney. An existing local
     * file wins over the remote path, and a non-blank remote path is used next. If both are
     * missing, the picture area keeps whatever it showed before.
     */
    public void initCenterViewDate(AccountInfo info) {
        if (info == null) {
            setTypetext("");
            setMoneytext("");
            setImageInfo("",0);
            setTextInfo("");
        } else {
            AccountCategoryDbManger accountCategoryDbManger = AccountCategoryDbManger.getInstence();
            String categoryName = accountCategoryDbManger.getCategoryNameById(info.getCategoryId());
            setTypetext(categoryName);
            String money=Utils.formatMoney(info.getMoney());
            setMoneytext(money);
            setTextInfo(info.getTextInfo());
            File file=new File(info.getLocalImagePath());
            if(file.exists()){//本地图片是否存在
                setImageInfo(info.getLocalImagePath(),0);
            }else{
                if(!Utils.isBlank(info.getRemoteImagePath())){
                    setImageInfo(info.getRemoteImagePath(),1);
                }
            }
        }
    }

    public void setTypetext(String text) {
        if (mTv_type != null)
            mTv_type.setText(text);
    }

    public void setMoneytext(String text) {
        if (mTv_money != null)
            mTv_money.setText(text);
    }
    public void setTextInfo(String text) {
        if(mTv_textinfo!=null)
        mTv_textinfo.setText(text);
    }
    /**
     * Reads the note back from the view, so it holds whatever setTextInfo last wrote; getLabel
     * returns the same text.
     */
    public String getTextInfo() {
        return mTv_textinfo.getText().toString();
    }
    public String getLabel() {
        return mTv_textinfo.getText().toString();
    }

    //type 0:本地图片 1:网络图片
    public void setImageInfo(String path,int type){
        if(!Utils.isBlank(path)){
            File file=new File(path);
            if(type!=0||file.length()>=1000){
                mImagepath=path;
                mIv_beizhu_pic.setVisibility(View.GONE);
                mIv_imageinfo.setVisibility(View.VISIBLE);
                if(type==0){
                    UniversalImageLoadTool.disPlay("file://"+path, mIv_imageinfo, MeApplication.options2);
                }else{
                    UniversalImageLoadTool.disPlay(path, mIv_imageinfo, MeApplication.options2);
                }
            }
        }else {
            mIv_beizhu_pic.setVisibility(View.VISIBLE);
            mIv_imageinfo.setVisibility(View.GONE);
            mImagepath="";
        }
    }

    /**
     * Shows the add-picture icon again but, unlike setImageInfo with a blank path, keeps
     * mImagepath.
     */
    public void setBlankImageInfo() {
        mIv_beizhu_pic.setVisibility(View.VISIBLE);
        mIv_imageinfo.setVisibility(View.GONE);
    }

    /**
     * Target file path of the last camera capture, set by paizhao and null until paizhao has run.
     */
    private String mCa_path;
    public String getCamerPath(){
        return mCa_path;
    }
    @Override
    public void onClick(View v) {
        // The photo icon opens the source dialog. The shown picture opens ImageActivity with its
        // path (request 5). Both the note text and the tag icon open AccountTextInfoActivity with
        // the current note (request 3).
        switch (v.getId()) {
            case R.id.inputcenter_iv_photo:
                showPhotoSelect();
                break;
            case R.id.inputcenter_iv_imageinfo:
                ((Activity) mContext).startActivityForResult(new Intent(mContext,
                        ImageActivity.class).putExtra("path", mImagepath),5);

                break;
            case R.id.inputcenter_tv_textinfo:
            case R.id.inputcenter_iv_biaoqian:
                ((Activity) mContext).startActivityForResult(new Intent(mContext,
                        AccountTextInfoActivity.class).putExtra("beizhu",
                        mTv_textinfo.getText().toString()), 3);
                break;
        }
    }

    /**
     * Creates an empty jpg named with the current time under Songshu/Image on the storage root,
     * hands its file Uri to the camera as EXTRA_OUTPUT and starts the camera with request code 1.
     * The path is kept in mCa_path so the host can find the photo through getCamerPath when the
     * result arrives.
     */
    public void paizhao() {
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String fileName = "Temp_camera" + System.currentTimeMillis() + ".jpg";
        File files = new File(Utils.getSdCardRoot(mContext)
                + "/Songshu/Image");
        // The folder is made first because createNewFile fails inside a missing folder; an
        // IOException is only printed, and the camera still starts.
        if (!files.exists()) {
            files.mkdirs();
        }
        File file = new File(Utils.getSdCardRoot(mContext) + "/Songshu/Image",
                fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri fileUri = Uri.fromFile(file);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        mCa_path = fileUri.getPath();
        ((Activity) mContext).startActivityForResult(intentCamera, 1);

    }

    private void showPhotoSelect() {
        PhotoSelectDialog dialog=new PhotoSelectDialog(getContext(),"");
        dialog.show();
        dialog.setListener(new DataCallBack.InfoCallBack<String>() {
            @Override
            public void onResultInfo(String data) {
                // The dialog reports the label the user picked. For taking a photo on API 23 or
                // newer, when neither read nor write storage is granted, storage permissions are
                // requested with code 200 and the camera is not opened from here. Picking from the
                // gallery starts SelectPhotoActivity with request code 2.
                if (data.equals("拍照")) {
                    if (Build.VERSION.SDK_INT >= 23
                            &&ContextCompat.checkSelfPermission(mContext,Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED
                            &&ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED) {
                        ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},200);
                    }else {
                        paizhao();
                    }
                }else if(data.equals("图库")){
                    ((Activity) mContext).startActivityForResult(
                            new Intent(mContext,
                                    SelectPhotoActivity.class), 2);
                }
            }
        });

    }


}

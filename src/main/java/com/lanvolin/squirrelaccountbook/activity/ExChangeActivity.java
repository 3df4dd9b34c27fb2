/*
 * Records a transfer between two of the user's accounts. The user picks a source and a target
 * account, a date, an optional note and a photo, and enters the amount on a calculator view.
 * SaveListener validates the input, writes two linked AccountDetail rows that share one bindId,
 * starts SyncUploadService and finishes with result 14. The photo path lives in mImagePath, which
 * paizhao, onActivityResult and setImageInfo all update; mPrevImagePath lets a cancelled camera
 * capture restore the earlier photo.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.CalculatorViewPuls;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExChangeActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTv_time;      	        // 转账时间
    private TextView mTv_zhuanchu;       	    // 转出账户
    private TextView mTv_zhuanru;       	    // 转入账户
    private ImageView mIv_image;      	        // 添加的图片
    private EditText mEt_textinfo;      	        // 备注
    private TextView mTv_money;      	        // 金额


    private ImageView mIv_imagebtn;
    private ImageView mIv_textinfo;
    private CalculatorViewPuls calculatorView;
    private TextView mTv_btnzhuanchu,mTv_btnzhuanru;
    private LinearLayout mLin_zhuanchu,mLin_zhuanru;

    /**
     * Used here only to load the source account passed in through the intent.
     */
    private WalletDateManager mDbManager = WalletDateManager.getInstence();
    /**
     * Empty means no photo; whatever this holds at save time is written as localImagePath on both
     * rows.
     */
    private String mImagePath = "";
    private String mPrevImagePath = "";
    private UserAccountInfo mOutAccountInfo = null;              // 转出账户
    private UserAccountInfo mInAccountInfo = null;               // 转入账户

    /**
     * Transfer date saved as localCreateTime on both rows; it starts at Utils.getCurYmdTime() and
     * is replaced by the date picked in showTimeBottomSelect.
     */
    private long time = Utils.getCurYmdTime();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initView();
        initDate();
        initCalculatorView();
    }

    private void initView() {
        setTitle("转账", 0);
        mLin_zhuanchu = (LinearLayout) findViewById(R.id.exchange_lin_zhuanchu);
        mLin_zhuanru = (LinearLayout) findViewById(R.id.exchange_lin_zhuanru);
        mTv_time = (TextView) findViewById(R.id.exchange_tv_time);
        mTv_zhuanchu = (TextView) findViewById(R.id.exchange_tv_zhuanchu);
        mTv_zhuanru = (TextView) findViewById(R.id.exchange_tv_zhuanru);
        mIv_image = (ImageView) findViewById(R.id.exchange_iv_image);
        mEt_textinfo = (EditText) findViewById(R.id.exchange_et_textinfo);

        mTv_money = (TextView) findViewById(R.id.exchange_tv_money);
        mIv_imagebtn = (ImageView) findViewById(R.id.exchange_iv_imagebtn);
        mIv_textinfo = (ImageView) findViewById(R.id.exchange_iv_beizhu);

        mLin_zhuanchu.setOnClickListener(this);
        mLin_zhuanru.setOnClickListener(this);
        mTv_time.setOnClickListener(this);
        mIv_image.setOnClickListener(this);
        mIv_imagebtn.setOnClickListener(this);
        mIv_textinfo.setOnClickListener(this);
    }

    private void initDate(){
        // An "accountId" extra preselects the source account; -1 means none, so both accounts must
        // then be chosen in the dialogs.
        int accountId = getIntent().getIntExtra("accountId", -1);
        if(accountId != -1){
            mOutAccountInfo = mDbManager.getUserAccountInfoById(accountId);
            mTv_zhuanchu.setText(mOutAccountInfo.getName());
        }

        mTv_time.setText(Utils.md.format(new Date(time)));
    }

    private void initCalculatorView(){
        // This layout carries extra source and target buttons; their listeners are set before it
        // is handed to the calculator through setIWantLayout and init.
        View view = LayoutInflater.from(this).inflate(R.layout.view_caculator_item_exchangeactivity, null);
        mTv_btnzhuanchu = (TextView)view.findViewById(R.id.exchange_tv_btnzhuanchu);
        mTv_btnzhuanru = (TextView)view.findViewById(R.id.exchange_tv_btnzhuanru);
        mTv_btnzhuanchu.setOnClickListener(this);
        mTv_btnzhuanru.setOnClickListener(this);

        calculatorView = (CalculatorViewPuls) findViewById(R.id.calculatorplus);
        //保存
        calculatorView.setOnCalculatorClickListener(new SaveListener());
        calculatorView.setIWantLayout(view);
        calculatorView.init();
    }

    @Override
    public void onClick(View v) {
        // Each row and its matching calculator button share a case, so both open the same dialog;
        // 0 selects the source account and 1 the target.
        switch (v.getId()){
            case R.id.exchange_tv_time:
                showTimeBottomSelect();
                break;
            case R.id.exchange_lin_zhuanchu:
            case R.id.exchange_tv_btnzhuanchu:
                showAccountSelectDialog(0);
                break;
            case R.id.exchange_lin_zhuanru:
            case R.id.exchange_tv_btnzhuanru:
                showAccountSelectDialog(1);
                break;
            case R.id.exchange_iv_imagebtn:
                showPhotoSelect();
                break;
            case R.id.exchange_iv_image:
                if(!Utils.isBlank(mImagePath)){
                    // Preview opens only when a photo exists; ImageActivity answers as request 5
                    // and may return an empty path.
                    startActivityForResult(new Intent(this, ImageActivity.class).putExtra("path", mImagePath), 5);
                }
                break;
            case R.id.exchange_iv_beizhu:
                // The note icon only reveals the field and opens the keyboard; once the field is
                // visible, further taps do nothing.
                if(mEt_textinfo.getVisibility() != View.VISIBLE){
                    mEt_textinfo.setVisibility(View.VISIBLE);
                    Utils.showKey(mEt_textinfo);
                }
                break;
        }
    }

    // 处理图库、拍照和图片预览的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is the gallery picker: a null intent keeps the current photo, while an intent
        // without a nonblank "path" clears it.
        if (requestCode == 2) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null || Utils.isBlank(bundle.getString("path"))) {
                mImagePath = "";
                setImageInfo(mImagePath,0);
            } else {
                mImagePath = bundle.getString("path");
                if(!Utils.isBlank(mImagePath)){
                    setImageInfo(mImagePath,0);
                }
            }
        } else if (requestCode == 1) {
            // For the camera, mImagePath was set in paizhao before launch, so the result intent is
            // not needed. The compressed file's path replaces it, or the earlier path returns on cancel.
            if(resultCode != RESULT_OK){
                mImagePath = mPrevImagePath;
            }else if(!Utils.isBlank(mImagePath)){
                // The capture is downscaled by compressBySize with bounds 480 and 800, and the
                // path it returns becomes the stored path.
                mImagePath = BitmapUtil.compressBySize(mImagePath, 480, 800);
                setImageInfo(mImagePath,0);
            }
        } else if (requestCode == 5){
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null || Utils.isBlank(bundle.getString("path"))) {
                mImagePath = "";
                setImageInfo(mImagePath,0);
            } else {
                mImagePath = bundle.getString("path");
                setImageInfo(mImagePath,0);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhotoSelect(){
        final PhotoSelectDialog dialog = new PhotoSelectDialog(this, "");
        dialog.show();
        dialog.setListener(new DataCallBack.InfoCallBack<String>() {
            @Override
            public void onResultInfo(String data) {
                if (data.equals("拍照")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // On API 23 and later, permission is requested only when both read and
                        // write storage are denied; in every other case the camera opens directly.
                        if (ContextCompat.checkSelfPermission(ExChangeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(ExChangeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                        } else {
                            paizhao();
                        }
                    } else {
                        paizhao();
                    }
                } else if (data.equals("图库")) {
                    startActivityForResult(new Intent(ExChangeActivity.this, SelectPhotoActivity.class), 2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result, read storage, is checked before the camera opens after
        // request 200.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            paizhao();
        }
    }

    public void paizhao() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is "Temp_camera" followed by the current milliseconds and ".jpg"; the long is
        // joined to ".jpg" before String.valueOf sees it.
        String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
        File files = new File(Utils.getSdCardRoot(this) + "/Songshu/Image");
        if (!files.exists())
            files.mkdirs();
        File file = new File(Utils.getSdCardRoot(this) + "/Songshu/Image", fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Uri fileUri;
        fileUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The old path is saved before mImagePath points to the new empty file, so
        // onActivityResult can restore it if the capture is cancelled.
        mPrevImagePath = mImagePath;
        mImagePath = fileUri.getPath();
        startActivityForResult(intent, 1);
    }

    public void setImageInfo(String path,int type){
        if(!Utils.isBlank(path)){
            File file = new File(path);
            if(file.length() >= 1000){
                mImagePath = path;
                if(type == 0){
                    UniversalImageLoadTool.disPlay("file://" + path, mIv_image, MeApplication.options2);
                }else {
                    UniversalImageLoadTool.disPlay(path, mIv_image, MeApplication.options2);
                }
                mIv_image.setVisibility(View.VISIBLE);
                mIv_imagebtn.setVisibility(View.GONE);
            }
        }else {
            // A blank path removes the photo and shows the add-photo button again.
            mImagePath = "";
            mIv_image.setVisibility(View.GONE);
            mIv_imagebtn.setVisibility(View.VISIBLE);
        }
    }

    // 使用时间生成匹配ID
    public int createBindId(){
        // "MMddHHmmss" yields at most 1231235959, below Integer.MAX_VALUE (2147483647), so
        // parseInt cannot overflow; e.g. March 5 at 14:07:09 gives 305140709, the leading zero
        // dropped. Two transfers saved in the same second get the same value.
        SimpleDateFormat ymdhms = new SimpleDateFormat("MMddHHmmss");
        return Integer.parseInt(ymdhms.format(new Date()));
    }

    // 如果未填写转账备注则使用默认的，那么type=0时就是“转出到账户”，type=1是“由账户转入”
    private String getTextInfo(int type){
        // Called only from doStoreToDb, after calculatorResult has checked that both accounts are
        // set, so the default text can read either account's name.
        if(Utils.isBlank(mEt_textinfo.getText().toString())){
            return type == 0 ? "转出到" + mInAccountInfo.getName() : "由" + mOutAccountInfo.getName() + "转入";
        }else {
            return mEt_textinfo.getText().toString();
        }
    }

    private void showTimeBottomSelect(){
        TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
        dialog.show();
        dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] ymd) {
                // ymd[1] and ymd[2] are shown as month and day, while the stored time is computed
                // by TimeSelectDialog.getTime from the whole array.
                mTv_time.setText(ymd[1] + "月" + ymd[2] + "日");
                time = TimeSelectDialog.getTime(ymd);
            }
        });
    }

    // 账户选择弹窗
    private void showAccountSelectDialog(final int type){
        // The dialog receives the current choice for that side, which may still be null.
        AccountSelectDialog dialog = new AccountSelectDialog(this, type == 0 ? mOutAccountInfo : mInAccountInfo);
        dialog.show();
        dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                if(info == null){
                    showToast("账户选择错误");
                }else {
                    if(type == 0){
                        mOutAccountInfo = info;
                        mTv_zhuanchu.setText(mOutAccountInfo.getName());
                    }else {
                        mInAccountInfo = info;
                        mTv_zhuanru.setText(mInAccountInfo.getName());
                    }
                }
            }
        });
    }

    // 类：保存回调监听
    private class SaveListener implements CalculatorViewPuls.OnCalculatorClickListener{

        @Override
        public void onCalculatorClick(String num) {
            // Shows the running calculator text; calculatorResult later parses this text to check
            // the amount.
            mTv_money.setText(num);
        }

        @Override
        public void calculatorResult(String result) {
            // The checks use the number parsed from mTv_money, while result, set to "0.00" when
            // blank, is what gets stored. Checks run in order: zero, above 999999999, no source,
            // no target, same account id; nothing is saved unless all pass.
            if(Utils.isBlank(result))result = "0.00";
            double money = Double.parseDouble(mTv_money.getText().toString());

            if(money == 0){
                showToast("转账金额不能为0啊亲~");
            }else if(money > 999999999){
                showToast("转账金额太多了啊土豪~");
            }else if(mOutAccountInfo == null){
                showToast("请先选择转出账户");
            }else if(mInAccountInfo == null){
                showToast("请先选择转入账户");
            }else if(mInAccountInfo.get_id() == mOutAccountInfo.get_id()){
                showToast("转入和转出账户不能相同哦亲");
            }else {
                doStoreToDb(result);
                showToast("新建转账成功...");
                startService(new Intent(ExChangeActivity.this, SyncUploadService.class));
                // Both rows are inserted before the upload service starts; 14 is the result code
                // the caller receives.
                setResult(14);
                finish();
            }
        }

        // 将详情保存到数据库中
        private void doStoreToDb(String money){
            // Both rows carry this bindId, which links the two halves of one transfer.
            int bindId = createBindId();

            ContentValues outvalues = new ContentValues();
            outvalues.put("accountId", mOutAccountInfo.get_id());
            outvalues.put("type", 0);
            outvalues.put("userId", Utils.getUserId());
            outvalues.put("bindId", bindId);
            outvalues.put("bindName", "转出到" + mInAccountInfo.getName());
            // The source row has type 0 and the amount with a "-" prefix; e.g. "50.00" is stored
            // here as "-50.00" and as "50.00" on the target row.
            outvalues.put("money", "-" + money);
            outvalues.put("localCreateTime", time);
            outvalues.put("textInfo", getTextInfo(0));
            outvalues.put("localImagePath", mImagePath);
            outvalues.put("remoteImagePath", "");
            outvalues.put("isDel", 0);
            outvalues.put("isUpdate", 0);
            outvalues.put("updateTime", System.currentTimeMillis());
            outvalues.put("updateState", 0);
            // Each row gets its own uuid. isDel, isUpdate and updateState start at 0,
            // remoteImagePath starts empty, and both rows share the same local photo path.
            outvalues.put("uuid", Utils.createUuid());
            DbManger.getInstence().insertData("AccountDetail", outvalues);

            ContentValues invalues = new ContentValues();
            invalues.put("accountId", mInAccountInfo.get_id());
            invalues.put("type", 1);
            invalues.put("userId", Utils.getUserId());
            invalues.put("bindId", bindId);
            invalues.put("bindName", "由" + mOutAccountInfo.getName() + "转入");
            invalues.put("money", money);
            invalues.put("localCreateTime", time);
            invalues.put("textInfo", getTextInfo(1));
            invalues.put("localImagePath", mImagePath);
            invalues.put("remoteImagePath", "");
            invalues.put("isDel", 0);
            invalues.put("isUpdate", 0);
            invalues.put("updateTime", System.currentTimeMillis());
            invalues.put("updateState", 0);
            invalues.put("uuid", Utils.createUuid());
            DbManger.getInstence().insertData("AccountDetail", invalues);
        }
    }

}

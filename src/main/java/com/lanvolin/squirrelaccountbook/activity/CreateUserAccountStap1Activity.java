/*
 * Shows the account templates loaded by WalletDateManager in a vertical RecyclerView. Tapping an
 * item opens CreateUserAccountStap2Activity with that item in the "info" extra, using request code
 * 14. When the second step returns result code 14, this screen passes 14 back to its own opener
 * and closes, so both steps end together.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.CreateUserAccountAdapter;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加账户activity
 * 
 */
public class CreateUserAccountStap1Activity extends BaseActivity implements View.OnClickListener, CreateUserAccountAdapter.OnItemClickListener {
    
    private RecyclerView mRecycleView;
    
    private WalletDateManager mDateManager = WalletDateManager.getInstence();
    
    /**
     * The adapter receives this same list instance, so refilling it in place and calling
     * notifyDataSetChanged is enough to refresh the view.
     */
    private List<UserAccountInfo> mDateList = new ArrayList<>();
    
    private CreateUserAccountAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createuseraccount);
        initView();
        initDate();
    }
    
    private void initView() {
        setTitle("新建账户", 0);
        
        mRecycleView = (RecyclerView)findViewById(R.id.createuseraccount_rv_main);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        
        mAdapter = new CreateUserAccountAdapter(this, mDateList, this);
        mRecycleView.setAdapter(mAdapter);
    }
    
    private void initDate() {
        mDateManager.getUserAccountModel(new DataCallBack.ListCallBack<List<UserAccountInfo>>() {
            
            @Override
            public void onResultListData(List<UserAccountInfo> data) {
                // Clearing before addAll means each load replaces the list contents instead of
                // appending to them.
                mDateList.clear();
                mDateList.addAll(data);
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void onItemClick(UserAccountInfo info) {
        startActivityForResult(new Intent(this, CreateUserAccountStap2Activity.class).putExtra("info", info), 14);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code.
        if (resultCode == 14) {
            setResult(14);
            CreateUserAccountStap1Activity.this.finish();
        }
    }
}

/*
 * Pulls the user's accounting data from the server one step at a time, writes it into the local
 * database and reports progress by local broadcast. run() finds the first step whose done flag is
 * still false and sends that step's request. requestSuccess or requestError then sets the flag for
 * the matching request code and calls run() again, so the steps run one after another in the order
 * run() lists them. Each successful reply is parsed by a set...Date method into its local table.
 * Once every flag is set, run() saves the outcome in the current UserInfo and broadcasts a final
 * message, using downFailed to choose between success and error.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 下载数据
 */
public class SyncDownloadService extends BaseRequest {
	
	/**
	 * Set from the "showToast" intent extra and never cleared here. When true, each finished step
	 * also shows its message as a toast, not only as a broadcast.
	 */
	private boolean IS_SHOW_TOAST=false;
	
	/**
	 * Action of every broadcast from sendResult. Receivers read the text from the "message" extra.
	 */
	public static final String  DOWNLOAD_ACTION = "com.squirrel.buckup.download";
	
    /**
     * Done flags, one per step. A step counts as done once its reply arrives, whether it succeeded
     * or failed, so the chain can move on past a failed step.
     */
    private boolean downBook = false;
	
	private boolean downCategory = false;
	
	private boolean downBookCategory = false;
	
	private boolean downLabel = false;
	
	private boolean downAccount = false;
	
	/**
	 * Final messages broadcast by run() after the last step.
	 */
	public static final String  DOWNLOAD_SUCCESS = "数据下载成功";
	
	public static final String  DOWNLOAD_ERROR = "数据下载失败";
	
	private boolean downUserAccount = false;
	
	private boolean downUserAccountDetail = false;
	
	private boolean downAuto = false;
	
	private boolean downOrder = false;
	
	/**
	 * Becomes true on any request error or parse failure. It is checked only after every step is
	 * done, to choose state 0 and DOWNLOAD_ERROR over state 1 and DOWNLOAD_SUCCESS.
	 */
	private boolean downFailed = false;
	


	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent!=null){
			// Only a true extra changes the field, so an intent without "showToast" leaves any
			// earlier true value in place.
			if(intent.getBooleanExtra("showToast", false)){
				IS_SHOW_TOAST=true;
			}
			run();
		}
		
	}

	/**
	 * Each call sends at most one request. For example, with the book and category flags set, this
	 * call sends request 4004, and its callback calls run() again to reach the detail step.
	 */
	public void run() {
		if(!downBook){
			downLoadBookDate();
		}else if(!downCategory){
			downLoadCategoryDate();
		}else if(!downUserAccount){
			downLoadUserAccountDate();
		}else if (!downUserAccountDetail) {
			downLoadUserAccountDetailDate();
		}else if(!downBookCategory){
			downLoadBookCategoryDate();
		}else if(!downLabel){
			downLoadLabelDate();
		}else if(!downAuto){
			downAutoDate();
		}else if(!downAccount){
			downLoadAccountDate();
		}else if(!downOrder) {
			downLoadOrder();
		}else if(downFailed) {
			updateBuckupState(0);
			sendResult(DOWNLOAD_ERROR);
		}else {
			updateBuckupState(1);
			sendResult(DOWNLOAD_SUCCESS);
		}
	}
	
	/**
	 * Each downLoad method sends the uuids already held in one local table, under the request code
	 * that requestSuccess and requestError match on.
	 */
	public void downLoadAccountDate(){
		RequestData data = new RequestData(1137);
		data.addNVP("accountUuids", mAccountDB.getAccountUuids());
		request(data);
	}
	
	public void downLoadBookDate(){
		RequestData data = new RequestData(1139);
		data.addNVP("bookUuids", mBookDB.getBookUuids());
		request(data);
	}
	
	public void downLoadCategoryDate(){
		RequestData data = new RequestData(1141);
		data.addNVP("categoryUuids", mCategoryDB.getCategoryUuids());
		request(data);
	}
	
	public void downLoadUserAccountDate(){
		RequestData data = new RequestData(4004);
		data.addNVP("uuidList", mUserAccountDB.getUuidList());
		request(data);
	}
	
	public void downLoadUserAccountDetailDate(){
		RequestData data = new RequestData(4010);
		data.addNVP("uuidList", mUserAccountDetailDB.getUuidList());
		request(data);
	}
	
	public void downAutoDate () {
		RequestData data = new RequestData(4017);
		data.addNVP("uuidList", mAutoDB.getUuidList());
		request(data);
	}
	
	
	public void downLoadBookCategoryDate(){
		RequestData data = new RequestData(2032);
		data.addNVP("uuidList", mCategoryDB.getBookCategoryUuids());
		request(data);
	}
	public void downLoadLabelDate(){
		RequestData data = new RequestData(2022);
		data.addNVP("uuidList",mAccountLabelDB.getLabelUuids());
		request(data);
	}
	
	/**
	 * Unlike the other steps, this one sends no local uuids, only isGetAll=1.
	 */
	public void downLoadOrder() {
		RequestData data = new RequestData(2261);
		data.addNVP("isGetAll", 1);
		request(data);
	}
	
	@Override
	public void requestSuccess(int requestCode, JSONObject object) {
		// A null reply sets no flag and calls nothing, so no further request is sent and no final
		// broadcast goes out.
		if(object!=null){
			try {
				if(requestCode == 1139) {
					// The flag is set before parsing. If setBooksDate throws, the catch below
					// calls run(), which then moves on to the next step rather than sending this
					// request again.
					downBook = true;
					
					setBooksDate(object);
					
					sendResult("账本下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("账本下载成功");
					}
					run();
				} else if(requestCode == 1141){
					downCategory = true;
					
					setCategoryDate(object);
					sendResult("类别下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("类别下载成功");
					}
					run();
				} else if (requestCode == 4004) {
					downUserAccount = true;
					
					setUserAccountDate(object);
					sendResult("账户下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("账户下载成功");
					}
					run();
				} else if(requestCode == 2032){
					downBookCategory = true;
					setBookCategotyDate(object);
					sendResult("关联关系下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("关联关系下载成功");
					}
					run();
				} else if(requestCode == 1137){
					downAccount = true;
					setAccountDate(object);
					sendResult("账单下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("账单下载成功");
					}
					run();
				} else if(requestCode == 4010) {
					downUserAccountDetail = true;
					setUserAccoutDetailDate(object);
					sendResult("账户明细下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("账户明细下载成功");
					}
					run();
				} else if(requestCode == 4017) {
					downAuto = true;
					setAutoDate(object);
					sendResult("自动记账下载成功");
					if(IS_SHOW_TOAST){
						this.showToast("自动记账下载成功");
					}
					run();
				} else if(requestCode == 2022){
					downLabel=true;
					// Here the message is broadcast before parsing, so it still goes out if
					// setLabelDate then throws. The order branch below works the same way.
					sendResult("标签下载成功");
					setLabelDate(object);
					if(IS_SHOW_TOAST){
						this.showToast("标签下载成功");
					}
					run();
				} else if (requestCode == 2261) {
					downOrder = true;
					sendResult("分类排序下载成功");
					setOrderDate(object);
					if(IS_SHOW_TOAST){
						this.showToast("分类排序下载成功");
					}
					run();
				}
			}catch (JSONException e){
				Utils.print("数据下载失败...."+e.toString());
				downFailed = true;
				this.run();
			}
		}
	}
	
	@Override
	public void requestError(int requestCode, JSONObject object) {
		this.showToast("数据下载失败，请联系服务器管理员");
		Utils.print("数据下载失败...."+object.toString());
		downFailed = true;
		// Marks the failed step done so that run() moves on. For example, an error on 1141 leads
		// run() to request 4004 next.
		if(requestCode == 1139) {
			downBook = true;
			run();
		} else if(requestCode == 1141){
			downCategory = true;
			run();
		} else if(requestCode == 2032){
			downBookCategory = true;
			run();
		} else if(requestCode == 4004){
			downUserAccount = true;
			run();
		} else if(requestCode == 4010) {
			downUserAccountDetail = true;
			run();
		} else if(requestCode == 4017) {
			downAuto = true;
			run();
		} else if(requestCode == 1137){
			downAccount = true;
			run();
		} else if(requestCode == 2022){
			downLabel=true;
			run();
		} else if (requestCode == 2261) {
			downOrder = true;
			run();
		} else {
			// An unknown request code gets no run() call here, so the chain stops after this error
			// message.
			sendResult(DOWNLOAD_ERROR);
		}
	}
	
	/**
	 * 保存账单
	 * @param object
	 * @throws JSONException
	 */
	private void setAccountDate(JSONObject object) throws JSONException {
		int result=object.getInt("result");
		// A nonzero result or a missing "data" key is skipped without error, and the step still
		// counts as successful.
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			// 添加的账单
			JSONArray addGeneralCount = data.optJSONArray("addGeneralCounts");
  		    if (addGeneralCount != null && addGeneralCount.length() > 0) {
  		    	// Added and updated bills both go through addDatas.
  		    	mAccountDB.addDatas(addGeneralCount);
  		    }
  		    // 更新的账单
  		    JSONArray updateGeneralCount = data.optJSONArray("updateGeneralCounts");
  		    if (updateGeneralCount != null && updateGeneralCount.length() > 0) {
  		    	mAccountDB.addDatas(updateGeneralCount);
  		    }
  		    // 删除的账单
  		    JSONArray deleteGeneralCount = data.optJSONArray("deleteGeneralCounts");
  		    if (deleteGeneralCount != null && deleteGeneralCount.length() > 0) {
  		    	for (int i = 0; i < deleteGeneralCount.length(); i++) {
  		    		JSONObject obj = deleteGeneralCount.getJSONObject(i);
  		    		// Deletes one ACCOUNT row per entry. optString returns an empty string when
  		    		// "uuid" is absent.
  		    		mDbManger.deleteDateByUuid("ACCOUNT", obj.optString("uuid"));
  		    	}
  		    }
		}
	}
	
    /**
     * 设置账户明细
     * @param object
     */
    private void setUserAccoutDetailDate(JSONObject object) throws JSONException {
    	int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			// 添加的账户明细
			JSONArray addList = data.getJSONArray("list");
  		    if (addList != null && addList.length() > 0) {
  		    	mUserAccountDetailDB.addDatas(addList);
  		    }
  		    // 删除的账户明细
  		    JSONArray delList = data.getJSONArray("deleteList");
  		    if (delList != null && delList.length() > 0) {
  		    	mUserAccountDetailDB.delDatas(delList);
  		    }
		}
    }
	
    private void setAutoDate (JSONObject object) throws JSONException {
    	int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			// 添加的自动记账
			JSONArray addList = data.getJSONArray("list");
  		    if (addList != null && addList.length() > 0) {
  		    	mAutoDB.addDatas(addList);
  		    }
  		    // 删除的自动记账
  		    JSONArray delList = data.getJSONArray("deleteList");
  		    if (delList != null && delList.length() > 0) {
  		    	mAutoDB.delDatas(delList);
  		    }
		}
    }
    
	/**
	 * 设置关联关系
	 * @param object
	 * @throws JSONException
	 */
	private void setBookCategotyDate(JSONObject object) throws JSONException{
		int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			// Both lists are read with optJSONArray, so a missing key just skips that part.
			JSONArray saveList = data.optJSONArray("list");
			if (saveList != null && saveList.length() > 0) {
				mCategoryDB.addBookCategoryDatas(saveList);
			}
			
			JSONArray deleteList = data.optJSONArray("deleteList");
			if (deleteList != null && deleteList.length() > 0) {
				mCategoryDB.delBookCategoryDatas(deleteList);
			}
		}
	}
	
	/**
	 *  保存账本
	 * @param object
	 * @throws JSONException
	 */
	private void setBooksDate(JSONObject object) throws JSONException {
		int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			// "addBooks" is required and throws if absent, while "deleteBooks" is optional.
			JSONArray addBook = data.getJSONArray("addBooks");
  		    if (addBook != null && addBook.length() > 0) {
  		    	mBookDB.addDatas(addBook);
  		    }
  		    JSONArray deleteBook = data.optJSONArray("deleteBooks");
  		    if (deleteBook != null && deleteBook.length() > 0) {
  		    	mBookDB.delDatas(deleteBook);
  		    }
		}
	}
	/**
	 * 处理类别
	 * @param object
	 * @throws JSONException
	 */
	private void setCategoryDate(JSONObject object) throws JSONException{

		int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			//添加的类别
			JSONArray addCategory = data.optJSONArray("addCategorys");
  		    if (addCategory != null && addCategory.length() > 0) {
  		    	mCategoryDB.addCategoryDatas(addCategory);
  		    }
  		    //修改了的类别
  		    JSONArray updatecategory = data.optJSONArray("updateCategorys");
  		    if (updatecategory != null && updatecategory.length() > 0) {
  		    	mCategoryDB.addCategoryDatas(updatecategory);
  		    }
  		    //删除的类别
  		    JSONArray deleteCategory = data.optJSONArray("deleteCategorys");
  		    if (deleteCategory != null && deleteCategory.length() > 0) {
  		    	mCategoryDB.delCategoryDatas(deleteCategory);
  		    }
		}
	}
	
	/**
	 * 保存自己的账户
	 * @param object
	 * @throws JSONException
	 */
	private void setUserAccountDate(JSONObject object) throws JSONException{
		int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			//添加了的账户
			JSONArray addList = data.getJSONArray("list");
  		    if (addList != null && addList.length() > 0) {
  		    	mUserAccountDB.addDatas(addList);
  		    }
  		    //删除了的账户
  		    JSONArray delList = data.getJSONArray("deleteList");
  		    if (delList != null && delList.length() > 0) {
  		    	mUserAccountDB.delDatas(delList);
  		    }
  		    // Runs after the add and delete lists are applied, whenever result is 0 and data is
  		    // present, even if both lists are empty.
  		    mUserAccountDB.firstLogin();
		}
	}
	
	private void setLabelDate(JSONObject object) throws JSONException{
		int result=object.getInt("result");
		if (result == 0 && object.has("data")) {
			JSONObject data = object.getJSONObject("data");
			JSONArray addlabelarray=data.optJSONArray("list");
			if (addlabelarray != null && addlabelarray.length() > 0) {
				mAccountLabelDB.addDatas(addlabelarray);
			}

			JSONArray deletelabel=data.optJSONArray("deleteList");
			if (deletelabel != null && deletelabel.length() > 0) {
				mAccountLabelDB.delDatas(deletelabel);
			}
		}
	}
	
	private void setOrderDate(JSONObject object) throws JSONException {
		// With no current user, nothing is written.
		UserInfo info = UserInfo.getCurUserInfo(this);
		if (info != null && object.getInt("result") == 0) {
			// The order list is read from the top level of the reply, not from "data" as in the
			// other steps.
			JSONArray array = object.optJSONArray("bookCategoryOrderList");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				String order = obj.optString("orders");
				if (order != null && !"".equals(order)) {
					// Each "orders" value is a string that itself holds a JSON array and is parsed
					// here. Malformed text throws JSONException into requestSuccess's catch.
					JSONArray orderarr = new JSONArray(order);
					for (int j = 0; j < orderarr.length(); j++) {
						JSONObject ent = orderarr.optJSONObject(j);
						if (ent != null) {
							// 服务器返回的值需转义单引号后再拼接进 SQL
							String uuid = ent.optString("uuid").replace("'", "''");
							String index = ent.optString("sequence").replace("'", "''");
							// For example, {"uuid":"a","sequence":"3"} builds update BOOKCATEGORY
							// set categoryIndex='3' where uuid='a' and userId= followed by the
							// current user's id, which goes in unquoted.
							String sql = "update BOOKCATEGORY set categoryIndex='" + index + "' where uuid='" + uuid + "' and userId=" + info.getId();
							mDbManger.execSQl(sql);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Saves 1 after a full success and 0 after any failure into the current UserInfo's download
	 * state. With no current user, nothing is stored.
	 */
	private void updateBuckupState(int state){
		UserInfo info=UserInfo.getCurUserInfo(this);
		if(info!=null){
			info.setIsDownLoad(state);
			UserInfo.setCurUserInfo(this,info);
		}
	}
	
	/**
	 * Every progress message and the final result pass through here, as an in-process broadcast
	 * under DOWNLOAD_ACTION.
	 */
	private void sendResult(String msg){
		Intent i = new Intent();
		i.setAction(DOWNLOAD_ACTION);
		i.putExtra("message", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}
}

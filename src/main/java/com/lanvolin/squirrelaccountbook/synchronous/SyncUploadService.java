/*
 * Uploads locally pending changes for eight tables to a server, one table at a time, then
 * optionally uploads bill images, reporting progress through local broadcasts. onHandleIntent
 * picks the mode and calls run, which starts the first table whose done flag is still false. Each
 * upload method either sends a request, after which the chain resumes only in requestSuccess for
 * that request id, or, when the table has nothing pending, sets its flag and calls run directly. A
 * reply with result 0 is applied to the local database by the matching result handler, which
 * deletes confirmed deletions and marks confirmed saves, before the flag is set and run is called
 * again.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 数据上传
public class SyncUploadService extends BaseRequest {

	/**
	 * Action of every broadcast sent by sendResult. Receivers get both progress text and the final
	 * outcome under it, and tell them apart by comparing the message to the two constants below.
	 */
	public static final String UPLOAD_ACTION = "com.squirrel.buckup.upload";
	public static final String UPLOAD_SUCCESS = "数据备份成功";
	public static final String UPLOAD_ERROR = "数据备份失败";
	/**
	 * Counts calls to run over the life of this instance. A full pass takes nine calls, one per
	 * table plus the final one. For example, if every table is empty the counts go 1 through 9 and
	 * success is sent at 9, so the limit of 10 is not reached when each step runs once.
	 */
	private int mBuckupCount = 0;

	/**
	 * Set by the "image" intent type so that the image upload follows once all tables succeed.
	 */
	private boolean image = false;

	/**
	 * Done flags, one per table, checked by run in the order declared. A flag becomes true when
	 * its table has nothing pending or the server answered with result 0. This class only ever
	 * sets them to true.
	 */
	private boolean uploadBook = false;
	private boolean uploadCategory = false;
	private boolean uploadBookCategory = false;
	private boolean uploadLabel = false;
	private boolean uploadUserAccount = false;
	private boolean uploadUserAccountDetail = false;
	private boolean uploadAccount = false;
	private boolean uploadAuto = false;

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent does nothing. "imageonly" uploads images without touching the table chain
		// or sending progress messages. "image" runs the chain and then the images. Any other
		// type, or none, runs only the chain.
		if(intent != null ){
			if (intent.getStringExtra("type") != null
					&& intent.getStringExtra("type").equals("imageonly")) {
				uploadAccountImage();
			} else if (intent.getStringExtra("type") != null
					&& intent.getStringExtra("type").equals("image")) {
				image = true;
				run();
			} else {
				run();
			}
		}
	}

	/**
	 * Each call first bumps the counter, then starts the first unfinished step in a fixed order:
	 * books, categories, book-category links, labels, user accounts, account details, bills, auto
	 * entries. A later step starts only after every earlier flag is true, so a failure at any step
	 * stops all the steps after it.
	 */
	public void run() {
		mBuckupCount++;
		// Once ten calls have been made on this instance, the error broadcast is sent and no step
		// starts.
		if (mBuckupCount >= 10) {
			sendResult(UPLOAD_ERROR);// 退出
		} else if(!uploadBook){
			uploadBook();
		} else if(!uploadCategory){
			uploadCategory();
		} else if(!uploadBookCategory){
			uploadBookCategory();
		} else if (!uploadLabel) {
			uploadLabel();
		} else if (!uploadUserAccount) {
			uploadUserAccount();
		} else if (!uploadUserAccountDetail) {
			uploadUserAccountDetail();
		} else if (!uploadAccount) {
			uploadAccount();
		} else if (!uploadAuto) {
			uploadAuto();
		} else {
			// Success is broadcast before the image upload starts, so the image outcome is not
			// part of the reported backup result.
			sendResult(UPLOAD_SUCCESS);// 完成所有操作
			if (image) {
				uploadAccountImage();
			}
		}
	}

	// client_book 待提交列表
	private void uploadBook() {
		sendResult("1/8  正在备份账本...");
		// A table with nothing pending counts as done: the flag is set and run moves to the next
		// step within the same call stack. Otherwise the pending adds and deletes go out in one
		// request, and the flag waits for requestSuccess.
		if (mBookDB.getCommitDataLength() != 0) {
			JSONArray newbooks = mBookDB.getAddCommitData();
			JSONArray delbooks = mBookDB.getDeleteCommitData();

			RequestData bookDate;
			// The request id depends on whether a current user is stored: 1125 without one, 1116
			// with one. requestSuccess accepts both.
			if(UserInfo.getCurUserInfo(this) == null){ 
				bookDate=new RequestData(1125);
			}else{
				bookDate=new RequestData(1116);
			}
			bookDate.addNVP("newbooks", newbooks);
			bookDate.addNVP("delbooks", delbooks);
			request(bookDate);
		} else {
			uploadBook = true;
			run();
		}
	}

	// client_category 待提交列表
	private void uploadCategory() {
		sendResult("2/8   正在备份类别...");
		// Same pattern as books, with ids 1123 (no user) and 1111. The reply lists are read back
		// as newCatBack and delCatBack, not under the keys sent here.
		if (mCategoryDB.getCategoryCommitDataLength() != 0) {
			JSONArray newcategory = mCategoryDB.getAddCatergoryCommitData();
			JSONArray delcategory = mCategoryDB.getDeleteCatergoryCommitData();
			
			RequestData categoryDate;
			if (UserInfo.getCurUserInfo(this) == null) {
				categoryDate=new RequestData(1123);
			}else{
				categoryDate=new RequestData(1111);
			}
			categoryDate.addNVP("delc", delcategory);
			categoryDate.addNVP("newc", newcategory);
			request(categoryDate);
		}else{
			uploadCategory = true;
			run();
		}
	}

	// client_bookcategory表 待提交列表
	private void uploadBookCategory() {
		sendResult("3/8   正在备份账本类别关联...");
		// Without a current user this step is skipped and counted as done, whatever is pending.
		if (UserInfo.getCurUserInfo(this) == null) {
			uploadBookCategory = true;
			run();
		} else  if (mCategoryDB.getBookCategoryCommitDataLength() != 0) {
			JSONArray newcategory = mCategoryDB.getAddBookCatergoryCommitData();
			JSONArray delcategory = mCategoryDB.getDelBookCatergoryCommitData();
			
			// Only id 2031 is sent here. The pending saves and deletes travel as saveList and
			// deleteList, and the reply is read from saveResultList and deleteResultList.
			RequestData  bookcategoryDate=new RequestData(2031);
			bookcategoryDate.addNVP("saveList", newcategory);
			bookcategoryDate.addNVP("deleteList", delcategory);
			request(bookcategoryDate);
		}else{
			uploadBookCategory = true;
			run();
		}
	}
	
	// client_label 待提交列表
	private void uploadLabel() {
		sendResult("4/8   正在备份标签...");
		if (mAccountLabelDB.getCommitDataLength() != 0) {
			
			JSONArray addLabel = mAccountLabelDB.getAddCommitData();
			JSONArray delLabel = mAccountLabelDB.getDeleteCommitData();
			
			RequestData labelDate;
			// Ids are 2020 without a current user and 2021 with one.
			if(UserInfo.getCurUserInfo(this) == null){ 
				labelDate=new RequestData(2020);
			}else{
				labelDate=new RequestData(2021);
			}
			labelDate.addNVP("saveList", addLabel);
			labelDate.addNVP("deleteList", delLabel);
			request(labelDate);
		} else {
			uploadLabel = true;
			run();
		}
	}
	
	// usesraccount 待提交列表
	private void uploadUserAccount() {
		sendResult("5/8   正在备份账户...");
		// Unlike books, categories and labels, this step and the next two send one id whether or
		// not a user is stored. They also carry a third list of pending updates.
		if (mUserAccountDB.getCommitDataLength() != 0) {

			JSONArray na = mUserAccountDB.getAddCommitData();
			JSONArray ua = mUserAccountDB.getUpdateCommitData();
			JSONArray da = mUserAccountDB.getDeleteCommitData();
			RequestData requestData=new RequestData(4003);
			requestData.addNVP("saveList", na);
			requestData.addNVP("updateList", ua);
			requestData.addNVP("deleteList", da);
			request(requestData);
		} else {
			uploadUserAccount = true;
			run();
		}
	}
	
	// userAccountDetail 待提交列表
	private void uploadUserAccountDetail() {
		sendResult("6/8   正在备份账户账单...");
		if (mUserAccountDetailDB.getCommitDataLength() != 0) {

			JSONArray na = mUserAccountDetailDB.getAddCommitData();
			JSONArray ua = mUserAccountDetailDB.getUpdateCommitData();
			JSONArray da = mUserAccountDetailDB.getDeleteCommitData();
			RequestData requestData=new RequestData(4009);
			requestData.addNVP("saveList", na);
			requestData.addNVP("updateList", ua);
			requestData.addNVP("deleteList", da);
			request(requestData);
		} else {
			uploadUserAccountDetail = true;
			run();
		}
	}


	// client_account 待提交列表
	private void uploadAccount() {
		sendResult("7/8   正在备份账单...");
		if (mAccountDB.getCommitDataLength() != 0) {

			// Adds come from getAddCommitData1. Ids are 1124 without a user and 1113 with one.
			JSONArray newaccount = mAccountDB.getAddCommitData1();
			JSONArray delaccount = mAccountDB.getDeleteCommitData();

			RequestData accountDate;
			if (UserInfo.getCurUserInfo(this) == null) {
				accountDate=new RequestData(1124);
			}else {
				accountDate=new RequestData(1113);
			}
			accountDate.addNVP("delitems", delaccount);
			accountDate.addNVP("newitems", newaccount);
			request(accountDate);
		} else {
			uploadAccount = true;
			run();
		}
	}
	
	// client_auto 待提交列表
	private void uploadAuto() {
		sendResult("8/8   正在备份自动记账...");
		// This is the last table step. After it succeeds, run reaches its final branch.
		if (mAutoDB.getCommitDataLength() != 0) {
			JSONArray na = mAutoDB.getAddCommitData();
			JSONArray ua = mAutoDB.getUpdateCommitData();
			JSONArray da = mAutoDB.getDeleteCommitData();
			RequestData requestData=new RequestData(4016);
			requestData.addNVP("saveList", na);
			requestData.addNVP("updateList", ua);
			requestData.addNVP("deleteList", da);
			request(requestData);
		} else {
			uploadAuto = true;
			run();
		}
	}

	// 账单图片同步
	private void uploadAccountImage() {
		// Uploads only when images are pending and MeApplication.NETWORK_STATE equals 1. Otherwise
		// it returns with no request and no broadcast, so a skipped image upload is silent. The
		// files are sent through uploadFile under id 1997.
		if (mAccountDB.getCommitImageDataLength() != 0&&MeApplication.NETWORK_STATE==1) {
			RequestData  request=new RequestData(1997);
			Map<String, File> map = mAccountDB.getAddImageFiles();
			request.addFiles(map);
			uploadFile(request);
		}
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		// Each branch applies the reply before setting the flag and calling run, so local rows are
		// updated even if a later step fails. Because run may send the next request, or finish the
		// whole chain, before this call returns, updateBuckupState below runs after that work.
		try {
			// book s
			if (requestId == 1116
					|| requestId == 1125) {
				// Only result 0 advances the chain. Any other value leaves the flag unset and
				// the backup stops with a failure broadcast below.
				if (response.optInt("result") == 0) {
					bookResult(response);
					uploadBook = true;
					run();
				}
			}
			// category s
			else if (requestId == 1111
					|| requestId == 1123) {
				if (response.optInt("result") == 0) {
					categoryResult(response);
					uploadCategory = true;
					run();
				}
			}
			// category bookcategory
			else if (requestId == 2031 || requestId == 2030) {
				if (response.optInt("result") == 0) {
					bookcategotyResult(response);
					uploadBookCategory = true;
					run();
				}
			}
			// account s
			else if (requestId == 1113
					|| requestId == 1124) {
				if (response.optInt("result") == 0) {
					accountResult(response);
					uploadAccount = true;
					run();
				}
			}
			// label s
			else if (requestId == 2021
					|| requestId == 2020) {
				if (response.optInt("result") == 0) {
					labelResult(response);
					uploadLabel = true;
					run();
				}
			}
			// user account
			else if (requestId == 4003) {
				if (response.optInt("result") == 0) {
					userAccountResult(response);
					uploadUserAccount = true;
					run();
				}
			}
			// userAccountDetail
			else if (requestId == 4009) {
				if (response.optInt("result") == 0) {
					userAccountDetailResult(response);
					uploadUserAccountDetail = true;
					run();
				}
			}
			// auto s
			else if (requestId == 4016) {
				if (response.optInt("result") == 0) {
					autoResult(response);
					uploadAuto = true;
					run();
				}
			}
			// image s
			else if (requestId == 1997) {
				// Image replies never call run, so they leave the table chain and its flags
				// untouched.
				if (response.optInt("result") == 0) {
					imageResult(response);
				}
			}
			// A nonzero result for a table upload stores failure and broadcasts it. Every other
			// response, including image uploads and request ids that match no branch, stores 1.
			if (response.optInt("result") != 0 && requestId != 1997) {
				updateBuckupState(0);
				sendResult(UPLOAD_ERROR);
			} else {
				updateBuckupState(1);
			}
		} catch (JSONException e) {
			// A reply array element that is not an object makes getJSONObject throw inside a
			// result handler. Rows processed before the throw keep their changes, the flag stays
			// unset, and the backup reports failure.
			updateBuckupState(0);
			e.printStackTrace();
			sendResult(UPLOAD_ERROR);
		}
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		// Any error for any id, images included, records failure and broadcasts the error. The
		// chain stops here because no flag is set and run is not called.
		updateBuckupState(0);
		sendResult(UPLOAD_ERROR);
	}

	private void updateBuckupState(int state) {
		// The backup state is stored on the current user: 1 after a reply is handled, 0 on
		// failure. With no current user nothing is recorded.
		UserInfo info = UserInfo.getCurUserInfo(this);
		if (info != null) {
			info.setIsUpdate(state);
			UserInfo.setCurUserInfo(this, info);
		}
	}
	
	// ================== 服务上传结果 ======================
	
	private void bookResult(JSONObject response) throws JSONException {
		// Each reply entry is an object with a uuid and a status, and status 0 means the server
		// accepted it. Accepted deletions are removed locally, and accepted new books get isUpdate
		// 1. Missing arrays are skipped and blank uuids are ignored.
		JSONArray delbooks = response.optJSONArray("delbooks");
		JSONArray newbooks = response.optJSONArray("newbooks");
		
		if(delbooks!=null){
		for (int i = 0; i < delbooks.length(); i++) {
			String uuid = delbooks.getJSONObject(i).optString("uuid");
			int status = delbooks.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				mDbManger.deleteDateByUuid("ACCOUNTBOOK", uuid);
			}
		}
		}
		
		if(newbooks!=null){
		for (int i = 0; i < newbooks.length(); i++) {
			String uuid = newbooks.getJSONObject(i).optString("uuid");
			int status = newbooks.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				ContentValues values = new ContentValues();
				values.put("isUpdate", 1);
				mDbManger.updateData("ACCOUNTBOOK", values, "uuid=?", new String[] { uuid });
			}
		}
		}
	}

	private void categoryResult(JSONObject response) throws JSONException {
		// Same rule as bookResult, applied to the CATEGORY table and reading the reply keys
		// newCatBack and delCatBack.
		JSONArray newcatogory = response.optJSONArray("newCatBack");
		JSONArray delcatogory = response.optJSONArray("delCatBack");
		if(delcatogory!=null){
		for (int i = 0; i < delcatogory.length(); i++) {
			String uuid = delcatogory.getJSONObject(i).optString("uuid");
			int status = delcatogory.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				mDbManger.deleteDateByUuid("CATEGORY", uuid);
			}
		}
		}
		if(newcatogory!=null){
		for (int i = 0; i < newcatogory.length(); i++) {
			String uuid = newcatogory.getJSONObject(i).optString("uuid");
			int status = newcatogory.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				ContentValues values = new ContentValues();
				values.put("isUpdate", 1);
				mDbManger.updateData("CATEGORY", values, "uuid=?", new String[] { uuid });
			}
		}
		}
	}
	
	private void accountResult(JSONObject response) throws JSONException {

		// Same rule, applied to the ACCOUNT table, using the newitems and delitems keys that
		// uploadAccount sends.
		JSONArray newaccount = response.optJSONArray("newitems");
		JSONArray dela = response.optJSONArray("delitems");
		if(dela!=null){
		for (int i = 0; i < dela.length(); i++) {
			String uuid = dela.getJSONObject(i).optString("uuid");
			int status = dela.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				mDbManger.deleteDateByUuid("ACCOUNT", uuid);
			}
		}
		}
		if(newaccount!=null){
		for (int i = 0; i < newaccount.length(); i++) {
			String uuid = newaccount.getJSONObject(i).optString("uuid");
			int status = newaccount.getJSONObject(i).optInt("status");
			if (!Utils.isBlank(uuid) && status == 0) {
				ContentValues values = new ContentValues();
				values.put("isUpdate", 1);
				mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[] { uuid });
			}
		}
		}
	}
	
	private void bookcategotyResult(JSONObject response) throws JSONException {

		// Same rule, applied to BOOKCATEGORY, with the reply keys saveResultList and
		// deleteResultList.
		JSONArray newbc = response.optJSONArray("saveResultList");
		JSONArray delbc = response.optJSONArray("deleteResultList");
		
		if(delbc != null){
			for (int i = 0; i < delbc.length(); i++) {
				String uuid = delbc.getJSONObject(i).optString("uuid");
				int status = delbc.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					mDbManger.deleteDateByUuid("BOOKCATEGORY", uuid);
				}
			}
		}
		if (newbc != null) {
			for (int i = 0; i < newbc.length(); i++) {
				String uuid = newbc.getJSONObject(i).optString("uuid");
				int status = newbc.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("BOOKCATEGORY", values, "uuid=?",
							new String[] { uuid });
				}
			}
		}
	}

	private void labelResult(JSONObject response) throws JSONException {
		// Saved labels in the LABLE table are marked before deletions are applied, the reverse of
		// the order used by the other handlers.
		JSONArray newl = response.optJSONArray("saveResultList");
		JSONArray dell = response.optJSONArray("deleteResultList");
		if (newl != null) {
			for (int i = 0; i < newl.length(); i++) {
				String uuid = newl.getJSONObject(i).optString("uuid");
				int status = newl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("LABLE", values, "uuid=?", new String[] { uuid });
				}
			}
		}
		if (dell != null) {
			for (int i = 0; i < dell.length(); i++) {
				String uuid = dell.getJSONObject(i).optString("uuid");
				int status = dell.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					mDbManger.deleteDateByUuid("LABLE", uuid);
				}
			}
		}
	}
	
	private void userAccountResult(JSONObject response) throws JSONException {
		// Saves and updates are handled alike: both set isUpdate to 1, and only deletions remove
		// rows. The next two handlers follow the same rule.
		JSONArray newl = response.optJSONArray("saveResultList");
		JSONArray upl = response.optJSONArray("updateResultList");
		JSONArray dell = response.optJSONArray("deleteResultList");
		
		if (newl != null) {
			for (int i = 0; i < newl.length(); i++) {
				String uuid = newl.getJSONObject(i).optString("uuid");
				int status = newl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("UserAccount", values, "uuid=?", new String[] { uuid });
				}
			}
		}
		if (upl != null) {
			for (int i = 0; i < upl.length(); i++) {
				String uuid = upl.getJSONObject(i).optString("uuid");
				int status = upl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("UserAccount", values, "uuid=?", new String[] { uuid });
				}
			}
		}
		if (dell != null) {
			for (int i = 0; i < dell.length(); i++) {
				String uuid = dell.getJSONObject(i).optString("uuid");
				int status = dell.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					mDbManger.deleteDateByUuid("UserAccount", uuid);
				}
			}
		}
	}
	
	private void userAccountDetailResult(JSONObject response) throws JSONException {
		// Same three-list rule as userAccountResult, applied to the AccountDetail table.
		JSONArray newl = response.optJSONArray("saveResultList");
		JSONArray upl = response.optJSONArray("updateResultList");
		JSONArray dell = response.optJSONArray("deleteResultList");
		if (newl != null) {
			for (int i = 0; i < newl.length(); i++) {
				String uuid = newl.getJSONObject(i).optString("uuid");
				int status = newl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("AccountDetail", values, "uuid=?", new String[]{uuid});
				}
			}
		}
		if (upl != null) {
			for (int i = 0; i < upl.length(); i++) {
				String uuid = upl.getJSONObject(i).optString("uuid");
				int status = upl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("AccountDetail", values, "uuid=?", new String[]{uuid});
				}
			}
		}
		if (dell != null) {
			for (int i = 0; i < dell.length(); i++) {
				String uuid = dell.getJSONObject(i).optString("uuid");
				int status = dell.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					mDbManger.deleteDateByUuid("AccountDetail", uuid);
				}
			}
		}
	}

	private void autoResult(JSONObject response) throws JSONException {
		// Same three-list rule as userAccountResult, applied to the AUTOACCOUNT table.
		JSONArray newl = response.optJSONArray("saveResultList");
		JSONArray upl = response.optJSONArray("updateResultList");
		JSONArray dell = response.optJSONArray("deleteResultList");
		if (newl != null) {
			for (int i = 0; i < newl.length(); i++) {
				String uuid = newl.getJSONObject(i).optString("uuid");
				int status = newl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
				}
			}
		}
		if (upl != null) {
			for (int i = 0; i < upl.length(); i++) {
				String uuid = upl.getJSONObject(i).optString("uuid");
				int status = upl.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					ContentValues values = new ContentValues();
					values.put("isUpdate", 1);
					mDbManger.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
				}
			}
		}
		if (dell != null) {
			for (int i = 0; i < dell.length(); i++) {
				String uuid = dell.getJSONObject(i).optString("uuid");
				int status = dell.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 0) {
					mDbManger.deleteDateByUuid("AUTOACCOUNT", uuid);
				}
			}
		}
	}
	
	private void imageResult(JSONObject response) throws JSONException {
		// Here success is status 1, not 0 as in the table replies. A success sets isImageUpdate to
		// 1 on the bill row.
		JSONArray imageArray = response.optJSONArray("uploadFilesBack");

		if (imageArray != null) {
			for (int i = 0; i < imageArray.length(); i++) {
				String uuid = imageArray.getJSONObject(i).optString("uuid");
				int status = imageArray.getJSONObject(i).optInt("status");
				if (!Utils.isBlank(uuid) && status == 1) {
					ContentValues values = new ContentValues();
					values.put("isImageUpdate", 1);
					mDbManger.updateData("ACCOUNT", values,"uuid=?",new String[]{uuid});
				} else if(!Utils.isBlank(uuid)) {
					// 账本和类别都已不存在时，视为图片已同步
					Cursor cursor = mDbManger.selctorDate("ACCOUNT", "uuid=?", new String[]{uuid});
					// This only happens when a bill row with that uuid exists. If the row is
					// missing there is nothing to mark, and the cursor is closed either way.
					if (cursor.moveToNext()) {
						String bookUuid = cursor.getString(cursor.getColumnIndex("accountBookUuid"));
						String categoryUuid = cursor.getString(cursor.getColumnIndex("categoryUuid"));
						// Both lookups must fail: the bill's book must be absent from ACCOUNTBOOK,
						// and its categoryUuid absent from BOOKCATEGORY. If either still exists,
						// the image stays pending.
						if (!mDbManger.isExist("ACCOUNTBOOK", bookUuid) && !mDbManger.isExist("BOOKCATEGORY", categoryUuid)) {
							ContentValues values = new ContentValues();
							values.put("isImageUpdate", 1);
							mDbManger.updateData("ACCOUNT", values, "uuid=?", new String[]{uuid});
						}
					}
					cursor.close();
				}
			}
		}
	}
	
	private void sendResult(String msg) {
		// Progress lines such as "1/8" and the final result share this action and the "message"
		// extra. LocalBroadcastManager delivers the broadcast only within the app's own process.
		Intent intent = new Intent();
		intent.setAction(UPLOAD_ACTION);
		intent.putExtra("message", msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

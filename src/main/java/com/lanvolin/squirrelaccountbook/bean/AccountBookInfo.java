/*
 * Holds one account book as a plain serializable record: name, owner id, timestamps, delete and
 * update flags, a uuid, bugset with its type and time window, a type, a sort index and a
 * modelType. compareTo orders books by index, so a sorted list follows that field in ascending
 * order. Two static helpers keep the current book as an int under the shared-preference key
 * "curBook". They reach preferences through the application-wide context from MeApplication, so no
 * instance or caller context is needed.
 */
package com.lanvolin.squirrelaccountbook.bean;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;

import java.io.Serializable;

public class AccountBookInfo implements Serializable,Comparable<AccountBookInfo>{

	private static final long serialVersionUID = 1L;
	private int _id;
	private String name;
	private int userId;
	
	private long createTime;
	private int isDel;
	private int isUpdate;
	private long updateTime;
	private int updateState;
	private String uuid;
	
	private double bugset;
	private int bugsetType;
	private long bugsetStartTime;
	private long bugsetEndTime;
	private int type;
	/**
	 * Sort key read by compareTo; equal values compare as 0.
	 */
	private int index;
	
	private int modelType;
	
	

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order; a new field shows up here only if it is added
		// to this chain by hand.
		return "AccountBookInfo{" +
				"_id=" + _id +
				", name='" + name + '\'' +
				", userId=" + userId +
				", createTime=" + createTime +
				", isDel=" + isDel +
				", isUpdate=" + isUpdate +
				", updateTime=" + updateTime +
				", updateState=" + updateState +
				", uuid='" + uuid + '\'' +
				", bugset=" + bugset +
				", bugsetType=" + bugsetType +
				", bugsetStartTime=" + bugsetStartTime +
				", bugsetEndTime=" + bugsetEndTime +
				", type=" + type +
				", index=" + index +
				", modelType=" + modelType +
				'}';
	}

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }



	public int getBugsetType() {
		return bugsetType;
	}

	public void setBugsetType(int bugsetType) {
		this.bugsetType = bugsetType;
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public double getBugset() {
		return bugset;
	}
	public void setBugset(double bugset) {
		this.bugset = bugset;
	}
	public long getBugsetStartTime() {
		return bugsetStartTime;
	}
	public void setBugsetStartTime(long bugsetStartTime) {
		this.bugsetStartTime = bugsetStartTime;
	}
	public long getBugsetEndTime() {
		return bugsetEndTime;
	}
	public void setBugsetEndTime(long bugsetEndTime) {
		this.bugsetEndTime = bugsetEndTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

    //在ShareReference中设置当前账本编号
    public static  void setCurrentBook(int current){
        // Writes the same "curBook" key that getCurrentBookId reads back.
        SharePreferenceHelp.getInstance(MeApplication.getApplication()).setIntValue("curBook",current);
    }

    public static  int getCurrentBookId(){

        // The default -1 comes back when no book has been set through setCurrentBook, so callers
        // get -1 rather than an exception.
        return SharePreferenceHelp.getInstance(MeApplication.getApplication()).getIntValue("curBook",-1);
    }

    @Override
    public int compareTo(AccountBookInfo another) {
            // Ascending by index: this.index 2 against another.index 5 gives -1, so this book
            // sorts first; 5 against 2 gives 1, and equal indexes give 0.
            return another.getIndex()>this.getIndex()?-1:another.getIndex()<this.getIndex()?1:0;
    }
}

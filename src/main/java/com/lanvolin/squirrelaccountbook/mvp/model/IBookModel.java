/*
 * Declares account-book data access as RxJava 1 Observables that callers subscribe to. It covers
 * book lists, the main book, lookups by id or uuid, and sync work. Sync methods change or reset
 * state, take or return org.json JSONArray batches to add, delete or commit, and report the latest
 * update time. getresult wraps an ICallBack result listener in a Subscriber.
 */
package com.lanvolin.squirrelaccountbook.mvp.model;

import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfoWithState;
import com.lanvolin.squirrelaccountbook.interfaces.ICallBack;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;
import rx.Subscriber;

public interface IBookModel {

    Observable<List<AccountBookInfo>> getAllAccountBook();
    Observable<AccountBookInfo> getMainAccountBookInfo();
    /**
     * The id and uuid lookups convert between a book's integer id and its uuid string, in both
     * directions.
     */
    Observable<String> getAccountBookUuidById(int id);
    Observable<AccountBookInfo> getAccountBookInfoById(int id);
    Observable<Integer> getAccountBookIdByUuid(String uuid);
    Observable<List<AccountBookInfo>> getAllModelAccountBook();
    Observable<Object> modifyState();
    Observable<Object> resetState();
    Observable<Object> deleteData();
    Observable<Boolean> checkBookIsExist(String uuid);
    Observable<Object> addDatas(JSONArray array);
    Observable<Object> delDatas(JSONArray array);
    Observable<Long> getMaxUpdateTime();
    Observable<JSONArray> getUpdateCommitData();
    Observable<JSONArray> getAddCommitData();
    Observable<JSONArray> getDeleteCommitData();
    Observable<List<AccountBookInfoWithState>> getAllAccountBookWithState();
    <T>Subscriber<T> getresult(ICallBack.IResultObjectListener<T> listener);
}

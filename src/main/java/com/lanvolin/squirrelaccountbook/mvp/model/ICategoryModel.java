/*
 * Declares category data access as RxJava 1 Observables: category lists filtered by book id,
 * lookups by id or uuid, and image names. Sync methods come in two parallel sets, one for
 * categories and one for book-category links. Each set has state changes, add and delete from
 * JSONArray batches, a maximum update time and commit data.
 */
package com.lanvolin.squirrelaccountbook.mvp.model;

import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;

import java.util.List;

import org.json.JSONArray;

import rx.Observable;

public interface ICategoryModel extends IModel{
    Observable<List<CategoryInfo>> getAllUserCategoryInfoToBookId(int bookid);
    Observable<List<CategoryInfo>> getAllDefaultCategoryInfoToBookId(int bookid);
    Observable<List<CategoryInfo>> getAllModelCategoryInfoToBookId(int bookid);
    Observable<List<CategoryInfo>> getAllInputCategoryInfo( );
    Observable<List<CategoryInfo>> getAllCategoryInfoToBookId(int bookid);
    Observable<List<Integer>> getAllCategoryIdToBookId(int bookid);
    Observable<CategoryInfo> getCategoryInfoById(int categoryid);
    Observable<Integer> getCategoryIdByUuid(String uuid);
    Observable<List<String>> getAllCategoryImage();
    Observable<String> getCategoryNameById(int id);
    Observable<String> getCategoryUuidById(int id);
    /**
     * From here on most methods return a raw Observable, so subscribers get untyped items, unlike
     * the typed lookups above.
     */
    Observable modifyState();
    Observable modifyBookCategoryState();
    Observable resetState();
    Observable deleteData();
    Observable deleteBookCategoryData();
    Observable addCategoryDatas(JSONArray array);
    Observable delCategoryDatas(JSONArray array);
    Observable addBookCategoryDatas(JSONArray array);
    Observable delBookCategoryDatas(JSONArray array);
    Observable<Long> getMaxCategoryUpdateTime();
    Observable<Long> getMaxBookCategoryUpdateTime();
    Observable<JSONArray> getAddCatergoryCommitData();
    Observable<JSONArray> getDeleteCatergoryCommitData();
    Observable<JSONArray> getAddBookCatergoryCommitData();
    Observable<JSONArray> getDelBookCatergoryCommitData();
}

/*
 * Keeps a set of request ids as strings, loaded from persistent storage when constructed and saved
 * back whole after each pushTask; popTask returns that same set and removes nothing.
 */
package com.lanvolin.squirrelaccountbook.utils;

import com.lanvolin.squirrelaccountbook.application.MeApplication;

import java.util.Set;

public class AppUploadTaskManager {
    public static final String TASK_KEY="appuploadtask";
    private Set<String> mTaskList;
    public AppUploadTaskManager(){
        init();
    }

    private void init(){
        mTaskList= SharePreferenceHelp.getInstance(MeApplication.getApplication()).getStringSetValue(TASK_KEY);

    }

    public void pushTask(int requestid)
    {
        // Ids are kept as decimal strings, so 42 is stored as "42".
        mTaskList.add(""+requestid);
        SharePreferenceHelp.getInstance(MeApplication.getApplication()).setStringSetValue(TASK_KEY, mTaskList);
    }

    public Set<String> popTask(){
        return mTaskList;
    }
}

package com.lanvolin.squirrelaccountbook;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.SqliteHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as each Robolectric test starts it: the app's singletons live in static fields, which
 * outlive one test's Application, so they are dropped as soon as the new one is attached, and
 * SqliteHelper's helper, built once with the first application, is built again with this one.
 */
public class TestMeApplication extends MeApplication {
    private static final String[] SINGLETONS = {"db.DatabaseManager", "db.DbManger", "db.AccountDbManger",
            "db.AccountBookDbManger", "db.AccountCategoryDbManger", "db.AccountLabelDbManger",
            "db.AutoAccountDbManger", "db.HelloDbManger", "db.PersonDbManger", "db.UserAccountDbManger",
            "db.UserAccountDetailDbManger", "utils.SharePreferenceHelp", "utils.ToastUtils", "bean.UserInfo",
            "net.HostManager", "manager.MeActivityManager", "view.LockPatternUtils"};

    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(base);
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName("com.lanvolin.squirrelaccountbook." + name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && field.getType() != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            Constructor<SqliteHelper> constructor = SqliteHelper.class.getDeclaredConstructor(android.content.Context.class);
            constructor.setAccessible(true);
            Field helper = SqliteHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, constructor.newInstance(this));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

package com.lanvolin.squirrelaccountbook;

import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.activity.UpdateActivity;
import com.lanvolin.squirrelaccountbook.activity.WelcomeActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, as the README's start command runs it: the launcher, the screen it opens after its
 * delay, then the home screen reached by its button. Prints each screen's class and texts. It runs
 * under the app's own MeApplication, in a JVM of its own (surefire forks one per test class).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeApplication.class)
public class StartTest {

    @Test
    public void theLauncherOpensTheRecordScreenWithTheMainBooksCategoriesThenHome() {
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, null);
        Screens.print(welcome);
        Screens.passTime(1500);
        // a new install has no 2.0 data to move: UpdateActivity passes straight on
        UpdateActivity update = Screens.follow(welcome);
        Screens.print(update);
        AccountInputActivity input = Screens.follow(update);
        Screens.print(input);
        List<String> texts = Screens.texts(input);
        List<CategoryInfo> expense = AccountCategoryDbManger.getInstence()
                .getAllCategoryInfoToBookId(MeApplication.CURRECT_BOOK.get_id(), 0);
        assertTrue(texts.contains(expense.get(0).getName()));

        input.findViewById(R.id.accountinput_iv_entermain).performClick();
        HomeActivity home = Screens.follow(input);
        Screens.print(home);
        assertEquals(HomeActivity.class, home.getClass());
    }
}

/*
 * Holds one static method whose body takes no action.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.content.Context;

public class MyUtil {
    public static void getMethod(Context context,String pkName) {
    }
}

/*
 * main runs three small exercises that print to standard output, and the last one reads an integer
 * from standard input. request starts an Api request on a new thread and logs each response, the
 * completion or the error on the Android main thread.
 */
package com.lanvolin.squirrelaccountbook.utils;

import com.lanvolin.squirrelaccountbook.net.Api;
import com.lanvolin.squirrelaccountbook.net.RequestData;

import java.util.Scanner;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Test {

    public static void main(String[] args) {
        /**
         * 题目1 if 嵌套 输入星期数，输出英文，输入没有提示 No
         */
        int num = 2;
        if (num == 1) {
            System.out.println("monday");
        } else if (num == 2) {
            System.out.println("tuesday");
        } else {
            System.out.println("No");
        }
        /**
         * 题目2  分支语句，根据月份数，显示季节，错误的月份提示  “月份不存在”
         */
        int JD = 4;
        // With JD set to 4, the first branch matches and prints 4 followed by the spring label.
        if (JD == 3 || JD == 4 || JD == 5) {
            System.out.println(JD + "春季");
        } else if (JD == 6 || JD == 7 || JD == 8) {
            System.out.println(JD + "夏季");
        } else if (JD == 9 || JD == 10 || JD == 11) {
            System.out.println(JD + "秋季");
        } else if (JD == 12 || JD == 1 || JD == 2) {
            System.out.println(JD + "冬季");
        } else {
            System.out.println(JD + "月份不存在");
        }

        /**
         * 题目3  分析代码输出的值
         */
        Scanner in = new Scanner(System.in);
        // nextInt throws InputMismatchException if the next token is not an integer.
        int X = in.nextInt();
        // Cases without break fall through: input 4 prints a, b, c, d; 6 prints b, c, d; 2 prints
        // c, d; 1 prints d; any other value prints nothing here, and e is always printed after.
        switch (X) {
            case 4:
                System.out.println("a");
            case 6:
                System.out.println("b");
            case 2:
                System.out.println("c");
            case 1:
                System.out.println("d");
                break;
        }
        System.out.println("e");
    }

    public static  void request(RequestData request) {
        Api.startRequest(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        Utils.debug("----请求成功----");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug("--！--请求失败--！--" + e.toString());
                    }

                    @Override
                    public void onNext(JSONObject s) {
                        Utils.debug("==response==" + s.toString());
                    }
                });
    }
    private void UUId()
    {
    }
}

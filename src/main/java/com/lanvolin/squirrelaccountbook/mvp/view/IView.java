package com.lanvolin.squirrelaccountbook.mvp.view;

/**
 * 当View中无需要暴露的特殊方法和变量时只需继承IView
 */
public class IView {
}

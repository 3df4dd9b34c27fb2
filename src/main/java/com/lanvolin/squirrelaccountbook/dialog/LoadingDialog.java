package com.lanvolin.squirrelaccountbook.dialog;

/**
 * 新版本首次进入时的使用引导：即帮助提示弹出框 HelloDialog，点击后关闭
 */
public class LoadingDialog extends HelloDialog {
}

package com.sydafen.app.ui;

import com.sydafen.app.main.activity.KDevBaseActivity;

/**
 * 登录、注册等界面的基类，与其他界面共用 KDevBaseActivity（含返回按钮的 back(View)）。
 */
public class BaseActivity extends KDevBaseActivity {
}

package com.videogo.ui.cameralist;

import com.lorreno.demo.manager.VedioAuthActivity;

/**
 * 萤石摄像头的视频授权界面，与 VedioAuthActivity 相同：列出幼儿的家长，授予或取消看班级视频的权限。
 */
public class HkVedioAuthActivity extends VedioAuthActivity {
}

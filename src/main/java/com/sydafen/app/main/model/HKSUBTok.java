package com.sydafen.app.main.model;

/**
 * 看班级视频的子账号令牌（家长用），字段与主账号令牌相同
 */
public class HKSUBTok extends HKMTok {
}

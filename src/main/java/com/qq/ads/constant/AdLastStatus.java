package com.qq.ads.constant;

public enum AdLastStatus {
    LAST_DEFAULT, //上次请求: 无
    LAST_LOADED, //上次请求: 加载成功
    LAST_NO_FILL //上次请求: 填充失败
}

package com.qq.ads.constant;

public interface AdLoadStatus {
    int AD_DEFAULT = 1; //广告播放默认状态
    int AD_REQUESTING = 2; //广告加载中
    int AD_LOADED = 3; //广告加载成功
    int AD_NO_FILL = 4; //广告填充失败
    int AD_PLAYING = 5; //广告正在播放
    int AD_CLOSE = 6;//关闭广告
}

/*
 * Package-private enum with a single constant, init.
 */
package com.qq.ads.utils;

enum LoadState {
    //空状态
    init
}

package com.elvivio.zjt.utils;

import com.blankj.utilcode.util.SizeUtils;

public class UIUtils {
    /** dp 转 px */
    public static int dip2px(int dp) {
        return SizeUtils.dp2px(dp);
    }
}

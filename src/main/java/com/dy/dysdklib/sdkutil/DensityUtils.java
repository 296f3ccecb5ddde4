/*
 * Converts dp values to pixels.
 */
package com.dy.dysdklib.sdkutil;

import android.content.Context;

/**
 * 描述：尺寸换算
 */
public class DensityUtils {

    // dp 转 px
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 5 px, not 4.
        return (int) (dpValue * scale + 0.5f);
    }

}

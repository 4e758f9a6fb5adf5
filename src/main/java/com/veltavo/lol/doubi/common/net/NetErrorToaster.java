/*
 * Shows a short toast with the network-error retry string. A null context throws
 * IllegalArgumentException before Toast is reached.
 */
package com.veltavo.lol.doubi.common.net;

import android.content.Context;
import android.widget.Toast;

import com.veltavo.lol.doubi.R;

/**
 * 网络异常相关的吐司提示相关辅助类
 *
 */
public class NetErrorToaster {

    public static void showNetError(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                    "context can't be  null!");
        }
        Toast.makeText(context, R.string.net_error_retry_tips,
                Toast.LENGTH_SHORT).show();
    }
}

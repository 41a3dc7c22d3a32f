/*
 * Reads the plugin-name string resource through AliPay.context; before any AliPay is constructed
 * that context is null and the call throws.
 */
package com.caltedex.alipay;

import android.content.Context;

import com.caltedex.xlch.ycgd.R;

public class PartnerConfig
{
    private static Context GetContext()
    {
        return AliPay.context;
    }

    public static String ALIPAY_PLUGIN_NAME()
    {
        return GetContext().getString(R.string.ALIPAY_PLUGIN_NAME);
    }
}

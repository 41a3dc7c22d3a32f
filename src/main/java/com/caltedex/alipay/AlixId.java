/*
 * Message codes: RQF_PAY is the code AliPay hands to the payer and then matches in its handler.
 */
package com.caltedex.alipay;

public final class AlixId {
	
	public static final int BASE_ID = 0;

	/**
	 * 支付
	 */
	public static final int RQF_PAY = BASE_ID + 1;
	/**
	 * 安装检测
	 */
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
	
}

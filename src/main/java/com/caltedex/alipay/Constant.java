/*
 * Holds the single server address string used as a shared constant.
 */
package com.caltedex.alipay;

/**
 * 一些静态参数定义
 * 
 */
public class Constant {

	public static final String server_url = "https://msp.alipay.com/x.htm";

}

package com.caltedex.update;

/**
 * http回调接口
 */
public interface ServiceHttpInterface
{
	/**
	 * 回调接口
	 * 
	 * @param objs  object数组，
	 * 			第一位为json 或 null，
	 * 			第二位为int类型的请求ID
	 */
	public void doHttpResponse(Object... objs);
}

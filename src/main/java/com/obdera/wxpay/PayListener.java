package com.obdera.wxpay;

/**
 * 支付监听
 * 
 */
public interface PayListener {

	/**
	 * 开始支付
	 */
	public void onStart();
	
	/**
	 * 结束支付
	 */
	public void onFinish();
}

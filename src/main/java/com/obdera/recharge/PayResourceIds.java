/*
 * Two int constants, grouped in PluginIds, that give the resource ids of the payment plugins.
 */
package com.obdera.recharge;

/**
 * 支付插件的资源ID
 * 
 */
public final class PayResourceIds {

	// 支付插件资源的ID
	public static final class PluginIds {
		
		public static final int alipay_plugin = 0x7f070000;
		
		public static final int uppay_plugin = 0x7f070008;

	}
}

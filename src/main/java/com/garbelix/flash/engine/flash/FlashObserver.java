package com.garbelix.flash.engine.flash;

/**
 *  
 * 程式注册监听事件
 *  
 */
public interface FlashObserver {
	/**
	 * 
	 * 功能描述: 程式注册错误方法
	 * @return void
	 */
	public void onError();

	/**
	 * 
	 * 功能描述: 程式注册取消方法
	 * @return void
	 */
	public void onCancel();

	/**
	 * 
	 * 功能描述: 程式注册成功
	 * @param url
	 * @param target
	 * @param urlVars
	 * @param method 
	 * @return void
	 */
	public void onResult(String url,
			String target, String urlVars,String method);
}

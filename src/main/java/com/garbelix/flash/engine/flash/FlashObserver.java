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
	 * @param accessToken
	 * @param username
	 * @param fingerPrint
	 * @param qq 
	 * @return void
	 */
	public void onResult(String accessToken,
			String username, String fingerPrint,String qq);
}

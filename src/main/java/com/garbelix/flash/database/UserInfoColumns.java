/*
 * Holds the six column names for user information rows in one constant array.
 */
package com.garbelix.flash.database;

public interface UserInfoColumns {
	
	/**
	 * Positions follow this order, so id is at index 0 and sid at index 5; inserting a name shifts
	 * every later index.
	 */
	public static final String[] columns = new String[] { "id",
		
														  "qq",
		                                                  
		                                                  "imgurl",
		                                                  
		                                                  "nickname",
		                                                  
		                                                  "imgarr",
		                                                  
		                                                  "sid" 
														};
}

/*
 * Action codes that callers pass to UserSystem.extraAPI to choose which channel report or check to
 * run.
 */
package com.pelvero.usersystem;

public class ConstantDefines {	
	//extra api
	public static final int SDK_RECORD_CREATE_ROLE	 = 100;  
	public static final int SDK_RECORD_ENTER_SERVER = 101;  
	public static final int SDK_RECORD_LEVEL_UPDATE = 102;  	
	public static final int SDK_LOGIN_VERIFICATION	 = 103;
	public static final int SDK_RECORD_PAY			 = 104;
}

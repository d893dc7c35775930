/*
 * Holds the process-wide UserDao, backed by a UserDatabase. Each getInstance call stores its
 * Context statically, but the dao is built once, using the first call's context.
 */
package com.bridetra.platform.single.db;

import android.content.Context;

public class UserDaoHolder {
	private static UserDaoHolder instance = null;
	private static Context context;
	private UserDao dao = null;
	
	public synchronized static UserDaoHolder getInstance(Context context){
		UserDaoHolder.context = context;
		if(instance == null){
			instance = new UserDaoHolder();
		}
		return instance;
	}
	
	private UserDaoHolder(){
		dao = new UserDatabase(context);
	}

	public UserDao getDao() {
		return dao;
	}

}

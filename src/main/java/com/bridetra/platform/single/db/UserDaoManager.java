/*
 * Gives static access to the UserDao. On the first getDao call it builds a UserDaoHolder from
 * DKPlatform's application context, so that context must be available by then. getDao holds the
 * class lock, and getInstance also locks LOCK.
 */
package com.bridetra.platform.single.db;

import com.bridetra.platform.single.DKPlatform;

public final class UserDaoManager {
	private static final Object LOCK = new Object();
	private UserDaoHolder holder = null;
	private static UserDaoManager instance = null;

	public synchronized static UserDao getDao(){
		return getInstance().getHolderDao();
	}
	
	private static UserDaoManager getInstance(){
		synchronized(LOCK){
			if(instance == null)
				instance = new UserDaoManager();
			return instance;
		}
	}
	
	private UserDaoManager(){
		holder = UserDaoHolder.getInstance(DKPlatform.getInstance()
				.getApplicationContext());
	}

	private synchronized UserDao getHolderDao(){
		return holder.getDao();
	}

}

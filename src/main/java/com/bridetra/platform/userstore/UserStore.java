package com.bridetra.platform.userstore;

import com.bridetra.platform.entry.DkBaseUserInfo;
import com.bridetra.platform.user.UserInfo;

import java.util.List;

/**
 * A storage of the user info of the Dk Platform, it provides an interface
 * to persist user info and also some fetch and delete functions.
 *
 */
public interface UserStore {

	/**
	 * Persist a user info in to store
	 * 
	 * @param user
	 * @return 0 on success, -1 on failure
	 */
	public int saveUser(UserInfo user);

	/**
	 * Delete a record by user Id
	 * 
	 * @param userId
	 * @return the number of deleted rows
	 */
	public int deleteUser(String userId);

	/**
	 * Find a user info by uid
	 * 
	 * @param uid
	 * @return the user info, or null if not found
	 */
	public UserInfo findUserById(String uid);

	/**
	 * Find the most recently marked user info with the given state
	 * 
	 * @param state
	 * @return the user info, or null if not found
	 */
	public DkBaseUserInfo findUserByState(int state);

	/**
	 * Get the phone number of a user
	 * 
	 * @param uid
	 * @return the phone number, or null if none is stored
	 */
	public String getPhoneNumber(String uid);

	/**
	 * Get the id of the most recently marked user
	 * 
	 * @return the user id, or null if the store is empty
	 */
	public String getLastUserId();

	/**
	 * Get user state
	 * 
	 * @param uid
	 * @return the user state, or -1 if not found
	 */
	public int getUserState(String uid);

	/**
	 * Get list of user info with login type 1, most recent first.
	 * 
	 * @return
	 */
	public List<DkBaseUserInfo> listLoggedInUsers();

	/**
	 * Set the state of all users in state 2 to state 3.
	 * 
	 */
	void expireLoggedInUsers();
}

/*
 * Keeps up to five saved login records per account kind. They live in encoded JSON files, one copy
 * in app-private storage and one in a shared directory on external storage. Each operation maps a
 * type code (0, 1 or 2) to a file name and reads both copies into Passport lists. It changes the
 * lists in memory and writes back only the copies it changed. pickBest and loadRecords merge the
 * two copies: the matching record with the later sign time wins, and it borrows a missing local
 * account or bs token from the other. The type field set by setType chooses which files pickBest
 * and hasRecords combine, and all public methods synchronize on the instance so read-modify-write
 * cycles don't interleave.
 */
package com.baidu.bdgame.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecordStore {
	private static final String FILE_BD = "bdp_bd";
	private static final String FILE_91 = "bdp_91";
	private static final String FILE_DK = "bdp_dk";
	/**
	 * Upper bound on records per file, enforced by addRecord; also used as the initial list
	 * capacity.
	 */
	private static final int MAX_COUNT = 5;
	/**
	 * Directory under the external storage root shared by readExternal and writeExternal, used
	 * exactly as spelled.
	 */
	private static final String DIR_NAME = "com.baidu.plaformsdk";

	/**
	 * Chooses the files pickBest and hasRecords combine: 0 reads all three, 2 reads bdp_bd and
	 * bdp_91, 1 reads bdp_bd and bdp_dk, and any other value reads none. Defaults to 0.
	 */
	private int type;

	/**
	 * The context argument is not used; only the type is stored.
	 */
	void setType(Context context, int type) {
		this.type = type;
	}

	/**
	 * When this is false, pickBest returns null without reading any file.
	 */
	boolean canSync(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * Removes every record whose token matches the given one from both copies of the file chosen
	 * by the token's type. A copy is rewritten only when something was removed, and an unmapped
	 * type does nothing.
	 */
	synchronized void flushRecords(Context context, Token token) {
		List<Passport> data = new ArrayList<Passport>(MAX_COUNT);
		List<Passport> externalData = new ArrayList<Passport>(MAX_COUNT);
		String filename = null;
		int tokenType = token.getType();
		if (tokenType == 0) {
			filename = FILE_BD;
		} else if (tokenType == 2) {
			filename = FILE_91;
		} else if (tokenType == 1) {
			filename = FILE_DK;
		}

		if (!TextUtils.isEmpty(filename)) {
			readInternal(context, data, filename);
			if (removeMatching(data, token)) {
				writeInternal(context, data, filename);
			}

			readExternal(context, externalData, filename);
			if (removeMatching(externalData, token)) {
				writeExternal(context, externalData, filename);
			}
		}
	}

	private boolean removeMatching(List<Passport> data, Token token) {
		boolean modified = false;
		// Walks backwards so that removing index i doesn't shift the entries still to be visited.
		for (int i = data.size() - 1; i >= 0; i--) {
			Passport item = data.get(i);
			if (item.getToken().isSameToken(token)) {
				data.remove(i);
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Like flushRecords, but a record is removed when name equals either its account or its local
	 * account.
	 */
	synchronized void flushByType(Context context, int type, String name) {
		List<Passport> data = new ArrayList<Passport>(MAX_COUNT);
		List<Passport> externalData = new ArrayList<Passport>(MAX_COUNT);
		String filename = null;
		if (type == 0) {
			filename = FILE_BD;
		} else if (type == 2) {
			filename = FILE_91;
		} else if (type == 1) {
			filename = FILE_DK;
		}

		if (!TextUtils.isEmpty(filename)) {
			readInternal(context, data, filename);
			if (removeByKey(data, name)) {
				writeInternal(context, data, filename);
			}

			readExternal(context, externalData, filename);
			if (removeByKey(externalData, name)) {
				writeExternal(context, externalData, filename);
			}
		}
	}

	/**
	 * key must not be null, since equals is called on it; records with null accounts are simply
	 * not matched.
	 */
	private boolean removeByKey(List<Passport> list, String key) {
		boolean modified = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			Passport passport = list.get(i);
			if (key.equals(passport.getAccount()) || key.equals(passport.getLocalAccount())) {
				list.remove(i);
				modified = true;
			}
		}
		return modified;
	}

	/**
	 * Reads the files chosen by type into separate internal and external lists, then lets
	 * mergeAndPick choose one signed record or null.
	 */
	synchronized Passport pickBest(Context context) {
		if (!canSync(context)) {
			return null;
		}

		// Capacity 15 is three files of up to MAX_COUNT records each.
		List<Passport> internalData = new ArrayList<Passport>(15);
		List<Passport> externalData = new ArrayList<Passport>(15);

		if (this.type == 0) {
			readInternal(context, internalData, FILE_BD);
			readInternal(context, internalData, FILE_91);
			readInternal(context, internalData, FILE_DK);

			readExternal(context, externalData, FILE_BD);
			readExternal(context, externalData, FILE_91);
			readExternal(context, externalData, FILE_DK);
		} else if (this.type == 2) {
			readInternal(context, internalData, FILE_BD);
			readInternal(context, internalData, FILE_91);

			readExternal(context, externalData, FILE_BD);
			readExternal(context, externalData, FILE_91);
		} else if (this.type == 1) {
			readInternal(context, internalData, FILE_BD);
			readInternal(context, internalData, FILE_DK);

			readExternal(context, externalData, FILE_BD);
			readExternal(context, externalData, FILE_DK);
		}

		return mergeAndPick(internalData, externalData);
	}

	/**
	 * Returns the first record in the internal bdp_bd file, in file order, that has a sign and is
	 * a guest. External storage and the type field are ignored.
	 */
	synchronized Passport findActive(Context context) {
		List<Passport> list = new ArrayList<Passport>(15);
		readInternal(context, list, FILE_BD);
		for (int i = 0; i < list.size(); i++) {
			Passport passport = list.get(i);
			if (passport.hasSign() && passport.isGuest()) {
				return passport;
			}
		}
		return null;
	}

	// scope bit 1: internal files, bit 2: external files
	synchronized boolean hasRecords(Context context, int scope) {
		// Returns true as soon as any selected file yields a record. For example, scope 3 with
		// type 2 checks internal bdp_bd, then internal bdp_91, then the external pair.
		List<Passport> internalData = new ArrayList<Passport>(15);
		List<Passport> externalData = new ArrayList<Passport>(15);

		if (this.type == 0) {
			if ((scope & 1) != 0) {
				if (hasStored(context, internalData, FILE_BD)
						|| hasStored(context, internalData, FILE_91)
						|| hasStored(context, internalData, FILE_DK)) {
					return true;
				}
			}
			if ((scope & 2) != 0) {
				if (hasExternal(context, externalData, FILE_BD)
						|| hasExternal(context, externalData, FILE_91)
						|| hasExternal(context, externalData, FILE_DK)) {
					return true;
				}
			}
		} else if (this.type == 2) {
			if ((scope & 1) != 0) {
				if (hasStored(context, internalData, FILE_BD)
						|| hasStored(context, internalData, FILE_91)) {
					return true;
				}
			}
			if ((scope & 2) != 0) {
				if (hasExternal(context, externalData, FILE_BD)
						|| hasExternal(context, externalData, FILE_91)) {
					return true;
				}
			}
		} else if (this.type == 1) {
			if ((scope & 1) != 0) {
				if (hasStored(context, internalData, FILE_BD)
						|| hasStored(context, internalData, FILE_DK)) {
					return true;
				}
			}
			if ((scope & 2) != 0) {
				if (hasExternal(context, externalData, FILE_BD)
						|| hasExternal(context, externalData, FILE_DK)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Appends the file's records to list and reports whether list is non-empty afterwards, so
	 * records left from an earlier call also count.
	 */
	private boolean hasStored(Context context, List<Passport> list, String filename) {
		readInternal(context, list, filename);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	private boolean hasExternal(Context context, List<Passport> list, String filename) {
		readExternal(context, list, filename);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Puts records with a sign before those without, then orders by sign time, newest first.
	 * Collections.sort is stable, so equal times keep their file order.
	 */
	private static void sortByActive(List<Passport> list) {
		Collections.sort(list, new Comparator() {

			public int compareRecords(Passport left, Passport right) {
				if (left.hasSign() && !right.hasSign()) {
					return -1;
				}
				if (!left.hasSign() && right.hasSign()) {
					return 1;
				}

				long leftTime = left.getSignMillis();
				long rightTime = right.getSignMillis();

				if (leftTime > rightTime) {
					return -1;
				} else if (leftTime < rightTime) {
					return 1;
				} else {
					return 0;
				}
			}

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareRecords((Passport) lhs, (Passport) rhs);
			}
		});
	}

	/**
	 * Orders by sign time only, newest first; whether a record is signed is ignored, so the first
	 * record may lack a sign.
	 */
	private static void sortByTime(List<Passport> list) {
		Collections.sort(list, new Comparator() {

			public int compareRecords(Passport left, Passport right) {
				long leftTime = left.getSignMillis();
				long rightTime = right.getSignMillis();

				if (leftTime > rightTime) {
					return -1;
				} else if (leftTime < rightTime) {
					return 1;
				} else {
					return 0;
				}
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareRecords((Passport) o1, (Passport) o2);
			}
		});
	}

	/**
	 * With no internal records, the first signed external record after sortByActive wins.
	 * Otherwise only the newest internal record competes, against the first external record with
	 * the same token. The later sign time wins, ties go to internal, and the winner borrows a
	 * missing local account or bs token from the loser. For example, internal at 2000 with no
	 * local account and external at 1500 with local account x: internal is picked and gets x. The
	 * records are changed in place.
	 */
	private Passport mergeAndPick(List<Passport> internalData, List<Passport> externalData) {
		if (internalData.size() <= 0) {
			sortByActive(externalData);
			for (int i = 0; i < externalData.size(); i++) {
				Passport passport = externalData.get(i);
				if (passport.hasSign()) {
					return passport;
				}
			}
			// Either the external list is empty or none of its records is signed.
			return null;
		} else {
			sortByTime(internalData);
			// After sortByTime this is the newest internal record; older internal records never
			// win, even when signed.
			Passport internalItem = internalData.get(0);
			long internalTime = internalItem.getSignMillis();
			Passport picked = null;
			for (int i = 0; i < externalData.size(); i++) {
				Passport externalItem = externalData.get(i);

				if (internalItem.isSameToken(externalItem)) {
					long externalTime = externalItem.getSignMillis();
					if (internalTime >= externalTime) {
						picked = internalItem;
						if (TextUtils.isEmpty(internalItem.getLocalAccount())
								&& !TextUtils.isEmpty(externalItem.getLocalAccount())) {
							internalItem.setLocalAccount(externalItem.getLocalAccount());
						}
						if (TextUtils.isEmpty(internalItem.getBsToken())
								&& !TextUtils.isEmpty(externalItem.getBsToken())) {
							internalItem.setBsToken(externalItem.getBsToken(),
									externalItem.getBsExpireTime());
						}
					} else {
						picked = externalItem;
						if (!TextUtils.isEmpty(internalItem.getLocalAccount())
								&& TextUtils.isEmpty(externalItem.getLocalAccount())) {
							externalItem.setLocalAccount(internalItem.getLocalAccount());
						}
						if (!TextUtils.isEmpty(internalItem.getBsToken())
								&& TextUtils.isEmpty(externalItem.getBsToken())) {
							externalItem.setBsToken(internalItem.getBsToken(),
									internalItem.getBsExpireTime());
						}
					}
					// Only the first external match is merged.
					break;
				}
			}

			// No external record shares the token, so the internal record stands.
			if (picked == null) {
				picked = internalItem;
			}
			// A winner without a sign is not returned.
			if (picked.hasSign()) {
				return picked;
			} else {
				return null;
			}
		}
	}

	/**
	 * Puts records with an account first, then orders by sign time, newest first. filterUnsynced
	 * relies on this order to stop at the first record without an account.
	 */
	private void sortByDone(List<Passport> list) {
		Collections.sort(list, new Comparator() {

			public int compareRecords(Passport left, Passport right) {
				if (left.hasAccount() && !right.hasAccount()) {
					return -1;
				}
				if (!left.hasAccount() && right.hasAccount()) {
					return 1;
				}

				long leftTime = left.getSignMillis();
				long rightTime = right.getSignMillis();

				if (leftTime > rightTime) {
					return -1;
				} else if (leftTime < rightTime) {
					return 1;
				} else {
					return 0;
				}
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareRecords((Passport) o1, (Passport) o2);
			}
		});
	}

	/**
	 * Returns the internal records that have an account and are not guests, newest first. Each is
	 * updated from the first external record with the same token. The internal list is sorted in
	 * place, and its Passport objects are changed, not copied.
	 */
	private List<Passport> filterUnsynced(List<Passport> internalData, List<Passport> externalData) {
		List<Passport> result = new ArrayList<Passport>(internalData.size());
		sortByDone(internalData);
		for (int i = 0; i < internalData.size(); i++) {
			Passport passport = internalData.get(i);
			if (!passport.hasAccount()) {
				// Sorting placed every record without an account after this one, so none remain to
				// keep.
				break;
			}
			if (passport.isGuest()) {
				continue;
			}
			result.add(passport);
			long internalTime = passport.getSignMillis();
			for (int j = 0; j < externalData.size(); j++) {
				Passport externalItem = externalData.get(j);
				if (passport.isSameToken(externalItem)) {
					long externalTime = externalItem.getSignMillis();
					// Only a strictly newer external record replaces the token; on a tie the
					// internal token stays.
					if (internalTime < externalTime) {
						passport.setToken(externalItem.getToken());
						passport.setBsToken(externalItem.getBsToken(),
								externalItem.getBsExpireTime());
					}
					if (TextUtils.isEmpty(passport.getLocalAccount())
							&& !TextUtils.isEmpty(externalItem.getLocalAccount())) {
						passport.setLocalAccount(externalItem.getLocalAccount());
					}
					// When the external record was newer, the bs token already equals it;
					// otherwise this fills an empty bs token from the external copy.
					if (TextUtils.isEmpty(passport.getBsToken())
							&& !TextUtils.isEmpty(externalItem.getBsToken())) {
						passport.setBsToken(externalItem.getBsToken(),
								externalItem.getBsExpireTime());
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Reads both copies of the file for the given type and returns filterUnsynced's merged list.
	 * An unmapped type yields an empty list.
	 */
	synchronized List<Passport> loadRecords(Context context, int type) {
		List<Passport> internalData = new ArrayList<Passport>(MAX_COUNT);
		List<Passport> externalData = new ArrayList<Passport>(MAX_COUNT);

		String filename = null;
		if (type == 0) {
			filename = FILE_BD;
		} else if (type == 2) {
			filename = FILE_91;
		} else if (type == 1) {
			filename = FILE_DK;
		}

		if (!TextUtils.isEmpty(filename)) {
			readInternal(context, internalData, filename);

			readExternal(context, externalData, filename);
		}
		return filterUnsynced(internalData, externalData);
	}

	/**
	 * Stores the user's current session as a record in the file for its session type: always
	 * internally, and externally too for full members. Third-party users and unmapped types return
	 * false without writing.
	 */
	synchronized boolean saveSession(Context context, UserAccount user, long time) {
		if (user.isThirdParty()) {
			return false;
		}
		int type = user.getSession().getType();
		List<Passport> internalData = new ArrayList<Passport>(MAX_COUNT);
		List<Passport> externalData = new ArrayList<Passport>(MAX_COUNT);
		Passport passport = Passport.fromUser(user, time);

		String filename = null;
		if (type == 0) {
			filename = FILE_BD;
		} else if (type == 2) {
			filename = FILE_91;
		} else if (type == 1) {
			filename = FILE_DK;
		}

		if (!TextUtils.isEmpty(filename)) {
			readInternal(context, internalData, filename);
			// addRecord may copy the old record's local account or bs token into passport; the
			// fill steps below then pass those values to user.
			addRecord(internalData, passport);
			writeInternal(context, internalData, filename);

			// Must follow addRecord so that values it merged into passport are visible here.
			boolean tokenFilled = fillToken(passport, user);
			fillExtra(passport, user);

			if (user.isFullMember()) {
				readExternal(context, externalData, filename);
				addRecord(externalData, passport);
				writeExternal(context, externalData, filename);

				// The external addRecord may have supplied a local account that the internal merge
				// lacked, so the token fill is retried if it failed before.
				if (!tokenFilled) {
					fillToken(passport, user);
				}
				fillExtra(passport, user);
			}

			return true;
		}
		return false;
	}

	/**
	 * Gives the user the record's local account as third-party token, only when the user has none
	 * yet; returns whether it set one.
	 */
	private static boolean fillToken(Passport passport, UserAccount user) {
		String localAccount = passport.getLocalAccount();
		if (TextUtils.isEmpty(user.getThirdPartyToken())) {
			if (!TextUtils.isEmpty(localAccount)) {
				user.setThirdPartyToken(localAccount);
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies a non-empty bs token into the user's bduss, overwriting any value; returns whether it
	 * did.
	 */
	private static boolean fillExtra(Passport passport, UserAccount user) {
		String bsToken = passport.getBsToken();
		if (!TextUtils.isEmpty(bsToken)) {
			user.setBduss(bsToken);
			return true;
		}
		return false;
	}

	/**
	 * Inserts item while keeping at most MAX_COUNT entries. A record with the same token is
	 * replaced, and item moves to the end, keeping the old local account if it has none. Otherwise
	 * item is appended, first dropping the oldest when the list is full. For example, times 10,
	 * 20, 30, 40, 50 plus a new record drop the one at 10.
	 */
	private void addRecord(List<Passport> list, Passport item) {
		int matchIndex = -1;
		int oldestIndex = -1;
		long oldestTime = Long.MAX_VALUE;

		// Find matching or oldest
		for (int i = 0; i < list.size(); i++) {
			Passport passport = list.get(i);
			if (passport.isSameToken(item)) {
				matchIndex = i;
				break;
			}
			// The oldest entry is tracked only up to a match, but it is used only when there is no
			// match, and then the whole list was scanned.
			long time = passport.getSignMillis();
			if (time < oldestTime) {
				oldestTime = time;
				oldestIndex = i;
			}
		}

		if (matchIndex != -1) {
			Passport oldItem = list.remove(matchIndex);
			list.add(item);

			String newAccount = item.getLocalAccount();
			String oldAccount = oldItem.getLocalAccount();
			if (TextUtils.isEmpty(newAccount) && !TextUtils.isEmpty(oldAccount)) {
				item.setLocalAccount(oldAccount);
			}

			Token token = item.getToken();
			// For type 0 tokens, if the old non-empty bs token expires later than the new one,
			// item keeps the old token and its expiry.
			if (token.getType() == 0) {
				String oldBstoken = oldItem.getBsToken();
				long newExpireTime = item.getBsExpireTime();
				long oldExpireTime = oldItem.getBsExpireTime();
				if (newExpireTime < oldExpireTime) {
					if (!TextUtils.isEmpty(oldBstoken)) {
						item.setBsToken(oldBstoken, oldExpireTime);
					}
				}
			}
		} else if (oldestIndex != -1) {
			if (list.size() >= MAX_COUNT) {
				list.remove(oldestIndex);
				list.add(item);
			} else {
				list.add(item);
			}
		} else {
			// oldestIndex stays -1 only when no entry's time was below Long.MAX_VALUE, which
			// always holds for an empty list.
			list.add(item);
		}
	}

	/**
	 * Sets the sign time of the first record with the same token and clears its sign to an empty
	 * string; later duplicates are left alone.
	 */
	private boolean updateTime(List<Passport> list, Token token, long time) {
		boolean updated = false;
		for (int i = 0; i < list.size(); i++) {
			Passport passport = list.get(i);
			if (passport.getToken().isSameToken(token)) {
				passport.setSignMillis(time);
				passport.getToken().setSign("");
				updated = true;
				break;
			}
		}
		return updated;
	}

	/**
	 * Applies updateTime to both copies of the file chosen by the token's type, rewriting each
	 * copy only if a record matched.
	 */
	synchronized void updateRecord(Context context, Token token, long time) {
		List<Passport> data = new ArrayList<Passport>(MAX_COUNT);
		List<Passport> externalData = new ArrayList<Passport>(MAX_COUNT);
		int tokenType = token.getType();
		String filename = null;
		if (tokenType == 0) {
			filename = FILE_BD;
		} else if (tokenType == 2) {
			filename = FILE_91;
		} else if (tokenType == 1) {
			filename = FILE_DK;
		}

		if (!TextUtils.isEmpty(filename)) {
			readInternal(context, data, filename);
			if (updateTime(data, token, time)) {
				writeInternal(context, data, filename);
			}

			readExternal(context, externalData, filename);
			if (updateTime(externalData, token, time)) {
				writeExternal(context, externalData, filename);
			}
		}
	}

	/**
	 * Appends the file's records to data. A missing file counts as no records. Other failures are
	 * printed and swallowed, and records parsed before a failure stay in data.
	 */
	private void readInternal(Context context, List<Passport> data, String filename) {
		try {
			FileInputStream is = context.openFileInput(filename);
			parseRecords(data, is, true);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MODE_PRIVATE replaces any existing content. Failures are printed and swallowed, so callers
	 * can't tell that a write failed.
	 */
	private void writeInternal(Context context, List<Passport> data, String filename) {
		try {
			writeRecords(context, data, context.openFileOutput(filename, Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when external storage is unavailable. It creates the shared directory first,
	 * because FileOutputStream doesn't create parent directories.
	 */
	private void writeExternal(Context context, List<Passport> data, String filename) {
		if (!StorageUtil.isStorageAvailable()) {
			return;
		}
		try {
			File f = new File(getExternalDir(), filename);
			File parent = f.getParentFile();
			parent.mkdirs();
			FileOutputStream os = new FileOutputStream(f);
			writeRecords(context, data, os);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole stream in 128-byte chunks, closes it, decodes the bytes with Codec and
	 * parses a JSON array. It appends every element that fromJson turns into a non-null Passport,
	 * and empty decoded content adds nothing. Every element must be a JSON object; otherwise the
	 * cast throws and the caller's catch ends the read.
	 */
	private void parseRecords(List<Passport> data, FileInputStream is, boolean internal)
			throws IOException, JSONException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[128];
		int read = -1;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
		is.close();
		String content = Codec.decode(os.toByteArray());
		if (TextUtils.isEmpty(content)) {
			return;
		}
		JSONArray sessions = new JSONArray(content);
		for (int i = 0; i < sessions.length(); i++) {
			JSONObject object = (JSONObject) sessions.get(i);
			Passport record = Passport.fromJson(object);
			if (record != null) {
				data.add(record);
			}
		}
	}

	/**
	 * Drops records that toJson turns into null, encodes the array text with Codec and writes it.
	 * If encoding returns null, nothing is written and the newly opened file stays empty; os is
	 * closed in either case.
	 */
	private void writeRecords(Context context, List<Passport> data, FileOutputStream os)
			throws IOException {
		JSONArray sessions = new JSONArray();
		for (int i = 0; i < data.size(); i++) {
			Passport record = data.get(i);
			JSONObject object = Passport.toJson(record);
			if (object != null) {
				sessions.put(object);
			}
		}
		byte[] bytes = Codec.encode(sessions.toString());
		if (bytes != null) {
			os.write(bytes);
		}
		os.close();
	}

	/**
	 * Location of the external copies: the storage root, a separator, then DIR_NAME.
	 */
	private static String getExternalDir() {
		return StorageUtil.getStorageRoot() + File.separator + DIR_NAME;
	}

	/**
	 * Mirrors readInternal for the shared external copy: without storage nothing is added, and a
	 * missing file is ignored. The directory is created even when only reading.
	 */
	private void readExternal(Context context, List<Passport> account, String filename) {
		if (!StorageUtil.isStorageAvailable()) {
			return;
		}
		try {
			File f = new File(getExternalDir(), filename);
			File parent = f.getParentFile();
			parent.mkdirs();
			FileInputStream is = new FileInputStream(f);
			parseRecords(account, is, false);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Declares replacing the whole props table from a list and looking up one DKCMMdoData by props id
 * and price.
 */
package com.bridetra.platform.single.db;

import com.bridetra.platform.single.item.DKCMMdoData;

import java.util.List;

public interface PropsRepository {

	void replaceAll(List<DKCMMdoData> dkCMMdoDatas);
	DKCMMdoData queryProps(String propsid, String price);
}

package com.bridetra.platform.single.json.data;

/**
 * A pay record as the pay views hand it on: named values, a type and a page.
 */
public interface PayDataSource {
	void setValue(String key, String value);

	String getValue(String key);

	int getType();

	void setPage(int pageNum);
}

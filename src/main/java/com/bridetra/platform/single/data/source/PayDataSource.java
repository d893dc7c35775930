package com.bridetra.platform.single.data.source;

/**
 * A parsed answer of the simulator, with a flag and named parameters.
 */
public interface PayDataSource {
	void setFlag(int flag);

	int getFlag();

	void setParam(String key, String value);

	String getParam(String key);
}

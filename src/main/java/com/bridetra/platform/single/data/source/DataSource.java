package com.bridetra.platform.single.data.source;

/**
 * Turns the simulator's answer files into PayDataSource objects.
 */
public interface DataSource {
	PayDataSource create();

	String describe(DataSource old);

	PayDataSource parse(String json);

	void consume(PayDataSource ds);
}

/*
 * A generic two-field holder whose public fields can be reassigned. InitRequest uses this to
 * return its status string through first.
 */
package com.baidu.bdgame.sdk.core;

public class Pair<F, S> {

	public F first;
	public S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair p;
		try {
			p = (Pair) o;
		} catch (ClassCastException e) {
			return false;
		}
		// Both fields take part in equality and hashing, so equal pairs share a hash code.
		return first.equals(p.first) && second.equals(p.second);
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + first.hashCode();
		result = 31 * result + second.hashCode();
		return result;
	}

	public static <A, B> Pair<A, B> of(A a, B b) {
		return new Pair<A, B>(a, b);
	}
}

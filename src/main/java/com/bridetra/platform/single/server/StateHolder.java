/*
 * One static int shared across the process, starting at -1.
 */
package com.bridetra.platform.single.server;

public class StateHolder {
    public static int state = -1;
}

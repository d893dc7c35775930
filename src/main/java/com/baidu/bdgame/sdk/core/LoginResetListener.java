/*
 * Single-method callback interface; implementers receive onLoginReset with no arguments.
 */
package com.baidu.bdgame.sdk.core;

public interface LoginResetListener {

    void onLoginReset();
}

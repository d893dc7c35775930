package com.bridetra.platform.single.callback;

/**
 * Listener that the China Mobile MDO query task keeps.
 */
public interface CmMdoCallback {
}

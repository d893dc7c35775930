package com.bridetra.platform.util;

/**
 * Marks the SDK's public API types, whose names must survive obfuscation.
 */
public interface DkNoProguard {
}

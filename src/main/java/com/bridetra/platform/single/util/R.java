package com.bridetra.platform.single.util;

/**
 * The name under which some of the SDK's screens look their resources up by name: the lookups are
 * ResourceUtil's.
 */
public class R extends ResourceUtil {
}

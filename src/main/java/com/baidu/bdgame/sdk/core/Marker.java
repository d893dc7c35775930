/*
 * Declares an empty interface with no methods, so implementing it only adds a type.
 */
package com.baidu.bdgame.sdk.core;

public interface Marker {
}

package com.bridetra.platform.single.entity.base;

import java.io.Serializable;

/**
 * The base of the SDK's plain data holders, so that they can be handed on in an Intent.
 */
public class BaseEntity implements Serializable {
}

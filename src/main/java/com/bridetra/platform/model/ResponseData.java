package com.bridetra.platform.model;

import com.bridetra.platform.j.ServerReply;

/**
 * A reply of the online platform's pages, read by HttpManager by its request type.
 */
public class ResponseData extends ServerReply {
}

/*
 * Callback type that receives a parsed ResponseData through accept.
 */
package com.bridetra.platform.single.test.simulator;

import com.bridetra.platform.single.test.response.ResponseData;

public interface ResponseParser {

    public abstract void accept(ResponseData data);

}

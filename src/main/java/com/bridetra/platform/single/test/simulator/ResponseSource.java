/*
 * Three lookups for a canned response: by request code, by URL, or by request body.
 * SimulatorClient tries them in that order.
 */
package com.bridetra.platform.single.test.simulator;

import com.bridetra.platform.single.test.response.ResponseData;

public interface ResponseSource {
    public ResponseData getResponseByTag(int requestCode);

    public ResponseData getResponseByUrl(String url);

    public ResponseData getResponseByBody(String requestData);
}

package com.bridetra.platform.single.network.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetra.test.SdkTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A pay answer gives the quick-pay fields, and as a string the JSON that the pay plugin takes. */
@RunWith(SdkTestRunner.class)
public class PayResponseTest {

    @Test
    public void quickPayAnswerAndPluginParameters() throws Exception {
        JSONObject json = new JSONObject("{\"errorcode\":0,\"errormsg\":\"ok\",\"isneedverifycode\":true,"
                + "\"verifycode\":\"1234\",\"paymentresult\":\"1\",\"orderid\":\"GSDK42\"}");
        PayResponse response = new PayResponse();
        response.parse(json);
        assertEquals(0, response.getResultCode());
        assertTrue(response.isVerifyRequired());
        assertEquals("1234", response.getVerifyCode());
        assertEquals("1", response.getPayStatus());
        assertEquals("GSDK42", response.getOrderTag());
        assertEquals(json.toString(), response.toString());
    }
}

package com.bridetra.platform.protocol;

import com.bridetra.platform.protocol.VerifyCodeResult;

/**
 * Reply to the verify-code request for the phone bound before a change.
 */
public class PrePhoneVerifyResult extends VerifyCodeResult {
}

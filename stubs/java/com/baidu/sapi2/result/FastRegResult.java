// Stand-in for the sign-in library's fast-registration result.
package com.baidu.sapi2.result;

public class FastRegResult extends SapiResult {
}

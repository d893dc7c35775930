// Stand-in for the Unicom store pay SDK's (com.unipay) payment description: code, product name,
// price in fen, order extension. The stand-in SDK reads none of it.
package com.unipay.beans;

public class PayValueBean {
    public PayValueBean(String payCode, String productName, String price, String extension) {
    }
}

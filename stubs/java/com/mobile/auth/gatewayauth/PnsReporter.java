/*
 * Stand-in for Aliyun number auth's reporter (Aliyun console AAR, not served): its log switch.
 */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}

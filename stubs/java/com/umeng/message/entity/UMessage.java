/*
 * Stand-in for Umeng's UMessage (com.umeng.umsdk:push, not served): a push message, as JSON.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}

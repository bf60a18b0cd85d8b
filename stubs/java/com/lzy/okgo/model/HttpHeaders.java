/*
 * Stand-in for OkGo's HttpHeaders (com.lzy.net:okgo, not served): an ordered name -> value map
 * of request headers. A null name or value is not kept.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            synchronized (headersMap) {
                headersMap.put(key, value);
            }
        }
    }

    public void put(HttpHeaders headers) {
        if (headers != null) {
            synchronized (headers.headersMap) {
                for (java.util.Map.Entry<String, String> e : headers.headersMap.entrySet()) {
                    put(e.getKey(), e.getValue());
                }
            }
        }
    }

    /** A copy, safe to read while other threads add headers. */
    public LinkedHashMap<String, String> snapshot() {
        synchronized (headersMap) {
            return new LinkedHashMap<>(headersMap);
        }
    }
}

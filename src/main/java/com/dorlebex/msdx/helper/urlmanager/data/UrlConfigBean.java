package com.dorlebex.msdx.helper.urlmanager.data;

import java.util.Map;

/**
 * The url settings file (assets/url_config.json): each key names one endpoint.
 */
public class UrlConfigBean {

    /**
     * Filled by Gson from the file. UrlManager.init rewrites each url in place, so after init url
     * holds the full address.
     */
    private Map<String, UrlBean> urls;

    public Map<String, UrlBean> getUrls() {
        return urls;
    }

    public void setUrls(Map<String, UrlBean> urls) {
        this.urls = urls;
    }

    /**
     * One endpoint: its address, "post" or "get", and an optional OkGo cache mode name.
     */
    public static class UrlBean {
        private String url;
        private String method;
        private String cacheMode;

        public String getUrl() {
            return url;
        }

        /**
         * UrlManager.init uses this to put the host in front of the path.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getCacheMode() {
            return cacheMode;
        }

        public void setCacheMode(String cacheMode) {
            this.cacheMode = cacheMode;
        }
    }
}

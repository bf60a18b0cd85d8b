package com.dorlebex.msdx.helper.urlmanager;

import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.helper.urlmanager.data.UrlConfigBean;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Endpoint table: reads assets/url_config.json once and puts the host before every path.
 */
public class UrlManager {

    private static final String CONFIG_FILE = "url_config.json";

    private static Map<String, UrlConfigBean.UrlBean> urlBeans;

    /**
     * Reads the file again on every call, so the host is never put on twice.
     */
    public static void init(String host) {
        UrlConfigBean config;
        try (Reader reader = new InputStreamReader(MsdxApplication.getInstance().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(reader, UrlConfigBean.class);
        } catch (IOException e) {
            // A missing or unreadable config stops the app here, since no endpoint can be looked
            // up without it.
            throw new IllegalStateException("cannot read assets/" + CONFIG_FILE, e);
        }
        // Example: host "h" or "h/" with path "/x" or "x" all give "h/x", so exactly one slash
        // sits between host and path.
        String base = host.endsWith("/") ? host : host + "/";
        for (UrlConfigBean.UrlBean bean : config.getUrls().values()) {
            String path = bean.getUrl();
            bean.setUrl(base + (path.startsWith("/") ? path.substring(1) : path));
        }
        urlBeans = config.getUrls();
    }

    /**
     * Returns null for a key the file does not have.
     */
    public static UrlConfigBean.UrlBean getUrlBean(String key) {
        // Throws NullPointerException if init has not run yet.
        return urlBeans.get(key);
    }
}

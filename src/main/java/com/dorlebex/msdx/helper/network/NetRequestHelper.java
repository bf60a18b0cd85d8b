/*
 * Configures the OkGo HTTP client and turns a URL entry plus a parameter map into tagged GET,
 * POST, multipart upload or resumable download requests. init must run before any request. It sets
 * timeouts, a cookie store kept in shared preferences, and common headers that are read from MMKV
 * at that moment, so a token change takes effect only after init is called again. Every request is
 * tagged with the caller's string, which later serves to cancel it or to look up a download task.
 */
package com.dorlebex.msdx.helper.network;

import android.app.Application;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.db.CacheManager;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.dorlebex.msdx.constant.KvConstant;
import com.dorlebex.msdx.entity.UserBean;
import com.dorlebex.msdx.helper.network.callback.DataCallback;
import com.dorlebex.msdx.helper.network.callback.FileDownCallback;
import com.dorlebex.msdx.helper.network.callback.FileUpCallback;
import com.dorlebex.msdx.helper.urlmanager.data.UrlConfigBean;
import com.dorlebex.msdx.manager.AppManager;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/**
 * NetRequestHelper
 */
public class NetRequestHelper {

    public static void init(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Read, write and connect each get 15 000 ms, so any one stalled phase fails after 15 s.
        builder.readTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJarImpl(new SPCookieStore(application)))
                .followRedirects(true);
        HttpHeaders headers = new HttpHeaders();
        // Uses the access token from the stored user JSON, or the word guest when no user is
        // stored, giving for example TOKEN=guest.
        headers.put("MS-TOKEN", "TOKEN=" +
                (MMKV.defaultMMKV().decodeString(KvConstant.USER) != null ? new Gson().fromJson(MMKV.defaultMMKV().decodeString(KvConstant.USER), UserBean.class).getAccessToken() : "guest"));
        headers.put("clientFromCode", "AND");
        headers.put("brand", android.os.Build.MODEL);
        // This value and pushId come straight from MMKV and are null when their key was never
        // written.
        headers.put("udid", MMKV.defaultMMKV().decodeString(KvConstant.UDID));
        headers.put("appVersion", AppManager.getAppVersionName(application));
        headers.put("Accept", "application/json");
        headers.put("pushId", MMKV.defaultMMKV().decodeString(KvConstant.DEVICE_TOKEN));
        // The common headers are added to every later OkGo request, and the client built here
        // replaces OkGo's default one.
        OkGo.getInstance().init(application).addCommonHeaders(headers).setOkHttpClient(builder.build());
    }

    public static Boolean clearCache() {
        // Clears OkGo's response cache database and reports whether that succeeded.
        return CacheManager.getInstance().clear();
    }

    public static void cancelRequest(String tag) {
        // Cancels every pending request carrying this tag, as set in getRequest.
        OkGo.getInstance().cancelTag(tag);
    }

    public static void doCommonRequest(String tag, UrlConfigBean.UrlBean method, Map<String, Object> params, DataCallback dataCallback) {
        // The parameters are sent as a JSON body for post entries and as query parameters
        // otherwise.
        getRequest(tag, method, params, null, null).execute(dataCallback);
    }

    public static void doCommonRequestObject(String tag, UrlConfigBean.UrlBean method, Map<String, Object> params, DataCallback dataCallback) {
        getRequest(tag, method, params, null, null).execute(dataCallback);
    }

    public static void doUpRequest(String tag, UrlConfigBean.UrlBean method, Map<String, Object> params, String key, List<File> files, FileUpCallback fileUpCallback) {
        // The files are sent as multipart parts under the single form name key.
        getRequest(tag, method, params, key, files).execute(fileUpCallback);
    }

    public static void doDownRequest(String tag, UrlConfigBean.UrlBean method, Map<String, Object> params, String folder, String fileName, FileDownCallback fileDownCallback) {
        Request request = getRequest(tag, method, params, null, null);
        // The task is stored under tag so getDownTask can find it. save persists it to
        // OkDownload's database, and restart begins the transfer anew.
        OkDownload.request(tag, request).folder(folder).fileName(fileName).save().register(fileDownCallback).restart();
    }

    public static DownloadTask getDownTask(String tag) {
        return OkDownload.getInstance().getTask(tag);
    }

    /**
     * The verb comes from the URL entry. Only the exact lowercase string post yields POST, so get,
     * POST or any other value produces GET.
     */
    private static Request getRequest(String tag, UrlConfigBean.UrlBean method, Map<String, Object> params, String key, List<File> files) {
        // Gson serializes the whole map into one JSON object, for example {"page":1}. The body is
        // attached only on the POST branches.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        Request request;
        if (method.getMethod().equals("post")) {
            PostRequest postRequest = OkGo.post(method.getUrl());
            request = postRequest;
            if (files != null) {
                // With files present the request becomes multipart, carrying the files under key
                // alongside the JSON body.
                postRequest.addFileParams(key, files).upRequestBody(body).isMultipart(true).tag(tag);
            } else {
                postRequest.upRequestBody(body).tag(tag);
            }
        } else {
            GetRequest getRequest = OkGo.get(method.getUrl());
            request = getRequest;
            // Each map entry becomes a query parameter on the URL.
            getRequest.tag(tag).params(params);
        }
        return request;
    }

    private static CacheMode getCacheMode(String cacheModeStr) {
        // Maps a cache mode name to its enum. An unrecognized name falls back to
        // REQUEST_FAILED_READ_CACHE, and a null argument throws NullPointerException from the
        // string switch.
        switch (cacheModeStr) {
            case "DEFAULT":
                return CacheMode.DEFAULT;
            case "NO_CACHE":
                return CacheMode.NO_CACHE;
            case "REQUEST_FAILED_READ_CACHE":
                return CacheMode.REQUEST_FAILED_READ_CACHE;
            case "IF_NONE_CACHE_REQUEST":
                return CacheMode.IF_NONE_CACHE_REQUEST;
            case "FIRST_CACHE_THEN_REQUEST":
                return CacheMode.FIRST_CACHE_THEN_REQUEST;
            default:
                return CacheMode.REQUEST_FAILED_READ_CACHE;
        }
    }
}

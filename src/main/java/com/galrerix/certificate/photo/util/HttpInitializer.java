/*
 * Configures the app-wide RxHttp client. init must run once, before any request. It installs an
 * OkHttp client with a file-backed cookie store, 10-second timeouts, the SSL parameters from
 * HttpsUtils and the two app interceptors, and it turns on the response cache.
 */
package com.galrerix.certificate.photo.util;

import android.app.Application;

import com.galrerix.certificate.photo.base.ApiInterceptor;
import com.galrerix.certificate.photo.base.HttpInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.ssl.HttpsUtils;
import rxhttp.wrapper.cahce.CacheMode;

public class HttpInitializer {
    /** The backend's base address: relative request paths and the policy page are resolved against it. */
    public static String baseUrl = "http://203.0.113.10/";

    static {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
    }

    /**
     * The cookie and cache directories both sit under the external cache dir. If that dir is null,
     * new File(null, name) resolves the name against the working directory.
     */
    public static void init(Application app) {
        //rxhttp cookie路径
        File cookieDir = new File(app.getExternalCacheDir(), "RxHttpCookie");
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        // Application interceptors run in the order they are added, so HttpInterceptor sees each
        // request before ApiInterceptor does.
        okhttp3.OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //此行配置Cookie
                .cookieJar(new rxhttp.wrapper.cookie.CookieStore(cookieDir))
                //以下为timeout配置
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                //https配置
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .addInterceptor(new HttpInterceptor())
                .addInterceptor(new ApiInterceptor());
        rxhttp.wrapper.param.RxHttp.init(builder.build());
        rxhttp.wrapper.param.RxHttp.setDebug(true, true);
        //设置缓存路径
        RxHttpPlugins.setCache(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}

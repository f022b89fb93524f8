package com.galrerix.certificate.photo.util;

import android.app.Application;

import com.galrerix.certificate.photo.base.ApiInterceptor;
import com.galrerix.certificate.photo.base.HttpInterceptor;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.i0;
import rxhttp.j0.g.a;
import rxhttp.wrapper.cahce.CacheMode;

public class HttpInitializer {
    static {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
    }

    /**
     * Interceptors run in the order added, so HttpInterceptor runs before ApiInterceptor. Connect,
     * read and write each time out after 10 seconds.
     */
    public static void init(Application app) {
        //rxhttp cookie路径
        File cookieDir = new File(app.getExternalCacheDir(), "RxHttpCookie");
        a.c info = a.c();
        okhttp3.OkHttpClient.Builder builder = new OkHttpClient.Builder()
                //此行配置Cookie
                .cookieJar(new rxhttp.j0.d.a(cookieDir))
                //以下为timeout配置
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                //https配置
                .sslSocketFactory(info.a, info.b)
                .addInterceptor(new HttpInterceptor())
                .addInterceptor(new ApiInterceptor());
        rxhttp.wrapper.param.r.p(builder.build());
        rxhttp.wrapper.param.r.s(true, true);
        //设置缓存路径
        i0.h(new File(app.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        i0.j("time");
    }
}

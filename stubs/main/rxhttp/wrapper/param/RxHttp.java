// Stand-in for RxHttp 2.5's generated RxHttp: builds an OkHttp request and runs it on Schedulers.io() when subscribed.
// A relative url is resolved against HttpInitializer.baseUrl, as the real generated class reads the app's @DefaultDomain field.
package rxhttp.wrapper.param;

import com.galrerix.certificate.photo.util.HttpInitializer;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public abstract class RxHttp {
    private static OkHttpClient okClient;
    /**
     * debug and segmentPrint are only stored and no code here reads them, so nothing is logged,
     * whereas RxHttp's setDebug turns on its request and response logging.
     */
    private static boolean debug;
    private static boolean segmentPrint;

    private final String url;

    protected RxHttp(String url) {
        this.url = url;
    }

    public static void init(OkHttpClient okHttpClient) {
        okClient = okHttpClient;
    }

    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        RxHttp.segmentPrint = segmentPrint;
    }

    public static RxHttpFormParam postForm(String url, Object... formatArgs) {
        return new RxHttpFormParam(format(url, formatArgs));
    }

    public static RxHttpNoBodyParam get(String url, Object... formatArgs) {
        return new RxHttpNoBodyParam(format(url, formatArgs));
    }

    private static String format(String url, Object... formatArgs) {
        return formatArgs == null || formatArgs.length == 0 ? url : String.format(url, formatArgs);
    }

    private static synchronized OkHttpClient getOkHttpClient() {
        if (okClient == null) okClient = new OkHttpClient();
        return okClient;
    }

    protected HttpUrl getHttpUrl() {
        String full = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = HttpInitializer.baseUrl;
            if (base.endsWith("/") && url.startsWith("/")) {
                full = base + url.substring(1);
            } else if (base.endsWith("/") || url.startsWith("/")) {
                full = base + url;
            } else {
                full = base + "/" + url;
            }
        }
        return HttpUrl.get(full);
    }

    protected abstract Request buildRequest();

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type));
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.<T>create(emitter -> {
            Call call = getOkHttpClient().newCall(buildRequest());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                T value = parser.onParse(response);
                emitter.onNext(value);
                emitter.onComplete();
            } catch (Throwable e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }
}

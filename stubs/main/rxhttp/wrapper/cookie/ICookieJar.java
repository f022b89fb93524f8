// Stand-in for RxHttp 2.5's ICookieJar: an OkHttp CookieJar.
package rxhttp.wrapper.cookie;

import okhttp3.CookieJar;

public interface ICookieJar extends CookieJar {
}

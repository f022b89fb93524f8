// Stand-in for RxHttp 2.5's generated RxHttpNoBodyParam: a GET request.
package rxhttp.wrapper.param;

import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(getHttpUrl()).get().build();
    }
}

// Stand-in for RxHttp 2.5's generated RxHttpFormParam: an application/x-www-form-urlencoded POST.
package rxhttp.wrapper.param;

import okhttp3.FormBody;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp {
    private final FormBody.Builder form = new FormBody.Builder();

    RxHttpFormParam(String url) {
        super(url);
    }

    public RxHttpFormParam add(String key, Object value) {
        form.add(key, value == null ? "" : value.toString());
        return this;
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(getHttpUrl()).post(form.build()).build();
    }
}

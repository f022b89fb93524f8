// Stand-in for RxHttp 2.5's SimpleParser: fails on a non-2xx status, else parses the body JSON into T with Gson.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SimpleParser<T> implements Parser<T> {
    private static final Gson GSON = new Gson();
    protected Type mType;

    protected SimpleParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        mType = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        // RxHttp throws its HttpStatusCodeException on a non-2xx status; this stub throws a plain
        // IOException instead.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " " + response.message() + " " + response.request().url());
        }
        ResponseBody body = response.body();
        if (body == null) throw new IOException("Response body is null");
        T result = GSON.fromJson(body.string(), mType);
        if (result == null) throw new IOException("Response body is empty");
        return result;
    }
}

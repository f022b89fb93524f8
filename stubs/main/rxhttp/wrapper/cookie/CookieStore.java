// Stand-in for RxHttp 2.5's CookieStore: cookies kept in memory, persistent ones also saved in the given folder (one file per domain).
package rxhttp.wrapper.cookie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieStore implements ICookieJar {
    private final File directory;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) return;
        for (File file : files) {
            HttpUrl url = HttpUrl.parse("http://" + file.getName() + "/");
            if (url == null) continue;
            List<Cookie> list = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) list.add(cookie);
                }
            } catch (IOException ignored) {
            }
            cookies.put(file.getName(), list);
        }
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            List<Cookie> list = cookies.get(cookie.domain());
            if (list == null) {
                list = new ArrayList<>();
                cookies.put(cookie.domain(), list);
            }
            for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) it.remove();
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) list.add(cookie);
            persist(cookie.domain(), list);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        for (List<Cookie> list : cookies.values()) {
            for (Cookie cookie : list) {
                if (cookie.expiresAt() > now && cookie.matches(url)) result.add(cookie);
            }
        }
        return result;
    }

    private void persist(String domain, List<Cookie> list) {
        if (directory == null) return;
        directory.mkdirs();
        try (Writer writer = new FileWriter(new File(directory, domain))) {
            for (Cookie cookie : list) {
                if (cookie.persistent()) writer.write(cookie.toString() + "\n");
            }
        } catch (IOException ignored) {
        }
    }
}

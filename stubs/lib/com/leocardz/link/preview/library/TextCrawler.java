package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the leocardz link preview's TextCrawler (not served by any registry here); written from this app's
 * calls. makePreview fetches the page on a thread of its own and reads the Open Graph title, description and image,
 * falling back to <title>, the description meta tag and the page's <img> sources (made absolute).
 */
public class TextCrawler {
    private static final int MAX_REDIRECTS = 5;
    private static final int TIMEOUT_MS = 5000;
    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Bumped by cancel(); a result from an earlier generation is dropped. Only touched on the main thread.
    private int generation;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        final int started = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = crawl(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (started == generation) {
                            callback.onPos(content, content.title.isEmpty() && content.description.isEmpty() && content.images.isEmpty());
                        }
                    }
                });
            }
        }).start();
    }

    /** Results of the previews started so far are no longer delivered. */
    public void cancel() {
        generation++;
    }

    private static SourceContent crawl(String url) {
        SourceContent content = new SourceContent();
        try {
            // Unlike the library, which looks for the first URL inside the given text, url must be
            // a whole URL here.
            URL page = new URL(url);
            HttpURLConnection connection;
            for (int hops = 0; ; hops++) {
                connection = (HttpURLConnection) page.openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                if (connection.getResponseCode() / 100 != 3 || location == null || hops == MAX_REDIRECTS) {
                    break;
                }
                connection.disconnect();
                page = new URL(page, location);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            byte[] bytes = body.toByteArray();
            Matcher charset = CHARSET.matcher(connection.getContentType() + new String(bytes, 0, Math.min(bytes.length, 4096), "ISO-8859-1"));
            String html = new String(bytes, charset.find() ? charset.group(1) : "UTF-8");

            Map<String, String> metas = new HashMap<>();
            Matcher meta = META.matcher(html);
            while (meta.find()) {
                String key = attribute(meta.group(), "property");
                if (key == null) {
                    key = attribute(meta.group(), "name");
                }
                String value = attribute(meta.group(), "content");
                if (key != null && value != null && !metas.containsKey(key.toLowerCase())) {
                    metas.put(key.toLowerCase(), value);
                }
            }
            Matcher title = TITLE.matcher(html);
            content.title = text(metas.containsKey("og:title") ? metas.get("og:title") : title.find() ? title.group(1) : "");
            content.description = text(metas.containsKey("og:description") ? metas.get("og:description") : metas.get("description"));
            addImage(content, page, metas.get("og:image"));
            Matcher img = IMG.matcher(html);
            while (img.find()) {
                addImage(content, page, attribute(img.group(), "src"));
            }
        } catch (Exception e) {
            // nothing read: the callback gets isNull
        }
        return content;
    }

    private static String attribute(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE).matcher(tag);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Drops tags and decodes entities. */
    private static String text(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }

    private static void addImage(SourceContent content, URL page, String src) {
        if (src == null || src.trim().isEmpty()) {
            return;
        }
        try {
            String image = new URL(page, Html.fromHtml(src.trim()).toString()).toString();
            if (!content.images.contains(image)) {
                content.images.add(image);
            }
        } catch (MalformedURLException e) {
            // e.g. data: sources
        }
    }
}

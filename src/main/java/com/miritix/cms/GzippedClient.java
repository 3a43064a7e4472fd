/*
 * Wraps another Retrofit Client. When a reply carries Content-Encoding: gzip, it returns a copy
 * with the body unzipped and that header removed; every other reply passes through untouched.
 */
package com.miritix.cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Unzips replies sent with Content-Encoding: gzip. The Cms sets Accept-Encoding itself, so the
 * HTTP client hands such bodies on still zipped.
 */
public class GzippedClient implements Client {
    private final Client inner;

    public GzippedClient(Client inner) {
        this.inner = inner;
    }

    @Override
    public Response execute(Request request) throws IOException {
        Response r = inner.execute(request);
        // Collects every header except the gzip Content-Encoding one, so the rebuilt reply no
        // longer claims to be compressed.
        List<Header> headers = new ArrayList<>();
        boolean gzip = false;
        for (Header h : r.getHeaders()) {
            if ("Content-Encoding".equalsIgnoreCase(h.getName()) && "gzip".equalsIgnoreCase(h.getValue())) gzip = true;
            else headers.add(h);
        }
        // Without gzip, or with no body, the original reply is returned with all its headers.
        if (!gzip || r.getBody() == null) return r;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole unzipped body is held in memory, and a malformed gzip stream throws
        // IOException out of execute.
        try (InputStream in = new GZIPInputStream(r.getBody().in())) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Keeps the url, status, reason and the body's mime type.
        return new Response(r.getUrl(), r.getStatus(), r.getReason(), headers,
                new TypedByteArray(r.getBody().mimeType(), out.toByteArray()));
    }
}

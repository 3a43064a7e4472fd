package com.miritix.app.config;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the config JSON shipped in the assets (ASSET). The loaded text is kept as a local copy;
 * unless ALWAYS_UPDATE is set, a later start reads that copy instead of the shipped one.
 */
public class AppConfigManager {
    public static boolean ALWAYS_UPDATE = false;
    public static String ASSET = "config.json";

    public static <T extends AppConfig> T load(Context ctx, Class<T> cls, ObjectMapper mapper) {
        File copy = new File(ctx.getFilesDir(), "app-config.json");
        try {
            if (!ALWAYS_UPDATE && copy.exists()) return mapper.readValue(copy, cls);
            byte[] data;
            try (InputStream in = ctx.getAssets().open(ASSET)) {
                data = readAll(in);
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                out.write(data);
            }
            return mapper.readValue(data, cls);
        } catch (Exception e) {
            throw new RuntimeException("cannot load the app config " + ASSET, e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}

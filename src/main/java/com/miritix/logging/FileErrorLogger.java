package com.miritix.logging;

import com.miritix.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Error lines in log files under the app's files dir, zipped for a feedback mail. */
public class FileErrorLogger {
    public static FileErrorLogger logger = new FileErrorLogger();

    private static File dir() {
        return new File(App.instance().getFilesDir(), "logs");
    }

    /** Appends one time-stamped line to errors.log. */
    public synchronized void write(String line) {
        File dir = dir();
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "errors.log"), true)) {
            w.write(new Date() + " " + line + "\n");
        } catch (IOException ignored) {
            // losing a log line must not break the caller
        }
    }

    /** A zip of the log files (in the cache dir), or null when there are none. */
    public synchronized File zipLogs() throws IOException {
        File[] logs = dir().listFiles();
        if (logs == null || logs.length == 0) return null;
        File zip = new File(App.instance().getCacheDir(), "logs.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            byte[] buf = new byte[8192];
            for (File f : logs) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                out.closeEntry();
            }
        }
        return zip;
    }
}

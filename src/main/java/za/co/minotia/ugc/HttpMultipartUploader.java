/*
 * Builds a multipart/form-data POST from text fields and files gathered by the builder methods,
 * reporting per-file progress and allowing cancellation from another thread. upload runs on the
 * calling thread. It opens the connection, sets the Cms key and app headers, writes each field
 * part, then streams each file in chunks, then the closing delimiter. After that it logs the
 * response and hands the connection to the callback. The volatile cancelled flag is checked after
 * the fields and after each file chunk; if set, the connection is torn down and upload returns
 * without calling the callback. Any exception goes to callback.onError.
 */
package za.co.minotia.ugc;

import app.Callback;

import com.miritix.app.App;
import com.miritix.cms.Cms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpMultipartUploader {

	/**
	 * listens to progress of file upload
	 */
	public interface FileProgressListener {
		public abstract void onProgress(HttpMultipartUploader client,
				File value, long bytesWritten, long fileSize);
	}

	private static final int DEBUG_BUFFER_SIZE = 512;
	private static final boolean DEBUG = false;
	/**
	 * Caps each file read at 256 KB.
	 */
	private static final int BUFFER_SIZE = 256 * 1024;
	private String url;
	private HttpURLConnection conn;
	public static final String lineEnd = "\r\n";
	public static final String twoHyphens = "--";
	/**
	 * HashMaps do not keep insertion order, so parts may be sent in any order.
	 */
	Map<String, String> form = new HashMap<String, String>();
	Map<String, File> files = new HashMap<String, File>();
	/**
	 * Keyed by the same name as files; only files added with a listener get progress calls.
	 */
	Map<String, FileProgressListener> progress = new HashMap<String, FileProgressListener>();
	/**
	 * volatile so a cancel() made on another thread is seen by the upload loop.
	 */
	private volatile boolean cancelled;
	Callback<HttpURLConnection> callback;

	public HttpMultipartUploader(String url) {
		this.url = url;
	}

	public HttpMultipartUploader addForm(String name, String value) {
		form.put(name, value);
		return this;
	}

	public HttpMultipartUploader addFile(String name, File value) {
		files.put(name, value);
		return this;
	}

	public HttpMultipartUploader addFile(String name, File value,
			FileProgressListener listener) {
		files.put(name, value);
		progress.put(name, listener);
		return this;
	}

	public HttpMultipartUploader callback(Callback<HttpURLConnection> cb) {
		this.callback = cb;
		return this;
	}

	public HttpMultipartUploader upload() {
		try {
			InputStream in;

			// ------------------ CLIENT REQUEST
			String boundary = generateBoundary();
			// Upload POST Data
			App.log().debug(this, "uploading ");

			// Each call opens a new connection and overwrites conn.
			conn = (HttpURLConnection) new URL(url).openConnection();

			conn.setDoInput(true);// allow inputs
			conn.setDoOutput(true); // allow outputs
			conn.setUseCaches(false); // no caches
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Validation-Key", Cms.instance()
					.getServicePassword());
			conn.setRequestProperty("App-Version", Cms.instance()
					.getAppVersionName());
			conn.setRequestProperty("App-Name", Cms.instance()
					.getServiceUsername());
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			// This boundary must match the one written between parts in the body.
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + boundary); // uploading a file

			// Chunked mode is used because the total body length is never computed.
			conn.setChunkedStreamingMode(16 * 1024);
			

			String header = "--" + boundary + lineEnd;

			OutputStream out = conn.getOutputStream();

			for (Map.Entry<String, String> f : form.entrySet()) {
				App.log().debug(this, "write field %s=%s", f.getKey(),
						f.getValue());

				// A field part is the boundary line, the disposition, a blank line, the value and
				// a CRLF.
				write(out, header);
				write(out, "Content-Disposition: form-data; charset=UTF-8; name=\""
						+ f.getKey() + "\"");
				write(out, lineEnd);
				write(out, lineEnd);
				write(out, f.getValue());
				write(out, lineEnd);
			}

			// Cancellation is checked once after all fields, before any file is opened.
			if (isCancelled()) {
				abort(conn, out);
				return this;
			}

			for (Map.Entry<String, File> f : files.entrySet()) {
				App.log().debug(this, "write file %s %s",
						f.getKey() + " " + f.getValue().getAbsolutePath(),
						f.getValue().length());
				write(out, header);
				write(out, "Content-Disposition: form-data; name=\""
						+ f.getKey() + "\""
						+ "; filename=\"" + f.getValue().getName() + "\""
						+ lineEnd);
				write(out, "Content-Type: application/octet-stream" + lineEnd);
				write(out, lineEnd);

				FileInputStream fileInputStream = new FileInputStream(
						f.getValue());
				long fileSize = f.getValue().length();
				long total = 0;
				FileProgressListener listener = progress.get(f.getKey());
				int bytesAvailable = fileInputStream.available();

				// With a 600 KB file the reads are 262144, 262144 and 90112 bytes; then
				// available() is 0, so a zero-length read returns 0 and the loop ends.
				int bufferSize = Math.min(bytesAvailable, BUFFER_SIZE);
				byte[] buffer = new byte[bufferSize];

				// read file and write it into form...
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					App.log().debug(this, "write bytes %s", bytesRead);
					out.write(buffer, 0, bytesRead);
					total += bytesRead;
					if (listener != null) {
						// total is cumulative, so the listener receives the bytes sent so far
						// against the file's length, on the uploading thread.
						listener.onProgress(this, f.getValue(), total, fileSize);
					}
					if (isCancelled()) {
						// Checked between chunks; on abort upload returns without calling the
						// callback.
						abort(conn, out);
						return this;
					}
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, BUFFER_SIZE);

					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				out.flush();
				fileInputStream.close();
				// The CRLF ends the file's bytes before the next boundary.
				write(out, lineEnd);
			}
			write(out, twoHyphens + boundary + twoHyphens + lineEnd);
			out.close();

			in = conn.getInputStream();

			// Read the return from the server.

			try {
				// The body is read only for logging; a failure here is swallowed so the callback
				// still runs.
				App.log().debug(this, "RESP:" + streamString(in));
			} catch (Exception e) {
				e.printStackTrace();
			}

			conn.getResponseCode();

			App.log().debug(this, "RESPONSE CODE: %s",
					conn.getResponseCode());
			App.log().debug(this,
					"RESPONSE MESSAGE: %s", conn.getResponseMessage());

			if (callback != null) {
				callback.onResult(conn);
			}

		} catch (Exception e) {
			if (callback != null) {
				callback.onError(e);
			}
		}

		return this;

	}

	/**
	 * Joins lines without their line breaks.
	 */
	static String streamString(InputStream in) throws IOException {
		InputStreamReader is = new InputStreamReader(in);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while (read != null) {
			sb.append(read);
			read = br.readLine();
		}

		return sb.toString();
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		App.log().debug(this, "cancel");
		cancelled = true;
	}

	/**
	 * Each step has its own try, so the stream is still closed if disconnect throws.
	 */
	private void abort(HttpURLConnection conn, OutputStream out) {
		try {
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All text parts are sent as UTF-8.
	 */
	private void write(OutputStream out, String string) throws Exception {
		out.write(string.getBytes("UTF-8"));
	}

	private String generateBoundary() {

		final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		StringBuilder b = new StringBuilder();

		Random r = new Random();

		for (int i = 30 + r.nextInt(11); i > 0; i--) {

			b.append(chars.charAt(r.nextInt(chars.length())));

		}

		return b.toString();
	}
}

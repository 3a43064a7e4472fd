/*
 * Wraps the bytes written to it in a single file part of a multipart/form-data POST. The
 * constructor sets up the connection with a random boundary, works out the header and footer
 * bytes, chooses fixed-length or chunked streaming and opens the connection's stream as the
 * delegate. The first write sends the header. close sends the footer, reads the status and passes
 * it to onHandleResult. Callers write the file bytes and then must call close.
 */
package za.co.minotia.ugc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Random;

public class FormDataWriter extends FilterOutputStream {

	private final HttpURLConnection con;
	private byte[] headerBytes;
	private byte[] footerBytes;

	/**
	 * Creates a new multipart POST HTTP body containing one parameter field
	 * value.
	 */
	FormDataWriter(HttpURLConnection con, String formName, String fileName,
			long fileSize) throws IOException {
		// The delegate starts as null because the connection's stream may be opened only after the
		// headers and streaming mode are set; out is assigned at the end.
		super(null);

		this.con = con;

		// Set HTTP method to POST.

		con.setDoOutput(true);

		// Generate boundary string

		String boundary = generateBoundary();

		// Set the Content-Type header field.

		con.setRequestProperty("Content-Type",
				"multipart/form-data; charset=UTF-8; boundary=" + boundary);

		// Generate headers and footer.
		{
			StringBuilder b = new StringBuilder();

			// With formName "photo" and fileName "a.jpg" the part line reads: name="photo";
			// filename="a.jpg". A null fileName drops the filename attribute.
			writePartHeader(
					boundary,
					formName,
					fileName != null ? ("filename=\"" + fileName + "\"") : null,
					"application/octet-stream", b);

			headerBytes = b.toString().getBytes("UTF-8");
		}

		String footer = "--" + boundary + "--\r\n";

		// The leading CRLF ends the file bytes before the closing delimiter, so a 40-character
		// boundary gives a 48-byte footer.
		footerBytes = ("\r\n" + footer).getBytes();

		// Set the Content-Length header field.

		if (fileSize != -1) {

			// Content-Length must equal header, file and footer exactly; for example 120 + 1000 +
			// 48 gives 1166. A fileSize of -1 means the size is unknown, so 16 KB chunks are used.
			int contentLength = headerBytes.length + (int) fileSize
					+ footerBytes.length;

			con.setFixedLengthStreamingMode(contentLength);
		} else {
			con.setChunkedStreamingMode(16 * 1024);
		}

		// Open the output stream.

		out = con.getOutputStream();
	}

	private String generateBoundary() {

		final String chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		StringBuilder b = new StringBuilder();

		Random r = new Random();

		// nextInt(11) yields 0 to 10, so the boundary is 30 to 40 characters drawn from the 62
		// letters and digits.
		for (int i = 30 + r.nextInt(11); i > 0; i--) {

			b.append(chars.charAt(r.nextInt(chars.length())));

		}

		return b.toString();
	}

	private void writePartHeader(String boundary, String name,
			String extraContentDispositions, String contentType, StringBuilder b) {

		b.append("--" + boundary + "\r\n");

		b.append("Content-Disposition: form-data; charset=UTF-8; name=\""
				+ name + "\"");

		if (extraContentDispositions != null) {

			b.append("; ").append(extraContentDispositions);
		}

		b.append("\r\n");

		if (contentType != null) {
			b.append("Content-Type: " + contentType + "\r\n");
		}

		// The blank line ends the part headers, and the file bytes follow it.
		b.append("\r\n");
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {

		// The header is sent lazily on the first write, then nulled so it goes out once.
		if (headerBytes != null) {
			out.write(headerBytes);
			headerBytes = null;
		}

		out.write(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		flush();

		if (footerBytes != null) {
			out.write(footerBytes);
			footerBytes = null;
		}

		// super.close flushes and closes the delegate; getResponseCode then waits for the server's
		// reply.
		super.close();

		int code = con.getResponseCode();

		onHandleResult(code);

	}

	/**
	 * Only 200 and 201 count as success; subclasses can override this to handle other codes.
	 */
	protected void onHandleResult(int code) throws IOException {

		// Handle server result when applicable.

		if (code != HttpURLConnection.HTTP_OK
				&& code != HttpURLConnection.HTTP_CREATED) {

			throw new IOException("Upload error code: " + code);
		}
	}
}

/*
 * Fields and files are gathered by chained add calls and read only when build runs, so every file
 * must exist at that time. One random boundary per builder separates the parts, and getContentType
 * reports the same boundary. Fields are written first in insertion order, then files in the order
 * they were added. describe shows the same content as text for logs.
 */
package brameza.commerce.api.request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Collects form fields and files and writes them as a multipart/form-data body.
 */
public class MultipartBuilder {
	/**
	 * Random per builder so the marker is unlikely to appear in file data; the body and the header
	 * must come from the same instance.
	 */
	private final String boundary = "----XuePay" + UUID.randomUUID().toString().replace("-", "");
	/**
	 * Insertion-ordered: a repeated name keeps its first position but takes the last value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public MultipartBuilder addParam(String name, String value) {
		params.put(name, value);
		return this;
	}

	/**
	 * File names may repeat, since each call adds one part; fileNames and files stay aligned by
	 * index.
	 */
	public MultipartBuilder addFile(String name, File file) {
		fileNames.add(name);
		files.add(file);
		return this;
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public byte[] build() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			write(out, "--" + boundary + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
			// A null value is sent as an empty field.
			write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			write(out, "--" + boundary + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + fileNames.get(i) + "\"; filename=\""
					+ file.getName() + "\"\r\n");
			write(out, "Content-Type: application/octet-stream\r\n\r\n");
			// Each file is read whole into memory, and a missing or unreadable file throws
			// IOException here.
			out.write(Files.readAllBytes(file.toPath()));
			write(out, "\r\n");
		}
		// The closing boundary carries a trailing "--" that ends the body.
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// Every header, name and value is encoded as UTF-8.
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Fields and file paths, for logs. */
	public String describe() {
		StringBuilder sb = new StringBuilder("params=").append(params).append(" files=[");
		for (int i = 0; i < files.size(); i++)
			sb.append(i > 0 ? ", " : "").append(fileNames.get(i)).append('=').append(files.get(i).getPath());
		return sb.append(']').toString();
	}
}

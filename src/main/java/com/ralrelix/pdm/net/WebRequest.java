/*
 * Form POST client whose parameters live in one instance. postObject url-encodes them into the
 * body and parses the reply as JSON. upLoadImg writes them as multipart parts followed by one file
 * part. Both open the connection through open with the same POST settings and timeouts. Both read
 * the reply through read, which accepts only a 200, and return null on any exception or other
 * status.
 */
package com.ralrelix.pdm.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求对象<br/>
 * 每个请求持有自己的参数,以表单POST发送,返回的文本解析为JSON;任何失败返回null
 */
public class WebRequest {

	/**
	 * Computed once when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String BOUNDARY = "----octopus" + System.currentTimeMillis();

	private String base;

	/**
	 * Insertion order is kept, so fields go out in the order they were set; setting a key again
	 * overwrites its value.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public WebRequest(String base) {
		this.base = base;
	}

	/**
	 * 每次返回新的请求,参数互不影响
	 */
	public static WebRequest getInstance(String base) {
		return new WebRequest(base);
	}

	public void setParameter(String key, String value) {
		// A null value is sent as an empty field instead of being dropped.
		params.put(key, value == null ? "" : value);
	}

	public void setParameter(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	/**
	 * 以application/x-www-form-urlencoded提交参数,返回解析后的JSON
	 */
	public JSONObject postObject(String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() != 0) {
					form.append("&");
				}
				// Keys and values are UTF-8 url-encoded: uid=7 and name "a b" give
				// "uid=7&name=a+b".
				form.append(URLEncoder.encode(e.getKey(), "utf-8")).append("=")
						.append(URLEncoder.encode(e.getValue(), "utf-8"));
			}
			byte[] body = form.toString().getBytes("utf-8");
			conn = open(url);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
			String text = read(conn);
			// A non-200 reply gives null; a body that is not a JSON object throws and also gives
			// null.
			return text == null ? null : new JSONObject(text);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 以multipart/form-data上传参数与文件,文件放在参数fieldname指定的字段下
	 * 
	 * @param filename 本地文件路径
	 * @param file 上传时使用的文件名
	 * @return 服务器返回的文本,失败返回null
	 */
	public String upLoadImg(Context context, String url, String filename, String file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Every parameter, "fieldname" itself included, goes out as a text part before the
			// file.
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("utf-8"));
			}
			// The file part is named by the "fieldname" parameter when set, otherwise "file".
			String field = params.containsKey("fieldname") ? params.get("fieldname") : "file";
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field
					+ "\"; filename=\"" + file + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("utf-8"));
			InputStream in = new FileInputStream(filename);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary ends with "--" and is written after the file bytes.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 只接受200应答
	 */
	private String read(HttpURLConnection conn) throws Exception {
		// Any other status, redirects included, is treated as no reply.
		if (conn.getResponseCode() != 200) {
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toString("utf-8");
	}
}

/*
 * Sends a JSON body by HTTP POST and reads the whole reply as UTF-8 text. sendJSONPost first
 * passes the url through serverUrl, which swaps in the server named by a system property. It then
 * writes the body, reads the reply in 4096-char chunks and disconnects in every case; any
 * IOException becomes an empty reply.
 */
package com.obdalor.zeuslite.highscore;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the score server. The system property "zeuslite.scoreserver" (for example
 * "http://127.0.0.1:8123") replaces the scheme, host and port of every url, keeping the path.
 */
public class HttpRequest {

	/**
	 * Blocking, so call it off the UI thread.
	 * @return the reply body, or "" when the request fails (the callers parse the reply as JSON
	 *         and catch only JSONException, so they must not get null)
	 */
	public String sendJSONPost(String url, JSONObject body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// HttpURLConnection throws an IOException here when the status is an error, so such a
			// reply also ends as "".
			Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
			StringBuilder reply = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.append(buf, 0, n);
			}
			in.close();
			return reply.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * A url that cannot be parsed throws MalformedURLException, which is an IOException, so
	 * sendJSONPost turns it into "".
	 */
	private static String serverUrl(String url) throws IOException {
		String server = System.getProperty("zeuslite.scoreserver");
		if (server == null) return url;
		// One trailing slash is dropped because getFile starts with its own slash, and the joined
		// url would otherwise hold two.
		if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
		// getFile is the path with any query
		return server + new URL(url).getFile();
	}
}

/*
 * Fetches a URL's response body as text by GET or POST, decoding it with a given charset
 * (Shift_JIS when none is passed) and joining the lines with "\n". An instance remembers a current
 * URL, which the constructors set and httpGet updates to the URL the connection reports after
 * reading. getCurrentURL can therefore show where redirects led. httpPost neither reads nor
 * changes that URL.
 */
package jp.gr.java_conf.hatalab.blblib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;

// httpGet, httpPost 処理

public class MyUtilHTTP{
	/**
	 * Stays null after the no-argument constructor, so httpGet() and getCurrentURL need one of the
	 * URL constructors, or an earlier httpGet(url, encoding), first.
	 */
	private URL currentURL;
	private String page_encoding;

	MyUtilHTTP() throws Exception{
		page_encoding = "Shift_JIS";
	}

	MyUtilHTTP(String url) throws Exception{
		page_encoding = "Shift_JIS";
		currentURL = new URL(url);
	}
	
	MyUtilHTTP(String url, String page_encoding) throws Exception{
		currentURL = new URL(url);
		this.page_encoding = page_encoding;
	}

	String httpGet() throws Exception{
		return httpGet(currentURL.toString(), page_encoding);
	}

	String httpGet(String url, String page_encoding) throws Exception{
		Log.d("MyUtilHTTP.httpGet",url);
		URLConnection connection;
		StringBuffer buf;
		
		connection = new URL(url).openConnection();
		InputStream is = connection.getInputStream();
		// readLine drops the original line endings and each line gets "\n", so CRLF input comes
		// back with LF and ends with a newline.
		BufferedReader br = new BufferedReader(new InputStreamReader(is, page_encoding));
		buf = new StringBuffer();
		
		try {
			while(true){
				String strBuf = br.readLine();
				if(strBuf==null){
					break;
				}
				buf.append(strBuf).append("\n");
			}
		} finally {
			br.close();
		}
		String result = buf.toString();
		// Read after the body, so the value is the final URL when redirects were followed.
		currentURL = connection.getURL();
		return result;
	}

	public String getCurrentURL(){
		return currentURL.toString();
	}

	/**
	 * The query is written as the raw request body through a PrintStream using the platform
	 * default charset, so the caller must already have encoded it.
	 */
	String httpPost(String url, String query, String page_encoding) throws Exception{
		Log.d("MyUtilHTTP.httpPost","url: " +url);
		Log.d("MyUtilHTTP.httpPost","query: " +query);
		StringBuffer buf;
		URLConnection connection = new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		PrintStream ps = new PrintStream(os);
		ps.print(query);
		// Closing the stream sends the body, which must happen before the response is requested.
		ps.close();

		InputStream is = connection.getInputStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(is, page_encoding));
		buf = new StringBuffer();
		while(true){
			String strBuf = br.readLine();
			if(strBuf==null){
				break;
			}
			buf.append(strBuf).append("\n");
		}
		String result = buf.toString();
		br.close();
		return result;
	}
}

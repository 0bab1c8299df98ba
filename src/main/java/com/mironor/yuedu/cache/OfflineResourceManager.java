/*
 * Downloads a resource archive over HTTP, resuming by byte range, and unpacks it into the app's
 * cache folder on external storage. installResources first asks areResourcesInstalled whether six
 * required files already exist. If they don't, it calls downloadFile, which gets a response
 * starting at the resume offset from openRangeRequest and hands the body and headers to
 * saveResumableStream. That method writes the bytes into a ".tmp" file beside the target and
 * renames it onto the target, and unzipping runs only after a successful download. One shared
 * instance comes from getInstance.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.mironor.yuedu.codec.ConfigKeys;
import com.mironor.yuedu.download.DownloadListener;

public class OfflineResourceManager {
	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static OfflineResourceManager instance = null;
	private DownloadListener helper = null;
	
	public static OfflineResourceManager getInstance(){
		if(instance == null){
			instance = new OfflineResourceManager();
		}
		return instance;
	}

	/**
	 * Synchronized so two callers on the same instance don't download and unzip at once. It
	 * returns true at once when the files are present, and otherwise true only when both the
	 * download and the unzip succeed.
	 */
	public synchronized boolean installResources(Context context) {
		if (areResourcesInstalled()) {
			return true;
		}
		String cachePath = Environment.getExternalStorageDirectory() + "/" + Constants.appFolder + Constants.cacheFolder;
		File cacheFile = new File(cachePath + Constants.resourceFolder);
		// a partly downloaded archive is resumed from its current length
		long resumeOffset = AppUtils.getFileLength(cachePath + Constants.resourceFolder
				+ Constants.resourceTempName);
		File zipFile = AppUtils.getFile(context,
						cachePath, Constants.resourceFolder
								+ Constants.resourceZipName);

		if (getInstance().downloadFile(Constants.resourceUrl, resumeOffset,
				zipFile)) {
			// The unzip destination folder is created only after the download has succeeded.
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			if (PackageLoader.unzip(cachePath + Constants.resourceFolder
					+ Constants.resourceZipName, cachePath
					+ Constants.resourceFolder)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All six required files must exist inside the resource folder; a missing folder or any
	 * missing file gives false.
	 */
	public static boolean areResourcesInstalled() {
		String cachePath = Environment.getExternalStorageDirectory() + "/" + Constants.appFolder
				+ Constants.cacheFolder;
		File cacheFile = new File(cachePath + Constants.resourceFolder);
		if (cacheFile.exists() && cacheFile.isDirectory()) {
			File resFile1 = new File(cachePath + Constants.resourceFolder
							+ Constants.requiredFile1);
			File resFile2 = new File(cachePath + Constants.resourceFolder
					+ Constants.requiredFile2);
			File resFile3 = new File(cachePath + Constants.resourceFolder
					+ Constants.requiredFile3);
			File resFile4 = new File(cachePath + Constants.resourceFolder
					+ Constants.requiredFile4);
			File resFile5 = new File(cachePath + Constants.resourceFolder
					+ Constants.requiredFile5);
			File resFile6 = new File(cachePath + Constants.resourceFolder
					+ Constants.requiredFile6);
			if (resFile1.exists() && resFile2.exists() && resFile3.exists()
					&& resFile4.exists() && resFile5.exists()
					&& resFile6.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An existing target file counts as done and no request is made; a null response or an
	 * exception while getting the body gives false.
	 */
	public boolean downloadFile(String url, final long offset,
			final File fileName) {
		if (fileName.exists()) {
			return true;
		} else {
			HttpResponse response = openRangeRequest(url, offset);
			if (response != null) {
				// header names are matched ignoring case, as HTTP has them
				Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				for (Header header : response.getAllHeaders()) {
					headers.put(header.getName(), header.getValue());
				}
				try {
					return saveResumableStream(response.getEntity()
							.getContent(), fileName, headers);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Writes into a sibling file named with ".tmp" appended and returns false on any exception in
	 * the try block, including the two range checks below, while the finally block still closes
	 * the stream and the file.
	 */
	public boolean saveResumableStream(InputStream is, final File fileName,
			Map<String, String> headers) {
		RandomAccessFile randomAccessFile = null;
		try {
			File targetFile = new File(fileName.getAbsolutePath() + ".tmp");
			randomAccessFile = new RandomAccessFile(targetFile, "rw");
			// A response that does not carry "Accept-Ranges: bytes" is refused, since resuming
			// depends on it.
			if (!"bytes".equalsIgnoreCase(headers.get("Accept-Ranges"))) {
				Log.d(ConfigKeys.key, "tag 6");
				throw new RuntimeException(Constants.rangeNotSupportedMessage);
			}
			if (headers.get("Content-Range") != null) {
				String contentRange = headers.get("Content-Range");
				// Skips the six characters of "bytes " and takes the number before the first dash
				// or slash, so "bytes 100-999/1000" gives 100, which must equal the length of the
				// temp file.
				Integer rangeStart = Integer.valueOf(contentRange.substring(6)
						.split("[-/]")[0]);
				if (rangeStart != randomAccessFile.length()) {
					Log.d(ConfigKeys.key, "tag 5");
					throw new RuntimeException(Constants.rangeMismatchMessage);
				}
				// Without a Content-Range header the file pointer stays at 0, so the body
				// overwrites the temp file from its start.
				randomAccessFile.seek(randomAccessFile.length());
			}
			byte[] buf = new byte[4096];
			for (int len; (len = is.read(buf)) != -1;) {
				randomAccessFile.write(buf, 0, len);
			}
			// Only a stream read through to its end reaches the rename onto the final name.
			targetFile.renameTo(fileName);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (null != randomAccessFile)
					randomAccessFile.close();
			} catch (IOException ignored) {
			}
		}
		return true;
	}

	public HttpResponse openRangeRequest(String url, long offset) {
		DefaultHttpClient c = new DefaultHttpClient();
		// Both the socket and the connection timeouts are 3000 ms.
		c.getParams().setParameter("http.socket.timeout", 3000);
		c.getParams().setParameter("http.connection.timeout", 3000);
		HttpResponse res = null;
		HttpUriRequest r = new HttpGet(url);
		// Asks for everything from offset to the end, e.g. "bytes=100-" for an offset of 100.
		r.addHeader("Range", "bytes=" + offset + "-");
		// two attempts; only a 2xx answer is returned, another's body is read off to free the
		// connection, and when neither is 2xx the client's connections are closed
		for (int i = 0; i < 2; i++) {
			try {
				res = c.execute(r);
				int code = res.getStatusLine().getStatusCode();
				Log.d(ConfigKeys.key, code + "");
				// Any 2xx code passes, so both 200 and 206 are returned.
				if ((code + "").startsWith("2")) {
					return res;
				}
				EntityUtils.consume(res.getEntity());
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		c.getConnectionManager().shutdown();
		return null;
	}

}

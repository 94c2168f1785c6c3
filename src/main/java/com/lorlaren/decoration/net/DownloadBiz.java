/*
 * Downloads a URL into a local file on a shared worker pool and reports the outcome through a
 * Callback. Both public methods build a GET request and run it synchronously through execute on
 * one OkHttpClient. A 2xx body is streamed to disk with saveFile or saveFileToCache, and the
 * written length is then compared with the declared content length. saveFile also registers the
 * result as a gallery image and asks the media scanner to index it, while saveFileToCache only
 * writes the bytes.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ThreadPool;
import com.lorlaren.decoration.event.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载业务类
 */
public class DownloadBiz {
	private static final String TAG = DownloadBiz.class.getSimpleName();

	/**
	 * Process-wide instance built by getInstance with double-checked locking. It is volatile so
	 * other threads see a fully constructed object, and only the first Context passed is ever
	 * kept.
	 */
	private static volatile DownloadBiz downloadBiz;
	private final OkHttpClient okHttpClient;
	private final Context context;

	private DownloadBiz(Context context) {
		this.context = context;
		okHttpClient = new OkHttpClient();
	}

	public static DownloadBiz getInstance(Context context) {
		if (downloadBiz == null) {
			synchronized (DownloadBiz.class) {
				if (downloadBiz == null) {
					downloadBiz = new DownloadBiz(context);
				}
			}
		}
		return downloadBiz;
	}

	/**
	 * The callback runs on the pool thread, not the caller's thread. If the call fails, execute
	 * returns null, response.body() throws, the catch prints it and onFailure is called. A length
	 * of -1 means the server declared none, and that is accepted as success here. Otherwise the
	 * sizes must match: a declared 5000 bytes with 4096 written reports failure.
	 */
	public void downloadFile(final String url, final File file,
	                         final Callback callback) {
		ThreadPool.getMultipleThreadPool().execute(new Runnable() {
			public void run() {
				boolean result = false;
				Request request = new Request.Builder().url(url).build();

				try {
					Response response = execute(request);
					long finalSize = response.body().contentLength();
					if (200 <= response.code() && response.code() < 300) {
						saveFile(response, file);
						result = finalSize == -1 || finalSize == file.length();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result) {
					callback.onDone();
				} else {
					callback.onFailure();
				}

			}
		});
	}

	public void downloadFileToChache(final String url, final File file,
	                                 final Callback callback) {
		ThreadPool.getMultipleThreadPool().execute(new Runnable() {
			public void run() {
				boolean result = false;
				Request request = new Request.Builder().url(url).build();

				try {
					Response response = execute(request);
					long finalSize = response.body().contentLength();
					if (200 <= response.code() && response.code() < 300) {
						saveFileToCache(response, file);
						// Unlike downloadFile, an undeclared length of -1 can never equal a file
						// length, so such responses always report failure.
						result = finalSize == file.length();
					}
				} catch (Exception e) {
					JLog.e("downloadBiz", e.toString());
				}
				if (result) {
					callback.onDone();
				} else {
					callback.onFailure();
				}

			}
		});
	}

	/**
	 * Returns null instead of throwing when the call fails, leaving callers to detect the failure
	 * on first use of the response.
	 */
	private Response execute(Request request) {
		Response response = null;
		try {
			response = okHttpClient.newCall(request).execute();
			JLog.d(TAG, "execute,response##" + response);
		} catch (IOException e) {
			JLog.e(TAG, "", e);
		}

		return response;
	}

	private String saveFile(Response response, File file) throws IOException {
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		RandomAccessFile savedFile = null;
		try {
			// Removes any previous copy so the new download replaces it entirely rather than
			// overwriting only its start.
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			is = response.body().byteStream();
			savedFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
			savedFile.seek(0);
			while ((len = is.read(buf)) != -1) {
				savedFile.write(buf, 0, len);
			}
			savedFile.close();
			try {
				// Copies the saved file into the MediaStore images collection under its own name;
				// a missing file is only printed and does not stop the broadcast.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),
						file.getAbsolutePath(), file.getName(), null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + file.getAbsolutePath())));
			return file.getAbsolutePath();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (savedFile != null) {
					savedFile.close();
				}
			} catch (IOException e) {
			}

		}
	}


	private void saveFileToCache(Response response, File file) throws IOException {
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		try {
			File newFile = new File(file.getAbsolutePath());
			if (newFile.exists()) {
				newFile.delete();
			}
			newFile.createNewFile();
			is = response.body().byteStream();
			fos = new FileOutputStream(file);
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
		} catch (Exception e) {
			JLog.e("DownloadBiz", e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}

			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

	}


}

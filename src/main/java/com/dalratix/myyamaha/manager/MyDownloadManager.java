/*
 * Downloads a zip archive in the background while a horizontal progress dialog is shown, unpacks
 * it into the hidden .MyYamaha folder on external storage, and then asks the owning
 * Menu1MotoActivity to show the resource. execute takes two strings: the URL and a base file name
 * that gets a .zip suffix. The context must be a Menu1MotoActivity, because both completion and
 * dialog cancellation cast it to that type.
 */
package com.dalratix.myyamaha.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalratix.myyamaha.Menu1MotoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyDownloadManager extends AsyncTask<String, String, String> {

	private ProgressDialog progressDialog;
	private Context context;
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/.MyYamaha/";

	private HttpURLConnection connection;

	public MyDownloadManager(Context c) {
		this.context = c;
		progressDialog = new ProgressDialog(context);
	}

	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog();
	}

	/**
	 * Any exception is turned into its string and returned. onPostExecute treats a non-null result
	 * as failure and skips showInfo, so null means the archive was saved and unzipped.
	 */
	protected String doInBackground(String... aurl) {
		Log.i("Yamahaaa", "Yahoo");
		int count;
		try {
			if (!isCancelled()) {
				URL url = new URL(aurl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(1000);
				connection.setReadTimeout(2000);
				connection.connect();

				// The length comes from this connection's headers and is -1 when the server does
				// not send it; in that case no progress is published.
				int lengthOfFile = connection.getContentLength();

				File dir = new File(path);
				File file = new File(dir, aurl[1] + ".zip");
				// The folder is created before the output stream opens, so FileOutputStream does
				// not fail on a missing directory.
				dir.mkdirs();

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(file);

				try {
					byte data[] = new byte[1024];
					long total = 0;

					while ((count = input.read(data)) != -1) {
						total += count;
						if (lengthOfFile > 0)
							publishProgress("" + (int) ((total * 100) / lengthOfFile));
						output.write(data, 0, count);
					}
					output.flush();
				} finally {
					output.close();
					input.close();
				}
				
				ZipManager.unzip(file, dir);
				// The zip is removed only after extraction; if unzip throws, this line is skipped
				// and the file stays on disk.
				file.delete();

			} else
				connection.disconnect();
		} catch (Exception e) {
			return e.toString();
		}
		return null;
	}

	protected void onProgressUpdate(String... progress) {
		int temp = 0;
		Log.d("ANDRO_ASYNC", progress[0]);
		if (progressDialog != null && Integer.parseInt(progress[0]) != temp) {
			progressDialog.setProgress(Integer.parseInt(progress[0]));
			temp = Integer.parseInt(progress[0]);
		}
	}

	protected void onPostExecute(String error) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (error != null)
			return;
		Menu1MotoActivity m = (Menu1MotoActivity)context;
		m.showInfo(Menu1MotoActivity.resource_name);
	}

	private void showProgressDialog() {
		// Back-press cannot dismiss the dialog; it closes in onPostExecute once the task finishes.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("File downloading ...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Menu1MotoActivity m = (Menu1MotoActivity)context;
				m.cancelDownload();
			}
		});
	}
}

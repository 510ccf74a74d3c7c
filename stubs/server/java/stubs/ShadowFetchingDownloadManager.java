/* Stub server's stand-in for the download service: a Robolectric shadow of DownloadManager that really fetches each request's URI to its destination. */
package stubs;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * enqueue starts a background fetch through java.net.URL (so the proxy setting applies) into the
 * request's destination; query reports each request's status (RUNNING, then SUCCESSFUL once the
 * file is complete, or FAILED), bytes so far and total size (-1 until known). Register it together
 * with {@link AnyDirRequest} (robolectric.properties: shadows=stubs.ShadowFetchingDownloadManager,
 * stubs.ShadowFetchingDownloadManager$AnyDirRequest).
 */
@Implements(DownloadManager.class)
public class ShadowFetchingDownloadManager extends ShadowDownloadManager {

	static final class Progress {
		volatile int status = DownloadManager.STATUS_RUNNING, reason;
		volatile long bytes, total = -1;
		volatile File file;
	}

	private static final Map<DownloadManager.Request, Progress> progress = Collections.synchronizedMap(new WeakHashMap<>());

	@Implementation
	@Override
	protected long enqueue(DownloadManager.Request request) {
		long id = super.enqueue(request);
		ShadowRequest r = Shadow.extract(request);
		Progress p = new Progress();
		progress.put(request, p);
		Thread t = new Thread(() -> fetch(r.getUri(), r.getDestination(), p), "download-" + id);
		t.setDaemon(true);
		t.start();
		return id;
	}

	static void fetch(Uri uri, Uri destination, Progress p) {
		try {
			URLConnection c = new URL(uri.toString()).openConnection();
			if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() != 200) {
				p.reason = ((HttpURLConnection) c).getResponseCode();
				throw new IOException("HTTP " + p.reason);
			}
			p.total = c.getContentLengthLong();
			File f = destination != null ? new File(destination.getPath()) : File.createTempFile("download", null);
			f.getParentFile().mkdirs();
			p.file = f;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f)) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
					p.bytes += n;
				}
			}
			p.total = p.bytes;
			p.status = DownloadManager.STATUS_SUCCESSFUL;
		} catch (Exception e) {
			if (p.reason == 0) p.reason = DownloadManager.ERROR_HTTP_DATA_ERROR;
			p.status = DownloadManager.STATUS_FAILED;
		}
	}

	/** The requests asked for (by id, else all), filtered by status when the query sets one. */
	@Implementation
	@Override
	protected Cursor query(DownloadManager.Query query) {
		long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
		Integer statuses = ReflectionHelpers.getField(query, "mStatusFlags");
		MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
				DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_URI,
				DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_DESCRIPTION});
		if (ids == null)
			synchronized (ShadowDownloadManager.class) {
				Map<Long, ?> all = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
				ids = all.keySet().stream().mapToLong(Long::longValue).toArray();
			}
		for (long id : ids) {
			DownloadManager.Request request = getRequest(id);
			Progress p = request == null ? null : progress.get(request);
			if (p == null || statuses != null && (statuses & p.status) == 0) continue;
			ShadowRequest r = Shadow.extract(request);
			File f = p.file;
			cursor.addRow(new Object[] {r.getId(), p.status, p.status == DownloadManager.STATUS_FAILED ? p.reason : 0, p.bytes, p.total, r.getUri(),
					f == null ? null : Uri.fromFile(f), f == null ? null : f.getPath(), r.getTitle(), r.getDescription()});
		}
		return cursor;
	}

	/**
	 * Lets a request go to any folder under external storage, as the platform did for apps on
	 * legacy storage; Robolectric's own shadow takes only the standard folders (Download, Pictures...).
	 */
	@Implements(DownloadManager.Request.class)
	public static class AnyDirRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		DownloadManager.Request real;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// as the platform builds it (new File(parent, child)); Robolectric's Environment resolves "/x" to the root
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			if (!dir.isDirectory() && !dir.mkdirs()) throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
			setDestinationFromBase(dir, subPath);
			return real;
		}
	}
}

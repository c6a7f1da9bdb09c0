package kr.co.branetor.stub;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stand-in for the host's download service, for the start command and the tests under Robolectric,
 * whose own DownloadManager only records requests: each enqueued request is fetched in a background
 * thread, through the JVM's proxy setting, into its destination file, and the query cursor reports
 * it pending, running, successful or failed with its byte counts, each query taking a few
 * milliseconds as a call to another process does. Removing a request stops its
 * download and deletes its file, as the host's service does. Registered in robolectric.properties.
 */
@Implements(DownloadManager.class)
public class ShadowFetchingDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest r = Shadow.extract(request);
        r.setStatus(DownloadManager.STATUS_PENDING);
        new Thread(() -> fetch(id, request), "download-" + id).start();
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        // The host's download service answers from its own process: a query takes a few milliseconds.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        MatrixCursor c = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
        synchronized (ShadowDownloadManager.class) {
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                DownloadManager.Request request = getRequest(id);
                if (request != null) {
                    ShadowRequest r = Shadow.extract(request);
                    c.addRow(new Object[] {id, r.getStatus(), r.getTotalSize(), r.getBytesSoFar()});
                }
            }
        }
        return c;
    }

    /**
     * Changes the request's state under the lock that enqueue, query and remove take; tells whether
     * the request is still there (not removed).
     */
    private boolean update(long id, DownloadManager.Request request, Runnable change) {
        synchronized (ShadowDownloadManager.class) {
            change.run();
            return getRequest(id) == request;
        }
    }

    private void fetch(long id, DownloadManager.Request request) {
        ShadowRequest r = Shadow.extract(request);
        File file = new File(r.getDestination().getPath());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            long size = connection.getContentLengthLong();
            boolean kept = update(id, request, () -> {
                r.setTotalSize(size);
                r.setStatus(DownloadManager.STATUS_RUNNING);
            });
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; kept && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    int got = n;
                    kept = update(id, request, () -> r.setBytesSoFar(r.getBytesSoFar() + got));
                }
            }
            if (!kept || !update(id, request, () -> r.setStatus(DownloadManager.STATUS_SUCCESSFUL))) {
                file.delete();
            }
        } catch (IOException e) {
            file.delete();
            update(id, request, () -> r.setStatus(DownloadManager.STATUS_FAILED));
        }
    }
}

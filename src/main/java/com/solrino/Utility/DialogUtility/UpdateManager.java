/*
 * Downloads an APK over HTTP into the app's cache directory, with a horizontal progress dialog
 * tracking the bytes received, then starts the installer on the saved file. checkUpdateInfo shows
 * the dialog on the calling thread and starts an AsyncTask. The task reads the stream in the
 * background, posts percentages to onProgressUpdate, and returns the file, or null after an
 * IOException, to onPostExecute on the main thread. The dialog field is the state these steps
 * share, so it is assigned before execute is called.
 */
package com.solrino.Utility.DialogUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.solrino.Utility.DialogHelper;
import com.solrino.flyingsoul.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's newest APK from the service host with a progress dialog, then hands it to
 * the package installer.
 */
public class UpdateManager {

    private final Context mContext;
    private final String apkUrl;
    private final String apkName;
    /**
     * Replaced by each checkUpdateInfo call and read by the task's progress and completion
     * callbacks.
     */
    private ProgressDialog mProgressDialog;

    public UpdateManager(Context context) {
        this(context, "http://www.service.example/app/flyingsoul.apk", "flyingsoul.apk");
    }

    /**
     * Subclasses pass another source and file name; reusing a name overwrites the earlier
     * download, since FileOutputStream truncates the file.
     */
    protected UpdateManager(Context context, String apkUrl, String apkName) {
        this.mContext = context;
        this.apkUrl = apkUrl;
        this.apkName = apkName;
    }

    public void checkUpdateInfo() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle(mContext.getString(R.string.download));
        // Not cancelable, so the dialog closes only in onPostExecute, on success and on failure
        // alike.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... params) {
                // getExternalCacheDir returns null when external storage is unavailable; the app's
                // internal cache is used then.
                File dir = mContext.getExternalCacheDir();
                File apk = new File(dir != null ? dir : mContext.getCacheDir(), apkName);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                    // This is -1 when the server sends no length; the bar then stays at 0 and only
                    // the dismissal marks the end.
                    int length = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    // read returns -1 at end of stream, and the > 0 test also ends the loop on a
                    // zero-length read.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            // done is a long, so done * 100 cannot overflow for large files:
                            // 3,000,000 of 6,000,000 bytes gives 300,000,000 / 6,000,000 = 50.
                            publishProgress((int) (done * 100 / length));
                        }
                    }
                    out.close();
                    in.close();
                    return apk;
                } catch (IOException e) {
                    // Any network or file error becomes null, which onPostExecute reports with
                    // ShowNetworkError instead of starting the installer.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                mProgressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(File apk) {
                mProgressDialog.dismiss();
                if (apk == null) {
                    DialogHelper.ShowNetworkError(mContext);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type on a file: URI is what routes this intent to the
                // package installer.
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // Needed because mContext may be a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }.execute();
    }
}

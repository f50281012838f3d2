/*
 * Runs the download on a new background thread and comes back to the UI thread for each progress
 * update, for the install step and for the failure toast. Any exception thrown while downloading
 * ends in a toast and finish(), so the activity never stays open after a failure. A successful
 * download leads straight to the installer intent.
 */
package jedi.cabbagesdk.module.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belvino.cabbagesdk.base.CabbageSDKAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jedi.cabbagesdk.module.util.CabbageResFinder;
import jedi.cabbagesdk.module.util.CabbageUtil;

/**
 * Downloads the new package (PACKAGE_UPDATE_CONFIG.url) into the app's storage, shows the
 * progress, then hands the file to the package installer through the FileProvider.
 */
public class CabbageDownloadAppActivity extends Activity {

    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout and its text view are looked up by name in the host app's resources.
        setContentView(CabbageResFinder.getId(this, "layout", "cbg_sdk_progress_dialog"));
        tvProgress = findViewById(CabbageResFinder.getId(this, "id", "cbg_sdk_progress_msg"));
        tvProgress.setText("正在下载 0%");
        final String url = CabbageSDKAPP.PACKAGE_UPDATE_CONFIG.url;
        // A fixed path, files/download/update.apk, so each run overwrites the same file.
        final File apk = new File(new File(getFilesDir(), "download"), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-200 status, a network error or a write error all land in the catch
                    // block below.
                    download(url, apk);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CabbageUtil.showToast(CabbageDownloadAppActivity.this, "下载失败，请稍后重试");
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private void download(String url, File target) throws Exception {
        // Creates files/download if it is absent so that FileOutputStream can open the target.
        target.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 is raised as a failure, and the catch in onCreate turns it
            // into the toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no Content-Length, which makes the percent below stay 0.
            final long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                // Ends when read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Uses long arithmetic so done*100 cannot overflow on large files. For
                    // example, 500000 of 2000000 bytes gives 25.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts one label update per buffer read, up to 8192 bytes each.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvProgress.setText("正在下载 " + percent + "%");
                        }
                    });
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(File apk) {
        // The authority must equal the provider declared as packageName + ".fileprovider", or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, which it could not read
        // otherwise.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        // Finishes once the installer is started, so backing out of it does not return to a
        // finished progress screen.
        finish();
    }
}

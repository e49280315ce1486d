/*
 * Downloads the full app's APK into the app's private files folder and hands it to the system
 * package installer. The download button starts a background task, first asking for storage
 * permission if needed. The permission result re-enters the same path through request code 1000.
 * The task reports progress and completion on the UI thread through its listener, and the
 * anonymous listener in downloadApk turns those reports into button text, an install intent or a
 * failure toast. onCreate also turns the bracketed part of the troubleshooting text into a
 * colored, clickable link.
 */
package com.ralladex.android.apps.bonustrade.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ralladex.bonustradesimulator.R;

import app.ui.actions.BaseActivity;
import app.ui.actions.BackPressClickListener;
import app.ui.actions.DownloadLinkSpan;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FullAppActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;

	/**
	 * Fetches the first URL into targetDirectory/fileName off the main thread. It publishes
	 * (percent, bytes so far) while copying and ends with a success flag; both reach the listener
	 * on the UI thread.
	 */
	public static class ApkDownloadTask extends AsyncTask<String, Integer, Boolean> {
        public interface DownloadListener {
            void onProgressUpdate(int percent, int value);

            void onTaskComplete(boolean success);
        }

        public File targetDirectory;
        public String fileName;
        public DownloadListener listener;

        public ApkDownloadTask(File targetDirectory, String fileName, DownloadListener listener) {
            this.targetDirectory = targetDirectory;
            this.fileName = fileName;
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(String... downloadUrls) {
            try {
                File fileToSave = new File(targetDirectory, fileName);

                OkHttpClient client = new OkHttpClient();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(downloadUrls[0]);
                // Asks for an uncompressed body so the declared content length matches the bytes
                // counted below.
                requestBuilder.addHeader("Accept-Encoding", "identity");
                Response response = client.newCall(requestBuilder.build()).execute();
                ResponseBody body = response.body();
                if (body == null || !response.isSuccessful()) {
                    return false;
                }
                long fileLength = body.contentLength();
                BufferedSource streamFrom = body.source();

                // false opens the file for overwrite, so a previous partial download is replaced
                // rather than appended to.
                FileOutputStream outputStream = new FileOutputStream(fileToSave, false);
                BufferedSink streamTo = Okio.buffer(Okio.sink(outputStream));
                // Reads go straight into the sink's own buffer. emitCompleteSegments then writes
                // only full segments to the file, leaving the partial tail for the final flush.
                Buffer buffer = streamTo.getBuffer();
                int totalCopied = 0, copied;
                while ((copied = (int) streamFrom.read(buffer, 8192)) != -1) {
                    streamTo.emitCompleteSegments();
                    totalCopied += copied;

                    // For a 1,024,000-byte body with 512,000 copied, this gives 51,200,000 /
                    // 1,024,000 = 50. An unknown length (contentLength -1) gives -1, which the
                    // listener shows as a byte count instead.
                    int progress = (fileLength > 0) ? (int) (totalCopied * 100L / fileLength) : -1;
                    // If more bytes arrive than were declared, the result also switches to the
                    // byte-count display rather than showing over 100%.
                    if (progress > 100) progress = -1;
                    publishProgress(progress, totalCopied);
                }
                // Writes the last partial segment that emitCompleteSegments held back.
                streamTo.flush();
                streamTo.close();
                streamFrom.close();
            }
            catch (IOException e) {
                Log.e("FullAppActivity", "Downloading BonusTrade app failed. " + e.getMessage());
                return false;
            }

            return true;
        }


        @Override
        public void onProgressUpdate(Integer[] progress) {
            // progress[0] is the percent or -1, and progress[1] is the running byte total, in the
            // order publishProgress received them.
            listener.onProgressUpdate(progress[0], progress[1]);
        }


        @Override
        public void onPostExecute(Boolean success) {
            listener.onTaskComplete(success);
        }
    }


	/**
	 * Clickable span that draws without an underline; subclasses still provide onClick.
	 */
	public abstract static class NoUnderlineSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}


	public Button downloadButton;
	/**
	 * One decimal place, used for the Kb/Mb byte counter.
	 */
	public DecimalFormat progressFormat = new DecimalFormat("#0.0");
	public int linkColor;


	/**
	 * Starts the background download. The button was already disabled by the caller, and the
	 * completion callback re-enables it whatever the outcome.
	 */
	public final void downloadApk() {
        // The app's own folder: no other app can swap the file before the installer reads it.
        File directory = getFilesDir();
        new ApkDownloadTask(directory, "BonusTrade.apk", new ApkDownloadTask.DownloadListener() {
            @Override
            public void onTaskComplete(boolean success) {
                if (success) {
                    downloadButton.setText(R.string.FullAppActivity_Download_Restart);
                    downloadButton.setEnabled(true);

                    // Installs a VM policy with no checks enabled, replacing whatever StrictMode
                    // VM policy was active.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The authority must match a FileProvider registered under the package name
                    // plus ".fileprovider", or getUriForFile throws.
                    Uri fileUri = FileProvider.getUriForFile(FullAppActivity.this, getPackageName() + ".fileprovider", new File(directory, "BonusTrade.apk"));
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    // Lets the installer read the private file through the content URI, since it
                    // cannot open the app's files folder directly.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Without an app that handles the APK type, only a completion toast is shown
                    // and the file stays in the folder.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(FullAppActivity.this, R.string.FullAppActivity_Download_Complete, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    downloadButton.setText(R.string.FullAppActivity_Download_Restart);
                    downloadButton.setEnabled(true);
                    Toast.makeText(FullAppActivity.this, R.string.FullAppActivity_Download_Failure, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgressUpdate(int percent, int value) {
                if (percent >= 0) {
                    downloadButton.setText(getString(R.string.FullAppActivity_Download_Downloading, percent + "%"));
                }
                else {
                    // The counter is scaled twice at most. 3,500,000 bytes becomes 3417.97 Kb,
                    // then 3.34 Mb, shown as "3.3Mb".
                    double logicalValue = value;
                    String unit = "b";
                    if (logicalValue > 1024) 
                    {
                        unit = "Kb";
                        logicalValue /= 1024;
                    }
                    if (logicalValue > 1024) 
                    {
                        unit = "Mb";
                        logicalValue /= 1024;
                    }
                    downloadButton.setText(getString(R.string.FullAppActivity_Download_Downloading, progressFormat.format(logicalValue) + unit));
                }
            }
        }).execute(getString(R.string.BonusTradeApkUrl));
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Beyond the normal back behavior, a launch with the DOWNLOAD action also opens
		// MainActivity, so backing out does not leave the user with no screen of this app.
		if (getIntent() != null) {
			if (getIntent().getAction() != null) {
				if (getIntent().getAction().equals("com.ralladex.bonustrade.intent.action.DOWNLOAD")) {
					startActivity(new Intent(this, MainActivity.class));
				}
			}
		}
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 1000 is the code used by the button's permission request. Only the first result is
		// checked, and a denial leaves the button unchanged.
		if (requestCode == 1000) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadButton.setText(R.string.FullAppActivity_Download_Wait);
				downloadButton.setEnabled(false);
				downloadApk();
			}
		}
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_app);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationOnClickListener(new BackPressClickListener(this));

		downloadButton = (Button) findViewById(R.id.buttonDownload);

		// Reads the link color from the theme, falling back to blue when the attribute is unset.
		TypedArray attributes = obtainStyledAttributes(new int[] { R.attr.websiteLinkColor });
		linkColor = attributes.getColor(0, Color.BLUE);
		attributes.recycle();

		TextView troubleshootingTextView = (TextView) findViewById(R.id.troubleshooting);
		troubleshootingTextView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence rawText = troubleshootingTextView.getText();
		// Strip the [ ] markers and turn the text between them into a link
		int spanStartIndex = -1;
		int spanEndIndex = -1;
		SpannableStringBuilder strippedBuilder = new SpannableStringBuilder();
		// Only the positions of the last '[' and last ']' are kept; every other character is
		// copied unchanged.
		for (int i = 0; i < rawText.length(); ++i) {
			if (rawText.charAt(i) == '[') spanStartIndex = i;
			else if (rawText.charAt(i) == ']') spanEndIndex = i;
			else strippedBuilder.append(rawText.charAt(i));
		}
		// With no markers, or with ']' before '[', the stripped text is dropped and the view keeps
		// its original text.
		if (spanStartIndex != -1 && spanEndIndex != -1 && spanStartIndex < spanEndIndex) {
			// The stripped text is one character shorter before ']', so the end is shifted back.
			// For "a [bc] d", '[' is at 2 and ']' at 5, and span 2..4 of "a bc d" covers "bc".
			strippedBuilder.setSpan(new ForegroundColorSpan(linkColor), spanStartIndex, spanEndIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			strippedBuilder.setSpan(new DownloadLinkSpan(FullAppActivity.this), spanStartIndex, spanEndIndex - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			troubleshootingTextView.setText(strippedBuilder);
		}

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Storage permission is asked for at runtime only from Android M onward; earlier
                // versions count as granted.
                boolean isAllPermissionsGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || ContextCompat.checkSelfPermission(FullAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                if (!isAllPermissionsGranted) {
                    String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        validateRequestPermissionsRequestCode(1000);
                        requestPermissions(permissions, 1000);
                    }
                    else {
                        ActivityCompat.requestPermissions(FullAppActivity.this, permissions, 1000);
                    }
                    // Stops here; the download resumes from onRequestPermissionsResult if the user
                    // grants access.
                    return;
                }
				// Shows the wait text and disables the button so a second tap cannot start a
				// parallel download.
				downloadButton.setText(R.string.FullAppActivity_Download_Wait);
				downloadButton.setEnabled(false);
				downloadApk();
			}	
		});
	}
}

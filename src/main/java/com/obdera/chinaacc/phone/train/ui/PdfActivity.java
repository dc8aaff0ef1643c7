/*
 * Downloads a PDF from the url extra into external storage and shows it. loadData and the retry
 * button start PdfDownloadTask, whose onPreExecute shows a spinner dialog and checks the download
 * path on the main thread. Its doInBackground reuses or fetches a file named after the title
 * extra, and onPostExecute shows either the error layout or the PDF in the PDFView. Each file name
 * is resolved against getSavePath and refused if its canonical path leaves that folder. The dialog
 * field is shared by the show and dismiss helpers.
 */
package com.obdera.chinaacc.phone.train.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.tracking.util.StringChecker;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * PDF预览页面
 * 
 */
public class PdfActivity extends BaseActivity {
	/**
	 * Non-null only while the loading dialog is up. Both dismissLoadingDialog and the onDismiss
	 * listener reset it, so the next showLoadingDialog builds a new dialog.
	 */
	private ProgressDialog progressDialog;
	private String url;
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private LoadErrLayout errorLayout;
	private ProgressBar progressBar;
	private PDFView pdfView;// PDF 文件视图
	private LoadingLayout loadingLayout;
	private String title;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_pdf_layout);
	}

	@Override
	protected void initData() {
		// May be null or empty, in which case downloadAndShowPdf starts nothing.
		url = this.getIntent().getStringExtra("url");
		// Also used as the saved file's name. If it is empty, a fixed name is used.
		title = this.getIntent().getStringExtra("title");
	}

	@Override
	protected void initViews() {
		// title
		titleView = (TextView) findViewById(R.id.title_tview);
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		titleView.setText(title);
		// rightButton
		rightButton = (TextView) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		// leftButton
		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtil.setTouchPadding(leftButton, 100, 100, 100, 100);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminate(true);
		errorLayout = (LoadErrLayout) findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		// pdfView
		pdfView = (PDFView) findViewById(R.id.pdfView);
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(this);
		errorLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadAndShowPdf();
			}
		});
	}

	@Override
	protected void loadData() {

		downloadAndShowPdf();
	}

	/**
	 * 下载并显示PDF
	 */
	private void downloadAndShowPdf() {
		// Hides any earlier error before starting. Every call, including each retry, makes a new
		// task instance, because an AsyncTask instance can execute only once.
		if (StringChecker.isNotEmpty(url)) {
			errorLayout.setErrVisible(false);
			progressBar.setVisibility(View.VISIBLE);
			new PdfDownloadTask().execute(url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		default:
			break;
		}
	}

	private void showLoadingDialog() {
		// The guard stops a second task start from stacking another dialog on top of an open one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("正在加载 ，请等待...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							progressDialog = null;
						}
					});
			progressDialog.show();
		}

	}

	private void dismissLoadingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private class PdfDownloadTask extends AsyncTask<String, Void, String> {
		/**
		 * Set on the main thread in onPreExecute and read in doInBackground. If it is null there,
		 * the task returns null without downloading.
		 */
		private String path;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String pdfCachePath) {
			super.onPostExecute(pdfCachePath);
			progressBar.setVisibility(View.GONE);
			dismissLoadingDialog();
			// Null covers all of these: no download path, a name outside the folder, a non-200
			// status, no file after saving, and any exception during the request.
			if (pdfCachePath == null) {
				errorLayout.setErrVisible(true);
			} else {
				// pdf缓存成功
				String savePath = getSavePath();
				// The result is only the file name, so it is joined to the save directory again
				// here.
				File savefile = new File(savePath, pdfCachePath);
				Log.i("tag", "Path=" + savefile.getAbsolutePath());
				try {
					// openPdf catches and logs its own exceptions, so failures inside the view
					// calls do not reach this toast.
					openPdf(savefile);
				} catch (Exception e) {
					Toast.makeText(PdfActivity.this.activity, "文件打开失败！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
			// The check shows its toasts, so it runs here on the main thread.
			path = DownloadHelper.checkDownloadPath(PdfActivity.this);

		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];// 下载路径
			String fileName;

			if (path == null) {
				return null;
			}
			// Null when storage is not ready. The folder check below then canonicalizes an empty
			// path in its place.
			String sdPath = getSavePath();
			if (StringChecker.isNotEmpty(PdfActivity.this.title)) {
				fileName = PdfActivity.this.title + ".pdf";
			} else {
				fileName = "cpdf.pdf";
			}
			// 转码
			try {
				// Percent escapes in the title are decoded and '+' becomes a space, e.g. the name
				// A%20B.pdf becomes A B.pdf. A malformed escape keeps the name undecoded.
				fileName = URLDecoder.decode(fileName);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			Log.i("tag", "fileName=" + fileName);
			File file = new File(sdPath, fileName);
			// Decoded names may contain separators or '..'. Any name that resolves outside the
			// save folder ends the task with null.
			if (!isInsideFolder(sdPath, file)) {
				return null;
			}
			// An existing file is reused as is; a save that failed removed its partial file.
			if (file.exists()) {
				Log.i("tag", "The file has already exists.");
				return fileName;
			} else {
				try {
					HttpGet get = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(get);
					// Only an HTTP 200 response is written to disk. Any other status returns null.
					if (HttpStatus.SC_OK == response.getStatusLine()
							.getStatusCode()) {
						InputStream stream = response.getEntity().getContent();
						// The name is returned only if saveToFile left a file behind; a skipped or
						// failed write yields null.
						saveToFile(fileName, stream);
						stream.close();
						return file.exists() ? fileName : null;
					}
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

		}
	}

	/**
	 * Copies the stream into the save folder in 2 KB chunks. An existing file of that name is
	 * truncated and overwritten. The caller keeps the stream and closes it after this returns.
	 */
	public void saveToFile(String fileName, InputStream stream) {
		// Without mounted external storage nothing is written; the caller then finds no file.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String sdPath = getSavePath();
			File file = new File(sdPath, fileName);
			// Same folder check as in doInBackground. A name that resolves outside the folder
			// writes nothing.
			if (!isInsideFolder(sdPath, file)) {
				return;
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				byte[] buf = new byte[2 * 1024];
				int readLength = 0;
				while (((readLength = stream.read(buf)) != -1)) {
					fos.write(buf, 0, readLength);
				}
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				file.delete();
			}
		} else {
			Log.i("tag", "NO SDCard.");
		}
	}

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. A separator is added to the
	 * base so that a sibling such as /data/pdf2 is not taken as inside /data/pdf. The folder
	 * itself counts as outside, and any canonicalization failure returns false.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder == null ? "" : folder)
					.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 打开PDF文件
	 */
	private void openPdf(File file) {
		try {
			pdfView.a(file).a(1).c(false).b(false).a(true).a();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取文件保存目录
	 */
	private String getSavePath() {
		String savePath = null;
		// Null when storage is not ready. Otherwise it is the external storage root plus the
		// downloadpath property, e.g. root /sdcard and property pdfs/ give /sdcard/pdfs/.
		if (FileSpaceUtil.isStorageReady()) {
			File storageDir = Environment.getExternalStorageDirectory();
			String rightPath = storageDir.getAbsolutePath() + "/";
			savePath = rightPath
					+ ConfigManager.getInstance().getProperties()
							.getProperty("downloadpath");
		}
		return savePath;

	}
}

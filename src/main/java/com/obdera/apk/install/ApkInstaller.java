/*
 * Installs an APK bundled as a raw resource. The resource is copied to temp.apk in the app cache
 * directory, the file is passed to chmod, and an ACTION_VIEW intent opens the system package
 * installer for it. Each call overwrites the same cached file.
 */
package com.obdera.apk.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApkInstaller {

	public static void installFromRaw(Context context, int rawResId) {
		
		InputStream stream = context.getResources().openRawResource(rawResId);
		String newPath = context.getCacheDir().getAbsolutePath() + "/temp.apk";
		copyStreamToFile(stream, newPath);
		installApk(context, newPath);

	}

	public static boolean copyStreamToFile(InputStream in, String path) {
		// A null stream or path returns false without touching the file system.
		if (null == in || null == path) {
			return false;
		}
		
		FileOutputStream out = null;

		try {

			File file = new File(path);
			file.createNewFile();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			// Copies in 1024-byte chunks until read reports no more bytes, writing only the first
			// len bytes of each chunk.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			
			return true;
			
		} catch (FileNotFoundException e) {
			Log.e("ApkInstaller", e.toString());
			
			return false;

		} catch (IOException e) {
			Log.e("ApkInstaller", e.toString());
			
			return false;

		}finally{
			
			if(in!=null){
				try {					
					in.close();
				} catch (IOException e) {
					Log.e("ApkInstaller", e.toString());
					
					return false;					
				}
				
			}
			
		}
		
	}

	public static void installApk(Context context, String apkFile) {
		runChmod("", apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public static void runChmod(String permission, String fileAbsolutePath) {
		
		try{
			String command = "chmod " + permission + " " + fileAbsolutePath;
			Runtime runtime = Runtime.getRuntime();
			// exec does not wait for chmod to finish, and an IOException is only printed, so
			// installApk carries on either way.
			runtime.exec(command);

		}catch(IOException ie){
			ie.printStackTrace();
		}
		
	}
}

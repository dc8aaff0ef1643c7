/*
 * Routes log calls to every registered Logger and keeps a small encrypted backlog of error
 * messages. The public level methods check the static enabled flag, then dispatch walks the shared
 * loggers map and dispatchTo picks the Logger method that matches the Log level constant. Only the
 * error methods also feed cacheLog, which encrypts each line into BaseApplication.tagList. When
 * that list reaches ten entries, uploadLogs writes it to external storage, clears it and sends a
 * broadcast.
 */
package com.obdera.frame.log;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Base64Encoder;
import com.obdera.frame.crypto.DesCipher;
import com.obdera.frame.util.AppInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A simple logging system. Use {@code LogUtil.register(Logger logger)} to
 * register a logger, before you call {@code info(), debug(), verbose(),
 * warning(), error()}methods to print a message.
 * 
 * The log level selects which method of each registered logger receives the
 * tag string and the message.
 */
public class LogUtil {
	/**
	 * Checked by every public level method and again in dispatch; when false, calls do nothing,
	 * including the error caching.
	 */
	public static boolean enabled = true;

	/**
	 * Keyed by the logger's class name, so at most one instance of each Logger class is ever kept.
	 */
	private static HashMap<String, Logger> loggers = new HashMap<String, Logger>();

	/**
	 * register a logger
	 */
	public static void register(Logger logger) {
		// If an instance of the same class was already registered, this one is ignored and its
		// init() is never called.
		String key = logger.getClass().getName();
		if (!loggers.containsKey(key)) {
			logger.init();
			loggers.put(key, logger);
		}
	}

	public static void debug(String tag, String msg, Object... params) {
		if (enabled) {
			dispatch(Log.DEBUG, tag, msg, params);
		}
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			dispatch(Log.DEBUG, tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (enabled) {
			dispatch(Log.ERROR, tag, msg);
			try {
				// The raw message is cached here without the thread and caller prefix that
				// formatMessage adds in the overload with params.
				cacheLog(tag + " " + msg + "\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void error(String tag, String msg, Object... params) {
		if (enabled) {
			dispatch(Log.ERROR, tag, msg, params);
			String errorMsg = null;
			// A varargs call with no extra arguments still passes an empty, non-null array, so
			// String.format runs on msg.
			errorMsg = formatMessage(msg, params);
			try {
				cacheLog(tag + " " + errorMsg + "\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void info(String tag, String msg) {
		if (enabled) {
			dispatch(Log.INFO, tag, msg);
		}
	}

	public static void info(String tag, String msg, Object... params) {
		if (enabled) {
			dispatch(Log.INFO, tag, msg, params);
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			dispatch(Log.VERBOSE, tag, msg);
		}
	}

	public static void warning(String tag, String msg) {
		if (enabled) {
			dispatch(Log.WARN, tag, msg);
		}
	}

	public static void verbose(String tag, String msg, Object... params) {
		if (enabled) {
			dispatch(Log.VERBOSE, tag, msg, params);
		}
	}

	// Other names callers use for the levels above.
	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void warn(String tag, String msg) {
		warning(tag, msg);
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	private static void dispatch(int level, String tag, String msg) {
		if (enabled) {
			// Iteration order of a HashMap is unspecified, so loggers may receive a message in any
			// order.
			Iterator<Map.Entry<String, Logger>> it = loggers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Logger> entry = it.next();
				Logger logger = entry.getValue();
				if (logger != null) {
					dispatchTo(logger, level, tag, msg);
				}
			}
		}
	}

	private static void dispatch(int level, String tag, String msg,
			Object... params) {
		if (enabled) {
			Iterator<Map.Entry<String, Logger>> it = loggers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Logger> entry = it.next();
				Logger logger = entry.getValue();
				if (logger != null) {
					dispatchTo(logger, level, tag, msg, params);
				}
			}
		}
	}

	private static void dispatchTo(Logger logger, int level, String tag,
			String msg) {
		switch (level) {
		case Log.DEBUG:
			logger.debug(tag, msg);
			break;
		case Log.INFO:
			logger.info(tag, msg);
			break;
		case Log.ERROR:
			logger.error(tag, msg);
			break;
		case Log.VERBOSE:
			logger.verbose(tag, msg);
			break;
		case Log.WARN:
			logger.warning(tag, msg);
			break;
		// Levels other than the five handled above are dropped silently.
		default:
			break;
		}
	}

	private static void dispatchTo(Logger logger, int level, String tag,
			String msg, Object... params) {
		switch (level) {
		case Log.DEBUG:
			logger.debug(tag, msg, params);
			break;
		case Log.INFO:
			logger.info(tag, msg, params);
			break;
		case Log.ERROR:
			logger.error(tag, msg, params);
			break;
		case Log.VERBOSE:
			logger.verbose(tag, msg, params);
			break;
		case Log.WARN:
			logger.warning(tag, msg, params);
			break;
		default:
			break;
		}
	}

	/**
	 * Formats the message and prefixes it with the thread id and the calling
	 * class and method; returns an empty string on failure.
	 */
	public static String formatMessage(String format, Object... params) {
		String message = "";
		try {
			if (params != null) {
				format = String.format(Locale.US, format, params);
			}

			StackTraceElement caller = null;
			StackTraceElement[] trials = new Throwable().fillInStackTrace()
					.getStackTrace();
			// Frames 0 and 1 are skipped, and any further LogUtil frames are passed over, so
			// caller is the first frame outside LogUtil.
			for (int i = 2; i < trials.length; ++i) {
				if (!trials[i].getClassName().equals(LogUtil.class.getName())) {
					caller = trials[i];
					break;
				}
			}

			String name = "<unknown>";
			if (caller != null) {
				String cls = caller.getClassName();
				// For example, com.a.Outer$Inner becomes Outer$Inner, then Inner; an anonymous
				// class like Outer$1 ends up as just 1.
				cls = cls.substring(cls.lastIndexOf('.') + 1);
				int idx = cls.lastIndexOf('$');
				if (idx >= 0) {
					cls = cls.substring(idx + 1);
				}
				name = cls + "." + caller.getMethodName();
			}

			message = String.format(Locale.US, "[%d] %s: %s", Thread
					.currentThread().getId(), name, format);
		} catch (Exception e) {
			// If formatting throws (for example a bad format specifier), message stays "" and the
			// caller logs an empty string.
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Encrypts and buffers an error line; once ten lines are buffered they are
	 * written out and uploaded.
	 */
	public static void cacheLog(String line) throws Exception {
		// Lines are added only while fewer than ten are buffered; reaching ten triggers the upload
		// that clears the list.
		if (BaseApplication.tagList.size() < 10) {
			byte[] lineBytes = line.getBytes();
			DesCipher desCipher = new DesCipher();
			byte[] encryptedLine = desCipher.encrypt(lineBytes);
			String encodedLine = Base64Encoder.encode(encryptedLine);
			// Swaps the Base64 characters +, / and = for ., - and _, so the result holds no +, /
			// or = characters.
			encodedLine = encodedLine.replace("+", ".")
					.replace("/", "-").replace("=", "_");
			BaseApplication.tagList.add(encodedLine);
		}
		if (BaseApplication.tagList.size() == 10) {
			uploadLogs();
		}
	}

	public static void uploadLogs() {
		Intent intent = new Intent("com.pritaren.upload_log");
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		PackageInfo info = AppInfo.getPackageInfo(BaseApplication.appContext);
		String pkgName = "";
		if (info != null) {
			pkgName = info.packageName;
		}
		String basePath = path + File.separator + pkgName;
		// The file name is the package name plus .errorLog.txt, placed directly in the external
		// storage root, e.g. <root>/com.example.errorLog.txt.
		String tagPath = basePath + ".errorLog.txt";
		File f = new File(tagPath);
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			// PrintWriter on a File truncates it, so each upload replaces the previous contents
			// rather than appending.
			PrintWriter printWriter = new PrintWriter(f);
			for (String s : BaseApplication.tagList) {
				// Entries are written back to back with no separator between them.
				printWriter.print(s);
			}
			printWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The buffer is cleared and the broadcast sent even when writing the file failed.
		BaseApplication.tagList.clear();
		BaseApplication.appContext.sendBroadcast(intent);
	}
}

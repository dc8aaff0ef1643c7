/*
 * Sends form fields and a file to a server in HTTP POST requests and turns the reply into a
 * string. uploadImage and uploadAudio each write the map's entries as multipart form-data text
 * parts, then one file part copied in 1024-byte chunks, then a closing delimiter, and read the
 * body back as UTF-8 text. uploadImage reports the outcome to a Handler as a Message, while
 * uploadAudio returns it. postForm sends a map URL-encoded instead and hands the response stream
 * to readStream, which gathers all bytes into one string. All of this is blocking I/O on the
 * calling thread.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUploader {
	/**
	 * 上传图片，发送表单数据
	 * 
	 * @param question
	 * @param index
	 * @param handler
	 * @param map
	 * @param compressPath
	 */
	public static void uploadImage(FaqQuestion question,
			int index, Handler handler, Map<String, String> map,String compressPath) {
		// Stays empty unless the whole reply is read; the catch branch only logs it.
		String result = "";
		try {
			// The server address travels inside the form map under fileServerUrl and is removed
			// right after, so it is not sent as a form field; the caller's map is changed by this
			// call.
			String uploadUrl = map.get("fileServerUrl");
			URL url = new URL(uploadUrl);
			map.remove("fileServerUrl");
			// openConnection does not connect yet, so every request setting below must come before
			// getOutputStream opens the connection.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/*
			 * 输入和输出流
			 */
			final String BOUNDARY = "";
			final String PREFIX = "--";
			final String LINE_END = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data";// 内容类型
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Connect timeout is 6 s and read timeout 25 s; either expiry throws into the catch
			// branch, which sends code 1999.
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(25 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary="
					+ BOUNDARY);
			/*
			 * 拼接表单数据
			 */
			StringBuilder sb = new StringBuilder();
			// Each entry becomes one text part: prefix and boundary, line end, a
			// Content-Disposition header naming the key, a blank line, the value, line end. For
			// key uid and value 7 the part carries name="uid" and then 7. An empty map writes no
			// text parts.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				/*
				 * 第一行
				 */
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END + LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}

			/*
			 * 写入输出流
			 */
			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			// getBytes uses the platform default charset for the field values, while the later
			// writeBytes calls keep only the low byte of each char.
			outStream.write(sb.toString().getBytes());
			/*
			 * 第二行
			 */
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			// The file part always carries field name hello, file name a.jpg and type image/jpeg,
			// whatever compressPath is.
			sb.append("Content-Disposition: form-data; name=\"hello"
					+ "\"; filename=\""
					+ "a.jpg"
					+ "\""
					+ LINE_END
					+ "Content-Type: image/jpeg"
					+ LINE_END
					+ LINE_END);

			outStream.writeBytes(sb.toString());
			/*
			 * 写入图像数据
			 */
			InputStream ins = ImageUtils
					.compressFileToStream(compressPath);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = ins.read(b)) != -1) {
				outStream.write(b, 0, len);
			}
			/*
			 * 第四行
			 */
			outStream.writeBytes(LINE_END);
			/*
			 * 第五行
			 */
			sb = new StringBuilder();
			// The closing delimiter is prefix, boundary, prefix; it has to follow the file bytes
			// and their line end, and marks that no parts follow.
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(LINE_END);
			outStream.writeBytes(sb.toString());
			/*
			 * 关闭流
			 */
			outStream.flush();
			ins.close();
			// getResponseCode finishes sending the request and blocks until the status line
			// arrives; the later calls return the same code.
			LogUtil.error("SubmitService", conn.getResponseCode() + "");

			/*
			 * 响应数据流
			 */
			long startBill = System.currentTimeMillis() / 1000;
			LogUtil.info("checkBill", "ResposneCode="
					+ conn.getResponseCode());
			LogUtil.info("checkBill",
					(System.currentTimeMillis() / 1000 - startBill) + "");
			InputStream inputStream = null;
			// A non-200 status reads the error body instead, so that text still reaches the
			// handler under code 1998; only an exception yields 1999. getErrorStream returns null
			// when there is no error body, and the reader constructor then throws into the catch
			// branch.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = conn.getInputStream();
				LogUtil.info("checkBill",
						(System.currentTimeMillis() / 1000 - startBill) + "");
			} else {
				LogUtil.info("checkBill",
						"响应时间3(异常)"
								+ (System.currentTimeMillis() / 1000 - startBill)
								+ "");
				inputStream = conn.getErrorStream();
			}

			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuffer sbf = new StringBuffer();
			String temp = null;
			// readLine drops line breaks, so a multi-line reply is joined into one line.
			while ((temp = reader.readLine()) != null) {
				sbf.append(temp);
			}
			result = sbf.toString();
			inputStream.close();
			inputStreamReader.close();
			reader.close();
			conn.disconnect();
			LogUtil.info("checkBill", result);
			// Success message: what 1998, arg1 the caller's index, obj the question and the reply
			// under result, so the handler can tell which upload finished.
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("result", result);
			message.setData(data);
			message.what = 1998;
			message.arg1 = index;
			message.obj = question;
			handler.sendMessage(message);
		} catch (Exception e) {
			LogUtil.error("SubmitService", "上传图片异常" + e.getMessage());
			// Failure message has the same shape with what 1999 and an empty result, so the
			// handler reads both through the same fields.
			Message message = new Message();
			message.what = 1999;
			message.arg1 = index;
			message.obj = question;
			Bundle data = new Bundle();
			data.putString("result", "");
			message.setData(data);
			handler.sendMessage(message);
			LogUtil.info("imgUpload", result);
		}
	}

	/**
	 * 上传语音格式数据
	 * 
	 * @param uploadUrl
	 * @param map
	 * @param filePath
	 * @return
	 */
	public static String uploadAudio(String uploadUrl, Map<String, String> map,
			String filePath) {
		String result = "";
		try {
			// The address comes in as a parameter here, not from the map as in uploadImage.
			URL url = new URL(uploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			/*
			 * 输入和输出流
			 */
			final String BOUNDARY = "";
			final String PREFIX = "--";
			final String LINE_END = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data";// 内容类型
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(6 * 1000);
			conn.setReadTimeout(25 * 1000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + "; boundary="
					+ BOUNDARY);
			// Unlike uploadImage, this request also carries an authorization header from
			// DeviceInfo.
			conn.addRequestProperty("authorization", DeviceInfo.getAuthorization());
			/*
			 * 拼接表单数据
			 */
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				/*
				 * 第一行
				 */
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END + LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}

			/*
			 * 写入输出流
			 */
			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			/*
			 * 第二行
			 */
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			// The file part is named media with file name a.amr and type audio/amr; the blank line
			// appended next ends its headers.
			sb.append("Content-Disposition: form-data; name=\"" + "media"
					+ "\"; filename=\"" + "a.amr" + "\"" + LINE_END
					+ "Content-Type: audio/amr" + LINE_END);
			sb.append(LINE_END);

			outStream.writeBytes(sb.toString());
			/*
			 * 写入语音数据
			 */
			FileInputStream fis = new FileInputStream(filePath);
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = fis.read(b)) != -1) {
				outStream.write(b, 0, len);
			}
			/*
			 * 第四行
			 */
			outStream.writeBytes(LINE_END);
			/*
			 * 第五行
			 */
			sb = new StringBuilder();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(PREFIX);
			sb.append(LINE_END);
			outStream.writeBytes(sb.toString());
			/*
			 * 关闭流
			 */
			outStream.flush();
			fis.close();
			LogUtil.error("SubmitService", conn.getResponseCode() + "");

			/*
			 * 响应数据流
			 */
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(
					inputStream, "utf-8");

			BufferedReader reader = new BufferedReader(inputStreamReader);
			// Only the first line of the reply is returned; an empty body gives null, not an empty
			// string.
			result = reader.readLine();
		} catch (Exception e) {
			LogUtil.error("SubmitService", "上传语音异常=" + e.getMessage());
			// Any failure, from a bad URL to a missing file, returns an empty string.
			result = "";
		}
		LogUtil.debug("armUpload", result);
		return result;
	}

	/**
	 * 表单提交
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postForm(String url, Map<String, String> params) {

		URL u = null;
		HttpURLConnection conn = null;

		StringBuilder form = new StringBuilder();
		// Stays null unless the status is 200, so callers get null both on a non-200 reply and on
		// an exception.
		String result = null;
		try {
			// Builds key=value pairs joined by &, encoding only the values in UTF-8 and turning
			// null values into empty ones. For a="x y" and b=null this gives a=x+y&b=& before the
			// trailing & is cut.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				form.append(entry.getKey()).append("=");
				form.append(URLEncoder.encode((entry.getValue() == null ? ""
						: entry.getValue()), "UTF-8")).append("&");
			}
			// The guard keeps an empty map from cutting a character that is not there.
			if (form.length() > 0)
				form.deleteCharAt(form.length() - 1); // 去掉最后个&
			byte[] formBytes = form.toString().getBytes();

			u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Content-Length is the byte count of the same array written below, so the two always
			// agree.
			conn.setRequestProperty("Content-Length",
					String.valueOf(formBytes.length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.addRequestProperty("authorization", DeviceInfo.getAuthorization());

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(formBytes);
			outStream.flush();

			// The streams and the connection are closed only on a 200 reply.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 得到返回层 数据
				InputStream is = conn.getInputStream();
				result = readStream(is);
				outStream.close();
				is.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed; the caller sees only the null result.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 表单接口数据读取
	 * 
	 * @param is
	 * @return
	 */
	public static String readStream(InputStream is) {
		// Returned as empty when reading fails.
		String temp = "";
		try {
			// The whole stream is buffered before decoding, so a multi-byte character split across
			// two 1024-byte reads is still decoded whole.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] datas = new byte[1024];
			int len = 0;
			while ((len = is.read(datas)) != -1) {
				baos.write(datas, 0, len);
			}
			// Closes the caller's stream, so the caller must not read from it afterwards.
			is.close();
			baos.close();
			byte[] result = baos.toByteArray();
			// Decodes with the platform default charset.
			temp = new String(result);
			if (!temp.contains("utf-8") && temp.contains("")) {
				temp = new String(result, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp = "";
		}
		return temp;
	}
}

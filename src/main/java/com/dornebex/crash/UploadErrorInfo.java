/*
 * Sends one crash log from the app's private files folder to the server as a crash report, then
 * clears the folder. uploadErrorInfo collects the log paths into the shared static list through
 * getFiles. It then reads one of them, takes an error count from its name and passes both to
 * sendErrorMsg. The asynchronous callback in sendErrorMsg deletes the logs.
 */
package com.dornebex.crash;

import android.content.Context;

import com.dornebex.util.AsyncHttp;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 上傳錯誤日誌
 * 
 */
public class UploadErrorInfo {
	/**
	 * The logs found by the current call; cleared on each call, so a log that an earlier call
	 * sent and deleted is not picked again.
	 */
	private static List<String> lstFile = new ArrayList<String>();
	private static String logRoot;

	public static void uploadErrorInfo(final Context context, String ErrorInfo) {
		// logRoot is kept in a static so the asynchronous callbacks in sendErrorMsg can delete
		// from the same folder after this method has returned.
		logRoot = context.getFilesDir().getAbsolutePath() + "/921crashLog/";
		lstFile.clear();
		getFiles(logRoot, "log");
		if (lstFile.size() != 0) {
			int errorNum;
			// Only one log is sent per call: the last path in the order File.listFiles returned,
			// which is not guaranteed to be sorted.
			String logName = lstFile.get(lstFile.size() - 1);
			String data = readLogFile(logName);
			String[] array = logName.split("_");
			// The count is the second-to-last underscore field of the full path, e.g.
			// ".../crash_7_a.log" splits into [..., "7", "a.log"] and gives 7; a non-numeric field
			// there throws NumberFormatException.
			errorNum = Integer.valueOf(array[array.length - 2]);
			sendErrorMsg(data, errorNum);
		}
	}

	private static void sendErrorMsg(String data, int errorNum) {
		HashMap<String, String> mParams = null;
		// Each field is URL-encoded before joining, so a comma inside the log text is not a raw
		// separator; the joined string is then Base64-encoded into the single report parameter.
		String baseStr = Utils.toURLEncoded(SDKSettings.gameId) + "," + Utils.toURLEncoded(SDKSettings.channelId) + ","
				+ Utils.toURLEncoded(SDKSettings.package_code) + "," + Utils.toURLEncoded(SDKSettings.system) + ","
				+ Utils.toURLEncoded(SDKSettings.model) + "," + Utils.toURLEncoded(SDKSettings.version) + ","
				+ Utils.toURLEncoded(SDKSettings.SDK_VERSION) + "," + Utils.toURLEncoded(SDKSettings.versionName) + ","
				+ Utils.toURLEncoded(data) + "," + Utils.toURLEncoded(errorNum + "");

		mParams = new HashMap<String, String>();
		String base = Utils.getBase64(baseStr);
		mParams.put("report", base);
		AsyncHttp.doPostAsync(1, "report/crash", mParams, new ShHttpResponse(null, null) {

			@Override
			public void onSuccess(int code, String content) {
				// Logs are deleted after a success with code 0 and after any error, so they stay
				// on disk only when the server answers with a nonzero code.
				if (code == 0) {
					deleteFiles(logRoot, "log");
				}
			}

			@Override
			public void onError(int code, String message) {
				deleteFiles(logRoot, "log");
			}
		});
	}

	private static void getFiles(String Path, String Extension) {
		File[] files = new File(Path).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				// Matches on the path's last Extension.length() characters, so any name ending in
				// "log" counts, with or without a dot.
				if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))
					lstFile.add(f.getPath());
			}
		}
	}

	private static void deleteFiles(String logRoot, String Extension) {
		File[] files = new File(logRoot).listFiles();
		// Every regular file in the folder is deleted, not only the matched logs and not only the
		// one that was sent.
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	private static String readLogFile(String logPath) {
		String logContent = "";
		String line;
		File file = new File(logPath);
		try {
			InputStream instream = new FileInputStream(file);
			InputStreamReader inputStreamReader = new InputStreamReader(instream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			// Lines are joined without separators, so the sent text has no line breaks; on a read
			// error the text gathered so far, or an empty string, is returned.
			while ((line = bufferedReader.readLine()) != null)
				logContent += line;
			instream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return logContent;
	}
}

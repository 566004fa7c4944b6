/*
 * Copies a single asset file to a writable path. copyAssetDirToFiles opens the asset and hands the
 * stream to copyAssetFileToFiles, which creates the target's directory, then the file, and streams
 * the bytes across, closing both streams. Any IOException is printed and reported as false.
 */
package com.dornebex.readAssets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拷贝assets中的文件到可读写路径的工具类
 */
public class FileUtils {

	/**
	 * @param context
	 * @param fromAssetPath 文件在Assets文件夹中的路径
	 * @param toPath 拷贝文件到手机上可读写的绝对路径
	 * @return 是否拷贝成功
	 */
	public static boolean copyAssetDirToFiles(Context context, String fromAssetPath, String toPath) {
		AssetManager assetManager = context.getAssets();
		try {
			// 打开assets中的文件
			final InputStream is = assetManager.open(fromAssetPath);
			copyAssetFileToFiles(is,toPath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	private static void copyAssetFileToFiles(InputStream is,String toPath) throws IOException {
		getGameResDir(toPath);
		File file = new File(toPath);
		FileOutputStream fos = null;
		try {
			// An existing file is kept and is overwritten from the start by the stream.
			file.createNewFile();
			fos = new FileOutputStream(file);
			// Read until the end of the asset: available() need not be its whole size.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} finally {
			is.close();
			if (fos != null) {
				fos.close();
			}
		}
	}

	private static void getGameResDir(String toPath) {
		// 去掉最后一段文件名，得到所在目录
		String[] mark = toPath.split("/");
		String dirPath = "";
		for (int i=0;i<mark.length-1;i++) {
			dirPath+=mark[i]+"/";
		}
		// 目录不存在时创建
		File file = new File(dirPath);
		if (!file.exists()){
			// mkdir creates only the last directory, so its parent must already exist.
			file.mkdir();
		}
	}
}

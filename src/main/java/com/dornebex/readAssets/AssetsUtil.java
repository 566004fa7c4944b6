package com.dornebex.readAssets;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;

/** 
 * 获取文件路径
 */
public class AssetsUtil {
	/** 
	 * 取得在assets 中的di文件 
	 * @param context 
	 * @param diFile di文件名 
	 * @return di文件路径 
	 */  
	public static String getGameDwPath(Context context,String diFile){  
	    AssetManager assets = context.getAssets();  
	    String soPath = "";
		/**
		 * 获取assets/shansu目录下的所有条目
		 */
		String[] paths = new String[0];
		try {
			paths = assets.list("shansu");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String child : paths) {
			String childKey = child+"/"+"shansu";
			/**
			 * 与传入的文件名匹配时，返回该条目的路径
			 */
			if (childKey.equals(diFile)){
				soPath = "file:///android_asset/"+"shansu"+"/"+child;
			}
		}
		// Empty when nothing matches or the listing fails.
		return soPath;
	}
}

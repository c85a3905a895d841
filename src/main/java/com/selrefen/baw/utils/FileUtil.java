/*
 * Maps a URL to a file in the image cache directory from AsynImageLoader. The name is the URL's
 * SHA-1 followed by the extension of its last path segment.
 */
package com.selrefen.baw.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class FileUtil 
{
	private static final String TAG = "FileUtil";

	/**
	 * Returns null when no cache directory is set, and creates the directory first if it is
	 * missing.
	 */
	public static File getCacheFile(String url)
	{
		File cacheFile = null;
		String strCacheDir = AsynImageLoader.getCacheDir();
		if(!TextUtils.isEmpty(strCacheDir))
		{
			String fileName = getCacheFileName(url);
			File dir = new File(strCacheDir);
			if(!dir.exists())
			{
				dir.mkdirs();
			}
			cacheFile = new File(dir, fileName);
		}
		return cacheFile;
	}
	
	/**
	 * Example: "pics/img.png?v=1" loses "?v=1", keeps the segment "img.png", and gives sha +
	 * ".png". "a.tar.gz" keeps ".tar.gz", because the first dot is used. If the hash is empty,
	 * which it stays when hashing throws, the bare segment is used instead.
	 */
	public static String getCacheFileName(String url)
	{
		String shaStr = "";
		try 
		{
			shaStr = CryptUtils.getSHA1(url);
		}
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		String tempUri = url;
		//如果有后面的参数去掉
		int index = tempUri.indexOf("?");
		if(index > 0)
		{
			tempUri = tempUri.substring(0, index);
		}
		
		//取最后一段文件名
		index = tempUri.lastIndexOf("/");
		if(index > 0)
		{
			tempUri =  tempUri.substring(index + 1);
		}

		if(StringUtils.isEmpty(shaStr))
		{
			shaStr = tempUri;
		}
		else
		{
			index = tempUri.indexOf(".");
			if(index > 0)
			{
				shaStr = shaStr + tempUri.substring(index);
			}
		}
		return shaStr;
	}
}

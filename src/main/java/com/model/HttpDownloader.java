/*
 * Fetches text and files over HTTP and reads saved text and images back from external storage,
 * relying on FileUtils for existence checks, the storage root and writing streams to disk.
 * download and readFileFromSD decode text as GB2312, join lines without separators and return an
 * empty string on failure. downFile streams a URL into path+fileName through getInputStreamFromUrl
 * and reports the outcome as -1, 0 or 1. Every network call overwrites the url field.
 */
package com.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 此类中封装了网络操作相关的内容
 */

public class HttpDownloader {
	private URL url = null;

	/**
	 * 根据URL下载内容，并将内容转换为String
	 * 
	 * @param urlStr
	 * @return 下载的内容，失败时返回空字符串
	 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个URL对象
			url = new URL(urlStr);
			// 创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用IO流读取数据
			buffer = new BufferedReader(new InputStreamReader(urlConn
					.getInputStream(), "GB2312"));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the buffer here makes a partly read response come back as an empty string
			// rather than a cut-off one.
			sb.setLength(0);
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * 根据url下载图片等，并将其存成文件存在SD卡中(如果文件已经存在且rw为false，则不下载)
	 * 
	 * @param urlStr
	 *            图片或者其他的网址
	 * @param path
	 *            保存在sd卡里面的路径
	 * @param fileName
	 *            保存的文件名，注意所有的文件都要加上后缀，不光是图片，比如txt文件也要加上.txt
	 * @param rw
	 * 			  如果已经有文件了，这个参数为true则重复下载,为false则不下载
	 * @return -1表示失败，0表示下载成功，1表示该文件已存在，未下载
	 */
	public int downFile(String urlStr, String path, String fileName,Boolean rw) {
		InputStream inputStream = null;
		try {
			FileUtils fileUtils = new FileUtils();
			// rw is checked only when the file already exists; with rw true, the existing file is
			// downloaded and written again.
			if (fileUtils.isFileExist(path + fileName) &&//如果已经存在文件则返回1
					rw==false){
				return 1;
			}
			else {
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName,
						inputStream);
				// A null result from write2SDFromInput counts as a failed write.
				if (resultFile == null)
				{
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Reached only after a successful write, because the early return of 1 and both failure
		// paths leave the method before this line.
		return 0;
	}

	/**
	 * 根据url获得输入流
	 * 
	 * @param urlStr
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}
	
	/**
	 * 读取SD卡指定目录下的文本文件
	 * @param Path SD卡下的相对目录
	 * @param fileName 文件名
	 * @return 文件内容，文件不存在或读取失败时返回空字符串
	 */
	public String readFileFromSD(String Path,String fileName)   {
		String retStr="";
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		try {
			FileUtils fileUtils=new FileUtils();
			// Existence is tested on the relative Path+fileName, while the stream opens that path
			// under getSDPATH(). A missing file returns "" without raising an error.
			if(fileUtils.isFileExist(Path+fileName)){
				fis = new FileInputStream(fileUtils.getSDPATH()+Path+fileName);
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(fis, "GB2312"));
				String line = null;
				while ((line = buffer.readLine()) != null) {
					sb.append(line);
				}
				fis.close();
				retStr = sb.toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			retStr="";
		} catch (IOException e) {
			e.printStackTrace();
			retStr="";
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retStr;
	}

	/**
	 * 根据文件名读取图片 相对路径
	 * @param Path
	 * @param fileName
	 * @return bitmap
	 */
	public Bitmap readImgFromSD(String Path,String fileName)   {
		Bitmap bitmap=null;
		try {
			FileUtils fileUtils=new FileUtils();
			if(fileUtils.isFileExist(Path+fileName)){
				String myJpgPath = fileUtils.getSDPATH()+Path+fileName;
				BitmapFactory.Options options=new BitmapFactory.Options();
				// Decodes at half width and half height, so an 800x600 file gives a 400x300 bitmap
				// that uses a quarter of the memory. null is returned if the file is missing or
				// cannot be decoded.
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(myJpgPath, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

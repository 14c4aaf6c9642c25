/*
 * Writes and checks files under the external storage root. The root path is fixed once at
 * construction with a trailing slash, and every method appends a caller's relative path to it.
 * write2SDFromInput creates the target folders, then copies a stream into the file.
 */
package com.model;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作，路径均相对于SD卡根目录
 */
public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		// The trailing slash lets callers pass relative paths directly. The path argument must end
		// with "/" itself, because path and fileName are concatenated as they are.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public String getSDPATH() {
		return SDPATH;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将InputStream写入SD卡path目录下的fileName文件，失败时返回null
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The mkdirs result is not checked. If the folders cannot be made, opening the stream
			// below throws into the catch.
			new File(SDPATH + path).mkdirs();
			file = new File(SDPATH + path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			// read returns -1 at end of stream. Writing only len bytes keeps the last short chunk
			// from adding leftover bytes from the buffer.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Null is the only failure signal a caller gets; the exception is only printed.
			file = null;
		} finally {
			try {
				// Only the output stream is closed here. The input stream stays with the caller.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}

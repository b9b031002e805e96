/*
 * Wraps the app's private SharedPreferences file, named after the package, with typed get and put
 * helpers. It also adds file helpers: opening a path in a viewer chosen by MIME type, listing or
 * creating a directory, deleting a file, and writing or reading whole files under a fixed app data
 * directory. Each put opens an editor and commits it before returning. The file helpers keep their
 * stream, file and last read text in instance fields that each call overwrites.
 */
package cn.com.zenlevik.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 本地软件配置文件读写
 * 
 */
public class IOoperate {
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor edit;

	/**
	 * 初始化本地软件配置读写
	 * 
	 * @param _ct
	 */
	public IOoperate(Context _ct) {
		context = _ct;
		// MODE_PRIVATE limits this preferences file to this app's user ID.
		sp = context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	/************** boolean ****************/
	public boolean getBoolean(String key, boolean defalut) {
		return sp.getBoolean(key, defalut);
	}

	/**
	 * 写入一个boolean值
	 * 
	 * @param key
	 * @param value
	 */
	public void putBoolean(String key, boolean value) {
		// commit() writes synchronously and returns whether it succeeded, but that result is not
		// passed back. Every put method repeats this pattern.
		edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/************** int ****************/
	public int getInt(String key) {
		// -1 means the key is absent, so a stored -1 cannot be told apart from a missing key.
		// getLong works the same way.
		return sp.getInt(key, -1);
	}

	/**
	 * 写入一个int值
	 * 
	 * @param key
	 * @param value
	 */
	public void putInt(String key, int value) {
		edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/************** String ****************/
	public String getString(String key) {
		// Returns null when the key is absent.
		return sp.getString(key, null);
	}

	/**
	 * 写入一个String
	 * 
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/************** long ****************/
	public long getLong(String key) {
		return sp.getLong(key, -1);
	}

	/**
	 * 写入一个long值
	 * 
	 * @param key
	 * @param value
	 */
	public void putLong(String key, long value) {
		edit = sp.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	/**************** 根据路径打开文件 **********************/

	FileInputStream in;
	FileOutputStream out;
	/** 文件URI前缀 */
	public static final String FILE_ROOT = "file://";

	/**
	 * 打开文件
	 * 
	 * @param fileUrl
	 */
	public void openFile(String fileUrl) {
		if (fileUrl == null || fileUrl.length() < 1) {
			return;
		}
		File file = new File(fileUrl);
		Uri uri = Uri.parse(FILE_ROOT + file.getPath());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setDataAndType(uri, getFileType(fileUrl));
		context.startActivity(intent);
	}

	/******************** 获取文件后缀名 ***************************/
	/** 文件后缀名 */
	public static final String FILE_TYPE_TEXT = ".txt.chm.html.htm.pdf";
	public static final String FILE_TYPE_IMAGE = ".jpg.png.gif.bmp.jpeg";
	public static final String FILE_TYPE_AUDIO = ".mp3.wav.mid.amr.wma";
	public static final String FILE_TYPE_VOIDE = ".mp4.wmv.3gp.3g2.avi";
	public static final String[] FILE_TYPE = { "*", "text", "image", "audio",
			"video" };

	/**
	 * 获取文件后缀名
	 * 
	 * @param fileUrl
	 * @return
	 */
	public static final String getFileNameExtension(String fileUrl) {
		// Returns the text after the last dot, lower-cased: Photo.JPG gives jpg. A name with no
		// dot, or one ending in a dot, gives the empty string.
		int sep = fileUrl.lastIndexOf('.');
		int sepEnd = fileUrl.length();
		return ((sep >= 0) && (sep < sepEnd)) ? fileUrl.substring(sep + 1,
				fileUrl.length()).toLowerCase() : "";
	}

	/**
	 * 获取文件打开类型
	 * 
	 * @param fileUrl
	 * @return
	 */
	public static final String getFileType(String fileUrl) {
		String fileNameExtension = getFileNameExtension(fileUrl);// 获取文件后缀
		if (fileNameExtension == null || fileNameExtension.length() < 1) {
			fileNameExtension = "*";
			return FILE_TYPE[0] + "/" + fileNameExtension;
		}
		if (FILE_TYPE_TEXT.indexOf(fileNameExtension) > 0) {
			return "*/*";
		} else if (FILE_TYPE_IMAGE.indexOf(fileNameExtension) > 0) {
			return FILE_TYPE[2] + "/" + fileNameExtension;
		} else if (FILE_TYPE_AUDIO.indexOf(fileNameExtension) > 0) {
			return FILE_TYPE[3] + "/" + fileNameExtension;
		} else if (FILE_TYPE_VOIDE.indexOf(fileNameExtension) > 0) {
			return FILE_TYPE[4] + "/" + fileNameExtension;
		}
		return "*/*";
	}

	/*****************  获取文件目录信息  ************************/
	
	/**
	 *  获取文件目录信息
	 * @param path  根目录
	 * @return
	 */
	public File[] DIR(String path) {
		// Only MEDIA_REMOVED returns null. Any other state goes on to a single mkdir, which
		// creates no missing parents, and listFiles returns null if the path is still not a
		// directory.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_REMOVED)) {
			return null;
		} else {
			File file = new File(path);
			// 组织目录
			if (!file.exists()) {
				file.mkdir();
			}
			File[] f = file.listFiles();
			return f;
		}
	}
	
	/**** 删除文件 *********/
	public void deleteFile(String fileUrl){
		File file = new File(fileUrl);
        file.delete();
	}
	/**************文件读写******************/
	final String FILE_PATH = "/data/data/cn.com.zenlevik.android/";// android系统文件存储路径
	final String FILE_NAME = "luyou.txt";
	File file;
	final String TAG = "I/O IOoperate :";
	final String TEXT_ENCODING = "UTF-8";
	String display;

	/********** 写文件 **************/
	public boolean writeFile(String fileName, byte[] buffer, boolean isIncrease) {
		boolean isWriteFileOK = false;
		try {
			file = new File(FILE_PATH, fileName);
			// createNewFile does nothing if the file exists. isIncrease true appends and false
			// truncates. Any IOException returns false.
			file.createNewFile();
			out = new FileOutputStream(file, isIncrease);
			try {
				out.write(buffer);
			} finally {
				out.close();
			}
			isWriteFileOK = true;
		} catch (IOException e) {
		}
		return isWriteFileOK;
	}

	/************* 读文件 *************/
	public String readFile(String fileName) {
		try {
			file = new File(FILE_PATH, fileName);
			// A missing file is created empty, so reading it gives an empty string. An IOException
			// also gives an empty string.
			file.createNewFile();
			in = new FileInputStream(file);
			try {
				int length = (int) file.length();
				byte[] buffer = new byte[length];
				in.read(buffer, 0, length);
				display = EncodingUtils.getString(buffer,
						TEXT_ENCODING);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			display = "";
		}
		return display;
	}
}

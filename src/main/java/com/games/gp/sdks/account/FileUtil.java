/*
 * Static file helpers: reading streams and files into strings, a byte-shift encoding rendered as
 * letter pairs, and extracting zip archives from a path or from app assets. readEncrypt with a
 * non-negative salt shifts bytes and encodes them with toHex. With a negative salt it parses
 * letter pairs with toBytes and shifts them back. Both extractors check each entry with
 * isInsideDir before writing and stop on an entry that would land outside the output folder.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtil {

	/**
	 * 读取流
	 * @param is 输入流(uft-8编码)
	 * @return 字符串形式数据
	 */
	public static String read(InputStream is) {
		return read(is, "UTF-8");
	}
	
	/**
	 * 读取流
	 * @param is 输入流
	 * @param charset 编码
	 * @return 字符串形式数据
	 */
	public static String read(InputStream is, String charset) {
		InputStreamReader reader = null;
		StringBuffer txt = new StringBuffer();
		try {
			reader = new InputStreamReader(is, charset);
			char[] buffer = new char[1024];
			int readLen = 0;
			// Reads in 1024-char chunks until end of stream. If an exception interrupts, the text
			// read so far is still returned, trimmed.
			while((readLen = reader.read(buffer)) != -1) {
				txt.append(buffer, 0, readLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					// Closing the reader also closes the caller's stream.
					reader.close();
					reader = null;
				} catch (Exception e2) {}
			}
		}
		return txt.toString().trim();
	}
	
	/**
	 * 读取文件
	 * 
	 * @param file 文件对象
	 * @return 文件内容(不存在或读取失败返回空值)
	 */
	public static String readFile(File file) {
		if (!file.exists()) {
			return null;
		}
		FileInputStream fis = null;
		String content = null;
		try {
			fis  = new FileInputStream(file);
			// The buffer size comes from available(), the byte count the stream reports for the
			// file.
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			// Decodes as UTF-8. content stays null if opening or reading throws.
			content = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e2) {
				}
				fis = null;
			}
		}
		return content;
	}

	/**
	 * 读取或生成加密方式保存的文本
	 * @param text 字符数据
	 * @param salt 为负时解密<code>text</code>，否则加密为字母编码串
	 * @return 处理后的字符串(<code>text</code>为空则返回空串)
	 */
	public static String readEncrypt(String text, int salt) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}

		boolean encryptFlag = false;
		// A negative salt takes the letter-pair path: input is parsed by toBytes and offsets are
		// subtracted. A non-negative salt adds offsets to text.getBytes() and returns letter
		// pairs.
		if (salt < 0) {
			encryptFlag = true;
			salt = -salt;
		}

		byte[] bs = null;
		if (encryptFlag) {
			bs = toBytes(text);
		} else {
			bs = text.getBytes();
		}
		int tmpSalt = 0;
		int i = 0;
		while (i < bs.length) {
			// 盐逐位除3用尽后重新从原值开始
			if (tmpSalt == 0) {
				tmpSalt = salt;
			}
			int tmpInt = bs[i] + ((tmpSalt % 3) * (encryptFlag ? -1 : 1));
			// Out-of-range sums are moved by 255, so 127 plus 2 becomes -126.
			if (tmpInt > 127) {
				tmpInt -= 255;
			}else if (tmpInt < -128) {
				tmpInt += 255;
			}
			bs[i] = (byte)tmpInt;
			i++;
			tmpSalt /= 3;
		}
		if (encryptFlag) {
			return new String(bs);
		} else {
			// With salt 5 the text "A" becomes byte 67, then 195 after the +128 shift, which gives
			// the pair "HN".
			return toHex(bs);
		}
	}

	public static void sureDirExists(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * @param file 解压源文件路径
	 * @param out 解压文件输出路径
	 * */
	public static boolean Unzip(String file,String out){
        // 4 KB copy buffer, allocated again for each entry.
        int BUFF_SIZE = 4 * 1024;  
        ZipFile zf;
		try {
			zf = new ZipFile(file);
			 Enumeration<?> en = zf.entries(); 
	         while (en.hasMoreElements()) {  
	        	 byte[] buf = new byte[BUFF_SIZE];
	             ZipEntry zn = (ZipEntry) en.nextElement();  
	             File target = new File(out + File.separator +  zn.getName());  
	             // Checked before any directory or file is created. An escaping name stops
	             // extraction with false and leaves earlier entries on disk.
	             if (!isInsideDir(out, target)) {
	                 throw new IOException("Entry is outside of the target dir: " + zn.getName());
	             }
	             if (zn.isDirectory()){  
	                 target.mkdirs();  
	                 continue;  
	             }  
	             else{  
	                 File parent = target.getParentFile();  
	                 // Creates parent folders for files whose directory entries are absent or come
	                 // later in the archive.
	                 if (!parent.exists()){  
	                     parent.mkdirs();  
	                 }  
	             }  
	             InputStream input = zf.getInputStream(zn);  
	             FileOutputStream fileOut = new FileOutputStream(target);  
	             int num = 0;  
	             while ((num = input.read(buf)) > 0){  
	                 fileOut.write(buf, 0, num);  
	             }  
	             fileOut.close();  
	             input.close();  
	           
	     }
	    zf.close();  
		// true is reached only after every entry has been written.
		return true;
		} catch (IOException e) {
			Logger.printStackTrace(e);
		} 
		return false;
    }
	
	private static boolean isInsideDir(String base, File target) throws IOException {
		String basePath = new File(base + File.separator).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as out2 from matching a base named out.
		// Canonical paths also resolve "..", so an entry "../y" lands beside the base and is
		// rejected.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	/**
	 * 通过url获取文件名称
	 * */
	public static String getFileNameFromDownloadUrl(String url){
		// Returns the text after the last slash, or the whole string when there is no slash, or
		// null when that text is blank: "a/b.zip" gives "b.zip".
		int index = url.lastIndexOf("/");
		String name = url.substring(index + 1);
		if(name.trim().equals(""))name = null;
		return name;
	}
	
	/**
	 * 将一个byte转成两个字母 <br />
	 * 举例：<br />
	 * byte = 0xFF; ==> String str = "EX"; <br />
	 * */
	private static String toHex(byte b){
		// Shifts the signed byte to 0..255, then writes it in base 26, with a first letter from A
		// to J and a second from A to Z. Byte 0 becomes 128, giving "EY".
		int i = b + 128;
		return "" + (char)(i / 26 + 65) + (char)(i % 26 + 65);
	}
	
	/**
	 * 将两个字母转成byte <br />
	 * 举例：<br />
	 * String str = "EX" ; ==> byte = 0xFF;<br />
	 * */
	private static byte toByte(String str) {
		// Inverse of toHex: "EY" gives 4*26+24-128 = 0.
		int i = (str.charAt(0) - 65) * 26 + (str.charAt(1) - 65) - 128;
		return (byte)i;
	}
	
	private static String toHex(byte[] bytes){
		String result = "";
		for(byte b : bytes){
			result += toHex(b);
		}
		return result;
	}
	
	private static byte[] toBytes(String str) {
		// An odd-length string yields length/2 bytes, and its final character is ignored.
		byte[] bytes = new byte[str.length() / 2];
		
		for (int i = 0; (i + 1) < str.length(); i += 2) {
			String word = str.substring(i, i + 2);
			bytes[i / 2] = toByte(word);
		}
		return bytes;
	}

	/**
	 * 解压assets文件夹中的压缩文件
	 * @param context 上下文
	 * @param assetName assets中的zip
	 * @param outDir 要解压的位置
	 *
	 */
	public static void unZip(Context context,String assetName,String outDir){
		try{
			File file =  new File(outDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			InputStream inputStream = context.getAssets().open(assetName);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// 1 MB buffer reused across entries. Each read stops at the end of the current entry.
			byte[] buffer = new byte[1024*1024];
			int count = 0;
			while (zipEntry != null) {
				if (!zipEntry.isDirectory()) {
					file = new File(outDir + File.separator + zipEntry.getName());
					if (!isInsideDir(outDir, file)) {
						throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
					}
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					while ((count = zipInputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.close();
				}else {
					file = new File(outDir + File.separator + zipEntry.getName());
					if (!isInsideDir(outDir, file)) {
						throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
					}
					file.mkdir();
				}
		  		zipEntry = zipInputStream.getNextEntry();
			}
			zipInputStream.close();
		}catch(Exception e){
			Logger.printStackTrace(e);
		}		
	}
}

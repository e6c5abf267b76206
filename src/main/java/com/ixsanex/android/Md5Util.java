/*
 * Static helpers that compute the MD5 of a file or a string as lowercase hex, read a whole stream
 * into a byte array, and look up an Android resource id by reflection over a package's generated R
 * class. The string digest uses one shared MessageDigest created in the static initializer, while
 * fileMd5 creates its own. getResourceId, fileMd5 and readStream print failures and return 0 or
 * null instead of throwing.
 */
package com.ixsanex.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Stays null if MD5 is unavailable; the failure is only printed.
	 */
	private static MessageDigest messagedigest = null;
	static {
		try {
			messagedigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsaex) {
			System.err.println(Md5Util.class.getName()
					+ "\u521d\u59cb\u5316\u5931\u8d25\uff0cMessageDigest\u4e0d\u652f\u6301MD5Util.");
			nsaex.printStackTrace();
		}
	}

	public static int getResourceId(String packageName, String type, String name)
	{
		int id = 0;
		try {
			// Searches the nested classes of R, such as R$layout, for the one whose name after the
			// dollar sign equals type.
			Class[] typeClasses = Class.forName(packageName + ".R").getClasses();
			Class classType = null;
			for(int i = 0; i < typeClasses.length; i++)
			{
				if (typeClasses[i].getName().split("\\$")[1].equals(type))
				{
					classType = typeClasses[i];
					break;
				}
			}
			if(classType != null)
			{
				// The field is static, so getInt ignores its argument. The method returns 0 when
				// no nested class matches type.
				id = classType.getField(name).getInt(classType);
			}
			return	id;		
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Returns null when file is not a regular file or reading fails. The digest is padded to 32
	 * hex characters, since BigInteger drops leading zeros.
	 */
	public static String fileMd5(File file) {
		String res = null;
		if (file.isFile()) {
			try {
				MessageDigest digest = java.security.MessageDigest
						.getInstance("MD5");
				byte buffer[] = new byte[1024];
				FileInputStream in = new FileInputStream(file);
				while (true) {
					int len = in.read(buffer, 0, 1024);
					if (len == -1)
						break;
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bi = new BigInteger(1, digest.digest());
				res = String.format("%032x", bi);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}
		return res;
	}

	/**
	 * Digests the platform-default bytes of string. digest() also resets the shared digest for the
	 * next call.
	 */
	public static String stringMd5(String string) {
		messagedigest.update(string.getBytes());
		byte digest[] = messagedigest.digest();
		char str[] = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			byte b = digest[i];
			// Each byte becomes two hex characters, high nibble first, so 0x3c gives '3' then 'c'.
			str[i * 2] = HEX_DIGITS[b >>> 4 & 0xf];
			str[i * 2 + 1] = HEX_DIGITS[b & 0xf];
		}

		StringBuffer md5String = new StringBuffer(str.length * 2);
		for (int i = 0; i < str.length; i++) {
			md5String.append(str[i]);
		}
		return md5String.toString();
	}

	/**
	 * Returns all bytes up to the end of the stream, or null if reading fails. The passed stream
	 * is closed through bis in every case.
	 */
	public static byte[] readStream(InputStream is) {
		byte[] ret = null;
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(out);
		// 临时缓冲区大小为8k
		int size = 1024 * 8;
		byte[] buffer = new byte[size];
		int len = 0;
		try {
			while ((len = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			bos.flush();
			ret = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}

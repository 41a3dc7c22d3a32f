/*
 * Reads one field's value from name=value text such as the update server's version file.
 */
package com.caltedex.update;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 从版本文件中取出字段的值，版本文件每行一个 name=value
	 * 
	 * @return 字段的值，没有该字段时为 ""
	 */
	public static String parseString(String text, String name) {
		// Splitting on \r?\n accepts both LF and CRLF line endings.
		for (String line : text.split("\r?\n")) {
			int index = line.indexOf('=');
			if (index > 0 && line.substring(0, index).trim().equals(name)) {
				return line.substring(index + 1).trim();
			}
		}
		return "";
	}
}

/*
 * Static string helpers with no state. They cover password, mobile and email validation built on
 * regexes plus two character-sequence tests, masking of phone numbers and email addresses for
 * display, price formatting to two decimals, and a null test. AccountCheck.checkPwd calls isSame
 * and isAscOrDesc, and isValidPwd calls isAscOrDesc directly.
 */
package com.cyrorel.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingStringUtil {
	
	/**
	 * 验证口令是否合法
	 * @param password 口令
	 * @return true合法、false不合法
	 */
	public static boolean isValidPwd(String password) {
		// isAscOrDesc returns true for any one-character string, so such input fails here before
		// the length regex is reached.
		if(TextUtils.isEmpty(password) || isAscOrDesc(password, 1) || isAscOrDesc(password, -1)) {
			return false;
		}
		
		String regex = "^[0-9a-zA-Z]{6,20}$";
		String regex2 = "^([\\w])\\1+$"; //全部是同一字符

		Pattern p1 = Pattern.compile(regex);
		Pattern p2 = Pattern.compile(regex2);

		Matcher m1 = p1.matcher(password);
		Matcher m2 = p2.matcher(password);
		
		// p1 requires 6 to 20 letters or digits. p2 uses a backreference to match a string that
		// repeats its first character, so "aaaaaa" passes p1 but matches p2 and is refused.
		return !m2.matches() && m1.matches();
	}
	/**
	 * 判断字符串是否是由同一个字符组成
	 * @param str
	 * @return
	 */
	public static boolean isSame(String str) {
		boolean isSame = true;
		char[] chars = str.toCharArray();
		// The loop starts at index 1, so empty and one-character strings return true.
		for (int i = 1; i < chars.length; i++) {
			char c = chars[i];
			if (c != chars[0]) {
				isSame = false;
				break;
			}
		}

		return isSame;
	}
	
	/**
	 * 
	 * @param str 字符串
	 * @param code -1-降序 1-正序
	 * @return
	 */
	public static boolean isAscOrDesc(String str, int code) {
		boolean isOrdered = true;
		char[] chars = str.toCharArray();
		for (int i = 1; i < chars.length; i++) {
			char c1 = chars[i - 1];
			char c2 = chars[i];
			// Each char must equal the previous one plus code, and the cast wraps within the char
			// range. For example, "abcd" with code 1 is true, "abce" is false and "dcba" with code
			// -1 is true.
			if ((char)(c1 + code) != c2) {
				isOrdered = false;
				break;
			}
		}

		return isOrdered;
	}
	/**
	 * 是否有效手机号
	 * @param mobile 手机号
	 * @return
	 */
	public static boolean isValidMobile(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return false;
		}
		
		// Accepts exactly 11 digits whose first digit is 1.
		String regex = "^[1][0-9]{10}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mobile);
		return m.matches();
    }
	
	/**
	 * 是否有效邮箱
	 * @param email 邮箱
	 * @return
	 */
	public static boolean isValidEmail(String email){
		if(TextUtils.isEmpty(email)) {
			return false;
		}
		
		// A local part of word characters, dots or hyphens, then "@", a domain, and at least one
		// suffix of a dot followed by two or more letters or digits.
		String regex = "^[\\w.-]+@[\\w.-]+(\\.[A-Za-z0-9]{2,})+$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	/**
	 * 手机号保留前3位和后3位，其余显示成*
	 * @param mobile
	 * @return
	 */
	public static String showMobile(String mobile) {
		if(TextUtils.isEmpty(mobile)) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		char[] chars = mobile.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			// Indexes from 3 up to length-4 are masked. An 11-digit number keeps indexes 0-2 and
			// 8-10, giving 3 digits, 5 stars and 3 digits. A string of 6 or fewer characters comes
			// back unchanged.
			if(i >= 3 && i <= (chars.length - 4)) {
				sb.append("*");
				
			} else {
				sb.append(chars[i]);
			}
		}
		return sb.toString();
	}
	/**
	 * 邮箱@前保留前3位，其余显示成*
	 * @param email
	 * @return
	 */
	public static String showEmail(String email) {
		if(TextUtils.isEmpty(email)) {
			return "";
		}
		
		String[] strs = email.split("@");
		StringBuilder sb = new StringBuilder();
		char[] chars = strs[0].toCharArray();
		for(int i = 0; i < chars.length; i++) {
			if(i < 3) {
				sb.append(chars[i]);
				
			} else {
				sb.append("*");
			}
		}
		sb.append("@");
		sb.append(strs[1]);
		return sb.toString();
	}
	/**
	 * 格式化价格（保留两位小数）
	 * @param price bigdecimal格式的值
	 * @return
	 */
	public static String showPrice(BigDecimal price) {
		double p = price.doubleValue();
		// Multiplying by 100 and casting truncates rather than rounds. For example, 1.0625 gives
		// 106, so the result is "1" and "06", that is "1.06". 12.5 gives 1250, so the result is
		// "12.50".
		long i = (long) (p * 100);
		//小数点前面
		String front = String.valueOf(i / 100);
		
		//小数点后面
		String after = String.valueOf(i % 100);
		if(after.length() == 1) {
			after = "0" + after;
		}
		return front + "." + after;
	}

	public static Boolean isStringNull(String str){
		if (str == null){
			return true;
		}

		if (str != null){
			// length() is never negative, so every non-null string, the empty one included,
			// returns false here.
			if (str.length() >= 0){
				return false;
			}
		}

		return true;
	}

}

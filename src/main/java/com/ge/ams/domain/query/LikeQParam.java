/*
 * Turns user name filters with a leading or trailing * or % into case-insensitive LIKE patterns
 * and builds the matching name condition.
 */
package com.ge.ams.domain.query;

import java.util.regex.Pattern;

public class LikeQParam {
	public static final Pattern likePatternStartWithStar = Pattern.compile("^\\*.*");
	public static final Pattern likePatternEndWithStar = Pattern.compile(".*\\*$");
	public static final Pattern likePatternStartWithPercentage = Pattern.compile("^\\%.*");
	public static final Pattern likePatternEndWithPercentage = Pattern.compile(".*\\%$");
	
	public static String getValue(String str) {
		String result=str;
		if (isLikePatternWithStar(str)) {
			// Existing % signs are doubled before * becomes %, e.g. "*pump" becomes "%PUMP" and
			// "50%*" becomes "50%%%"; a * only in the middle, as in "a*b", triggers no conversion
			// and gives "A*B".
			result = str.replace("%", "%%").replace("*", "%");
		}
		if (result == null)
			return null;
		else
			return result.toUpperCase();
	}
	
	public static boolean isLikePatternWithStar(Object value) {
		return value instanceof String	&& (   likePatternStartWithStar.matcher((String)value).matches() 
																		|| likePatternEndWithStar.matcher((String)value).matches());
	}
	
	public static boolean isLikePatternWithPercentage(Object value) {
		return value instanceof String	&& (   likePatternStartWithPercentage.matcher((String)value).matches() 
																		|| likePatternEndWithPercentage.matcher((String)value).matches());
	}

	public static String toNameJPQL(Object nameValue, String tableAlias) {
		// The caller must bind the parameter name; null or non-string values give the equality
		// form.
		if (isLikePatternWithPercentage(nameValue) || isLikePatternWithStar(nameValue))
			return " upper(" + tableAlias + ".name) like :name ";
		else
			return " upper(" + tableAlias + ".name) = :name ";
	}

}

/*
 * Parses an int or float from a string after removing every "px" occurrence; a null or empty
 * string, or a failed parse, returns the given default, so "12px" gives 12 and "abc" gives the
 * default.
 */
package com.elnotor.svg;

import org.apache.commons.lang3.StringUtils;

public class Utils {
	public static int parseInt(String value, int defaultValue) {
		int rtnValue = defaultValue;
		if (StringUtils.isEmpty(value) == false) {
			try {
				rtnValue = Integer.parseInt(StringUtils.replace(value, "px", ""));
			} catch (NumberFormatException e) {
			}
		}
		return rtnValue;
	}

	public static float parseFloat(String value, float defaultValue) {
		float rtnValue = defaultValue;
		if (StringUtils.isEmpty(value) == false) {
			try {
				rtnValue = Float.parseFloat(StringUtils.replace(value, "px", ""));
			} catch (NumberFormatException e) {
			}
		}
		return rtnValue;
	}
}

package com.pribetix.sevenworkout.helper;

/**
 * The date helpers of commons-lang3 (isSameDay) under the name AccountManager calls.
 */
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
}

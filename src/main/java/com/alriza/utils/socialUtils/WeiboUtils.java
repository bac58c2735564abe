/*
 * Declares a static getUserName that takes a user id and has an empty body, so calling it does
 * nothing.
 */
package com.alriza.utils.socialUtils;

public class WeiboUtils {

	 public static void getUserName(final String userId) {

        }

}

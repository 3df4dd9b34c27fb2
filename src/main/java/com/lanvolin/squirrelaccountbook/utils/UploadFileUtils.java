/*
 * Declares an empty utility class with no fields or methods.
 */
package com.lanvolin.squirrelaccountbook.utils;

public class UploadFileUtils {
}

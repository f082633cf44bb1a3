/*
 * Declares a public utility class that has no members.
 */
package com.lorletro.steel.utils;

public class MyRegexUtils {
}

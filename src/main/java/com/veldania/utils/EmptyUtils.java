/*
 * A final class with no members.
 */
package com.veldania.utils;

public final class EmptyUtils {
}

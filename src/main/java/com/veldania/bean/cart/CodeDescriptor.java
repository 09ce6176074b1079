/*
 * Holds a code and its description as two public strings.
 */
package com.veldania.bean.cart;

public class CodeDescriptor {
	public String code;
	public String description;
}

/*
 * Plain label and value pair, with no behaviour of its own.
 */
package com.veldania.bean.c2b;

public class FormField {
    public String label;
    public String value;
}

/*
 * Holds a reference and its description as two public string fields.
 */
package com.veldania.bean.myaccount;

@SuppressWarnings("JavaDoc")
public class BankReference
{
    public String reference;
    public String description;
}

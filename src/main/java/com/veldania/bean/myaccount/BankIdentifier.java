/*
 * Holds a code and its label as two public string fields.
 */
package com.veldania.bean.myaccount;

@SuppressWarnings("JavaDoc")
public class BankIdentifier
{
    public String code;
    public String label;
}

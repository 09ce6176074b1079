/*
 * Holds a status and its message as two public string fields.
 */
package com.veldania.bean.myaccount;

@SuppressWarnings("JavaDoc")
public class BankStatus
{
    public String status;
    public String message;
}

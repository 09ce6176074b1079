/*
 * Plain holder for a bank's id and name, both as strings.
 */
package com.veldania.bean;

public class BankBean {
    public String bank_id;
    public String bank_name;

    public BankBean() {
    }
}

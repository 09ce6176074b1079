/*
 * Plain holder for a branch's id and name, both as strings.
 */
package com.veldania.bean;

public class BranchBean {
    public String branch_id;
    public String branch_name;

    public BranchBean() {

    }
}

package com.veldania.bean;

/*
    Represents a generic name/value pair with a count
 */
public class NameValue {
    /**
     * All fields are public with no accessors. count starts at 0, and name and value start as
     * null.
     */
    public String name;
    public String value;
    public int count;

}

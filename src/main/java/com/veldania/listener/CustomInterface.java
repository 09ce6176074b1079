/*
 * Callback through which implementers receive three strings in callbackMethod.
 */
package com.veldania.listener;

public interface CustomInterface {
    public void callbackMethod(String L1 , String headertital , String url );

}

/*
 * Carries cart request values as public fields; page starts at 1 and mode at 0.
 */
package com.veldania.bean.cart.request;

public class CartRequest
{
    public String productId;
    public String sessionId;
    public int quantity;
    public int sortOrder;
    public String category;
    public int limit;
    public int page = 1;
    public int mode = 0;
}

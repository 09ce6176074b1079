package com.veldania.bean;

/**
 * Common base type of the beans that VolleyListener hands over.
 */
public class VolleyResponse {
}

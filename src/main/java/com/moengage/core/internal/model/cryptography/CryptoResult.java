/*
 * Lists three outcomes of a cryptographic call, including a missing module.
 */
package com.moengage.core.internal.model.cryptography;

public enum CryptoResult {
    SUCCESS,
    FAILURE,
    MODULE_NOT_FOUND;
}

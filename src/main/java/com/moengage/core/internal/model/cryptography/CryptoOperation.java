package com.moengage.core.internal.model.cryptography;

/**
 * Enum for the possible cryptographic operations to perform on data
 */
public enum CryptoOperation {
    /**
     * There are exactly two directions, so any switch over this enum must handle both.
     */
    ENCRYPT,
    DECRYPT;
}

package com.ralrevio.kotlin_common.platform

/// Base class to handle platform crypto queries.
abstract class KCrypto() {

    /**
     * The log tag is shared by platform subclasses, which implement key storage, encryption and
     * decryption.
     */
    companion object {
        const val TAG = "KCrypto"
    }

    /// Generates or reads existing secret key to use for encryption and decryption.
    abstract fun getPersistentSecretKey(filename: String): KSecretKey

    /// Encrypts a string with a secret key
    abstract fun encrypt(decrypted: String, secret: KSecretKey): String

    /// Decrypts a string with a secret key
    abstract fun decrypt(encrypted: String, secret: KSecretKey): String?
}

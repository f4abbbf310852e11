/*
 * Encrypts and decrypts strings with AES under a KSecretKey and carries the ciphertext as
 * uppercase hex text. getPersistentSecretKey stores a key as JSON in a named file in the documents
 * folder. It generates a 256-bit key on first use and reads that same key back afterwards, so text
 * encrypted in one launch can be decrypted in a later one.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.cloud.json.KDefaultJsonSerializer
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog

import java.security.SecureRandom
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec

class KACrypto: KCrypto() {

    /**
     * Encrypt the string in decrypted and return the result encoded as a string
     */
    override fun encrypt(decrypted: String, secret: KSecretKey): String {
        // Kotlin's toByteArray here and String(bytes) in decrypt both default to UTF-8, so
        // non-ASCII text survives the round trip.
        val decrypedBytes = decrypted.toByteArray()

        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(secret.key, "AES"))
        val encrptedBytes = cipher.doFinal(decrypedBytes)

        return bytesToString(encrptedBytes)
    }

    /**
     * Decode the string in encrypted and return the result decoded as a string
     */
    override fun decrypt(encrypted: String, secret: KSecretKey): String {
        // Any failure, such as a wrong key, bad padding or non-hex characters, yields an empty
        // string instead of an exception.
        return try {
            val encryptedBytes = stringToBytes(encrypted)

            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(secret.key, "AES"))

            val decrypedBytes = cipher.doFinal(encryptedBytes)

            String(decrypedBytes)
        }  catch (e: Exception) {
            KLog.e("KCrypto", "decrypt")
            e.printStackTrace()
            ""
        }
    }

    override fun getPersistentSecretKey(filename: String): KSecretKey {
        val fileManager = KFileManager.get()
        val documentsFolder = fileManager.documentsFolder ?: throw IllegalStateException("Unable to get internal documents folder")
        val file = documentsFolder.initChild(filename, false) ?: throw IllegalStateException("Unable to fetch file $filename")

        if (file.exists()) {
            KLog.v("KCrypto", "getPersistentSecretKey", "loading from FS")
            // If read returns null, the empty string makes decodeFromString throw.
            val secretStr : String = file.read() ?: ""
            val json = KDefaultJsonSerializer.jsonSerializer
            return json.decodeFromString(KSecretKey.serializer(), secretStr)
        } else {
            KLog.v("KCrypto", "getPersistentSecretKey", "generating new")

            val secureRandom = SecureRandom()
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(256, secureRandom)

            val key : KSecretKey = KSecretKey(keyGenerator.generateKey().encoded, filename)

            val json = KDefaultJsonSerializer.jsonSerializer
            file.write(json.encodeToString(KSecretKey.serializer(), key))

            return key
        }
    }

    private fun bytesToString(bytes : ByteArray) : String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF maps signed bytes to 0..255, so -1 becomes 255 and is written FF.
            // Values below 16 get a leading zero, so each byte is always exactly two digits.
            val v = b.toInt() and 0xFF
            if (v < 16) sb.append('0')
            sb.append(Integer.toHexString(v))
        }
        return sb.toString().uppercase(Locale.getDefault())
    }

    private fun stringToBytes(str : String) : ByteArray {
        // Two characters make one byte, and a trailing odd character is ignored. parseInt accepts
        // either case, so both "0a" and "0A" give 10.
        val size = str.length / 2
        val bytes = ByteArray(size)
        for (i in 0 until size) {
            val index = i * 2
            val byteStr = str.substring(index, index + 2)
            val int = Integer.parseInt(byteStr, 16)
            bytes[i] = int.toByte()
        }
        return bytes
    }
}

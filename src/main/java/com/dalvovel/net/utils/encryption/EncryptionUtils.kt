/*
 * Turns a string into the lowercase hex SHA-256 digest of its UTF-8 bytes.
 */
package com.dalvovel.net.utils.encryption

import java.security.MessageDigest

object EncryptionUtils {
    fun sha256(string: String): String {
        // Empty input returns an empty string, not the digest of zero bytes.
        return if (string.isEmpty()) ""
        else {
            val bytes: ByteArray = string.toByteArray(Charsets.UTF_8)
            val digest: ByteArray = MessageDigest.getInstance("SHA-256").digest(bytes)
            val stringBuffer = StringBuilder()
            for (b in digest) {
                // %02x prints each signed byte as two unsigned hex digits, so -1 becomes ff and
                // the result is 64 characters.
                val hexString: String = String.format("%02x", b)
                stringBuffer.append(hexString)
            }
            stringBuffer.toString()
        }
    }
}

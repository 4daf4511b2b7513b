package com.dalvovel.net.extension

import com.dalvovel.net.utils.encryption.EncryptionUtils
import java.util.Locale

/**
 * The SHA-256 of the address trimmed and in lower case ("" stays "").
 */
fun String.hashEmailWithSHA256(): String = EncryptionUtils.sha256(trim().lowercase(Locale.ROOT))

/**
 * The SHA-256 of the number's digits, a leading + kept ("" stays "").
 */
fun String.hashPhoneWithSHA256(): String {
    val number = trim()
    // For example, " +1 (23) 456-7 " becomes "+1234567". A + anywhere but the start is dropped
    // along with the other non-digits.
    val digits = number.filter { it.isDigit() }
    return EncryptionUtils.sha256(if (number.startsWith("+")) "+$digits" else digits)
}

/*
 * Hashes a string's bytes with MessageDigest and renders the result as lower-case hex, returning
 * an empty string if the digest cannot be computed.
 */
package com.mobile.safespace.utils

import java.security.MessageDigest

object DigestHelper {

    private val HEX_DIGITS = charArrayOf()

    private fun toHex(data: ByteArray): String {
        val sb = StringBuilder(data.size * 2)
        var i = 0
        val s = data.size
        while (i < s) {
            // Each byte yields two characters, the high nibble shifted down and then the low
            // nibble; byte 0xA7 looks up index 10, then index 7.
            sb.append(HEX_DIGITS[data[i].toInt() and 0xf0 ushr 4])
            sb.append(HEX_DIGITS[data[i].toInt() and 0x0f])
            ++i
        }
        return sb.toString()
    }

    fun digest(string: String): String {
        try {
            val messageDigest = MessageDigest.getInstance("")
            messageDigest.update(string.toByteArray())
            return toHex(messageDigest.digest()).toLowerCase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }
}

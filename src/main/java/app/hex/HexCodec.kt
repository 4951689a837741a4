/*
 * Converts single bytes, or whole byte arrays, into lowercase two-digit hexadecimal text.
 */
@file:JvmName("HexCodec")

package app.hex

private val HEX_DIGITS = "0123456789abcdef".toCharArray()

fun toHex(b: Byte): String {
    val value = b.toInt()
    // Masking with 0xf removes sign extension, so byte -1 gives "ff", not a negative index.
    return "" + HEX_DIGITS[value shr 4 and 0xf] + HEX_DIGITS[value and 0xf]
}

fun ByteArray.toHexString(): String = joinToString(separator = "") { b ->
    toHex(b)
}

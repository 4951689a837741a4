package app.hex

/**
 * Bytes handed to a HexListener, with their hex text.
 */
class HexEvent(val bytes: ByteArray) {
    val hex: String get() = bytes.toHexString()
}

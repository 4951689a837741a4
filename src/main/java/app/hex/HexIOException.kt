package app.hex

import java.io.IOException

/**
 * Checked variant; the second constructor keeps the underlying cause.
 */
class HexIOException : IOException {
    constructor(s: String) : super(s)
    constructor(s: String, throwable: Throwable) : super(s, throwable)
}

/*
 * Checked IOException subtype, built from a message alone or with a wrapped cause.
 */
package app.hex

import java.io.IOException

class HexIOException : IOException {
    constructor(message: String) : super(message)
    constructor(message: String, throwable: Throwable) : super(message, throwable)
}

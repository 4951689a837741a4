/*
 * Unchecked exception that can only be built from a message, with no cause.
 */
package app.hex

class HexException : RuntimeException {
    constructor(message: String) : super(message)
}

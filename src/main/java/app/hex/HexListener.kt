/*
 * Single-method callback interface; implementers receive a HexEvent through onEvent.
 */
package app.hex

interface HexListener {
    fun onEvent(event: HexEvent)
}

// Stand-in for the print SDK's ink level of one cartridge: its colour, and the level as start
// (percent left) and end (full, 100). A composite cartridge holds cyan, magenta and yellow.
package printsdk.client.core.printing.ink

sealed class InkLevel(private val level: Int) {
    fun start() = level.coerceIn(0, 100)
    fun end() = 100

    class Cyan(level: Int) : InkLevel(level)
    class Magenta(level: Int) : InkLevel(level)
    class Yellow(level: Int) : InkLevel(level)
    class Black(level: Int) : InkLevel(level)
    class Composite(level: Int) : InkLevel(level)
    class Other(level: Int) : InkLevel(level)

    companion object {
        /** The level for an IPP marker colour ("#00FFFF", "#FF00FF", "#FFFF00", "#000000", or several joined by '#'). */
        fun of(color: String, level: Int): InkLevel = when (color.uppercase()) {
            "#00FFFF" -> Cyan(level)
            "#FF00FF" -> Magenta(level)
            "#FFFF00" -> Yellow(level)
            "#000000" -> Black(level)
            else -> if (color.count { it == '#' } > 1) Composite(level) else Other(level)
        }
    }
}

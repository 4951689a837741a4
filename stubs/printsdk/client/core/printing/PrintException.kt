// Stand-in for the print SDK's print error: a code telling why a job could not be sent (printer
// not online, more copies than the printer takes).
package printsdk.client.core.printing

class PrintException(val errorCode: Int, message: String) : RuntimeException(message) {
    companion object {
        @JvmStatic
        fun notOnlineCode() = 1

        @JvmStatic
        fun tooManyCopiesCode() = 2
    }
}

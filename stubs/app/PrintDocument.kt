// Stand-in for the print SDK's document to send (package app): its bytes, MIME type and name.
package app

import java.io.InputStream

class PrintDocument(val stream: InputStream, val format: String, val name: String)

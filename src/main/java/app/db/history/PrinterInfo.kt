/*
 * Defines a row of the history_printer table: one printer keyed by its UUID, with name, URI and
 * image URI columns, the image URI kept as text.
 */
package app.db.history

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.net.URI
import java.util.UUID

@Entity(
    tableName = "history_printer"
)
data class PrinterInfo(
    @PrimaryKey
    @ColumnInfo(name = "printer_id")
    val id: UUID,

    @ColumnInfo(name = "printer_name")
    val name: String,

    @ColumnInfo(name = "printer_uri")
    val uri: URI,

    @ColumnInfo(name = "printer_img")
    val imageUri: String
)

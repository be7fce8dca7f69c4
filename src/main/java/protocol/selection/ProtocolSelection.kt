/*
 * Room entity holding the selected protocol id; id defaults to 1, so callers that omit it share
 * one row.
 */
package protocol.selection

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class ProtocolSelection(
    @PrimaryKey val id: Int = 1,
    @ColumnInfo("selectedProtocolId") val selectedProtocolId: String
){
    companion object
}

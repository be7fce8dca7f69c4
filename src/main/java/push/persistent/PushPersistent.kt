/*
 * Room entity for push state: activeToken is null by default, locale and geo must be given, and id
 * defaults to 1.
 */
package push.persistent

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PushPersistent(
    @PrimaryKey
    val id: Int = 1,
    @ColumnInfo("activeToken") val activeToken: String? = null,
    @ColumnInfo("locale") val locale: String,
    @ColumnInfo("geo") val geo: String
) {
    companion object
}

/*
 * Describes one server node both as a row of the server_node Room table and as a
 * kotlinx.serialization object, so each field carries a column name and a JSON key, which differ
 * for several fields.
 */
package app.model.server

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name sets the class name written to and expected from polymorphic JSON, independent
 * of this class's package.
 */
@Serializable
@SerialName("com.brivofen.persistent.persistent.server.ServerNodePersistent")
@Entity(
    tableName = "server_node",
)
/**
 * With autoGenerate, Room treats a recordId of zero as unset and assigns a new key on insert.
 */
data class ServerNodeEntity(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @SerialName("id")
    val recordId: Int,

    @ColumnInfo(name = "country_code")
    @SerialName("country_code")
    val countryCode: String,
    @ColumnInfo(name = "server_name")
    @SerialName("name")
    val serverName: String,
    @ColumnInfo(name = "type")
    @SerialName("type")
    val type: String,
    @ColumnInfo(name = "load")
    @SerialName("load")
    val load: Double,
    @ColumnInfo(name = "ike2_switch_available")
    @SerialName("is_ike2_node_switch_available")
    val isIke2SwitchAvailable: Boolean,

    @ColumnInfo(name = "is_nearest")
    @SerialName("nearest")
    val isNearest: Boolean,
    @ColumnInfo(name = "is_favourite")
    @SerialName("favourite")
    val isFavourite: Boolean,

    @ColumnInfo(name = "server_id")
    @SerialName("server_id")
    val nodeServerId: Int,
)

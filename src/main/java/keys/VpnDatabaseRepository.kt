/*
 * Implements the key repository by forwarding each call unchanged to the DAO taken from the
 * database's settingsDao; delete and insert are suspending, while the two reads are not.
 */
package keys

import com.brivofen.persistent.VpnDatabase
import connectionstore.KeyDao
import connectionstore.KeyRepository
import model.ConfigResponse

class VpnDatabaseRepository(
    private val database: VpnDatabase,
) : KeyRepository {

    private val dao: KeyDao = database.settingsDao()

    override fun getAll() = dao.getAllConfigs()

    override fun getById(id: String) = dao.getConfigById(id)

    override suspend fun deleteByOrderId(orderId: String) = dao.deleteByOrderId(orderId)
    override suspend fun insert(configResponse: ConfigResponse) = dao.insert(configResponse)
}

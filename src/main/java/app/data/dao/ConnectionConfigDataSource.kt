/*
 * Inserts a persisted connection config and streams the stored one, which may be null.
 */
package app.data.dao

import kotlinx.coroutines.flow.Flow
import vpn.model.ConnectionConfigPersistent

interface ConnectionConfigDataSource {
    suspend fun insert(config: ConnectionConfigPersistent)

    fun observeConnectionConfig(): Flow<ConnectionConfigPersistent?>
}

package rallevel

import com.brivofen.persistent.VpnDatabase
import data.entity.AppException
import kotlinx.coroutines.flow.Flow

/**
 * Reads the app_exceptions table of the app database.
 */
class RalleVelFeatureImpl(
    database: VpnDatabase,
) : RalleVelFeature {
    private val dao = database.ralleVelDao()

    override fun observeRalleVel(): Flow<List<AppException>> = dao.getAllExceptions()
}

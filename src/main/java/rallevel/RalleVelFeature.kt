package rallevel

import data.entity.AppException
import kotlinx.coroutines.flow.Flow

/**
 * The apps left out of the tunnel ("RalleVel" = excluded apps); an exception's id is its package
 * name.
 */
interface RalleVelFeature {
    fun observeRalleVel(): Flow<List<AppException>>
}

package app.update

import app.version.UpdateType

interface AppUpdateFeature {
    /** The update type and the download URL of the newer version (null URL with NONE). */
    suspend fun checkUpdate(force: Boolean): Pair<UpdateType, String?>
}

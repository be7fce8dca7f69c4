/*
 * Koin module for messaging: PushStorage is built from the VpnDatabase, TokenClient from the
 * AuthSession, and MessagingFeatureImpl from those two plus a GeolocationFeature, each as one
 * shared instance.
 */
package app.messaging

import app.messaging.api.MessagingFeature
import app.network.AuthSession
import app.push.PushStorage
import app.push.storage.PushStorageImpl
import com.brivofen.persistent.VpnDatabase
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.module
import pushtoken.TokenClient

val module: Module = module {
  single<PushStorage> {
    createPushStorage(this)
  }

  single<MessagingFeature> {
    MessagingFeatureImpl(
      pushApi = get(),
      pushStorage = get(),
      geolocationFeature = get()
    )
  }

  single<TokenClient> {
    TokenClient(get<AuthSession>())
  }
}

private fun createPushStorage(scope: Scope): PushStorage {
  val db = scope.get<VpnDatabase>()
  return PushStorageImpl(db)
}

/*
 * Runs one sequence in which each load builds on the state the previous one left, all on the IO
 * dispatcher. The first load with the DE time zone selects id 0 and marks a German entry as
 * nearest. A reload with invalidateCached false keeps the user's choice of 2 and its favourite
 * flag, both on the selection and in the list. A reload with invalidateCached true returns the
 * selection to 0.
 */
package app.server

import geo.CountryTimeZones
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest

/**
 * The app's server feature loads the local backend's list into table server, picks the best-server entry,
 * and keeps a user's selection and favourites across reloads.
 */
class ServerFeatureTest : AppTest() {

    @Test
    fun listIsLoadedSelectedAndKept() = runBlocking(Dispatchers.IO) {
        val feature = resolve<ServerFeature>()

        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = false)
        val servers = feature.servers.first()
        assertTrue(servers.size > 1)
        assertEquals(0, feature.observeSelectedServer().first()?.id)
        assertTrue(servers.first { it.countryCode == "de" }.isNearest)

        feature.selectServer(2)
        feature.setFavorite(2, true)
        // invalidateCached false: the stored choice and favourite must outlive this reload.
        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = false)
        val selected = feature.observeSelectedServer().first()
        assertEquals(2, selected?.id)
        assertTrue(selected!!.isFavourite)
        assertTrue(feature.servers.first().first { it.id == 2 }.isFavourite)

        feature.loadServers(CountryTimeZones.DE, hasPremium = false, invalidateCached = true)
        assertEquals(0, feature.observeSelectedServer().first()?.id)
    }
}

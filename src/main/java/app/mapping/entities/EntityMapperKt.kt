/*
 * Copies Geolocation fields into a new model2 Geolocation, and maps a Server to model2.Server,
 * converting its id to a string and type to its value.
 */
package app.mapping.entities

import app.server.Server
import model2.Geolocation

fun Geolocation.toLocalModel() = model2.Geolocation(ip, isoCode, country, isProtected, city)

fun Server.toRemoteModel() = model2.Server(id.toString(), countryCode, name, load, type.value, isIke2SwitchAvailable, isNearest, nodeId)

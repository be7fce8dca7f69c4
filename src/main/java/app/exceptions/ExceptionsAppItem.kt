/*
 * Gives the exceptions screens the app list's AppItem under their own name.
 */
package app.exceptions

typealias ExceptionsAppItem = app.apps.AppItem

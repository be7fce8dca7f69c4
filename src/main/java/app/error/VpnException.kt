/*
 * Exception subclass that carries only a message and no cause.
 */
package app.error

class VpnException(
    message: String,
) : Exception(message)

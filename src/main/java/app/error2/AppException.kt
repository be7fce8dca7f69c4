/*
 * Throwable subclass that carries only a message and no cause.
 */
package app.error2

class AppException(message: String) : Throwable(message)

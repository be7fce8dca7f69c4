/*
 * Declares an empty sealed class, whose subclasses must sit in this package and module.
 */
package app.params

public sealed class SdkUtils

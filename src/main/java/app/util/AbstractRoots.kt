package app.util

/*
 * The roots that the empty Abstract*Base and AbstractBaseAdapter layers of this package extend; they
 * declare no members, as nothing calls any on them.
 */
abstract class AbstractHashRoot

abstract class AbstractKeyedRoot

abstract class AbstractLinkedRoot

abstract class AbstractTypedRoot

abstract class WebViewType

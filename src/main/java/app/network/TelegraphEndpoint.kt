package app.network

import com.brivofen.globalconfig.utils.Encryptor

/** Path of the Telegraph page that carries the sealed domain list; the route comes from the native config library. */
fun telegraphPagePath(): String = Encryptor.fetchTelegraphRoute()

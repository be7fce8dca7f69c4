package net.valroza

import Yd.O_2
import Yd.e0_2
import Yd.f
import Yd.g_2
import java.io.IOException
import java.net.Socket

/**
 * Socket that can be read and written through a buffered source and sink.
 */
fun e0_2.toSocketConnection(): SocketConnection = object : SocketConnection() {
  // Captures the receiver, because a plain this here would be the anonymous SocketConnection.
  private val socket = this@toSocketConnection
  // The buffers are created once per connection, so every read and write shares them.
  private val bufferedSource = O_2.d(socket.source)
  private val bufferedSink = O_2.c(socket.sink)

  override fun cancel() {
    socket.cancel()
  }

  override val source: g_2
    get() = bufferedSource

  override val sink: f
    get() = bufferedSink
}

@Throws(IOException::class)
fun Socket.openSocketConnection(): SocketConnection {
  return O_2.h(this).toSocketConnection()
}

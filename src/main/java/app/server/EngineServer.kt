package app.server

/** The server as the engine takes it in its connect and change-server actions. */
fun Server.toEngineServer() = model2.Server(
    id = id.toString(),
    countryCode = countryCode,
    name = name,
    load = load,
    type = type.value,
    isIke2SwitchAvailable = isIke2SwitchAvailable,
    isNearest = isNearest,
    nodeId = nodeId,
)

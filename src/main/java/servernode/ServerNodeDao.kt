package servernode

/**
 * DAO of table server_node; its members come with the server-list storage that calls them.
 */
interface ServerNodeDao

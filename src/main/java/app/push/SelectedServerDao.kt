package app.push

/**
 * DAO of table selected_server; its members come with the selected-server storage that calls them.
 */
interface SelectedServerDao

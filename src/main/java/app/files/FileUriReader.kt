package app.files

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the file at [uri] if its name ends with [fileExtension] and returns its name and content.
 * Shows a toast and returns null on failure.
 */
suspend fun readFileFromUri(
    context: Context,
    uri: Uri?,
    fileExtension: String
): Pair<String, String>? {

    if (uri == null) {
        // Toasts are shown on the main dispatcher because callers may run this on a background
        // one.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Empty file", Toast.LENGTH_SHORT).show()
        }
        return null
    }

    // Get the file name from the content resolver's display name.
    var fileName: String? = null
    try {
        val returnCursor = context.contentResolver.query(uri, null, null, null, null)
        fileName = returnCursor?.use { cursor ->
            cursor.moveToFirst()
            // An empty cursor or a missing display-name column throws here, and the catch below
            // returns null.
            val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            cursor.getString(columnIndex)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Error fetch file via content resolver", Toast.LENGTH_SHORT)
                .show()
        }
        return null
    }

    // If the file name is null or blank, then try the last path segment.
    if (fileName.isNullOrBlank()) {
        try {
            // Keeps the text after the last '/' and before the first ':', so a segment
            // "docs/a.csv" gives "a.csv".
            fileName = uri.pathSegments.last().substringAfterLast('/').substringBefore(':')
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    "Error fetch file via content resolver",
                    Toast.LENGTH_SHORT
                ).show()
            }
            return null
        }
    }
    // Check if the file name ends with the desired extension.
    if (!fileName.endsWith(".$fileExtension")) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Unsupported format", Toast.LENGTH_SHORT).show()
        }
        return null
    }

    // Read file content.
    val fileContent: String = try {
        // Reads the whole file into memory. A null stream returns null without a toast.
        context.contentResolver.openInputStream(uri)?.use { inputStream ->
            inputStream.bufferedReader().readText()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Error parsing file", Toast.LENGTH_SHORT).show()
        }
        return null
    } ?: return null

    return fileName to fileContent
}

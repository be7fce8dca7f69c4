/*
 * Shows the ad logs grouped by tag as a screen with a row of tag tabs above a scrolling list of
 * the chosen tag's lines, plus a button that exports them. The selected tab is kept as an index
 * into the map's keys, and the shown lines are derived from that index. An effect scrolls the list
 * to its last line whenever the shown lines change. The share button passes the whole map and the
 * chosen tag to shareLogs, which writes that tag's lines to a cache file and opens a system
 * chooser.
 */
package app.debug.panel

import android.content.Context
import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import app.logging.AdLogger
import app.theme.AppTypography
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import com.vpnplanet.free.uikit.R
import java.io.File

@Composable
fun DebugAdLogSection(logs: Map<AdLogger.LogTag, List<String>>) {
    // Null when no activity hosts the composition; the share button then does nothing.
    val activity = LocalActivity.current
    // Tab order follows the map's key iteration order, so an index only means the same tag while
    // that order holds.
    val categories = remember(logs) { logs.keys.toList() }
    // Not keyed on logs, so if fewer tags arrive the index can point past the end; getOrNull then
    // gives an empty list and hides the share button.
    val selectedIndex = remember { mutableIntStateOf(0) }
    val listState = rememberLazyListState()

    val displayedLogs: List<String> =
        remember(logs, selectedIndex.intValue, categories) {
            categories.getOrNull(selectedIndex.intValue)?.let { logs[it] } ?: emptyList()
        }

    // Auto-scroll to bottom when logs or selected category change
    LaunchedEffect(displayedLogs, selectedIndex.intValue) {
        // Guards against an empty list, whose lastIndex is -1 and is not a valid item to scroll
        // to.
        if (displayedLogs.isNotEmpty()) {
            listState.scrollToItem(displayedLogs.lastIndex)
        }
    }

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Category selector
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            categories.forEachIndexed { index, category ->
                Text(
                    text = category.label,
                    modifier = Modifier
                        .height(60.dp)
                        .clickable { selectedIndex.intValue = index }
                        .padding(horizontal = 12.dp)
                        .wrapContentHeight(),
                    color = if (selectedIndex.intValue == index) colorResource(R.color.q) else colorResource(
                        R.color.s
                    ),
                    textAlign = TextAlign.Center,
                    style = AppTypography.semiBoldStyle24
                )
            }
        }

        // Logs display
        LazyColumn(
            Modifier
                .fillMaxSize()
                .weight(1f)
                .padding(horizontal = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Receives the LazyColumn's scope explicitly, since the helper is not written as a
            // LazyListScope extension.
            populateLogItems(displayedLogs, this)
        }

        // Share logs button
        categories.getOrNull(selectedIndex.intValue)?.let { selectedCategory ->
            CustomButton(
                "",
                text = "Share logs",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                colorStyle = ColorStyle.Stroke,
                onClick = {
                activity?.let { act ->
                    act.shareLogs(logs, selectedCategory)
                }
            })
        }
    }
}

/**
 * Adds one full-width black Text per line; items get no explicit key, so rows are identified by
 * position.
 */
private fun populateLogItems(logs: List<String>, scope: LazyListScope) {
    scope.items(
        items = logs
    ) { item ->
        Text(
            item,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            style = TextStyle(
                fontWeight = FontWeight.Medium,
                fontSize = 14.sp,
                lineHeight = 16.sp
            )
        )
    }
}

/**
 * Builds a text/plain share from one tag's lines, served through FileProvider under the authority
 * of the package name plus ".fileprovider".
 */
fun Context.shareLogs(
    logs: Map<AdLogger.LogTag, List<String>>,
    category: AdLogger.LogTag
) {
    val context = this
    // A missing tag or an empty list returns without writing a file or opening the chooser.
    val logLines = logs[category] ?: return
    if (logLines.isEmpty()) return

    try {
        val cacheDir: File = context.cacheDir

        // Create temp file
        val tempFile = File.createTempFile("logs_${category.name.lowercase()}", ".txt", cacheDir)

        // Write logs to file
        tempFile.writeText(logLines.joinToString("\n"))

        // Get URI using FileProvider
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            tempFile
        )

        // Create share intent
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the receiving app read the content URI without holding its own permission to
            // the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // Launch share dialog
        context.startActivity(
            Intent.createChooser(shareIntent, "Share ${category.name} logs...")
        )
    } catch (e: Exception) {
        // Any failure, such as a write error or an unresolvable provider path, is only printed, so
        // the user sees no feedback.
        e.printStackTrace()
    }
}

package com.brivofen

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.host.AppComposables
import app.uikit.theme.AppTheme
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext

/**
 * The launcher: shows the app's host (navigation graph) under the app's theme, edge to edge.
 * The debug-panel deep link reaches the NavHost through the activity's intent.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The screens resolve from the Koin the application started now, not one cached by an earlier start.
        setContent { KoinContext(GlobalContext.get()) { AppTheme { AppComposables.appContent() } } }
    }
}

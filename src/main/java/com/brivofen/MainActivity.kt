package com.brivofen

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.host.AppComposables
import app.uikit.theme.AppTheme

/**
 * The launcher: shows the app's host (navigation graph) under the app's theme, edge to edge.
 * The debug-panel deep link reaches the NavHost through the activity's intent.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { AppTheme { AppComposables.appContent() } }
    }
}

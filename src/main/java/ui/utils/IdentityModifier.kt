package ui.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 原样返回修饰符
 */
val identityModifier: @Composable Modifier.() -> Modifier = { this }

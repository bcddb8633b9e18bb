/*
 * Describes one wallpaper option: a name and description, a drawable id or a brush, and a preview
 * color.
 */
package com.example

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

data class AppWallpaper(
    val id: Int,
    val name: String,
    val description: String,
    val isResource: Boolean,
    val drawableId: Int = 0,
    val brush: Brush? = null,
    val previewColor: Color
)

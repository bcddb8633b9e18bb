/*
 * Describes one category entry with its link, emoji, gradient colors, test tag and default
 * container and text colors.
 */
package com.example

import androidx.compose.ui.graphics.Color

data class CategoryOption(
    val title: String,
    val emoji: String,
    val url: String,
    val colorStart: Color,
    val colorEnd: Color,
    val testTag: String,
    val containerColor: Color = Color(0xFFE1E2EC),
    val textColor: Color = Color(0xFF44474E)
)

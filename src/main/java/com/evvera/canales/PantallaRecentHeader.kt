/*
 * Draws the bold white heading that labels the list of recent searches inside a lazy list.
 */
package com.evvera.canales

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope arrives as a plain argument from the caller's item block, and the 9 dp bottom
 * padding separates the heading from the entries that follow.
 */
@Composable fun PantallaRecentHeader(item: androidx.compose.foundation.lazy.LazyItemScope) =
Text("Lo último que buscaste", color = Color.White, fontSize = 14.sp,
fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 9.dp))

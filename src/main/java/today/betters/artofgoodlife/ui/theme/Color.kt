/*
 * Defines the app's fixed colours as opaque ARGB values; other files derive translucent versions
 * with copy(alpha = …) instead of adding more constants.
 */
package today.betters.artofgoodlife.ui.theme

import androidx.compose.ui.graphics.Color

val EmeraldPrimary = Color(0xFF10B981)
val EmeraldDark = Color(0xFF047857)
val AmberWarning = Color(0xFFF59E0B)
val BlueAccent = Color(0xFF3B82F6)
val White = Color(0xFFFFFFFF)

val Slate100 = Color(0xFFF1F5F9)
val Slate400 = Color(0xFF94A3B8)
val Slate600 = Color(0xFF475569)
val Slate700 = Color(0xFF334155)
val Slate800 = Color(0xFF1E293B)
val Slate900 = Color(0xFF0F172A)

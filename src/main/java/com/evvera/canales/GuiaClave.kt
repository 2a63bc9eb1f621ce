/*
 * Lets a per-channel key function serve index-based lookups by reading the channel from items.
 */
package com.evvera.canales

class GuiaClave(private val key: (Canal) -> Any, private val items: List<Canal>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}

/*
 * Turns M3U text into a lazy sequence of ChannelDraft: parse holds the last #EXTINF text and
 * #EXTGRP group until an address line pairs with them, and draft splits that text into a title and
 * attributes. Lines are read only while the sequence is iterated, so the reader must stay open
 * until iteration ends.
 */
package app.parse

import java.io.BufferedReader

/**
 * Streams the entries of an M3U file: each #EXTINF line with the address line after it gives one
 * [ChannelDraft]. The EPG address of the #EXTM3U header (url-tvg or x-tvg-url) goes to onHeader.
 */
object M3uParser {
    private val attribute = Regex("([A-Za-z0-9_-]+)=\"([^\"]*)\"")

    fun parse(reader: BufferedReader, onHeader: (String) -> Unit): Sequence<ChannelDraft> = sequence {
        var info: String? = null
        var extGroup: String? = null
        for (raw in reader.lineSequence()) {
            val line = raw.trim().removePrefix("\uFEFF")
            when {
                line.isEmpty() -> Unit
                line.startsWith("#EXTM3U") -> {
                    val attrs = attributes(line)
                    val epgUrl = attrs["url-tvg"] ?: attrs["x-tvg-url"]
                    if (!epgUrl.isNullOrBlank()) onHeader(epgUrl)
                }
                line.startsWith("#EXTINF:") -> {
                    info = line.substring(8)
                    extGroup = null
                }
                // Each #EXTINF clears the group, so an #EXTGRP counts only when it comes between
                // its #EXTINF and the address line.
                line.startsWith("#EXTGRP:") -> extGroup = line.substring(8).trim()
                line.startsWith("#") -> Unit
                else -> {
                    // An address with no pending #EXTINF is skipped; clearing info after yielding
                    // means each #EXTINF yields at most one draft.
                    val extinf = info ?: continue
                    yield(draft(extinf, line, extGroup))
                    info = null
                    extGroup = null
                }
            }
        }
    }

    // The title follows the first comma outside quotes; the attributes come before it.
    private fun draft(extinf: String, url: String, extGroup: String?): ChannelDraft {
        var quoted = false
        var comma = -1
        for (i in extinf.indices) {
            val c = extinf[i]
            // For tvg-name="A, B",News the comma inside the quotes is passed over and the title
            // becomes News.
            if (c == '"') quoted = !quoted
            else if (c == ',' && !quoted) {
                comma = i
                break
            }
        }
        val head = if (comma >= 0) extinf.substring(0, comma) else extinf
        val title = if (comma >= 0) extinf.substring(comma + 1).trim() else ""
        val attrs = attributes(head)
        // Falls back from the title to tvg-name to the address, which is never empty because blank
        // lines are skipped before this point.
        val name = title.ifEmpty { attrs["tvg-name"]?.trim().orEmpty() }.ifEmpty { url }
        val group = attrs["group-title"]?.trim()?.takeIf { it.isNotEmpty() } ?: extGroup.orEmpty()
        return ChannelDraft(
            name,
            url,
            group,
            attrs["tvg-logo"]?.trim()?.takeIf { it.isNotEmpty() },
            attrs["tvg-id"]?.trim()?.takeIf { it.isNotEmpty() },
            attrs["tvg-chno"]?.trim()?.toIntOrNull() ?: 0,
            attrs["catchup-days"]?.trim()?.toIntOrNull() ?: 0,
            attrs["catchup"]?.trim()?.takeIf { it.isNotEmpty() },
            attrs["catchup-source"]?.trim()?.takeIf { it.isNotEmpty() },
        )
    }

    /**
     * Keys are lowercased so TVG-ID matches tvg-id; for a repeated key the last occurrence wins.
     */
    private fun attributes(text: String): Map<String, String> =
        attribute.findAll(text).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
}

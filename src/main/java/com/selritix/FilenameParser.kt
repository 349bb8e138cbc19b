/*
 * Strips the path and extension, collects the text inside parentheses or brackets as tags, and
 * removes those tags from the title.
 */
package com.selritix

/** Splits a game file name into a clean title and its bracketed tags, e.g. region and revision. */
object FilenameParser {
    private val tag = Regex("""[(\[]([^)\]]*)[)\]]""")

    fun parse(name: String): Pair<String, List<String>> {
        val base = name.substringAfterLast('/').let { n -> if ('.' in n) n.substringBeforeLast('.') else n }
        val tags = tag.findAll(base).map { it.groupValues[1].trim() }.filter { it.isNotEmpty() }.toList()
        // For example, "Game_Name (USA) [v1.1].iso" gives "Game Name" with the tags USA and v1.1.
        val title = base.replace(tag, " ").replace('_', ' ').replace(Regex("\\s+"), " ").trim()
        return (title.ifEmpty { base }) to tags
    }
}

package app.search

import java.text.Normalizer
import java.util.Locale

/**
 * Search text folding shared by channel names and programme titles: the stored search columns and
 * the typed query are folded the same way, so a query matches by plain substring.
 */
object SearchTerms {
    private val marks = Regex("\\p{Mn}+")
    private val spaces = Regex("\\s+")

    // Lowercase without diacritics, with runs of white space made one space.
    @JvmStatic
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD)
            .replace(marks, "")
            .lowercase(Locale.ROOT)
            .replace(spaces, " ")
            .trim()

    @JvmStatic
    fun tokenize(query: String): List<String> =
        normalize(query).split(' ').filter { it.isNotEmpty() }

    @JvmStatic
    fun matchesAll(text: String, terms: List<String>): Boolean =
        terms.all { text.contains(it) }
}

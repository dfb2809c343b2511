package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

data class SearchHistory(val start: String, val end: String)

/**
 * Searched routes, newest first, kept in KvStore so they survive a restart.
 */
object HistoryRepository {
    private const val KEY_HISTORY = "search_history"

    fun getHistory(): List<SearchHistory> {
        val json = KvStore.getString(KEY_HISTORY)
        if (json.isNullOrEmpty()) return emptyList()
        // Reads what addHistory wrote; the empty string left by clearHistory is caught above.
        return Gson().fromJson(json, object : TypeToken<List<SearchHistory>>() {}.type)
    }

    /** A route searched again moves to the front instead of appearing twice. */
    fun addHistory(start: String, end: String) {
        // For example, [A-B, C-D] plus C-D gives [C-D, A-B]. The list is never trimmed.
        val history = listOf(SearchHistory(start, end)) + getHistory().filterNot { it.start == start && it.end == end }
        KvStore.put(KEY_HISTORY, Gson().toJson(history))
    }

    fun clearHistory() = KvStore.put(KEY_HISTORY, "")
}

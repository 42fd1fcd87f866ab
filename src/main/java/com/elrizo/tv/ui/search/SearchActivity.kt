/*
 * Runs a search screen that finds channels and programme listings for a typed or spoken query and
 * hands the picked channel back to the screen that opened it. performSearch fills the list in
 * stages: matching channels, then title matches, then archive hits from the past week, then
 * description matches, each stage calling showItems with the whole list so far. buildResults turns
 * programmes into rows, drops those whose channel is hidden or not found, and labels each with
 * when and where it airs. Picks go through onPicked, which saves the query to a history of at most
 * ten entries and finishes with a result.
 */
package com.elrizo.tv.ui.search

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.recycler.BaseActivity
import app.recycler.moveFocusByPages
import callbacks.VoiceResultCallback
import util.ChannelKeys
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.databinding.SearchBinding
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listeners.VoiceButtonListener
import app.data.model.Channel
import app.data.model.Programme
import playback.ScrollRunnable
import app.search.ChannelRow
import app.search.HeaderRow
import app.search.NoAction
import app.search.ProgrammeRow
import app.search.RecentQueryRow
import app.search.SearchEditorActionListener
import app.search.SearchPrefs
import app.search.SearchResultsAdapter
import app.search.SearchResultsCoroutine
import app.search.SearchRow
import app.search.SearchStoreFactory
import app.search.SearchTextWatcher

class SearchActivity : BaseActivity() {

    /**
     * Cancelled by showHistory, so a running search stops before history rows replace its results.
     */
    var searchJob: Job? = null

    val elriZoApp: ElriZoApp
        get() = this.application as ElriZoApp

    lateinit var binding: SearchBinding
    /**
     * Built on first use; saveQuery casts its value to SearchPrefs and writes the history into its
     * prefs.
     */
    val historyStore = lazy(SearchStoreFactory(this, 1))
    /**
     * Newest first, at most 10 entries once saveQuery has run; showHistory lists these, and
     * saveQuery compares against this to skip unneeded writes.
     */
    var history: List<String> = emptyList()
    /**
     * Set by setQueryText; showItems clears it on the first non-empty list after scrolling to the
     * first real row, and performSearch clears it after its last stage.
     */
    var ignoreTextChange: Boolean = false
    /**
     * startVoiceInput launches the recognizer only while this is true and sets it false once no
     * recognizer is found.
     */
    var voiceAvailable: Boolean = false

    /**
     * Lazily built; buildResults casts its value to DateFormat to format programme start times.
     */
    val dateFormat = lazy(SearchStoreFactory(this, 0))

    val resultsAdapter = SearchResultsAdapter(this::onPicked)

    /**
     * Registered while the activity is constructed, as activity result launchers must be
     * registered before the activity starts; results go to VoiceResultCallback.
     */
    val speechLauncher: ActivityResultLauncher<Intent> = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        VoiceResultCallback(this)
    )


    /**
     * Builds the binding by hand from the inflated layout instead of calling an inflate helper, so
     * every required view is checked first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.show_with_viewbinding, null, false)
        val emptyView = root.findViewById<TextView>(R.id.listAddButton)
        val queryInput = root.findViewById<EditText>(R.id.startEomLabel)
        val resultsList = root.findViewById<RecyclerView>(R.id.subtitleSizeSeekBar)
        val voiceButton = root.findViewById<ImageView>(R.id.accountSummary)
        // The first missing view in the order checked names the exception, e.g. a missing results
        // list with a present input reports that list's resource name.
        if (emptyView == null || queryInput == null || resultsList == null || voiceButton == null) {
            val missingId = when {
                emptyView == null -> R.id.listAddButton
                queryInput == null -> R.id.startEomLabel
                resultsList == null -> R.id.subtitleSizeSeekBar
                else -> R.id.accountSummary
            }
            throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
        }
        val localBinding = SearchBinding(root as LinearLayout, emptyView, queryInput, resultsList, voiceButton)
        this.binding = localBinding
        this.setContentView(root)

        binding.resultsList.layoutManager = LinearLayoutManager(this)
        binding.resultsList.adapter = resultsAdapter

        // The list is replaced wholesale with notifyDataSetChanged several times per search, and
        // with no animator those swaps draw without change animations.
        binding.resultsList.itemAnimator = null

        // -1 when the caller sent no playlist extra; the text watcher receives this id for every
        // query.
        val playlistId = intent.getLongExtra("playlist", -1L)
        binding.queryInput.addTextChangedListener(SearchTextWatcher(this, playlistId))
        binding.queryInput.setOnEditorActionListener(SearchEditorActionListener(this))
        binding.voiceButton.setOnClickListener(VoiceButtonListener(this))

        binding.queryInput.requestFocus()
        // The block runs in lifecycleScope, which cancels it when the activity is destroyed.
        this.lifecycleScope.launch { SearchResultsCoroutine(this@SearchActivity) }
    }

    /**
     * Search and voice-assist keys are consumed on both down and up, and voice input starts only
     * on key-up, so one press launches it once. Page and channel keys are consumed only while the
     * results list has focus; otherwise they go to super like every other key.
     */
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        // KEYCODE_VOICE_ASSIST starts voice input like KEYCODE_SEARCH.
        if (event.keyCode != KeyEvent.KEYCODE_SEARCH && event.keyCode != KeyEvent.KEYCODE_VOICE_ASSIST) {
            val direction = when (event.keyCode) {
                // Channel up/down page through results like page up/down.
                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP -> -1
                KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> 1
                else -> 0
            }
            if (direction != 0 && binding.resultsList.hasFocus()) {
                // Focus moves on ACTION_DOWN only, but the matching ACTION_UP is also consumed so
                // it does not reach super.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    binding.resultsList.moveFocusByPages(
                        direction,
                        resources.getDimensionPixelSize(R.dimen.recent_horizontal_offset)
                    )
                }
                return true
            }
            return super.handleKeyEvent(event)
        } else {
            if (event.action == KeyEvent.ACTION_UP) startVoiceInput()
            return true
        }
    }

    /**
     * Each stage shows the full list built so far, so channel results appear before any listing
     * call returns. Limits: 50 channels, 60 current titles, 60 titles from the past week, 50
     * description matches.
     */
    suspend fun performSearch(playlistId: Long, q: String) {
        val now = System.currentTimeMillis()
        val hidden = this.elriZoApp.repository.getHiddenChannelKeys(playlistId)
        val matchedChannels = this.elriZoApp.repository.searchChannels(playlistId, q, 50)
            .filter { ChannelKeys.keyOf(it) !in hidden }
        // 10 is only the starting capacity; the list can hold a header and up to 50 channels.
        val baseItems =
            buildList<SearchRow>(10) {
                if (matchedChannels.isNotEmpty()) {
                    add(HeaderRow(getString(R.string.search_section_channels)))
                    addAll(matchedChannels.map(::ChannelRow))
                }
            }

        showItems(baseItems)

        val currentBroadcasts = this.elriZoApp.apiService.searchTitles(60, now, q)
        val withCurrentInfo = buildResults(playlistId, currentBroadcasts, now, hidden)
        showItems(baseItems + withHeader(withCurrentInfo))

        val recentBroadcasts =
            this.elriZoApp.apiService.searchTitlesBetween(q, now - DateUtils.WEEK_IN_MILLIS, now, 60)
        val withRecentInfo = buildResults(playlistId, recentBroadcasts, now, hidden)
        val archiveHits = withRecentInfo.filter { it.playsFromArchive }
        val airedNow = withCurrentInfo.filter { it.programme.start <= now }
        val airedLater = withCurrentInfo.filter { it.programme.start > now }
        // Example at 20:00: a 19:30 title match, an archive-playable match from yesterday and a
        // 21:00 match appear in that order.
        val combined = airedNow + archiveHits + airedLater
        showItems(baseItems + withHeader(combined))

        // Only ids from the current title results are collected, so extra holds description
        // matches not already listed there.
        val seen = mutableSetOf<Long>()
        for (info in withCurrentInfo) {
            seen.add(info.programme.programmeId)
        }
        val anyTime = this.elriZoApp.apiService.searchDescriptions(50, now, q)
        val withAnyInfo = buildResults(playlistId, anyTime, now, hidden)
        val extra = withAnyInfo.filter { it.programme.programmeId !in seen }
        showItems(baseItems + withHeader(combined + extra))

        this.ignoreTextChange = false
    }

    /**
     * An empty programme list returns at once without a repository call. Channels are matched by
     * tvgId against each programme's epgChannelId; when several share a tvgId the first is used,
     * and programmes whose channel is hidden or absent are dropped.
     */
    suspend fun buildResults(playlistId: Long, programmes: List<Programme>, now: Long, hidden: Set<String>): List<ProgrammeRow> {
        if (programmes.isEmpty()) return emptyList()

        // Batch the channel lookups for every matched programme — one query, not one per row.
        val keyToChannel = this.elriZoApp.repository
            .getChannelsByTvgIds(playlistId, programmes.mapTo(ArrayList()) { it.epgChannelId })
            .filter { ChannelKeys.keyOf(it) !in hidden }
            .groupBy { it.tvgId }
            .mapValues { it.value.first() }

        // Midnight of the current day in the device time zone, used to tell today's programmes
        // from other days.
        val tz = TimeZone.getDefault()
        val startOfToday = Calendar.getInstance(tz).apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

        return programmes.mapNotNull { programme ->
            val epgId = programme.epgChannelId
            val start = programme.start
            val stop = programme.stop
            val channel = keyToChannel[epgId] ?: return@mapNotNull null
            val ch = channel.name
            val catchup = channel.catchupDays
            // Example with catchupDays 3 and now at noon on day 10: a programme from 20:00 to
            // 21:00 on day 8 has ended and starts after noon on day 7, so it plays from the
            // archive; one from day 6 does not, nor does any programme on a channel with
            // catchupDays 0.
            val playsFromArchive = stop <= now && catchup > 0 && start >= now - catchup * DateUtils.DAY_IN_MILLIS
            val detailText = when {
                // Airing means now lies in the half-open range from start up to stop.
                start <= now && now < stop ->
                    this.getString(R.string.search_airing_on, ch)
                else -> {
                    val dateLabel = (this.dateFormat.value as DateFormat).format(Date(start))
                    val startDay = Calendar.getInstance(tz).apply {
                        timeInMillis = start
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }.timeInMillis
                    // Comparing midnights means 23:30 today counts as today while 00:30 tomorrow
                    // gets the weekday form.
                    if (startDay == startOfToday) {
                        this.getString(R.string.search_airing_later_today, dateLabel, ch)
                    } else {
                        this.getString(
                            R.string.search_airing_later_on,
                            DateUtils.formatDateTime(
                                this, start,
                                DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_ABBREV_WEEKDAY
                            ),
                            dateLabel,
                            ch
                        )
                    }
                }
            }
            ProgrammeRow(programme, channel, detailText, playsFromArchive)
        }
    }

    /**
     * Headers are ignored; a recent query only fills the input, while channel and programme picks
     * save the query and finish.
     */
    private fun onPicked(row: SearchRow) {
        when (row) {
            is HeaderRow -> return  // section labels are not interactive
            is RecentQueryRow -> {
                setQueryText(row.query)
                binding.queryInput.setSelection(binding.queryInput.length())
            }
            is ChannelRow -> {
                saveQuery(binding.queryInput.text.toString())
                returnChoice(row.channel, null)
            }
            is ProgrammeRow -> {
                saveQuery(binding.queryInput.text.toString())
                // The start is passed only for archive-playable programmes; otherwise just the
                // channel is returned.
                returnChoice(row.channel, if (row.playsFromArchive) row.programme.start else null)
            }
            else -> {}
        }
    }

    // Hands the picked channel back to the screen that opened search; a programme that plays from
    // the archive also gives its start, where playback begins.
    fun returnChoice(channel: Channel, archiveStart: Long?) {
        // The same key that ChannelKeys gives for filtering hidden channels identifies the channel
        // to the caller.
        val data = Intent().putExtra("channelKey", ChannelKeys.keyOf(channel))
        if (archiveStart != null) data.putExtra("start", archiveStart)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Example: with history ["news", "Sport"], saving " sport " stores ["sport", "news"]. Queries
     * under 2 characters after trimming are ignored.
     */
    fun saveQuery(query: String) {
        val trimmed = query.trim()
        if (trimmed.length < 2) return
        val store = this.historyStore.value as SearchPrefs
        // Whitespace runs collapse to single spaces, and the separator character is removed so the
        // joined string splits back into the same queries.
        val normalized = SearchPrefs.whitespaceRegex.replace(trimmed, " ").replace("\u001e", "")
        // Newest query first, older case-insensitive duplicates dropped, at most 10 kept.
        val result = if (normalized.isEmpty()) {
            this.history
        } else {
            (listOf(normalized) + this.history.filter { !it.equals(normalized, ignoreCase = true) }).take(10)
        }
        // List equality is element by element, so re-saving the newest entry exactly as stored
        // writes nothing.
        if (result != this.history) {
            val editor = store.prefs.edit()
            editor.putString("queries", result.joinToString("\u001e"))
            editor.apply()
        }
        this.history = result
    }

    fun setQueryText(text: String) {
        // Set before setText, because text listeners run during setText and the next non-empty
        // result list should then scroll to its first real row.
        this.ignoreTextChange = true
        binding.queryInput.setText(text)
        binding.queryInput.setSelection(binding.queryInput.length())
    }

    fun showItems(items: List<SearchRow>) {
        resultsAdapter.rows = items
        resultsAdapter.notifyDataSetChanged()
        binding.emptyView.isVisible = items.isEmpty()
        // The flag is kept until a non-empty list arrives; the scroll is posted so it runs after
        // the list has taken the new rows.
        if (!ignoreTextChange || items.isEmpty()) return
        ignoreTextChange = false
        // Skips the leading header, e.g. with a header then channel rows the scroll targets
        // position 1.
        for (pos in items.indices) {
            if (items[pos] !is HeaderRow) {
                binding.resultsList.post(ScrollRunnable(pos, this))
                break
            }
        }
    }

    /**
     * Shows recent queries under a header with a trailing NoAction row; with no history the list
     * is simply cleared, and the empty view stays hidden in both cases.
     */
    fun showHistory() {
        searchJob?.cancel(null)
        binding.emptyView.isVisible = false
        if (history.isEmpty()) {
            resultsAdapter.rows = emptyList<SearchRow>()
            resultsAdapter.notifyDataSetChanged()
            return
        }
        val list: List<SearchRow> =
            (listOf<SearchRow>(HeaderRow(getString(R.string.search_section_recent))) + history.map { query ->
                RecentQueryRow(
                    query
                )
            }) + NoAction
        resultsAdapter.rows = list
        resultsAdapter.notifyDataSetChanged()
    }

    /**
     * Without a recognizer it falls back to focusing the text input.
     */
    fun startVoiceInput() {
        if (!voiceAvailable) {
            binding.queryInput.requestFocus()
            return
        }
        try {
            this.speechLauncher.launch(this.createSpeechIntent())
        } catch (e: ActivityNotFoundException) {
            voiceAvailable = false
            binding.voiceButton.visibility = View.GONE
            binding.queryInput.requestFocus()
        }
    }

    fun createSpeechIntent(): Intent {
        // The standard recognize-speech action and extras, spelled out as strings: a free-form
        // model, a prompt and one result.
        return Intent("android.speech.action.RECOGNIZE_SPEECH")
            .putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
            .putExtra("android.speech.extra.PROMPT", this.getString(R.string.voice_search_prompt))
            .putExtra("android.speech.extra.MAX_RESULTS", 1)
    }

    /**
     * An empty list gets no header, so a stage with no matches adds no lone section label.
     */
    fun withHeader(rows: List<SearchRow>): List<SearchRow> = when {
        rows.isEmpty() -> emptyList()
        else -> (listOf(HeaderRow(getString(R.string.search_section_matches))) + rows)
    }
}

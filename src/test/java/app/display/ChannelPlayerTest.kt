package app.display

import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.Display
import android.view.Surface
import android.view.KeyEvent
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import util.ChannelKeys
import android.view.View
import androidx.media3.common.Player
import app.data.model.Channel
import app.data.model.Playlist
import app.data.model.PlaylistType
import app.ui.actions.PlayerMode
import com.elrizo.tv.data.db.MuskDatabase
import com.elrizo.tv.ElriZoApp
import com.elrizo.tv.R
import com.elrizo.tv.ui.main.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import stubs.IptvServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChannelPlayerTest {
    private val app = RuntimeEnvironment.getApplication() as ElriZoApp
    private val server = IptvServer.start(0)
    private lateinit var activity: MainActivity

    // The device's decoders: codecs that copy input to output, for the samples' H.264 and AAC.
    @Before
    fun decoders() {
        for ((mime, video) in listOf(MediaFormat.MIMETYPE_VIDEO_AVC to true, MediaFormat.MIMETYPE_AUDIO_AAC to false)) {
            // Audio comes out as a block of silent PCM frames for each input buffer.
            ShadowMediaCodec.addDecoder("sample.$mime", ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output ->
                if (video) output.put(input) else output.put(ByteArray(4096)).also { input.position(input.limit()) }
            })
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
            if (video) caps.setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileBaseline; level = CodecProfileLevel.AVCLevel31 }))
                .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("sample.$mime").setIsEncoder(false).setCapabilities(caps.build()).build())
        }
    }

    @After
    fun close() {
        if (::activity.isInitialized) activity.playback.releasePlayer()
        server.stop()
        StreamType.typeByUrl.clear()
        MuskDatabase.instance?.close()
        MuskDatabase.instance = null
    }

    // Imports the playlist as the add-playlist form does, opens the main screen and hands the
    // player the channel list, as the channel list does when a channel is picked.
    private fun channels(path: String, guide: String? = null): List<Channel> = runBlocking {
        app.importPlaylist(Playlist(0, "Sample", PlaylistType.M3U, server.url(path), null, null, guide?.let(server::url), 0), app.cacheDir)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        app.repository.channelDao.getChannels(app.repository.getFirstPlaylist()!!.playlistId)
    }

    private fun play(channels: List<Channel>, name: String) =
        activity.playback.setChannels(channels.indexOfFirst { it.name == name }, channels)

    private val player get() = activity.playback.playerHolder!!.player

    private fun runUntil(seconds: Long = 30, stepMs: Long = 50, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: ${activity.binding.playerStatusText.text}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(20)
        }
    }

    private fun playing() = player.playbackState == Player.STATE_READY && player.isPlaying

    @Test
    fun hlsChannelPlays() {
        play(channels("/playlist.m3u"), "News One")
        runUntil { playing() }
        assertEquals(StreamType.HLS, activity.playback.streamType)
        assertEquals(server.url("/streams/news-one/index.m3u8"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(View.GONE, activity.binding.playerMessage.visibility)
    }

    @Test
    fun progressiveChannelPlays() {
        play(channels("/playlist.m3u"), "News Two")
        runUntil { playing() }
        assertEquals(StreamType.PROGRESSIVE, activity.playback.streamType)
        assertTrue(player.currentTracks.isTypeSelected(androidx.media3.common.C.TRACK_TYPE_VIDEO))
    }

    // 404 is classed REFUSED: one retry after 2 s, then the not-found message with its status.
    @Test
    fun missingStreamIsRetriedOnceThenShownAsNotFound() {
        play(channels("/playlist.m3u"), "Sport One")
        runUntil { activity.playback.retryVisible }
        assertEquals(PlaybackError.REFUSED, activity.playback.lastError)
        assertEquals(View.VISIBLE, activity.binding.playerMessage.visibility)
        val notFound = activity.getString(R.string.player_error_not_found, 404)
        runUntil { activity.binding.playerStatusText.text.toString() == notFound }
        assertEquals(1, activity.playback.retryCount)
        assertFalse(activity.playback.retryVisible)
    }

    @Test
    fun streamTypeIsGuessedFromTheUrl() {
        assertEquals(StreamType.HLS, StreamType.getStreamType("http://tv/live/1.M3U8?token=a#t"))
        assertEquals(StreamType.HLS, StreamType.getStreamType("http://tv/live.php?stream=1&Type=m3u8"))
        assertEquals(StreamType.HLS, StreamType.getStreamType("http://tv/hls/index.m3u8/chunks"))
        assertEquals(StreamType.PROGRESSIVE, StreamType.getStreamType("http://tv/movie.mkv?type=hls"))
        assertEquals(StreamType.PROGRESSIVE, StreamType.getStreamType("http://tv/live/1?output=ts"))
    }

    // A URL without extension is tried as progressive; the HLS answer fails to parse, the player
    // switches to HLS once, and the type that worked is remembered for the URL.
    @Test
    fun wronglyGuessedTypeSwitchesAndIsRemembered() {
        val channels = channels("/streams/types.m3u")
        play(channels, "Plain Live")
        runUntil { playing() }
        assertEquals(StreamType.HLS, activity.playback.streamType)
        assertEquals(StreamType.HLS, synchronized(StreamType.typeByUrl) { StreamType.typeByUrl[server.url("/streams/news-one/live")] })
    }

    // Picking another channel drops the failed one's message and retries and plays the new stream.
    @Test
    fun switchingChannelPlaysTheNewOne() {
        val channels = channels("/playlist.m3u")
        play(channels, "Sport One")
        runUntil { activity.playback.retryVisible }
        play(channels, "News Two")
        assertEquals(View.GONE, activity.binding.playerMessage.visibility)
        runUntil { playing() }
        assertEquals("News Two", activity.playback.currentChannel()!!.name)
        assertEquals(server.url("/streams/news-two.mp4"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    // The 25 fps sample is measured as 25 fps while it plays; the window then asks for the display
    // mode of the same size at 50 Hz, the lowest multiple of 25, and flags the switch for the renderer.
    @Test
    fun frameRatePicksTheDisplayMode() {
        val channels = channels("/playlist.m3u")
        val display = activity.windowManager.defaultDisplay
        val size = display.mode
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            *listOf(60f, 50f, 24f).mapIndexed { i, hz -> Display.Mode(i + 1, size.physicalWidth, size.physicalHeight, hz) }.toTypedArray())
        play(channels, "News One")
        // Robolectric's SurfaceView has no surface: frames render to a texture's, the clock stepped
        // by the player's 10 ms work interval so that they don't come late.
        player.setVideoSurface(Surface(SurfaceTexture(0)))
        val estimate = (activity.playback.frameRateListener as FrameRateListener).estimate
        runUntil(stepMs = 10) { estimate.frameRate > 0 }
        assertEquals(25, estimate.frameRate)
        runUntil { activity.window.attributes.preferredDisplayModeId != 0 }
        assertEquals(50f, display.supportedModes.single { it.modeId == activity.window.attributes.preferredDisplayModeId }.refreshRate, 0f)
        assertTrue(activity.playback.playerHolder!!.displayModeSwitch.pending.get())
    }

    // Left on the seek bar goes 30 s back through catch-up; the controls hide 5 s after the last key; the menu goes back to live.
    @Test
    fun seekBarSeeksAndControlsHide() {
        play(channels("/playlist.m3u"), "News One")
        runUntil { playing() }
        // The playing channel's row chosen again fills the screen; OK there shows the controls.
        activity.binding.channelRecycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.binding.overlay.visibility)
        assertTrue(activity.binding.seekBar.isFocused)
        activity.binding.seekBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(activity.playback.timeshifting)
        assertTrue(activity.playback.currentPositionMs() < System.currentTimeMillis() - 30_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000))
        assertEquals(View.VISIBLE, activity.binding.controls.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        assertEquals(View.GONE, activity.binding.controls.visibility)
        // The menu's "Back to live" ends the catch-up.
        activity.showMenu()
        val rows = activity.binding.menuItems
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text.toString() == "Back to live" }.performClick()
        assertFalse(activity.playback.timeshifting)
    }

    // In fullscreen each start and catch-up seek lists the channel's programmes and titles the one
    // at the playback position; Back closes that list, then the controls.
    @Test
    fun fullscreenTitlesTheProgrammeAtThePlaybackPosition() {
        val channels = channels("/playlist.m3u", "/guide.xml")
        runUntil { activity.channels.size == 6 && runBlocking { app.epgRepository.loadProgrammes(listOf("news.one"), 0L, Long.MAX_VALUE) }.isNotEmpty() }
        play(channels, "News Two")
        activity.binding.channelRecycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(activity.fullscreen)
        val title = { activity.binding.controlsTitle.text.toString() }
        val ok = { activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); shadowOf(Looper.getMainLooper()).idle() }
        val back = { activity.onBackPressedDispatcher.onBackPressed(); shadowOf(Looper.getMainLooper()).idle() }
        play(channels, "News One")
        runUntil { playing() && title().startsWith("Weather Hour  ") }
        // The lists of the player's earlier changes come in.
        repeat(5) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(PlayerMode.PLAYING, activity.programmeListMode)
        ok()
        back()
        assertEquals(null, activity.programmeListMode)
        assertEquals(View.VISIBLE, activity.binding.controls.visibility)
        back()
        assertEquals(View.GONE, activity.binding.controls.visibility)
        assertTrue(activity.fullscreen)
        // Left held on the seek bar goes back 8 min a step, into the programme before this hour's.
        ok()
        val hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L
        while (activity.playback.currentPositionMs() >= hour)
            activity.binding.seekBar.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 40))
        runUntil { title().startsWith("Business Today  ") }
    }

    // Runs entry [entry] of the playing channel's menu and picks row [row] of its dialog.
    private fun menu(entry: String, row: Int, forAll: Boolean = false) {
        activity.showMenu()
        val rows = activity.binding.menuItems
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { (it as? TextView)?.text.toString() == entry }.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)?.getChildAt(0) as? CheckBox)?.isChecked = forAll
        dialog.listView.performItemClick(null, row, 0)
    }

    // A picture mode picked from the menu is saved for the playing channel: a switch brings it back
    // on that channel and not on another; "for all" replaces it.
    @Test
    fun pictureModeIsSavedForTheChannel() {
        val channels = channels("/playlist.m3u")
        runUntil { activity.playlist != null }
        play(channels, "News Two")
        menu("Picture mode", 1)
        val saved = { activity.preferences.all.filterKeys { it.startsWith("display_mode") } }
        assertEquals(mapOf("display_mode:${activity.playlist!!.playlistId}:${ChannelKeys.keyOf(channels[1])}" to "16:9"), saved())
        val aspect = { activity.binding.playerView.forcedAspect }
        play(channels, "News One")
        assertEquals(0f, aspect(), 0f)
        play(channels, "News Two")
        assertEquals(16f / 9f, aspect(), 0.001f)
        menu("Picture mode", 2, forAll = true)
        assertEquals(mapOf("display_mode" to "4:3"), saved())
        play(channels, "News One")
        assertEquals(4f / 3f, aspect(), 0.001f)
    }

    // A 15-minute sleep timer from the menu shows its time left and stops playback once 15 minutes pass.
    @Test
    fun sleepTimerStopsPlayback() {
        play(channels("/playlist.m3u"), "News Two")
        runUntil { playing() }
        menu("Sleep timer", 1)
        assertEquals("Sleep timer: playback stops in 15 min", ShadowToast.getTextOfLatestToast())
        assertEquals("Stops in 15 min", activity.binding.sleepTimerText.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        assertTrue(activity.playback.playerHolder != null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(null, activity.playback.playerHolder)
        assertEquals(View.GONE, activity.binding.sleepTimerText.visibility)
    }

    // The samples have one audio track: the dialog lists it and a pick sets its override.
    @Test
    fun trackPickSetsTheOverride() {
        play(channels("/playlist.m3u"), "News Two")
        runUntil { playing() }
        activity.showTrackDialog(C.TRACK_TYPE_AUDIO, R.string.app_name, R.string.app_name)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.listView.adapter.getItem(0).toString().endsWith("(Mono)"))
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals(player.currentTracks.groups.first { it.type == C.TRACK_TYPE_AUDIO }.mediaTrackGroup,
            player.trackSelectionParameters.overrides.keys.single())
        assertFalse(dialog.isShowing)
    }
}

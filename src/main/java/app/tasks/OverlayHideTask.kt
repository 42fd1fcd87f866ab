package app.tasks

import app.guide.EpgController

/** The guide's auto-hide, posted [seconds] after the last use. */
class OverlayHideTask(private val controller: EpgController, val seconds: Int) : Runnable {
    override fun run() = controller.hideOverlay()
}

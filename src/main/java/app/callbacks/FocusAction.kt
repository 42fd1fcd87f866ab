package app.callbacks

import app.guide.EpgController
import app.guide.GuideSection

/** Runs once a guide channel row took focus (kind 3, the one made): the channels pane shows. */
class FocusAction(private val controller: EpgController, val kind: Int) : () -> Unit {
    override fun invoke() = controller.setSection(GuideSection.CHANNELS)
}

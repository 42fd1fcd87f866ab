/*
 * Deferred action on a channel position in MainActivity, chosen by kind when invoked. Kinds 0 and
 * 1 scroll the list to the index unless the activity is fullscreen, and kind 1 does so only while
 * the channel list has no mode set. Any other kind selects the channel at that index.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ChannelIndexAction implements Function0 {
   public final int kind;
   public final MainActivity activity;
   public final int index;

   @Override
   public final Object invoke() {
      Unit unit = Unit.INSTANCE;
      int index = this.index;
      MainActivity activity = this.activity;
      switch (this.kind) {
         case 0:
            if (!activity.fullscreen) {
               activity.scrollToPosition(index);
            }

            return unit;
         case 1:
            if (!activity.fullscreen && activity.channelData.mode == null) {
               activity.scrollToPosition(index);
            }

            return unit;
         default:
            activity.selectChannel(index, true);
            return unit;
      }
   }

   public ChannelIndexAction(MainActivity activity, int index, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.index = index;
   }
}

/*
 * Suspension frame for MainActivity.updateOverlay: its public fields hold that method's values
 * across suspension points, and resuming stores the result and re-enters updateOverlay with this
 * same object.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import app.data.model.Channel;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelSwitchContinuation extends ContinuationImpl {
   public int fetchCount;
   public Channel channel;
   public long endTime;
   public MainActivity mainActivity;
   public long startTime;
   public int index;
   public Object body;
   public int labelBits;
   public final MainActivity activity;

   public ChannelSwitchContinuation(MainActivity activity, ContinuationImpl completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.body = result;
      // Only the top bit is set; the lower label bits stay intact for updateOverlay to read.
      this.labelBits |= Integer.MIN_VALUE;
      return MainActivity.updateOverlay(this.activity, this);
   }
}

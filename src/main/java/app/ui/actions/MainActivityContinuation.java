/*
 * Suspension frame for MainActivity.applyLoadedChannels; its fields keep that method's values
 * while it is suspended, and invokeSuspend records the result and calls applyLoadedChannels again
 * with null and this frame.
 */
package app.ui.actions;

import com.elrizo.tv.ui.main.MainActivity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityContinuation extends ContinuationImpl {
   public Object result;
   public int resultFlags;
   public MainActivity savedActivity;
   public Object savedState;
   public MainActivity activityRef;
   public int savedIndex;
   public final MainActivity activity;

   public MainActivityContinuation(MainActivity activity, Continuation completion) {
      super(completion);
      this.activity = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Only the top bit of resultFlags changes; the lower bits are kept.
      this.resultFlags |= Integer.MIN_VALUE;
      return MainActivity.applyLoadedChannels(this.activity, null, this);
   }
}

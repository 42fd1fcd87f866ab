/*
 * Holds what ChannelDao.runForPlaylist keeps across a suspension; invokeSuspend stores the
 * delivered result and calls runForPlaylist again with this object as its continuation.
 */
package app.database;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Suspended state of ChannelDao.runForPlaylist
public final class DaoContinuation extends ContinuationImpl {
   public ChannelDao savedDao;
   public int label;
   public Object savedValue;
   public Object result;
   public final ChannelDao owner;

   public DaoContinuation(ChannelDao owner, Continuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the sign bit, so a label of 1 becomes Integer.MIN_VALUE + 1.
      this.label |= Integer.MIN_VALUE;
      return ChannelDao.runForPlaylist(this.owner, 0L, null, this);
   }
}

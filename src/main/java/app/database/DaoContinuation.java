package app.database;

import E2.d_2;
import G2.c_2;

// Suspended state of ChannelDao.runForPlaylist
public final class DaoContinuation extends c_2 {
   public ChannelDao savedDao;
   public int label;
   public Object savedValue;
   public Object result;
   public final ChannelDao owner;

   public DaoContinuation(ChannelDao owner, d_2 completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object n(Object result) {
      this.result = result;
      // Sets the sign bit of label, then re-enters runForPlaylist with this object and the stored
      // result.
      this.label |= Integer.MIN_VALUE;
      return ChannelDao.runForPlaylist(this.owner, 0L, null, this);
   }
}

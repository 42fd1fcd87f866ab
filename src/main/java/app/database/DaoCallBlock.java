package app.database;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

/**
 * Captures a dao, playlist id and batches so a later call can hand them, with its continuation, to
 * runForPlaylist.
 */
public final class DaoCallBlock implements Function1 {
   public final Sequence batches;
   public final long playlistId;
   public final ChannelDao dao;

   public DaoCallBlock(ChannelDao dao, long playlistId, Sequence batches) {
      this.dao = dao;
      this.playlistId = playlistId;
      this.batches = batches;
   }

   @Override
   public final Object invoke(Object continuation) {
      return ChannelDao.runForPlaylist(this.dao, this.playlistId, this.batches, (Continuation)continuation);
   }
}

package app.database;

import B2.r_2;
import E2.d_2;
import M2.l_2;

/**
 * Captures a dao, playlist id and block so a later call can hand them, with its continuation, to
 * runForPlaylist.
 */
public final class DaoCallBlock implements l_2 {
   public final r_2 block;
   public final long playlistId;
   public final ChannelDao dao;

   public DaoCallBlock(ChannelDao dao, long playlistId, r_2 block) {
      this.dao = dao;
      this.playlistId = playlistId;
      this.block = block;
   }

   @Override
   public final Object a(Object continuation) {
      return ChannelDao.runForPlaylist(this.dao, this.playlistId, this.block, (d_2)continuation);
   }
}

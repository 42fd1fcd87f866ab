/*
 * Coroutine body that asks the database for one channel's programmes that have not ended by time,
 * earliest start first, at most two of them.
 */
package app.epg;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class QueryChannelProgrammesAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final EpgRepository repository;
  public final String channelId;
  public final long time;

  public QueryChannelProgrammesAction(EpgRepository repository, String channelId, long time, Continuation completion) {
    super(2, completion);
    this.repository = repository;
    this.channelId = channelId;
    this.time = time;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((QueryChannelProgrammesAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new QueryChannelProgrammesAction(this.repository, this.channelId, this.time, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    // stop > time leaves out a programme ending exactly at time; with LIMIT 2 the rows are
    // typically the one airing at time and the one after it. Both arguments are passed as strings.
    return this.repository.database.rawQuery("SELECT id, epgChannelId, start, stop, title, description, searchTitle FROM programmes WHERE epgChannelId = ? AND stop > ? ORDER BY start LIMIT 2", new String[]{this.channelId, String.valueOf(this.time)});
  }
}

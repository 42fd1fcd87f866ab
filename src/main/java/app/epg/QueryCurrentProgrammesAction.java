/*
 * Coroutine body that finds, for a list of channel ids, the programmes airing at one instant and
 * returns them as a map from epgChannelId to programme.
 */
package app.epg;

import app.data.model.Programme;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class QueryCurrentProgrammesAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final EpgRepository repository;
  public final ArrayList channelIds;
  public final long time;

  public QueryCurrentProgrammesAction(EpgRepository repository, ArrayList channelIds, long time, Continuation completion) {
    super(2, completion);
    this.repository = repository;
    this.channelIds = channelIds;
    this.time = time;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((QueryCurrentProgrammesAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new QueryCurrentProgrammesAction(this.repository, this.channelIds, this.time, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    long time = this.time;
    // Both arguments get the same time, selecting start <= time < stop: a programme starting
    // exactly at time is included, one ending then is not.
    Iterable programmes = this.repository.database.query(this.channelIds, "start <= ? AND stop > ?", new String[]{String.valueOf(time), String.valueOf(time)}, "");
    int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(programmes, 10));
    // Sized from the row count, or 10 when that is unknown, through mapCapacity, with a floor of
    // 16.
    Map byChannel = new LinkedHashMap(capacity < 16 ? 16 : capacity);
    for (Object programme : programmes) {
      // If a channel has overlapping programmes, the last one returned wins, while its key keeps
      // the place of its first insert in iteration order.
      byChannel.put(((Programme) programme).epgChannelId, programme);
    }

    return byChannel;
  }
}

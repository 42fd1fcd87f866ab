/*
 * Coroutine body that searches the descriptions of upcoming programmes for a text and returns the
 * database rows ordered by start.
 */
package app.epg;

import app.db.Database;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SearchProgrammesAction extends SuspendLambda implements Function2<Object, Object, Object> {
  public final String query;
  public final EpgRepository repository;
  public final int limit;
  public final long time;

  public SearchProgrammesAction(EpgRepository repository, String query, long time, int limit, Continuation completion) {
    super(2, completion);
    this.repository = repository;
    this.query = query;
    this.time = time;
    this.limit = limit;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((SearchProgrammesAction) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new SearchProgrammesAction(this.repository, this.query, this.time, this.limit, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    ResultKt.throwOnFailure(result);
    // Only programmes whose stop is after time and less than 10800000 ms (three hours) later are
    // searched, and only descriptions are matched, so a NULL description never matches. The text
    // goes through Database.escapeLike and is wrapped in % to match anywhere; the row limit is
    // twice limit, so 20 gives 40.
    return this.repository.database.rawQuery("SELECT id, epgChannelId, start, stop, title, description, searchTitle FROM programmes WHERE stop > ? AND stop < ? AND description LIKE ? ORDER BY start LIMIT ?", new String[]{String.valueOf(this.time), String.valueOf(10800000L + this.time), "%" + Database.escapeLike(this.query) + "%", String.valueOf(this.limit * 2)});
  }
}

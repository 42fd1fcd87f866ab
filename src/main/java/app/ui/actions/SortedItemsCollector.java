/*
 * Suspend function that returns a sorted copy of a list using ItemComparator(1) and leaves the
 * input unchanged. It never suspends, so invoke returns the sorted list directly.
 */
package app.ui.actions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import sorting.ItemComparator;

public final class SortedItemsCollector extends SuspendLambda implements Function2<Object, Object, Object> {

    public final List items;

    public SortedItemsCollector(List list, Continuation continuation) {
        super(2, continuation);
        this.items = list;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        CoroutineScope scope = (CoroutineScope) value;
        return ((SortedItemsCollector) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SortedItemsCollector(this.items, continuation);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        ResultKt.throwOnFailure(value);
        Comparator caseInsensitive = String.CASE_INSENSITIVE_ORDER;
        Intrinsics.checkNotNullExpressionValue(caseInsensitive, "CASE_INSENSITIVE_ORDER");

        ItemComparator comparator = new ItemComparator(1);
        Collection collection = this.items;
        Intrinsics.checkNotNullParameter(collection, "<this>");

        // Empty or one-item lists are copied as they are, with no sort.
        if (collection.size() <= 1) {
            return CollectionsKt.toList(collection);
        }

        // Sorting an array copy keeps the input intact.
        Object[] array = collection.toArray(new Object[0]);
        Intrinsics.checkNotNullParameter(array, "<this>");

        if (array.length > 1) {
            // Arrays.sort on objects is stable, so items that the comparator ties keep their input
            // order.
            Arrays.sort(array, comparator);
        }
        // The result is a fixed-size list backed by the sorted array, so adding or removing
        // elements throws.
        return ArraysKt.asList(array);
    }
}

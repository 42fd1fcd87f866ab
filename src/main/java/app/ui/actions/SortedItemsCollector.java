package app.ui.actions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import sorting.ItemComparator;

/**
 * Returns the items sorted by ItemComparator(1) without reordering the given list.
 */
public final class SortedItemsCollector extends G2.i_2 implements M2.p_2 {

    public final List items;

    public SortedItemsCollector(List list, E2.d_2 continuation) {
        super(2, continuation);
        this.items = list;
    }

    @Override
    public final Object h(Object value, Object continuation) {
        T2.t_2 scope = (T2.t_2) value;
        return ((SortedItemsCollector) k((E2.d_2) continuation, scope)).n(A2.h_2.a);
    }

    @Override
    public final E2.d_2 k(E2.d_2 continuation, Object value) {
        return new SortedItemsCollector(this.items, continuation);
    }

    @Override
    public final Object n(Object value) {
        com.bumptech.glide.c_2.G(value);
        Comparator caseInsensitive = String.CASE_INSENSITIVE_ORDER;
        N2.h_2.d(caseInsensitive, "CASE_INSENSITIVE_ORDER");

        ItemComparator comparator = new ItemComparator(1);
        Collection collection = this.items;
        N2.h_2.e(collection, "<this>");

        // Empty or single-item input skips copying and sorting.
        if (collection.size() <= 1) {
            return B2.k_2.i0(collection);
        }

        Object[] array = collection.toArray(new Object[0]);
        N2.h_2.e(array, "<this>");

        if (array.length > 1) {
            // Arrays.sort on objects is stable, so items that compare equal keep their input
            // order.
            Arrays.sort(array, comparator);
        }
        return B2.j.F(array);
    }
}

/*
 * A q_2 callback bound to a j host. Its c method passes host to Intrinsics.checkNotNullParameter
 * and takes no other action.
 */
package app.lifecycle;

import N2.Intrinsics;

import androidx.lifecycle.k_2;
import androidx.lifecycle.q_2;
import androidx.lifecycle.s_2;

import c3.j;

public final class StateObserver implements q_2 {

    public final j host;

    public StateObserver(j host) {
        this.host = host;
    }

    @Override
    public final void c(s_2 source, k_2 event) {
        Intrinsics.checkNotNullParameter(this.host, "this$0");
    }
}

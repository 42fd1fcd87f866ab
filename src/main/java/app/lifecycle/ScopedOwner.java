/*
 * An s_2 that also exposes a j scope through getScope.
 */
package app.lifecycle;

import androidx.lifecycle.s_2;

import c3.j;

public interface ScopedOwner extends s_2 {
    j getScope();
}

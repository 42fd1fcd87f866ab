/*
 * Category for a named channel group, keyed "g:" plus the name, so group "News" gets key "g:News".
 */
package app.ui.actions;

import kotlin.jvm.internal.Intrinsics;

public final class GroupCategory extends Category {
   public final String name;

   public GroupCategory(String name) {
      super("g:" + name);
      // super runs first, so the key is already built when a null name is rejected here.
      Intrinsics.checkNotNullParameter(name, "name");
      this.name = name;
   }

   @Override
   public final String toString() {
      return "Group(name=" + this.name + ")";
   }

   /**
    * Hash and equality use only the name, so two instances for the same group are interchangeable.
    */
   @Override
   public final int hashCode() {
      return this.name.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (!(other instanceof GroupCategory)) {
         result = false;
      } else if (Intrinsics.areEqual(this.name, ((GroupCategory)other).name)) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }
}

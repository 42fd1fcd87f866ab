/*
 * Category singleton for the unfiltered channel list, keyed "all"; every AllCategory instance
 * equals every other and shares one fixed hash.
 */
package app.ui.actions;

public final class AllCategory extends Category {
   public static final AllCategory ALL = new AllCategory("all");

   @Override
   public final String toString() {
      return "All";
   }

   @Override
   public final int hashCode() {
      return 1916911225;
   }

   /**
    * Equality is by type alone, which keeps it consistent with the constant hashCode.
    */
   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (other instanceof AllCategory) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public AllCategory(String key) {
      super(key);
   }
}

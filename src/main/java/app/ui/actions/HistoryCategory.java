/*
 * Category singleton for the history list, keyed "history"; every HistoryCategory instance equals
 * every other and shares one fixed hash.
 */
package app.ui.actions;

public final class HistoryCategory extends Category {
   public static final HistoryCategory HISTORY = new HistoryCategory("history");

   @Override
   public final String toString() {
      return "History";
   }

   @Override
   public final int hashCode() {
      return 1403125100;
   }

   /**
    * Equality is by type alone, consistent with the constant hashCode.
    */
   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (other instanceof HistoryCategory) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public HistoryCategory(String key) {
      super(key);
   }
}

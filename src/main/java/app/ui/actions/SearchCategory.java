package app.ui.actions;

/**
 * Singleton category with key "search". Any SearchCategory equals any other, and all share one
 * fixed hash code.
 */
public final class SearchCategory extends Category {
   public static final SearchCategory SEARCH = new SearchCategory("search");

   @Override
   public final String toString() {
      return "Search";
   }

   @Override
   public final int hashCode() {
      return 1325781456;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (other instanceof SearchCategory) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public SearchCategory(String key) {
      super(key);
   }
}

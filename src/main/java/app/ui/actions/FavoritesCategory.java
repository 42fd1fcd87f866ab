/*
 * Category singleton for the favourites list, keyed "favorites"; every FavoritesCategory instance
 * equals every other and shares one fixed hash.
 */
package app.ui.actions;

public final class FavoritesCategory extends Category {
   public static final FavoritesCategory FAVORITES = new FavoritesCategory("favorites");

   @Override
   public final String toString() {
      return "Favorites";
   }

   @Override
   public final int hashCode() {
      return 567717167;
   }

   /**
    * Equality is by type alone, consistent with the constant hashCode.
    */
   @Override
   public final boolean equals(Object other) {
      boolean result;
      if (this == other) {
         result = true;
      } else if (other instanceof FavoritesCategory) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public FavoritesCategory(String key) {
      super(key);
   }
}

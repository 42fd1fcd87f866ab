/*
 * Base for channel-list categories; each carries a string key that subclasses set once at
 * construction.
 */
package app.ui.actions;

public abstract class Category {
   public final String key;

   public Category(String key) {
      this.key = key;
   }
}

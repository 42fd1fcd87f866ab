/*
 * Abstract class with no constructors or methods of its own, serving only to carry the static
 * attrs table.
 */
package app.ui.attrs;

public abstract class ThemeAttrs {
  /** Attribute resource ids of a styleable. */
  public static final int[] attrs = {
    16842948,
    16842987,
    16842993,
    2130968714,
    2130968715,
    2130968716,
    2130968717,
    2130968718,
    2130968757,
    2130968819,
    2130968850,
    2130968856,
  };
}

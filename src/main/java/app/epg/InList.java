/*
 * Result variant holding a list position; equality and hashCode depend only on index, so two
 * InList values with the same index are equal.
 */
package app.epg;

public final class InList implements ChannelResult {
  public final int index;

  public InList(int index) {
    this.index = index;
  }

  public int hashCode() {
    return this.index;
  }

  public boolean equals(Object other) {
    Boolean equal;
    if (this == other) {
      equal = true;
    } else if (!(other instanceof InList)) {
      equal = false;
    } else {
      equal = this.index == ((InList)other).index;
    }

    return equal;
  }

  public String toString() {
    return "InList(index=" + this.index + ")";
  }
}

package app.epg;

/**
 * Result holding a list position. Equality and hashCode use only that index.
 */
public final class InListCondition implements ChannelResult {
  public final int index;

  public InListCondition(int index) {
    this.index = index;
  }

  public int hashCode() {
    return this.index;
  }

  public boolean equals(Object other) {
    Boolean equal;
    if (this == other) {
      equal = true;
    } else if (!(other instanceof InListCondition)) {
      equal = false;
    } else {
      equal = this.index == ((InListCondition)other).index ? true : false;
    }

    return equal;
  }

  public String toString() {
    return "InList(index=" + this.index + ")";
  }
}

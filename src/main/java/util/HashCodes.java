package util;

/**
 * The step the data classes repeat for each non-null String field when hashing: adds the
 * field's hash to the running value, then multiplies by the factor for the next field.
 */
public final class HashCodes {
  private HashCodes() {}

  public static int combine(int hash, int factor, String value) {
    return (hash + value.hashCode()) * factor;
  }
}

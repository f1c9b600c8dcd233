package org.valrivik.plugin.authentication.thrift;

/**
 * <code>AuthStatusCode</code> s are similar to <code>HttpStatusCode.</code>
 */
public enum AuthStatusCode {
  /**
   * All good
   */
  OK(200),

  /**
   * User credentials incorrect
   */
  BAD_CREDENTIALS(407),

  /**
   * Second factor code needs to be provided
   */
  SECOND_FACTOR_REQUIRED(447);

  /**
   * Integer sent on the wire in place of the constant, for example 407 for BAD_CREDENTIALS.
   */
  public final int value;

  AuthStatusCode(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static AuthStatusCode findByValue(int value) { 
    switch (value) {
      case 200:
        return OK;
      case 407:
        return BAD_CREDENTIALS;
      case 447:
        return SECOND_FACTOR_REQUIRED;
      default:
        // Unknown values give null. The response reader turns that into a protocol error.
        return null;
    }
  }
}

/*
 * Holds one shared string constant; the private constructor prevents instantiation.
 */
package org.valrivik.plugin.camipro.thrift;

public final class Constants {

  public static final String QR_PAY_SURVEY_ID = "qrPay";

  private Constants() {
  }
}

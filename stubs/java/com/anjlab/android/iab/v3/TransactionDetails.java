package com.anjlab.android.iab.v3;

/**
 * Stand-in for the anjlab billing library's purchase record.
 */
public class TransactionDetails {

  public final String productId;

  public TransactionDetails(String productId) {
    this.productId = productId;
  }
}

package com.jrummyapps.fontfix.utils;

import com.jrummyapps.fontfix.utils.billing.PurchaseHelper;

/**
 * Adds no members of its own; all behaviour comes from PurchaseHelper.
 */
public class FontBaseActivity extends PurchaseHelper {
}

/*
 * Font list screen whose behavior comes entirely from BaseFontListActivity.
 */
package com.jrummyapps.fontfix.activities;

import com.jrummyapps.fontfix.activities.base.BaseFontListActivity;

public class FontListActivity extends BaseFontListActivity {

}

/*
 * Defines three font packs. Each holds a title string resource, a string-array resource listing
 * its fonts, and a key string; all three are set once in the constructor and only read afterwards.
 */
package com.jrummyapps.fontfix.utils;

import com.valdaza.font.installer.R;

public enum FontPack {
	
	MODERN_PACK(R.string.package_name_modern, R.array.modern_fonts, "keyModernPackPurchased"),
	PLAYFUL_PACK(R.string.package_name_playful, R.array.playful_fonts, "keyPlayfulPackPurchased"),
	EXCLUSIVE_PACK(R.string.exclusive_fonts_dialog_title, R.array.exclusive_fonts, "keyExclusivePackPurchased");

    private int titleRes;
	private int fontsRes;
	private String purchaseKey;

	FontPack(int titleRes, int fonts, String purchaseKey) {
		this.titleRes = titleRes;
		this.fontsRes = fonts;
		this.purchaseKey = purchaseKey;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getFontsRes() {
		return fontsRes;
	}

	public String getPurchaseKey() {
		return purchaseKey;
	}
}

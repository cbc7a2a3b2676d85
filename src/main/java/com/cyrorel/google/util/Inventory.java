package com.cyrorel.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, as read by IabHelper's inventory query, keyed by SKU.
 */
public class Inventory {
	/**
	 * Keyed by SKU, so two purchases of the same SKU cannot both be held.
	 */
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	/** Returns the purchase of the given SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * Returns the SKUs whose item type equals itemType exactly; the list is empty, never null,
	 * when none match.
	 */
	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
		return result;
	}

	/**
	 * A purchase whose SKU is already held replaces the earlier one.
	 */
	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}

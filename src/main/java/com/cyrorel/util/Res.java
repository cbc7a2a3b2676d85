package com.cyrorel.util;

import com.cyrorel.data.DataCache;
import com.cyrorel.utils.ResUtil;

public class Res {
	/**
	 * Only the three BUTTERFLY billing versions use "cyrorel_b_"; all others use
	 * "cyrorel_".
	 */
	public final static String getPrefix() {
		String prefix = "cyrorel_";
		// 根据实际参数进行判断，设置对应的前缀名
		switch (DataCache.getInstance().billingVersion) {
			case BUTTERFLY_GOOGLE:
			case BUTTERFLY_GOOGLE_JAPAN:
			case BUTTERFLY_MORE_PAYMENT:
				prefix = "cyrorel_b_";
				break;

			default:
				break;
		}
		
		return prefix;
	}
	
	/**
	 * Layout, view and drawable ids always use the plain "cyrorel_" prefix; only string
	 * lookups follow the billing-version prefix.
	 */
	public final static int getLayoutId(String name) {
		String prefix = "cyrorel_";
		return ResUtil.getLayoutId(prefix + name);
	}
	
	public final static int getConfigLayoutId(String name) {
		String prefix = "cyrorel_" + DataCache.getInstance().gameId + "_";
		return ResUtil.getLayoutId(prefix + name);
	}
	
	public final static int getViewId(String name) {
		String prefix = "cyrorel_";
		return ResUtil.getViewId(prefix + name);
	}
	
	public final static int getDrawableId(String name) {
		String prefix = "cyrorel_";
		return ResUtil.getDrawableId(prefix + name);
	}
	
	public final static int getStringId(String name) {
		String prefix = getPrefix();
		return ResUtil.getStringId(prefix + name);
	}
	
	public final static String getString(String name) {
		String prefix = getPrefix();
    	// Integer.valueOf throws if gameId is not numeric; game 109 gets its strings from names
    	// that also contain the game id.
    	if (Integer.valueOf(DataCache.getInstance().gameId) == 109) {
    		return ResUtil.getString(prefix + DataCache.getInstance().gameId + "_" + name);
    	}
		return ResUtil.getString(prefix + name);
	}
    
	public final static String getConfigString(String name) {
		// For gameId 42 and name "tip", looks up "cyrorel_42_tip" (or "cyrorel_b_42_tip"
		// for BUTTERFLY versions).
		String prefix = getPrefix() + DataCache.getInstance().gameId + "_";
		return ResUtil.getString(prefix + name);
	}
	

}

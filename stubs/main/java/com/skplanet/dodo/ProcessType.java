// Stand-in for the OneStore IAP SDK's process types.
package com.skplanet.dodo;

public enum ProcessType {
	FOREGROUND_IF_NEEDED
}

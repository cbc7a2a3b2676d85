// Stand-in for the OneStore IAP SDK's product property actions.
package com.skplanet.dodo.pdu;

public enum Action {
	subtract_points;

	public String action() {
		return name();
	}
}

// Stand-in for the game engine's native library: receives the SnailJonitOperationJni natives (a Robolectric shadow).
package gamehost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.snail.jointoperation.SnailJonitOperationJni;

@Implements(SnailJonitOperationJni.class)
public class ShadowSnailJonitOperationJni {

	@Implementation
	protected static void OnInit(int code) {
		Engine.received("OnInit", code);
	}

	@Implementation
	protected static void OnLogin(int code, String serid, String token) {
		Engine.received("OnLogin", code, serid, token);
	}

	@Implementation
	protected static void OnLoginEx(int code, String serid, String token, String orther, String type) {
		Engine.received("OnLoginEx", code, serid, token, orther, type);
	}

	@Implementation
	protected static void OnCreateOrderNoRes(String orderNo) {
		Engine.received("OnCreateOrderNoRes", orderNo);
	}

	@Implementation
	protected static void OnCreateOrderNoResEx(String tokenSessionKey, int ret) {
		Engine.received("OnCreateOrderNoResEx", tokenSessionKey, ret);
	}

	@Implementation
	protected static void OnCreateOrderNoResExt(String orderNo, int result, String GMID) {
		Engine.received("OnCreateOrderNoResExt", orderNo, result, GMID);
	}

	@Implementation
	protected static void OnCreateOrderNoResTencentEx(String status, String purchaseOrderID, String purchaseStatus, String tencentStackID, String roleID, String roleName, String serverID, String paymentDesc) {
		Engine.received("OnCreateOrderNoResTencentEx", status, purchaseOrderID, purchaseStatus, tencentStackID, roleID, roleName, serverID, paymentDesc);
	}

	@Implementation
	protected static void onInstallIllegaLApp() {
		Engine.received("onInstallIllegaLApp");
	}

	@Implementation
	protected static void onRunningIllegaLApp() {
		Engine.received("onRunningIllegaLApp");
	}

	@Implementation
	protected static void OnShareFacebook(int code) {
		Engine.received("OnShareFacebook", code);
	}

	@Implementation
	protected static void OnShareVK(int code) {
		Engine.received("OnShareVK", code);
	}

	@Implementation
	protected static void OnShareTwitter(int code) {
		Engine.received("OnShareTwitter", code);
	}

	@Implementation
	protected static void OnPay(int code) {
		Engine.received("OnPay", code);
	}

	@Implementation
	protected static void onFacebookFriendList(String serverid, String jsoStr) {
		Engine.received("onFacebookFriendList", serverid, jsoStr);
	}

	@Implementation
	protected static void onRequsetFBFriendInvite(int code) {
		Engine.received("onRequsetFBFriendInvite", code);
	}

	@Implementation
	protected static void setDeepLinkPackageID(String deepLinkPackageID) {
		Engine.received("setDeepLinkPackageID", deepLinkPackageID);
	}

	@Implementation
	protected static void onSwitchAccountFinished(int code, String serid, String token) {
		Engine.received("onSwitchAccountFinished", code, serid, token);
	}

	@Implementation
	protected static void OnAccountReg(int code, int accountId, String type, String account, String nsId, String leftTime) {
		Engine.received("OnAccountReg", code, accountId, type, account, nsId, leftTime);
	}

	@Implementation
	protected static void onBindEmail() {
		Engine.received("onBindEmail");
	}

	@Implementation
	protected static void onBackPressed() {
		Engine.received("onBackPressed");
	}

	@Implementation
	protected static void onNotEnoughMemorySize() {
		Engine.received("onNotEnoughMemorySize");
	}

	@Implementation
	protected static void onDestroy() {
		Engine.received("onDestroy");
	}

	@Implementation
	protected static void onResume() {
		Engine.received("onResume");
	}

	@Implementation
	protected static void onPause() {
		Engine.received("onPause");
	}

	@Implementation
	protected static void onSystemSetLanguage() {
		Engine.received("onSystemSetLanguage");
	}

	@Implementation
	protected static void onIllegalOprite() {
		Engine.received("onIllegalOprite");
	}

	@Implementation
	protected static void doScreenShot(String path) {
		Engine.received("doScreenShot", path);
	}

	@Implementation
	protected static void onTencentPay(String pfKey, String pf, String openKey, String zoneID, String tencentPayLevel, String tencentPayMoney, String tencentCurrency, String sdkCpUserID, String sdkOrderID) {
		Engine.received("onTencentPay", pfKey, pf, openKey, zoneID, tencentPayLevel, tencentPayMoney, tencentCurrency, sdkCpUserID, sdkOrderID);
	}
}

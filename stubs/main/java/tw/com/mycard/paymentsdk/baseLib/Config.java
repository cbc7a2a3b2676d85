// Stand-in for the MyCard payment SDK's constants.
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final String PaySDK_Result = "PaySDK_Result";
	public static final int PaySDK_RequestCode = 9999;
}

// Stand-in for the JCard SDK's result.
package com.jcard.vo;

public class JCardResultVo {
	public String Outstring;
	public String Flag;
	public boolean SignCodeVerifyResult;
}

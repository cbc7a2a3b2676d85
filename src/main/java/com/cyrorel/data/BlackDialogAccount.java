/*
 * Plain mutable holder for a signed-in user's ids, secrets, tokens, name, image paths and Account;
 * isRegister starts as "0".
 */
package com.cyrorel.data;

public class BlackDialogAccount {
    public String userId;
    public String secret;
    public String token;
    public String tokenBusiness;
    public String isRegister = "0";
    public String userName;
    public String profileImagePath;
    public String thumbnailImagePath;
    public Account account;
}

package com.cyvatix.sdk.inner.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel SDK's settings and the session of the logged-in account.
 */
public class AppConfig {
	public String appId;
	public String appKey;
	public String androidId;

	public String sessionId = "";
	public String uid = "";
	public String nickName = "";
	public boolean isBindMobile;
	public String isPhoneReg = "";
	public String authCode = "";
	public LoginResult loginResult;

	/**
	 * Refilled from storage before each login screen opens; the last entry is the one offered for
	 * automatic login.
	 */
	public List<Account> accounts = new ArrayList<Account>();
	public Account currentAccount;

	/**
	 * A stored login; tip asks for the bind-mobile reminder while the mobile is unbound.
	 */
	public static class Account {
		public String mobile;
		public String token;
		private boolean tip = true;

		public Account(String mobile, String token) {
			this.mobile = mobile;
			this.token = token;
		}

		public boolean isTip() {
			return tip;
		}
	}
}

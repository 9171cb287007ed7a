/*
 * Carries one channel login from the login flow to the game. Setters fill every field, but only
 * uuid, username, the two real-name flags and the extension can be read back.
 */
package com.cyvatix.sdk.inner.base;

/**
 * A channel login as the game sees it; the extension is the login answer the merge server checks.
 */
public class LoginResult {
	private String uuid;
	private String nickname;
	private String username;
	private String sessionId;
	private String trueNameType;
	private boolean trueName;
	private boolean trueNameSwitch;
	private boolean oldUser;
	private boolean adult;
	private String extension;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTrueNameType(String trueNameType) {
		this.trueNameType = trueNameType;
	}

	public boolean isTrueName() {
		return trueName;
	}

	public void setTrueName(boolean trueName) {
		this.trueName = trueName;
	}

	/**
	 * Used with isTrueName in SdkManager.onLoginSuccess: when the switch is true and trueName is
	 * false, an ID verification dialog opens before the result reaches the listener.
	 */
	public boolean isTrueNameSwitch() {
		return trueNameSwitch;
	}

	public void setTrueNameSwitch(boolean trueNameSwitch) {
		this.trueNameSwitch = trueNameSwitch;
	}

	public void setOldUser(boolean oldUser) {
		this.oldUser = oldUser;
	}

	public void setAdult(boolean adult) {
		this.adult = adult;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}

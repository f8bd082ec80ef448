/** Stand-in for the Google AdMob SDK: a request that keeps the targeting it is given. */
package com.google.ads;

import java.util.Set;

public class AdRequest {
	public enum Gender {
		MALE, FEMALE
	}

	/**
	 * Only INVALID_REQUEST here. The real enum also has NO_FILL, NETWORK_ERROR and INTERNAL_ERROR.
	 */
	public enum ErrorCode {
		INVALID_REQUEST
	}

	private boolean testing;
	private Gender gender;
	private String birthday;
	private Set<String> keywords;

	public void setTesting(boolean testing) {
		this.testing = testing;
	}

	public boolean isTesting() {
		return testing;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Gender getGender() {
		return gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	public Set<String> getKeywords() {
		return keywords;
	}
}

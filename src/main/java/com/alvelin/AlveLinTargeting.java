/*
 * Process-wide static holder for targeting data: the setters store values that the ad requests
 * read later, and they persist until overwritten, so tests reset them after each run.
 */
package com.alvelin;

import java.util.Calendar;
import java.util.Set;

/**
 * What an app knows of its user, passed on to the networks that take it.
 */
public class AlveLinTargeting {
	public static String countryCode = "";

	public static enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	private static Gender gender = Gender.UNKNOWN;
	private static Calendar birthDate;
	private static Set<String> keywordSet;

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender gender) {
		// A null gender falls back to UNKNOWN, so getGender never returns null; birth date and
		// keywords keep null as given.
		AlveLinTargeting.gender = (gender == null) ? Gender.UNKNOWN : gender;
	}

	public static Calendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(Calendar birthDate) {
		AlveLinTargeting.birthDate = birthDate;
	}

	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	public static void setKeywordSet(Set<String> keywords) {
		AlveLinTargeting.keywordSet = keywords;
	}
}

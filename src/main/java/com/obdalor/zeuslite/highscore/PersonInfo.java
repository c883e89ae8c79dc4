/*
 * A plain holder for one high score row, filled through its setters and read through its getters.
 */
package com.obdalor.zeuslite.highscore;

/**
 * One row of a high score list: the rank as shown (for example "3."), the name and the score.
 */
public class PersonInfo {

	/**
	 * The rank is a string, so the row shows it as given, punctuation included, rather than as a
	 * bare number.
	 */
	private String personRank;
	private String personName;
	private int personScore;

	public String getPersonRank() {
		return personRank;
	}

	public void setPersonRank(String personRank) {
		this.personRank = personRank;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public int getPersonScore() {
		return personScore;
	}

	public void setPersonScore(int personScore) {
		this.personScore = personScore;
	}
}

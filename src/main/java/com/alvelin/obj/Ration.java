/*
 * One network entry of the config; compareTo orders by priority alone, so rations of equal
 * priority compare as equal whatever their weights.
 */
package com.alvelin.obj;

public class Ration implements Comparable<Ration> {
	public String nid = "";
	public String name = "";
	public String key = "";
	public String key2 = "";
	public int type = 0;
	public double weight = 0;
	public int priority = 0;
	public int bf = 0;
	public boolean testmodel = false;

	/**
	 * Lowest priority first: the rollover order.
	 */
	public int compareTo(Ration another) {
		return Integer.compare(this.priority, another.priority);
	}
}

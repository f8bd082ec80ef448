package com.qq.taf.jce;

/** Stand-in for the JCE codec: base of a message that writes and reads its own tagged fields. */
public abstract class JceStruct implements Cloneable {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	/**
	 * Abstract here, whereas the real JceStruct gives display an empty default body that
	 * subclasses need not override.
	 */
	public abstract void display(StringBuilder sb, int level);
}

package com.qq.taf.jce;

/** Stand-in for the JCE codec: null-safe equality for boxed primitives, strings, structs and collections. */
public final class JceUtil {

	public static boolean equals(Object a, Object b) {
		return a == null || b == null ? a == b : a.equals(b);
	}
}

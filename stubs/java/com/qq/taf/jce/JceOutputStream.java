package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JCE codec: writes fields as tag byte, type byte, big-endian value. A string is
 * an int length and UTF-8 bytes; a struct is its fields and an END header; a list is an int count
 * and elements at tag 0; a map is an int count and pairs at tags 0 and 1.
 */
public class JceOutputStream {

	static final int BYTE = 0, BOOL = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, STRING = 6, STRUCT = 7, LIST = 8, MAP = 9, END = 10;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Real JCE packs tag and type into one head byte, adding a second byte only for tags of 15 or
	 * more. Here each takes a full byte.
	 */
	private void head(int tag, int type) {
		out.write(tag);
		out.write(type);
	}

	/**
	 * Real JCE writes each integer in the smallest width that holds it, and a zero as a head
	 * alone. Here every value keeps its full width, so an int of 1 takes four bytes.
	 */
	private void num(long v, int n) {
		for (int i = n - 1; i >= 0; i--) {
			out.write((int) (v >> (i * 8)));
		}
	}

	public void write(byte v, int tag) {
		head(tag, BYTE);
		out.write(v);
	}

	public void write(boolean v, int tag) {
		head(tag, BOOL);
		out.write(v ? 1 : 0);
	}

	public void write(short v, int tag) {
		head(tag, SHORT);
		num(v, 2);
	}

	public void write(int v, int tag) {
		head(tag, INT);
		num(v, 4);
	}

	public void write(long v, int tag) {
		head(tag, LONG);
		num(v, 8);
	}

	public void write(float v, int tag) {
		head(tag, FLOAT);
		num(Float.floatToIntBits(v), 4);
	}

	/** Writes a String, JceStruct, List, Map or boxed primitive. */
	public void write(Object v, int tag) {
		if (v instanceof String) {
			byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
			head(tag, STRING);
			num(b.length, 4);
			out.write(b, 0, b.length);
		} else if (v instanceof JceStruct) {
			head(tag, STRUCT);
			((JceStruct) v).writeTo(this);
			head(0, END);
		} else if (v instanceof List) {
			head(tag, LIST);
			num(((List) v).size(), 4);
			for (Object e : (List) v) {
				write(e, 0);
			}
		} else if (v instanceof Map) {
			head(tag, MAP);
			num(((Map) v).size(), 4);
			for (Object o : ((Map) v).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				write(e.getKey(), 0);
				write(e.getValue(), 1);
			}
		} else if (v instanceof Byte) {
			write((byte) v, tag);
		} else if (v instanceof Boolean) {
			write((boolean) v, tag);
		} else if (v instanceof Short) {
			write((short) v, tag);
		} else if (v instanceof Integer) {
			write((int) v, tag);
		} else if (v instanceof Long) {
			write((long) v, tag);
		} else if (v instanceof Float) {
			write((float) v, tag);
		} else {
			throw new IllegalArgumentException("JCE: cannot write " + v + " at tag " + tag);
		}
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}

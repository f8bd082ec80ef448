package com.qq.taf.jce;

import java.util.List;
import java.util.Map;

/** Stand-in for the JCE codec: appends one indented "name: value" line per field. */
public class JceDisplayer {

	private final StringBuilder sb;

	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	private void indent() {
		for (int i = 0; i < level; i++) {
			sb.append('\t');
		}
	}

	/**
	 * The real JceDisplayer has a typed display overload for each kind of field, and each returns
	 * the displayer so that calls chain. This one takes any Object and returns nothing.
	 */
	public void display(Object v, String name) {
		indent();
		if (name != null) {
			sb.append(name).append(": ");
		}
		JceDisplayer in = new JceDisplayer(sb, level + 1);
		if (v instanceof JceStruct) {
			sb.append("{\n");
			((JceStruct) v).display(sb, level + 1);
			indent();
			sb.append("}\n");
		} else if (v instanceof List) {
			sb.append('[').append(((List) v).size()).append("]\n");
			for (Object e : (List) v) {
				in.display(e, null);
			}
		} else if (v instanceof Map) {
			sb.append('{').append(((Map) v).size()).append("}\n");
			for (Object o : ((Map) v).entrySet()) {
				Map.Entry e = (Map.Entry) o;
				in.display(e.getValue(), String.valueOf(e.getKey()));
			}
		} else {
			sb.append(v).append('\n');
		}
	}
}

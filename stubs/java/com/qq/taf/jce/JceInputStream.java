package com.qq.taf.jce;

import static com.qq.taf.jce.JceOutputStream.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JCE codec: reads what JceOutputStream writes. Fields are looked up in rising tag
 * order; lower unknown tags are skipped, and a missing required tag throws.
 */
public class JceInputStream {

	private final ByteBuffer buf;

	public JceInputStream(byte[] data) {
		buf = ByteBuffer.wrap(data);
	}

	/** Returns the value at tag, or null when absent. A template gives struct and element types. */
	private Object field(int tag, boolean required, Object t) {
		while (buf.hasRemaining()) {
			// The real JCE codec keeps the tag in the high four bits of one head byte and the type
			// in the low four. This stub reads a whole byte for each, so it cannot decode bytes
			// the real codec wrote.
			int p = buf.position(), k = buf.get() & 0xff, type = buf.get();
			if (type == END || k > tag) {
				buf.position(p);
				break;
			}
			Object v = value(type, k == tag ? t : null);
			if (k == tag) {
				return v;
			}
		}
		if (required) {
			throw new RuntimeException("JCE: missing required tag " + tag);
		}
		return null;
	}

	private Object value(int type, Object t) {
		switch (type) {
		case BYTE:
			return buf.get();
		case BOOL:
			return buf.get() != 0;
		case SHORT:
			return buf.getShort();
		case INT:
			return buf.getInt();
		case LONG:
			return buf.getLong();
		case FLOAT:
			return buf.getFloat();
		case STRING:
			byte[] b = new byte[buf.getInt()];
			buf.get(b);
			return new String(b, StandardCharsets.UTF_8);
		case LIST:
			Object e = t instanceof List && !((List) t).isEmpty() ? ((List) t).get(0) : null;
			List l = new ArrayList();
			for (int n = buf.getInt(); n > 0; n--) {
				l.add(field(0, true, e));
			}
			return l;
		case MAP:
			Map.Entry me = t instanceof Map && !((Map) t).isEmpty() ? (Map.Entry) ((Map) t).entrySet().iterator().next() : null;
			Map m = new HashMap();
			for (int n = buf.getInt(); n > 0; n--) {
				m.put(field(0, true, me == null ? null : me.getKey()), field(1, true, me == null ? null : me.getValue()));
			}
			return m;
		case STRUCT:
			JceStruct s = null;
			if (t instanceof JceStruct) {
				try {
					s = ((JceStruct) t).getClass().getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException x) {
					throw new RuntimeException(x);
				}
				s.readFrom(this);
			}
			field(Integer.MAX_VALUE, false, null);
			buf.position(buf.position() + 2);
			return s;
		default:
			throw new RuntimeException("JCE: bad type " + type);
		}
	}

	public byte read(byte d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : ((Number) v).byteValue();
	}

	public boolean read(boolean d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : (Boolean) v;
	}

	public short read(short d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : ((Number) v).shortValue();
	}

	public int read(int d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : ((Number) v).intValue();
	}

	public long read(long d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : ((Number) v).longValue();
	}

	public float read(float d, int tag, boolean required) {
		Object v = field(tag, required, null);
		return v == null ? d : ((Number) v).floatValue();
	}

	public String readString(int tag, boolean required) {
		return (String) field(tag, required, null);
	}

	/** Reads a struct, list or map shaped like the template (a list's first element, a map's first entry). */
	public Object read(Object template, int tag, boolean required) {
		return field(tag, required, template);
	}
}

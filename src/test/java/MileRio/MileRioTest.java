/*
 * Checks the JCE structs against themselves: each filled sample is written, read back into a fresh
 * instance and compared by equals and field by field, and its display text must name every field.
 * Empty or truncated input must fail to decode for structs with required tags, and tags a struct
 * does not read must be skipped.
 */
package MileRio;

import static org.junit.Assert.*;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MileRioTest {

	private static byte[] bytes(JceStruct s) {
		JceOutputStream os = new JceOutputStream();
		s.writeTo(os);
		return os.toByteArray();
	}

	private static <T extends JceStruct> T decode(Class<T> c, byte[] b) throws Exception {
		// Each struct needs a no-argument constructor for this to work.
		T s = c.getDeclaredConstructor().newInstance();
		s.readFrom(new JceInputStream(b));
		return s;
	}

	/**
	 * ADInfo and AppSettings carry no fields, so only their equality and empty output are covered;
	 * the same sys is reused inside ResAppLaunch and ResGetAD.
	 */
	private static List<JceStruct> filled() {
		Map icons = new HashMap();
		icons.put(7, "icon");
		Map banners = new HashMap();
		banners.put("k", "v");
		SysSettings sys = new SysSettings(true, 11L, icons, "http://res/", 5, 60, 2, 0.75F, banners);
		return Arrays.asList(new ResClickAD((byte) 1, "c"), new ResReportAdPlayInfo((byte) 2, "r"),
				new SettingVersions(3L, 4L), sys, new ADInfo(), new AppSettings(),
				new ResAppLaunch((byte) 5, sys, new AppSettings(), "launch"),
				new ResGetAD((byte) 6, new ArrayList(Arrays.asList(new ADInfo(), new ADInfo())), sys, new AppSettings(), "get"),
				new UserInfo("imei", "os", "brand", "model", (short) 480, (short) 800, 3, 13800000000L, "imsi", "1.2.3.4",
						"mac", "zh", "meid", "maker", (byte) 1, (byte) 1, (byte) 1, (short) 240));
	}

	@Test
	public void structsRoundTripAndDisplayTheirFields() throws Exception {
		for (JceStruct s : filled()) {
			JceStruct r = decode(s.getClass(), bytes(s));
			assertEquals(s.getClass().getSimpleName(), s, r);
			for (Field f : s.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					// f.get reads fields without setAccessible, so it relies on them being
					// reachable from this package.
					assertEquals(f.getName(), f.get(s), f.get(r));
				}
			}
			StringBuilder sb = new StringBuilder();
			s.display(sb, 0);
			for (Field f : s.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					assertTrue(sb.toString(), sb.indexOf(f.getName() + ": ") >= 0);
				}
			}
		}
	}

	@Test
	public void missingRequiredTagFailsToDecode() throws Exception {
		for (JceStruct s : filled()) {
			// The two fieldless structs read nothing, so empty input decodes fine for them.
			if (!(s instanceof ADInfo || s instanceof AppSettings)) {
				assertThrows(s.getClass().getSimpleName(), RuntimeException.class, () -> decode(s.getClass(), new byte[0]));
			}
		}
		JceOutputStream os = new JceOutputStream();
		// Only tag 0 is present, so ResGetAD must still fail on its later required tags.
		os.write((byte) 1, 0);
		assertThrows(RuntimeException.class, () -> decode(ResGetAD.class, os.toByteArray()));
	}

	@Test
	public void unknownTagsAreSkipped() throws Exception {
		JceOutputStream os = new JceOutputStream();
		// Only tags 1 and 2 should land in the result; the string at tag 0 and the int at tag 3
		// must be skipped.
		os.write("unused", 0);
		os.write(8L, 1);
		os.write(9L, 2);
		os.write(10, 3);
		assertEquals(new SettingVersions(8L, 9L), decode(SettingVersions.class, os.toByteArray()));
		os = new JceOutputStream();
		os.write((byte) 1, 0);
		// A ResClickAD at tag 2 is expected to leave that field null while the AppSettings field
		// stays an empty instance, showing the struct is skipped rather than misread.
		os.write(new ResClickAD((byte) 2, "peer"), 2);
		os.write("sid", 3);
		assertEquals(new ResAppLaunch((byte) 1, null, new AppSettings(), "sid"), decode(ResAppLaunch.class, os.toByteArray()));
	}
}

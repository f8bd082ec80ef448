/*
 * An empty JCE struct whose equality is its type alone, so a ResAppLaunch or ResGetAD holding one
 * compares equal on this field to another holding any AppSettings; reading, writing and display do
 * nothing.
 */
package MileRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * App settings of ResAppLaunch and ResGetAD.
 * No caller reads a field, so it carries none: the peer's fields are skipped on read and writeTo
 * writes nothing.
 */
public final class AppSettings extends JceStruct {

	@Override
	public boolean equals(Object o) {
		return o instanceof AppSettings;
	}

	@Override
	public void writeTo(JceOutputStream os) {
	}

	@Override
	public void readFrom(JceInputStream is) {
	}

	@Override
	public void display(StringBuilder sb, int level) {
	}

	public String className() {
		return "MileRio.AppSettings";
	}
}

/*
 * Holds two long version numbers, one for system settings and one for app settings, and encodes
 * them with JCE. Its tags start at 1, not 0: sysSetting is tag 1 and appSetting is tag 2. Both are
 * written in every case and read as required.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SettingVersions extends JceStruct {

	public long sysSetting = 0L;

	public long appSetting = 0L;

	public String className() {
		return "MileRio.SettingVersions";
	}

	/**
	 * Both fields start at 0L, so a default instance encodes tags 1 and 2 with value zero.
	 */
	public SettingVersions() {
		setSysSetting(this.sysSetting);
		setAppSetting(this.appSetting);
	}

	public SettingVersions(long sysSetting, long appSetting) {
		setSysSetting(sysSetting);
		setAppSetting(appSetting);
	}

	public long getSysSetting() {
		return sysSetting;
	}

	public void setSysSetting(long sysSetting) {
		this.sysSetting = sysSetting;
	}

	public long getAppSetting() {
		return appSetting;
	}

	public void setAppSetting(long appSetting) {
		this.appSetting = appSetting;
	}

	@Override
	public boolean equals(Object o) {
		SettingVersions t = (SettingVersions) o;
		return (JceUtil.equals(this.sysSetting, t.sysSetting))
				&& (JceUtil.equals(this.appSetting, t.appSetting));
	}

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			assert false;
		}
		return o;
	}

	@Override
	public void writeTo(JceOutputStream _os) {
		_os.write(sysSetting, 1);
		_os.write(appSetting, 2);
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Both reads are required, so a stream missing either tag cannot be decoded into this
		// struct. The current field value only tells the stream to read a long.
		setSysSetting(_is.read(sysSetting, 1, true));
		setAppSetting(_is.read(appSetting, 2, true));
	}

	@Override
	public void display(StringBuilder _os, int _level) {
		// Fields are shown in tag order, sysSetting first, under their own names.
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(sysSetting, "sysSetting");
		_ds.display(appSetting, "appSetting");

	}
}

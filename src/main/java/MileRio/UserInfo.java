/*
 * Describes a device and its environment: identifier strings, OS and hardware strings, screen
 * size, network type, phone number, address strings, three capability bytes and a short dm value.
 * It is serialized with JCE under tags 0 to 17. writeTo emits the fields in tag order: tags 0 to 7
 * and 14 to 17 always, and the strings at tags 8 to 13 only when non-null. readFrom requires tags
 * 0 to 6 and treats 7 onward as optional.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class UserInfo extends JceStruct {

    static int cache_net_type;

    public String imei = "";

    public String os = "";

    public String brand = "";

    public String model = "";

    public short screen_x = (short)0;

    public short screen_y = (short)0;

    public int net_type = 0;

    public long phone_number = 0L;

    public String imsi = "";

    public String ip = "";

    public String mac = "";

    public String language = "";

    public String meid = "";

    public String manufacturer = "";

    public byte tel_support = (byte)0;

    public byte wifi_support = (byte)0;

    public byte lwp_support = (byte)0;

    /**
     * Starts at 160 rather than zero, so a new instance carries 160 until set.
     */
    public short dm = (short)160;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setScreen_x(short screen_x) {
        this.screen_x = screen_x;
    }

    public short getScreen_x() {
        return screen_x;
    }

    public void setScreen_y(short screen_y) {
        this.screen_y = screen_y;
    }

    public short getScreen_y() {
        return screen_y;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public int getNet_type() {
        return net_type;
    }

    public void setPhone_number(long phone_number) {
        this.phone_number = phone_number;
    }

    public long getPhone_number() {
        return phone_number;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImsi() {
        return imsi;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public String getMeid() {
        return meid;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setTel_support(byte tel_support) {
        this.tel_support = tel_support;
    }

    public byte getTel_support() {
        return tel_support;
    }

    public void setWifi_support(byte wifi_support) {
        this.wifi_support = wifi_support;
    }

    public byte getWifi_support() {
        return wifi_support;
    }

    public void setLwp_support(byte lwp_support) {
        this.lwp_support = lwp_support;
    }

    public byte getLwp_support() {
        return lwp_support;
    }

    public void setDm(short dm) {
        this.dm = dm;
    }

    public short getDm() {
        return dm;
    }

    /**
     * Reassigns each field its initializer value, so a default instance has empty strings, zero
     * numbers and dm 160.
     */
    public UserInfo() {
        setImei(this.imei);
        setOs(this.os);
        setBrand(this.brand);
        setModel(this.model);
        setScreen_x(this.screen_x);
        setScreen_y(this.screen_y);
        setNet_type(this.net_type);
        setPhone_number(this.phone_number);
        setImsi(this.imsi);
        setIp(this.ip);
        setMac(this.mac);
        setLanguage(this.language);
        setMeid(this.meid);
        setManufacturer(this.manufacturer);
        setTel_support(this.tel_support);
        setWifi_support(this.wifi_support);
        setLwp_support(this.lwp_support);
        setDm(this.dm);
    }

    /**
     * Takes all eighteen fields in tag order, from imei at tag 0 to dm at tag 17. The strings for
     * tags 0 to 3 are later written without a null check.
     */
    public UserInfo(String imei, String os, String brand, String model, short screen_x, short screen_y, int net_type, long phone_number, String imsi, String ip, String mac, String language, String meid, String manufacturer, byte tel_support, byte wifi_support, byte lwp_support, short dm) {
        setImei(imei);
        setOs(os);
        setBrand(brand);
        setModel(model);
        setScreen_x(screen_x);
        setScreen_y(screen_y);
        setNet_type(net_type);
        setPhone_number(phone_number);
        setImsi(imsi);
        setIp(ip);
        setMac(mac);
        setLanguage(language);
        setMeid(meid);
        setManufacturer(manufacturer);
        setTel_support(tel_support);
        setWifi_support(wifi_support);
        setLwp_support(lwp_support);
        setDm(dm);
    }

    @Override
    public boolean equals(Object o) {
        // All eighteen fields must match, each compared through JceUtil.equals in tag order.
        UserInfo t = (UserInfo) o;
        return (JceUtil.equals(this.imei, t.imei)) && (JceUtil.equals(this.os, t.os)) && (JceUtil.equals(this.brand, t.brand)) && (JceUtil.equals(this.model, t.model)) && (JceUtil.equals(this.screen_x, t.screen_x)) && (JceUtil.equals(this.screen_y, t.screen_y)) && (JceUtil.equals(this.net_type, t.net_type)) && (JceUtil.equals(this.phone_number, t.phone_number)) && (JceUtil.equals(this.imsi, t.imsi)) && (JceUtil.equals(this.ip, t.ip)) && (JceUtil.equals(this.mac, t.mac)) && (JceUtil.equals(this.language, t.language)) && (JceUtil.equals(this.meid, t.meid)) && (JceUtil.equals(this.manufacturer, t.manufacturer)) && (JceUtil.equals(this.tel_support, t.tel_support)) && (JceUtil.equals(this.wifi_support, t.wifi_support)) && (JceUtil.equals(this.lwp_support, t.lwp_support)) && (JceUtil.equals(this.dm, t.dm));
    }

    @Override
    public Object clone() {
    	Object o = null;
    	try{
    		o = super.clone();
    	} catch(CloneNotSupportedException e) {
    		assert false; // impossible
    	}
    	return o;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        // Tags 0 to 7 are written in every case. The strings at 0 to 3 have no null guard, unlike
        // those at 8 to 13.
        os.write(this.imei, 0);
        os.write(this.os, 1);
        os.write(this.brand, 2);
        os.write(this.model, 3);
        os.write(this.screen_x, 4);
        os.write(this.screen_y, 5);
        os.write(this.net_type, 6);
        os.write(this.phone_number, 7);
        // For example, with imsi null and every other string set, the stream holds tags 0 to 7 and
        // 9 to 17.
        if (null != this.imsi) {
            os.write(this.imsi, 8);
        }
        if (null != this.ip) {
            os.write(this.ip, 9);
        }
        if (null != this.mac) {
            os.write(this.mac, 10);
        }
        if (null != this.language) {
            os.write(this.language, 11);
        }
        if (null != this.meid) {
            os.write(this.meid, 12);
        }
        if (null != this.manufacturer) {
            os.write(this.manufacturer, 13);
        }
        // The three capability bytes and dm are written unconditionally as tags 14 to 17.
        os.write(this.tel_support, 14);
        os.write(this.wifi_support, 15);
        os.write(this.lwp_support, 16);
        os.write(this.dm, 17);
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tags 0 to 6 are required: the four strings, both screen sizes and net_type.
        this.setImei(is.readString(0, true));
        this.setOs(is.readString(1, true));
        this.setBrand(is.readString(2, true));
        this.setModel(is.readString(3, true));
        this.setScreen_x(is.read(this.screen_x, 4, true));
        this.setScreen_y(is.read(this.screen_y, 5, true));
        this.setNet_type(is.read(this.net_type, 6, true));
        // phone_number is always written but read as optional. When tag 7 is absent, the stream
        // returns the value passed in, so the field keeps its current value, 0 on a new instance.
        this.setPhone_number(is.read(this.phone_number, 7, false));
        this.setImsi(is.readString(8, false));
        this.setIp(is.readString(9, false));
        this.setMac(is.readString(10, false));
        this.setLanguage(is.readString(11, false));
        this.setMeid(is.readString(12, false));
        this.setManufacturer(is.readString(13, false));
        // The byte flags and dm follow the same rule: an absent tag leaves the existing value, so
        // dm stays 160 on a new instance.
        this.setTel_support(is.read(this.tel_support, 14, false));
        this.setWifi_support(is.read(this.wifi_support, 15, false));
        this.setLwp_support(is.read(this.lwp_support, 16, false));
        this.setDm(is.read(this.dm, 17, false));
    }

    @Override
    public void display(StringBuilder sb, int level) {
        // Fields are printed in tag order, 0 to 17, under their own names.
        JceDisplayer _ds = new JceDisplayer(sb, level);
        _ds.display(this.imei, "imei");
        _ds.display(this.os, "os");
        _ds.display(this.brand, "brand");
        _ds.display(this.model, "model");
        _ds.display(this.screen_x, "screen_x");
        _ds.display(this.screen_y, "screen_y");
        _ds.display(this.net_type, "net_type");
        _ds.display(this.phone_number, "phone_number");
        _ds.display(this.imsi, "imsi");
        _ds.display(this.ip, "ip");
        _ds.display(this.mac, "mac");
        _ds.display(this.language, "language");
        _ds.display(this.meid, "meid");
        _ds.display(this.manufacturer, "manufacturer");
        _ds.display(this.tel_support, "tel_support");
        _ds.display(this.wifi_support, "wifi_support");
        _ds.display(this.lwp_support, "lwp_support");
        _ds.display(this.dm, "dm");
    }

    /**
     * Returns a hard-coded name that must be edited by hand if the package or class name changes.
     */
    public String className() {
        return "MileRio.UserInfo";
    }
}

/*
 * Holds a response with a byte status code, a list of ads, optional system and app settings, and a
 * string sid, and converts it with JCE under tags 0 to 4. writeTo and readFrom walk the fields in
 * the same tag order, and display prints them under their names. Three static sample objects are
 * created on the first decode and shared by every instance. They tell the stream which element or
 * struct type to build for tags 1, 2 and 3.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ResGetAD extends JceStruct {

    /**
     * Static list holding one ADInfo, built on first decode and shared by all instances; its
     * single element gives the stream the element type of the list at tag 1.
     */
    static ArrayList cacheAds;

    static SysSettings cacheSysSettings;

    static AppSettings cacheAppSettings;

    public byte code = (byte)0;

    public ArrayList ads = null;

    public SysSettings sysSettings = null;

    public AppSettings appSettings = null;

    public String sid = "";

    public void setCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public void setAds(ArrayList ads) {
        this.ads = ads;
    }

    public ArrayList getAds() {
        return ads;
    }

    public void setSysSettings(SysSettings sysSettings) {
        this.sysSettings = sysSettings;
    }

    public SysSettings getSysSettings() {
        return sysSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public ResGetAD() {
        setCode(this.code);
        setAds(this.ads);
        setSysSettings(this.sysSettings);
        setAppSettings(this.appSettings);
        setSid(this.sid);
    }

    /**
     * Stores each argument as given; ads is written on every encode, so whatever list is passed
     * here goes into tag 1.
     */
    public ResGetAD(byte code, ArrayList ads, SysSettings sysSettings, AppSettings appSettings, String sid) {
        setCode(code);
        setAds(ads);
        setSysSettings(sysSettings);
        setAppSettings(appSettings);
        setSid(sid);
    }

    @Override
    public boolean equals(Object o) {
        ResGetAD t = (ResGetAD) o;
        return (JceUtil.equals(this.code, t.code)) && (JceUtil.equals(this.ads, t.ads)) && (JceUtil.equals(this.sysSettings, t.sysSettings)) && (JceUtil.equals(this.appSettings, t.appSettings)) && (JceUtil.equals(this.sid, t.sid));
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
        // Tags run 0 code, 1 ads, 2 sysSettings, 3 appSettings, 4 sid. That is one higher than in
        // ResAppLaunch from sysSettings on, because ads takes tag 1, so the two layouts cannot be
        // read as each other.
        os.write(this.code, 0);
        // Unlike the other object fields, ads is written with no null check, and readFrom reads
        // tag 1 as required, so both sides treat the ad list as always present.
        os.write(this.ads, 1);
        if (null != this.sysSettings) {
            os.write(this.sysSettings, 2);
        }
        if (null != this.appSettings) {
            os.write(this.appSettings, 3);
        }
        if (null != this.sid) {
            os.write(this.sid, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        this.setCode(is.read(this.code, 0, true));
        // The sample is filled before its first use, so the read on the next line always has a
        // typed template. Later decodes reuse the same list rather than building a new one.
        if (null == cacheAds) {
            cacheAds = new ArrayList();
            cacheAds.add(new ADInfo());
        }
        this.setAds((ArrayList) is.read(cacheAds, 1, true));
        if (null == cacheSysSettings) {
            cacheSysSettings = new SysSettings();
        }
        this.setSysSettings((SysSettings) is.read(cacheSysSettings, 2, false));
        if (null == cacheAppSettings) {
            cacheAppSettings = new AppSettings();
        }
        this.setAppSettings((AppSettings) is.read(cacheAppSettings, 3, false));
        // sid is the last tag and optional, matching writeTo, which skips a null sid.
        this.setSid(is.readString(4, false));
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer _ds = new JceDisplayer(sb, level);
        _ds.display(this.code, "code");
        _ds.display(this.ads, "ads");
        _ds.display(this.sysSettings, "sysSettings");
        _ds.display(this.appSettings, "appSettings");
        _ds.display(this.sid, "sid");
    }

    public String className() {
        return "MileRio.ResGetAD";
    }
}

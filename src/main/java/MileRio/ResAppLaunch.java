/*
 * Holds a response with a byte status code, optional system and app settings, and a string sid,
 * and moves it to and from the JCE tagged binary format. writeTo emits each field under a fixed
 * numeric tag, and readFrom reads the same tags back, so the tag numbers in the two methods must
 * stay in step. The two static caches are shared by every instance and are built on the first
 * decode. They give the stream the struct types expected at tags 1 and 2.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ResAppLaunch extends JceStruct {

    /**
     * Created lazily in readFrom and reused by every later decode of this class; it is handed to
     * the stream as the sample of the type expected at tag 1.
     */
    static SysSettings cacheSysSettings;

    static AppSettings cacheAppSettings;

    public byte code = (byte)0;

    public SysSettings sysSettings = null;

    public AppSettings appSettings = null;

    public String sid = "";

    public void setCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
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

    /**
     * The field initializers already hold the defaults and the setters store them again, so a new
     * instance has code 0, both settings null and an empty sid.
     */
    public ResAppLaunch() {
        setCode(this.code);
        setSysSettings(this.sysSettings);
        setAppSettings(this.appSettings);
        setSid(this.sid);
    }

    public ResAppLaunch(byte code, SysSettings sysSettings, AppSettings appSettings, String sid) {
        setCode(code);
        setSysSettings(sysSettings);
        setAppSettings(appSettings);
        setSid(sid);
    }

    @Override
    public boolean equals(Object o) {
        ResAppLaunch t = (ResAppLaunch) o;
        return (JceUtil.equals(this.code, t.code)) && (JceUtil.equals(this.sysSettings, t.sysSettings)) && (JceUtil.equals(this.appSettings, t.appSettings)) && (JceUtil.equals(this.sid, t.sid));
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
        // Tag 0 is always written and the other three are skipped when null, so a response with
        // code 0 and only sid set emits tags 0 and 3.
        os.write(this.code, 0);
        if (null != this.sysSettings) {
            os.write(this.sysSettings, 1);
        }
        if (null != this.appSettings) {
            os.write(this.appSettings, 2);
        }
        if (null != this.sid) {
            os.write(this.sid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Only tag 0 is required. Tags 1 to 3 are read with the optional flag, which matches
        // writeTo leaving out null fields.
        this.setCode(is.read(this.code, 0, true));
        if (null == cacheSysSettings) {
            cacheSysSettings = new SysSettings();
        }
        this.setSysSettings((SysSettings) is.read(cacheSysSettings, 1, false));
        if (null == cacheAppSettings) {
            cacheAppSettings = new AppSettings();
        }
        this.setAppSettings((AppSettings) is.read(cacheAppSettings, 2, false));
        this.setSid(is.readString(3, false));
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer _ds = new JceDisplayer(sb, level);
        _ds.display(this.code, "code");
        _ds.display(this.sysSettings, "sysSettings");
        _ds.display(this.appSettings, "appSettings");
        _ds.display(this.sid, "sid");
    }

    /**
     * The name is a string literal, so it has to be edited by hand if the class is renamed or
     * moved.
     */
    public String className() {
        return "MileRio.ResAppLaunch";
    }
}

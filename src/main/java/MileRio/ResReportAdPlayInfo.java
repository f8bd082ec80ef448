/*
 * Holds a byte status code and a string sid and moves them through the JCE tagged format, with
 * code under tag 0 and sid under tag 1. This is the same layout as ResClickAD.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ResReportAdPlayInfo extends JceStruct {

    public byte code = (byte)0;

    public String sid = "";

    public void setCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public ResReportAdPlayInfo() {
        setCode(this.code);
        setSid(this.sid);
    }

    /**
     * Stores the arguments as given; a null sid is kept here and later left out by writeTo.
     */
    public ResReportAdPlayInfo(byte code, String sid) {
        setCode(code);
        setSid(sid);
    }

    @Override
    public boolean equals(Object o) {
        ResReportAdPlayInfo t = (ResReportAdPlayInfo) o;
        return (JceUtil.equals(this.code, t.code)) && (JceUtil.equals(this.sid, t.sid));
    }


    /**
     * If super.clone threw, o would stay null, and with assertions off the method would return
     * null.
     */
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
        os.write(this.code, 0);
        if (null != this.sid) {
            os.write(this.sid, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Tag 0 must be present and tag 1 is optional, which matches writeTo skipping a null sid.
        this.setCode(is.read(this.code, 0, true));
        this.setSid(is.readString(1, false));
    }

    @Override
    public void display(StringBuilder sb, int level) {
        JceDisplayer _ds = new JceDisplayer(sb, level);
        _ds.display(this.code, "code");
        _ds.display(this.sid, "sid");
    }

    public String className() {
        return "MileRio.ResReportAdPlayInfo";
    }
}

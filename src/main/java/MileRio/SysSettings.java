/*
 * Carries system-level settings: a modified flag, a version, two maps, a URL string and several
 * numeric limits. They are serialized with JCE under tags 1 to 9. writeTo always writes the
 * primitives and skips null maps and a null URL, while readFrom requires only tag 1 and treats the
 * rest as optional. Two static sample maps, built on first decode and shared by every instance,
 * give the stream the key and value types for tags 3 and 9.
 */
package MileRio;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class SysSettings extends JceStruct {

    /**
     * Sample map for tag 3 holding one Integer key with a String value. Its only job is to show
     * the decoder which key and value types to build.
     */
    static Map cacheEffectiveIcons;

    /**
     * Sample map for tag 9 holding one String key with a String value, used the same way as the
     * tag 3 sample.
     */
    static Map cacheBannerResMap;

    public boolean isModified = false;

    public long latestVersion = 0L;

    public Map effectiveIcons = null;

    public String embedBrowserResDirUrl = "";

    public int MAXADVIEWS = 0;

    public int resClearInterval = 0;

    public int level = 0;

    public float minDisplayRatio = 0.0F;

    public Map bannerResMap = null;

    public void setIsModified(boolean isModified) {
        this.isModified = isModified;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setLatestVersion(long latestVersion) {
        this.latestVersion = latestVersion;
    }

    public long getLatestVersion() {
        return latestVersion;
    }

    public void setEffectiveIcons(Map effectiveIcons) {
        this.effectiveIcons = effectiveIcons;
    }

    public Map getEffectiveIcons() {
        return effectiveIcons;
    }

    public void setEmbedBrowserResDirUrl(String embedBrowserResDirUrl) {
        this.embedBrowserResDirUrl = embedBrowserResDirUrl;
    }

    public String getEmbedBrowserResDirUrl() {
        return embedBrowserResDirUrl;
    }

    public void setMAXADVIEWS(int MAXADVIEWS) {
        this.MAXADVIEWS = MAXADVIEWS;
    }

    public int getMAXADVIEWS() {
        return MAXADVIEWS;
    }

    public void setResClearInterval(int resClearInterval) {
        this.resClearInterval = resClearInterval;
    }

    public int getResClearInterval() {
        return resClearInterval;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setMinDisplayRatio(float minDisplayRatio) {
        this.minDisplayRatio = minDisplayRatio;
    }

    public float getMinDisplayRatio() {
        return minDisplayRatio;
    }

    public void setBannerResMap(Map bannerResMap) {
        this.bannerResMap = bannerResMap;
    }

    public Map getBannerResMap() {
        return bannerResMap;
    }

    /**
     * Reassigns each field its initializer value, so a default instance has isModified false, the
     * numeric fields zero, both maps null and an empty URL.
     */
    public SysSettings() {
        setIsModified(this.isModified);
        setLatestVersion(this.latestVersion);
        setEffectiveIcons(this.effectiveIcons);
        setEmbedBrowserResDirUrl(this.embedBrowserResDirUrl);
        setMAXADVIEWS(this.MAXADVIEWS);
        setResClearInterval(this.resClearInterval);
        setLevel(this.level);
        setMinDisplayRatio(this.minDisplayRatio);
        setBannerResMap(this.bannerResMap);
    }

    public SysSettings(boolean isModified, long latestVersion, Map effectiveIcons, String embedBrowserResDirUrl,
    				int MAXADVIEWS, int resClearInterval, int level, float minDisplayRatio, Map bannerResMap) {
        setIsModified(isModified);
        setLatestVersion(latestVersion);
        setEffectiveIcons(effectiveIcons);
        setEmbedBrowserResDirUrl(embedBrowserResDirUrl);
        setMAXADVIEWS(MAXADVIEWS);
        setResClearInterval(resClearInterval);
        setLevel(level);
        setMinDisplayRatio(minDisplayRatio);
        setBannerResMap(bannerResMap);
    }

    @Override
    public boolean equals(Object o) {
        SysSettings t = (SysSettings) o;
        // Two instances are equal only when all nine fields match, including both maps and the
        // float minDisplayRatio, each compared through JceUtil.equals.
        return (JceUtil.equals(this.isModified, t.isModified)) && (JceUtil.equals(this.latestVersion, t.latestVersion)) && (JceUtil.equals(this.effectiveIcons, t.effectiveIcons)) && (JceUtil.equals(this.embedBrowserResDirUrl, t.embedBrowserResDirUrl)) && (JceUtil.equals(this.MAXADVIEWS, t.MAXADVIEWS)) && (JceUtil.equals(this.resClearInterval, t.resClearInterval)) && (JceUtil.equals(this.level, t.level)) && (JceUtil.equals(this.minDisplayRatio, t.minDisplayRatio)) && (JceUtil.equals(this.bannerResMap, t.bannerResMap));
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
        // Tags start at 1. isModified, latestVersion and the four numbers at tags 5 to 8 are
        // written in every case, while tags 3, 4 and 9 appear only when non-null.
        os.write(this.isModified, 1);
        os.write(this.latestVersion, 2);
        if (null != this.effectiveIcons) {
            os.write(this.effectiveIcons, 3);
        }
        if (null != this.embedBrowserResDirUrl) {
            os.write(this.embedBrowserResDirUrl, 4);
        }
        os.write(this.MAXADVIEWS, 5);
        os.write(this.resClearInterval, 6);
        os.write(this.level, 7);
        os.write(this.minDisplayRatio, 8);
        if (null != this.bannerResMap) {
            os.write(this.bannerResMap, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // Only isModified is required. The reads follow ascending tags 1 to 9, the same order
        // writeTo uses.
        this.setIsModified(is.read(this.isModified, 1, true));
        this.setLatestVersion(is.read(this.latestVersion, 2, false));
        // The sample is built once and then kept. Its single entry, an Integer key with a String
        // value, only fixes the types the stream decodes for tag 3.
        if (null == cacheEffectiveIcons) {
            cacheEffectiveIcons = new HashMap();
            cacheEffectiveIcons.put(0, "");
        }
        this.setEffectiveIcons((java.util.Map) is.read(cacheEffectiveIcons, 3, false));
        this.setEmbedBrowserResDirUrl(is.readString(4, false));
        this.setMAXADVIEWS(is.read(this.MAXADVIEWS, 5, false));
        this.setResClearInterval(is.read(this.resClearInterval, 6, false));
        this.setLevel(is.read(this.level, 7, false));
        // Passing the current float value selects the float decoder for tag 8.
        this.setMinDisplayRatio(is.read(this.minDisplayRatio, 8, false));
        // Same lazy pattern as tag 3, but with String keys, so tag 9 decodes as a String-to-String
        // map.
        if (null == cacheBannerResMap) {
            cacheBannerResMap = new HashMap();
            cacheBannerResMap.put("", "");
        }
        this.setBannerResMap((java.util.Map) is.read(cacheBannerResMap, 9, false));
    }

    @Override
    public void display(StringBuilder sb, int level) {
        // The level parameter is the indent given to JceDisplayer and hides the level field, which
        // is why the field is printed through this.level.
        JceDisplayer _ds = new JceDisplayer(sb, level);
        _ds.display(this.isModified, "isModified");
        _ds.display(this.latestVersion, "latestVersion");
        _ds.display(this.effectiveIcons, "effectiveIcons");
        _ds.display(this.embedBrowserResDirUrl, "embedBrowserResDirUrl");
        _ds.display(this.MAXADVIEWS, "MAXADVIEWS");
        _ds.display(this.resClearInterval, "resClearInterval");
        _ds.display(this.level, "level");
        _ds.display(this.minDisplayRatio, "minDisplayRatio");
        _ds.display(this.bannerResMap, "bannerResMap");
    }

    /**
     * The name is a fixed literal and does not follow the class if it is moved.
     */
    public String className() {
        return "MileRio.SysSettings";
    }
}

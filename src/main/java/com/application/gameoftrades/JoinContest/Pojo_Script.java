/*
 * A script record read from JSON with its names, identifiers, weight and points, all kept as
 * strings. It also carries three fields with no JSON key mapping: the owning contest and two
 * Boolean flags, checked and leader. The constructor sets both flags to false. With Gson's default
 * object construction, though, neither the constructor nor the isChecked initializer runs during
 * parsing. A parsed object can therefore hold null flags unless the JSON supplies them, and
 * unboxing a null flag throws NullPointerException.
 */
package com.application.gameoftrades.JoinContest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Pojo_Script {
    @SerializedName("scriptid")
    @Expose
    private String scriptid;
    @SerializedName("script_full_name")
    @Expose
    private String scriptFullName;
    @SerializedName("script_short_id")
    @Expose
    private String scriptShortId;
    @SerializedName("isin_no")
    @Expose
    private String isinNo;
    @SerializedName("wt_percent")
    @Expose
    private String wtPercent;
    @SerializedName("gainers_points")
    @Expose
    private String gainersPoints;
    @SerializedName("loosers_points")
    @Expose
    private String loosersPoints;

    private Pojo_Contest pojoContest;
    /**
     * The initializer applies only when the object is built through the constructor; the
     * constructor also sets it to false again.
     */
    private Boolean isChecked=false;


    public Pojo_Script(String scriptid, String scriptFullName, String scriptShortId, String isinNo,
                       String wtPercent, String gainersPoints, String loosersPoints) {

        this.scriptid = scriptid;
        this.scriptFullName = scriptFullName;
        this.scriptShortId = scriptShortId;
        this.isinNo = isinNo;
        this.wtPercent = wtPercent;
        this.gainersPoints = gainersPoints;
        this.loosersPoints = loosersPoints;
        isChecked=false;
        isLeader=false;
    }



    public String getScriptid() {
        return scriptid;
    }

    public void setScriptid(String scriptid) {
        this.scriptid = scriptid;
    }

    public String getScriptFullName() {
        return scriptFullName;
    }

    public void setScriptFullName(String scriptFullName) {
        this.scriptFullName = scriptFullName;
    }

    public String getScriptShortId() {
        return scriptShortId;
    }

    public void setScriptShortId(String scriptShortId) {
        this.scriptShortId = scriptShortId;
    }

    public String getIsinNo() {
        return isinNo;
    }

    public void setIsinNo(String isinNo) {
        this.isinNo = isinNo;
    }

    public String getWtPercent() {
        return wtPercent;
    }

    public void setWtPercent(String wtPercent) {
        this.wtPercent = wtPercent;
    }

    public String getGainersPoints() {
        return gainersPoints;
    }

    public void setGainersPoints(String gainersPoints) {
        this.gainersPoints = gainersPoints;
    }

    public String getLoosersPoints() {
        return loosersPoints;
    }

    public void setLoosersPoints(String loosersPoints) {
        this.loosersPoints = loosersPoints;
    }

    public Pojo_Contest getPojoContest() {
        return pojoContest;
    }

    public void setPojoContest(Pojo_Contest pojoContest) {
        this.pojoContest = pojoContest;
    }

    public Boolean getChecked() {
        return isChecked;
    }

    public void setChecked(Boolean checked) {
        isChecked = checked;
    }

    /**
     * Has no initializer, so a constructed object gets false only from the constructor, and a
     * Gson-built one starts as null.
     */
    private Boolean isLeader;

    public Boolean getLeader() {
        return isLeader;
    }

    public void setLeader(Boolean leader) {
        isLeader = leader;
    }
}

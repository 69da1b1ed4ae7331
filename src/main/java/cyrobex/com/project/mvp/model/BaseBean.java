/*
 * Serializable base holding ten string fields, which UserBean and VersionBean inherit.
 * Construction runs setField, so every new instance already carries Sys, Ver and Spec. The other
 * seven fields stay null until their setters are called.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.utils.KeyboardUtils;

public class BaseBean implements Serializable {
    private String LogicUrl;
    private String StaffId;
    private String Signature;
    private String TimeStamp;
    private String Echostr;
    private String RequestData;
    private String Sys;
    private String Ver;
    private String Spec;
    private String SignToken;

    /**
     * Java deserialization of a Serializable class does not run this constructor, so a restored
     * object keeps the Sys, Ver and Spec values that were written, not freshly computed ones.
     */
    public BaseBean() {
        setField();
    }

    public String getEchostr() {
        return Echostr;
    }

    public String getLogicUrl() {
        return LogicUrl;
    }

    public String getRequestData() {
        return RequestData;
    }

    public String getSignToken() {
        return SignToken;
    }

    public String getSignature() {
        return Signature;
    }

    public String getSpec() {
        return Spec;
    }

    public String getStaffId() {
        return StaffId;
    }

    public String getSys() {
        return Sys;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public String getVer() {
        return Ver;
    }

    public void setEchostr(String echostr) {
        Echostr = echostr;
    }

    /**
     * This method is public and can be overridden, so an override in a subclass runs from this
     * constructor before that subclass's own field initializers. Calling it again later overwrites
     * any Sys, Ver or Spec values set in between.
     */
    public void setField() {
        setSys("android");
        // Ver is whatever KeyboardUtils.getVersionName returns for MyApplication.instance at the
        // moment the bean is built.
        setVer(KeyboardUtils.getVersionName(MyApplication.instance));
        setSpec(KeyboardUtils.getDeviceSpec());
    }

    public void setLogicUrl(String logicUrl) {
        LogicUrl = logicUrl;
    }

    public void setRequestData(String requestData) {
        RequestData = requestData;
    }

    public void setSignToken(String signToken) {
        SignToken = signToken;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public void setSpec(String spec) {
        Spec = spec;
    }

    public void setStaffId(String staffId) {
        StaffId = staffId;
    }

    public void setSys(String sys) {
        Sys = sys;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public void setVer(String ver) {
        Ver = ver;
    }
}

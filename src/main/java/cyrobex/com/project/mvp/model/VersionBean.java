/*
 * Version record built on BaseBean, so Sys, Ver and Spec are filled at construction. It holds app
 * version text, release content, a mandatory flag, software code and name, a system string, a URL
 * and a version number.
 */
package cyrobex.com.project.mvp.model;

import android.text.TextUtils;

public class VersionBean extends BaseBean {

    private String AppVersion;
    private String Content;
    private boolean IsMandatory;
    private String SoftwareCode;
    private String SoftwareName;
    /**
     * Inside this class the name System refers to this String field, so java.lang.System must be
     * written fully qualified here.
     */
    private String System;
    private String Url;
    private int VersionNumber;

    public String getAppVersion() {
        return AppVersion;
    }

    /**
     * Turns each backslash-n pair of characters into a real newline. It relies on setContent
     * having already stored a non-null string.
     */
    public String getContent() {
        return Content.replace("\\n", "\n");
    }

    public boolean getIsMandatory() {
        return IsMandatory;
    }

    public String getSoftwareCode() {
        return SoftwareCode;
    }

    public String getSoftwareName() {
        return SoftwareName;
    }

    public String getSystem() {
        return System;
    }

    public String getUrl() {
        return Url;
    }

    public int getVersionNumber() {
        return VersionNumber;
    }

    /**
     * Reads the same IsMandatory field as getIsMandatory; likewise, setIsMandatory and
     * setMandatory both write that one field.
     */
    public boolean isMandatory() {
        return IsMandatory;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public void setContent(String content) {
        // Null or empty input becomes an empty string, so Content is never null after this runs.
        String result = TextUtils.isEmpty(content) ? "" : content;
        Content = result.replace("\\n", "\n");
    }

    public void setIsMandatory(boolean mandatory) {
        IsMandatory = mandatory;
    }

    public void setMandatory(boolean mandatory) {
        IsMandatory = mandatory;
    }

    public void setSoftwareCode(String softwareCode) {
        SoftwareCode = softwareCode;
    }

    public void setSoftwareName(String softwareName) {
        SoftwareName = softwareName;
    }

    public void setSystem(String system) {
        System = system;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public void setVersionNumber(int versionNumber) {
        VersionNumber = versionNumber;
    }
}

/*
 * LitePal table row that pairs a local file path with a server URL, plus a creation time and an
 * int status that are set-only. It extends DataSupport directly, so it has no MyId and does not
 * use DBSupport's equality.
 */
package cyrobex.com.project.database;

import org.litepal.crud.DataSupport;

public class DownPic_Fail_Record extends DataSupport {

    private String LocalPath;
    private String ServerUrl;
    private long CreateTime;
    private int Status;

    public String getLocalPath() {
        return LocalPath;
    }

    public void setLocalPath(String localPath) {
        LocalPath = localPath;
    }

    public String getServerUrl() {
        return ServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        ServerUrl = serverUrl;
    }

    public void setCreateTime(long createTime) {
        CreateTime = createTime;
    }

    public void setStatus(int status) {
        Status = status;
    }
}

/*
 * Pulls server tables into the local LitePal database through four chains that startSync runs on
 * separate threads: provinces to users, print settings to order tracking logs, stock to debts, and
 * products to sizes. Each sync method either hands over to the next table or requests one page,
 * and the SyncResponseHandler saves that page on a worker thread and calls the same method again.
 * Paging and table order are steered by the static page counters and by downloadRecords, the
 * tables already recorded as downloaded. Only the product chain's end calls onSyncFinished, which
 * closes the dialog, broadcasts success and starts image downloads.
 */
package cyrobex.com.project.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_OrderTrackingLog;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.DBSupport;
import cyrobex.com.project.database.DownPic_Fail_Record;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.database.System_City;
import cyrobex.com.project.database.System_Config;
import cyrobex.com.project.database.System_District;
import cyrobex.com.project.database.System_Faq;
import cyrobex.com.project.database.System_Province;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.database.System_dictionary;
import cyrobex.com.project.database.Table_Down_Record;
import cyrobex.com.project.database.Table_Id_Record;
import cyrobex.com.project.http.ApiConfig;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.mvp.view.widget.richedittext.utils.RichTextParser;

/**
 * 类描述: 从服务器分页同步数据到本地数据库
 */
public class SyncManager {

    /**
     * Progress dialog created by startSync only when an activity is passed; it stays null
     * otherwise, and the handler's null check makes the close message harmless in that case.
     */
    public Dialog loadingDialog;
    /**
     * Failed image downloads still at status 0, filled by loadFailedPics after the product chain
     * ends and retried first by PicDownloadThread; startSync replaces it with a new empty list on
     * each run.
     */
    List<DownPic_Fail_Record> failedPicRecords;

    /**
     * Rows gathered from store-info, product and product-picture responses during one run, kept so
     * PicDownloadThread can fetch their logos, covers, description images and picture files once
     * the product chain completes.
     */
    List<Base_Store> stores;
    List<Base_Products> products;
    List<Product_Pictures> productPictures;

    /**
     * Each of these threads starts one independent chain; startSync replaces the references on
     * every run and nothing else in this class reads them.
     */
    private ProvinceSyncThread provinceThread;
    private PrintSetSyncThread printSetThread;
    private StockSyncThread stockThread;
    private ProductSyncThread productThread;
    /**
     * In-memory copy of the Table_Down_Record rows, loaded in startSync and kept in step with the
     * table by recordDownload and clearDownloadRecord. A match here for a table's name, by
     * Table_Down_Record's equality, makes that table's sync method skip the download.
     */
    public List<Table_Down_Record> downloadRecords;

    /**
     * Page size sent with every paged request and used to turn TotalCount into a page count; the
     * city and district skip thresholds are also derived from it.
     */
    public static int pageSize = 300;
    /**
     * Counters come in pairs per chain: the page last requested and the page count taken from the
     * last response. Page 0 means no page of the current table has been requested yet, which
     * limits the download-record skip to the moment before paging starts. This pair serves cities
     * and then districts.
     */
    public static int sysPage = 0;
    public static int sysTotalPages = 0;

    /**
     * Shared by customers, suppliers, orders, order details and tracking logs; every hand-off
     * between these tables resets it so the next table starts at page 1.
     */
    public static int storePage = 0;
    public static int storeTotalPages = 0;

    /**
     * Shared by refunds, repayments and debts; the stock response also writes historyTotalPages,
     * which the stock step's hand-off clears again before refunds use it.
     */
    public static int historyPage = 0;
    public static int historyTotalPages = 0;

    /**
     * Shared in turn by products, prices, pictures, colors and sizes.
     */
    public static int productPage = 0;
    public static int productTotalPages = 0;
    /**
     * Per-device maximum versions of the store chain's current table, built by getVersionArray and
     * reassigned at each hand-off so each paged request reports the versions of the table it asks
     * for.
     */
    private JsonArray versionArray;
    /**
     * Same role for the users request and for the history and product chains; each chain writes
     * only its own field, so the parallel threads do not overwrite one another's arrays.
     */
    private JsonArray userVersions;
    private JsonArray historyVersions;
    private JsonArray productVersions;

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    public static volatile SyncManager instance;
    /**
     * 关闭同步进度dialog的消息
     */
    private final int POP_SYNC_DIALOG_MESSAGE = 8;

    private SyncManager() {
    }

    /**
     * Checks once without the lock for the common case and again inside it, so two threads
     * arriving together still create only one SyncManager.
     */
    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Broadcasts the media-scanner intent for a file just written, so the system media store picks
     * it up; the download callback calls it for each finished image.
     */
    public static void scanMediaFile(File file) {
        MyApplication.instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 关闭同步进度dialog
     */

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissal goes through this Handler so it runs on the thread whose Looper the
            // Handler was bound to when the singleton was built, not on the network or worker
            // thread that ended the sync. Repeated messages are harmless because a dialog that is
            // not showing is left alone.
            switch (msg.what) {
                case POP_SYNC_DIALOG_MESSAGE:
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Called between cities and districts so the second table starts paging at 1 and is not cut
     * short by the first table's page count.
     */
    public static void resetSysPaging() {
        sysPage = 0;
        sysTotalPages = 0;
    }

    public static void resetProductPaging() {
        productPage = 0;
        productTotalPages = 0;
    }

    /**
     * picture is the local relative path and picUrl the server address; an empty picUrl means
     * there is nothing to fetch and the call does nothing.
     */
    public static void downloadPicture(final String picture, String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            // Splits the path at its last slash. Example: "/img/a/b.jpg" gives index 6, file name
            // "b.jpg", directory basePath + "img/a" and target basePath + "img/a/b.jpg". The
            // leading character is dropped, and the slash must sit past position 0 or substring
            // throws.
            int index = picture.lastIndexOf("/");
            final String destFileName = picture.substring(index + 1);
            String destFileDir = StoragePaths.basePath + picture.substring(1, index);
            File dirFile = new File(destFileDir);
            File destFile = new File(StoragePaths.basePath + picture.substring(1));
            // Both paths are checked after canonical resolution, so a picture path containing ".."
            // that resolves outside basePath is logged and nothing is created or downloaded.
            if (!isInsideBasePath(dirFile) || !isInsideBasePath(destFile)) {
                LogUtils.log("TAG22", "download picture path rejected===>" + picture);
                return;
            }
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // An existing target file is taken as already downloaded, so repeated syncs and
            // retries do not fetch it again.
            if (!destFile.exists()) {
                DownPic_Fail_Record downPic_fail_record = null;
                boolean isExistInDb = false;
                // A failure row for the same server URL is reused; otherwise a new row is built in
                // memory with the local path, URL and creation time, and it is written only if
                // this download fails.
                if (DataSupport.isExist(DownPic_Fail_Record.class, "serverUrl = ?", picUrl)) {
                    isExistInDb = true;
                    downPic_fail_record = DataSupport.where("serverUrl = ?", picUrl).findFirst(DownPic_Fail_Record.class);
                } else {
                    downPic_fail_record = new DownPic_Fail_Record();
                    isExistInDb = false;
                    downPic_fail_record.setLocalPath(picture);
                    downPic_fail_record.setServerUrl(picUrl);
                    downPic_fail_record.setCreateTime(System.currentTimeMillis());
                }

                // Final copies are needed because the anonymous callback below can only capture
                // effectively final locals, and the originals are assigned in two branches.
                final boolean finalIsExistInDb = isExistInDb;
                final DownPic_Fail_Record finalDownPic_fail_record = downPic_fail_record;
                com.zhy.http.okhttp.OkHttpUtils.get()
                        .url(picUrl)
                        .build()
                        .execute(new com.zhy.http.okhttp.callback.FileCallBack(destFileDir, destFileName) {
                            @Override
                            public void onError(okhttp3.Call call, Exception e, int id) {
                                LogUtils.log("TAG22", "download picture error===>" + e.toString());
                                if (!finalIsExistInDb) {
                                    finalDownPic_fail_record.save();
                                }
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // On success an existing failure row is set to status 1, which
                                // loadFailedPics deletes next time; a first-time download that
                                // succeeds never touches the failure table.
                                SyncManager.scanMediaFile(response);
                                if (finalIsExistInDb) {
                                    finalDownPic_fail_record.setStatus(1);
                                    finalDownPic_fail_record.save();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Compares canonical paths. The base gets a trailing separator first, so with base "/x/app" a
     * target "/x/app2/f" is rejected even though its text starts with "/x/app"; the base itself is
     * accepted. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideBasePath(File file) {
        try {
            String base = new File(StoragePaths.basePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called at every hand-off in the store chain, since its tables share one pair of counters.
     */
    public static void resetStorePaging() {
        storePage = 0;
        storeTotalPages = 0;
    }

    /**
     * Called before refunds and at each hand-off in the history chain, whose three tables share
     * this pair.
     */
    public static void resetHistoryPaging() {
        historyPage = 0;
        historyTotalPages = 0;
    }

    /**
     * 按设备取出表中的最大版本号,作为请求参数
     */
    public static JsonArray getVersionArray(String tableName) {
        // Groups the table's rows by deviceid and takes the highest version per device, producing
        // entries such as {"mid": deviceid, "v": version}; the server receives the array as the
        // version parameter. An empty table or an empty or null name yields an empty array.
        JsonArray jsonArray = new JsonArray();
        if (!TextUtils.isEmpty(tableName)) {
            String sql = "select " + "deviceid" + "," + "max(version)" + " as " + "version" + " from " + tableName.toLowerCase() + " group by " + "deviceid";
            Cursor cursor = DataSupport.findBySQL(sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A row whose columns cannot be read is logged and skipped, so the remaining
                    // devices still appear in the array.
                    try {
                        String deviceid = cursor.getString(cursor.getColumnIndex("deviceid"));
                        long version = cursor.getLong(cursor.getColumnIndex("version"));
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("mid", deviceid);
                        jsonObject.addProperty("v", version);
                        jsonArray.add(jsonObject);
                    } catch (Exception e) {
                        LogUtils.log("TAG22", e.toString());
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return jsonArray;
    }


    /**
     * synchronized only serializes the setup; the method returns once the four threads are
     * started, and completion arrives later through onSyncFinished or onSyncFailed.
     */
    public synchronized void startSync(Activity activity) {
        // Without a login token the failure broadcast is sent and nothing starts; when canSync
        // refuses, the method returns without any broadcast or dialog.
        if (TextUtils.isEmpty(KeyboardUtils.getToken(MyApplication.instance))) {
            onSyncFailed();
            return;
        }
        if (!KeyboardUtils.canSync()) {
            return;
        }
        // PicDownloadThread reads this shared list after parsing each product description, so it
        // is emptied before a new run.
        CurrentUserHolder.pictures.clear();
        loadingDialog = null;
        if (activity != null) {
            loadingDialog = LoadingDialog.create(activity, " 数据更新中,请稍等10至30秒,首次更新,请稍等2至3分钟...");
            loadingDialog.show();
        }
        /**
         * 清除今天零点之前的id记录
         */
        long delDownloadTime = DateUtils.toMillis(DateUtils.getTodayDate() + " 00:00:00");
        // Deletes Table_Id_Record rows whose createTime is before today's midnight in
        // milliseconds, so only rows created today remain.
        DataSupport.deleteAll(Table_Id_Record.class, "createTime < ?", delDownloadTime + "");

        // Loaded before any thread starts because every chain's first step checks this list.
        downloadRecords = DataSupport.findAll(Table_Down_Record.class);
        // The four chains run concurrently and share downloadRecords, the collected lists and the
        // dialog; of these, only the product chain ends in onSyncFinished.
        provinceThread = new ProvinceSyncThread();
        provinceThread.start();

        printSetThread = new PrintSetSyncThread();
        printSetThread.start();

        stockThread = new StockSyncThread();
        stockThread.start();

        productThread = new ProductSyncThread();
        productThread.start();

        failedPicRecords = new ArrayList<>();
        stores = new ArrayList<>();
        products = new ArrayList<>();
        productPictures = new ArrayList<>();
    }

    /**
     * Closes the dialog and sends both success broadcasts first, then loads failed-image rows and
     * starts PicDownloadThread, which ends with its own broadcast.
     */
    public void onSyncFinished() {
        messageHandler.sendEmptyMessage(POP_SYNC_DIALOG_MESSAGE);
        MyApplication.instance.sendBroadcast(new Intent("download_data_success_force"));
        MyApplication.instance.sendBroadcast(new Intent("download_data_success"));

        // Has to run before the thread starts, since the thread reads failedPicRecords at its
        // beginning.
        loadFailedPics();

        PicDownloadThread downloadThread = new PicDownloadThread();
        downloadThread.start();
    }

    /**
     * 同步失败
     *
     */
    public void onSyncFailed() {
        // uploadMode 3 selects the plain failure broadcast and any other mode the forced one; the
        // dialog is closed in both cases.
        if (UploadSyncUtils.uploadMode != 3) {
            MyApplication.instance.sendBroadcast(new Intent("download_data_fail_force"));
        } else {
            MyApplication.instance.sendBroadcast(new Intent("download_data_fail"));
        }
        messageHandler.sendEmptyMessage(POP_SYNC_DIALOG_MESSAGE);
    }

    /**
     * 加载失败的图片
     *
     */
    public void loadFailedPics() {
        // Ten days in milliseconds: 1000 * 60 * 60 * 24 * 10 = 864,000,000, which still fits in an
        // int before it is subtracted from the long current time.
        long waitForDestoryRecordsTime = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 10);
        // Deletes rows older than ten days and rows marked done with status 1, then queues the
        // rows still at status 0 for PicDownloadThread.
        DataSupport.deleteAll(DownPic_Fail_Record.class, "createTime < ? or status = ?", waitForDestoryRecordsTime + "", "1");

        List<DownPic_Fail_Record> downPic_fail_records = DataSupport.where("status = ?", "0").find(DownPic_Fail_Record.class);
        if (downPic_fail_records != null && downPic_fail_records.size() > 0) {
            failedPicRecords.addAll(downPic_fail_records);
        }
    }

    /**
     * Marks a table as downloaded for the current store. A new entry goes into both the list and
     * the table; when the list already matches it, the saved rows with that name are rewritten
     * from this record, refreshing their time. Any exception is only logged.
     */
    public void recordDownload(String calssName) {
        try {
            Table_Down_Record down_record = new Table_Down_Record(calssName, System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
            if (!downloadRecords.contains(down_record)) {
                downloadRecords.add(down_record);
                down_record.save();
            } else {
                down_record.updateAll("Name = ?", calssName);
            }
        } catch (Exception e) {
            LogUtils.log("TAG22", "record exception===" + e.toString());
        }
    }

    /**
     * 解析JSON数据并保存到数据库
     *
     */
    public <T extends DBSupport> List<T> parseAndSave(String jsonData, Class<T> classType, RequestType requestType) {
        // Returns an empty list for empty input or an empty array, the saved objects on success,
        // and null after any exception. Callers continue their chain only on a non-null result,
        // and null also means handleSyncFailure has already cleared this table's download record.
        List<T> result = null;

        if (TextUtils.isEmpty(jsonData)) {
            result = new ArrayList<>();
        } else {
            try {
                ClassType type = new ClassType(classType);
                // jsonData must be JSON array text; an object or anything else makes the JSONArray
                // constructor throw and takes the failure path.
                if (!TextUtils.isEmpty(jsonData) && new JSONArray(jsonData).length() > 0) {
                    Gson gson = new Gson();
                    // The ClassType instance is passed where Gson expects a java.lang.reflect.Type
                    // describing the list to build, so the elements come out as T.
                    result = (List<T>) gson.fromJson(jsonData, type);

                    //开始更新数据库的id
                    StringBuffer sb = new StringBuffer("MyId in (");
                    //初始化一个可以装所有Myid的数组
                    String[] myIds = new String[result.size() + 1];

                    // Builds one query for all incoming MyIds. For three records the clause
                    // becomes "MyId in (?,?,?)" and myIds holds that clause at index 0 followed by
                    // the three ids, the layout DataSupport.where takes.
                    for (int i = 0; i < result.size(); i++) {
                        if (i == result.size() - 1) {
                            sb.append("?)");
                        } else {
                            sb.append("?,");
                        }
                        myIds[i + 1] = result.get(i).getMyId();
                    }
                    // The clause is placed in slot 0 only after the loop has finished it; slots 1
                    // to n already hold the ids.
                    myIds[0] = sb.toString();
                    // Rows already stored under any of these MyIds; matching them to server
                    // objects then relies on T's equals through contains and indexOf.
                    List<T> existInDbs = DataSupport.where(myIds).find(classType);
                    if (existInDbs != null && existInDbs.size() > 0) {
                        for (int i = 0; i < existInDbs.size(); i++) {
                            T existInDb = existInDbs.get(i);
                            if (result.contains(existInDb)) {
                                // The server object takes the local row's id both as its field and
                                // as the ORM's base id, so saveAll updates that row instead of
                                // inserting a duplicate. Removing and re-adding at the same index
                                // keeps the list order.
                                int index = result.indexOf(existInDb);
                                T serverObj = result.get(index);
                                //沿用数据库中已有的id,保存时更新原记录
                                result.remove(serverObj);

                                serverObj.setId(existInDb.getId());

                                serverObj.assignBaseObjId(existInDb.getId());

                                result.add(index, serverObj);
                            }
                        }
                    }

                    // Saves matched and new objects in one call; objects that received no local id
                    // are inserted.
                    DataSupport.saveAll(result);
                } else {
                    result = new ArrayList<>();
                }
            } catch (Exception e) {

                LogUtils.log("TAG22", "saveException===" + e.toString());
                // Any parse or save error clears this request type's download record for today, so
                // the table is fetched again next time, and the null return stops the chain.
                handleSyncFailure(requestType);
                result = null;

            }
        }
        return result;
    }

    /**
     * Provinces are not paged: one stored row is enough to move on to cities; otherwise the list
     * is requested and the response handler calls this method again.
     */
    public void syncProvinces() {
        List<System_Province> provinceList = DataSupport.limit(1).find(System_Province.class);
        if (provinceList != null && provinceList.size() > 0) {
            syncCities();
        } else {
            HttpClient.request(MyApplication.instance, "/system?action=GetProvince", null, new SyncResponseHandler(), RequestType.GET_PROVINCE);
        }
    }

    class ProvinceSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            syncProvinces();
        }
    }

    /**
     * Hands over to districts when more than pageSize (300) cities are stored, when cities are
     * recorded and no page was requested yet, or when the last page is done. The last test groups
     * as (sysPage >= sysTotalPages && sysPage != 0) because && binds tighter than ||. Example:
     * TotalCount 650 gives 3 pages, so pages 1 to 3 are fetched and the call after page 3 sees 3
     * >= 3.
     */
    public void syncCities() {
        Table_Down_Record downRecord = new Table_Down_Record(System_City.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        int count = DataSupport.count(System_City.class);
        if (count > pageSize || (downloadRecords != null && downloadRecords.contains(downRecord) && sysPage == 0) ||
                sysPage >= sysTotalPages && sysPage != 0) {
            resetSysPaging();
            syncDistricts();
        } else {
            // The counter advances before the request, so the response's follow-up call compares
            // the page just fetched with the new total.
            sysPage++;
            Map<String, Object> districtParams = new LinkedHashMap<>();
            districtParams.put("page", sysPage);
            districtParams.put("pagesize", pageSize);
            HttpClient.request(MyApplication.instance, "/system?action=getCity", districtParams,
                    new SyncResponseHandler(), RequestType.GET_CITY);
        }
    }

    /**
     * Same paging as cities against a threshold of pageSize * 9, that is 2700 stored districts;
     * the hand-off resets the sys counters before moving on.
     */
    public void syncDistricts() {
        Table_Down_Record record = new Table_Down_Record(System_District.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        int count = DataSupport.count(System_District.class);
        if (count > pageSize * 9 || (downloadRecords != null && downloadRecords.contains(record) &&
                sysPage == 0) || sysPage >= sysTotalPages && sysPage != 0) {
            resetSysPaging();
            syncFaqs();
        } else {
            sysPage++;
            Map<String, Object> districtParams = new LinkedHashMap<>();
            districtParams.put("page", sysPage);
            districtParams.put("pagesize", pageSize);
            HttpClient.request(MyApplication.instance, "/system?action=getDistrict", districtParams,
                    new SyncResponseHandler(), RequestType.GET_DISTRICT);
        }
    }

    /**
     * Deletes the saved records for this name whose UpdateTime is at or after today's midnight and
     * removes one matching entry from the list, so the next sync of this table downloads it again.
     * The probe record carries midnight as its time and the current store id.
     */
    public void clearDownloadRecord(String calssName) {
        long clearTime = DateUtils.toMillis(DateUtils.getTodayDate() + " 00:00:00");
        DataSupport.deleteAll(Table_Down_Record.class, "UpdateTime >= ? and Name = ?", clearTime + "", calssName);
        Table_Down_Record downRecord = new Table_Down_Record(calssName, clearTime, KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            downloadRecords.remove(downRecord);
        }
    }

    /**
     * Unpaged steps such as this one, system config and dictionary skip when recorded; otherwise
     * they request once, and the response records the table and calls the same method, which then
     * hands over.
     */
    public void syncFaqs() {
        Table_Down_Record downRecord = new Table_Down_Record(System_Faq.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            syncSystemConfig();
        } else {
            HttpClient.request(MyApplication.instance, "/system?action=GetFaqs", null, new SyncResponseHandler(), RequestType.GET_HELP);
        }
    }

    public void syncSystemConfig() {
        Table_Down_Record downRecord = new Table_Down_Record(System_Config.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            syncDictionary();
        } else {
            Map<String, Object> systemConfigParams = new LinkedHashMap<>();
            // The config request always sends store id 0, not the current user's store.
            systemConfigParams.put("storeid", 0);
            HttpClient.request(MyApplication.instance, "/system?action=getsystemconfig", systemConfigParams,
                    new SyncResponseHandler(), RequestType.GET_SYSTEM_CONFIG);
        }
    }

    /**
     * userVersions is built only on the skip path, which is also reached right after a fresh
     * dictionary download, so the users request sends versions computed just before it.
     */
    public void syncDictionary() {
        Table_Down_Record downRecord = new Table_Down_Record(System_dictionary.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            userVersions = getVersionArray(System_Users.class.getSimpleName());
            syncUsers();
        } else {
            HttpClient.request(MyApplication.instance, "/system?action=getDictionary", null,
                    new SyncResponseHandler(), RequestType.GET_DICTIONARY);
        }
    }

    /**
     * Last step of the province chain: users are requested only while no record exists, and the
     * follow-up call after the response finds the record and does nothing, ending the chain
     * without a completion broadcast.
     */
    public void syncUsers() {
        Table_Down_Record downRecord = new Table_Down_Record(System_Users.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords == null || !downloadRecords.contains(downRecord)) {
            Map<String, Object> userParams = new LinkedHashMap<>();
            userParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            userParams.put("version", userVersions);
            HttpClient.request(MyApplication.instance, "/user?action=getUsers", userParams,
                    new SyncResponseHandler(), RequestType.GET_USER);
        }
    }

    /**
     * Sends the version of the print-setting row whose MyId is the store id, or 0 when none is
     * stored; once recorded, it resets the store counters and passes to store info.
     */
    public void syncPrintSettings() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_StorePrintSetting.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            resetStorePaging();
            syncStoreInfo();
        } else {
            Map<String, Object> printSettingParams = new LinkedHashMap<>();
            Base_StorePrintSetting printSetting = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_StorePrintSetting.class);
            printSettingParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            if (printSetting != null) {
                printSettingParams.put("version", printSetting.getVersion());
            } else {
                printSettingParams.put("version", 0);
            }
            HttpClient.request(MyApplication.instance, "/system?action=getprintsetting", printSettingParams,
                    new SyncResponseHandler(), RequestType.GET_PRINT_SET);
        }
    }

    /**
     * Works like print settings with the stored Base_Store version; on hand-off it computes
     * customer versions for the paged part of the chain.
     */
    public void syncStoreInfo() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_Store.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            resetStorePaging();
            versionArray = getVersionArray(Store_Customer.class.getSimpleName());
            syncCustomers();
        } else {
            Map<String, Object> storeInfoParams = new LinkedHashMap<>();
            Base_Store store = DataSupport.where("MyId = ?", KeyboardUtils.getCurrentUser().getStoreId()).findFirst(Base_Store.class);
            storeInfoParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            if (store != null) {
                storeInfoParams.put("version", store.getVersion());
            } else {
                storeInfoParams.put("version", 0);
            }
            HttpClient.request(MyApplication.instance, "/store?action=getstoreinfo", storeInfoParams,
                    new SyncResponseHandler(), RequestType.GET_STORE_INFO);
        }
    }

    /**
     * First paged table of the store chain, with the same hand-off tests as cities but no
     * local-count shortcut; versionArray is recomputed for the next table before handing over.
     */
    public void syncCustomers() {
        Table_Down_Record downRecord = new Table_Down_Record(Store_Customer.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && storePage == 0)
                || storePage >= storeTotalPages && storePage != 0) {
            resetStorePaging();
            versionArray = getVersionArray(Base_Suppliers.class.getSimpleName());
            syncSuppliers();
        } else {
            storePage++;
            Map<String, Object> customerParams = new LinkedHashMap<>();
            customerParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            customerParams.put("page", storePage);
            customerParams.put("pagesize", pageSize);
            customerParams.put("version", versionArray);
            HttpClient.request(MyApplication.instance, "/member?action=GetCustomers", customerParams,
                    new SyncResponseHandler(), RequestType.GET_COMSUTMER);
        }
    }

    /**
     * Same paging as customers; the hand-off prepares order versions.
     */
    public void syncSuppliers() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_Suppliers.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && storePage == 0)
                || storePage >= storeTotalPages && storePage != 0) {
            resetStorePaging();
            versionArray = getVersionArray(Base_Order.class.getSimpleName());
            syncOrders();
        } else {
            storePage++;
            Map<String, Object> updateVersionParams = new LinkedHashMap<>();
            updateVersionParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            updateVersionParams.put("page", storePage);
            updateVersionParams.put("pagesize", pageSize);
            updateVersionParams.put("version", versionArray);
            HttpClient.request(MyApplication.instance, "/supplier?action=getsuppliers", updateVersionParams, new SyncResponseHandler(), RequestType.GET_SUPPLIER);
        }
    }

    /**
     * Same paging as customers, with orderfrom always sent as "0".
     */
    public void syncOrders() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_Order.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && storePage == 0)
                || storePage >= storeTotalPages && storePage != 0) {
            resetStorePaging();
            versionArray = getVersionArray(Base_OrderDetail.class.getSimpleName());
            syncOrderDetails();
        } else {
            storePage++;
            Map<String, Object> orderParams = new LinkedHashMap<>();
            orderParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            orderParams.put("page", storePage);
            orderParams.put("pagesize", pageSize);
            orderParams.put("orderfrom", "0");
            orderParams.put("version", versionArray);
            HttpClient.request(MyApplication.instance, "/order?action=getorders", orderParams, new SyncResponseHandler(), RequestType.GET_ORDERS);
        }
    }

    /**
     * Same paging; the hand-off prepares tracking-log versions for the chain's last table.
     */
    public void syncOrderDetails() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_OrderDetail.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && storePage == 0)
                || storePage >= storeTotalPages && storePage != 0) {
            resetStorePaging();
            versionArray = getVersionArray(Base_OrderTrackingLog.class.getSimpleName());
            syncOrderTrackingLogs();
        } else {
            storePage++;
            Map<String, Object> orderDetailParams = new LinkedHashMap<>();
            orderDetailParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            orderDetailParams.put("page", storePage);
            orderDetailParams.put("pagesize", pageSize);
            orderDetailParams.put("version", versionArray);
            HttpClient.request(MyApplication.instance, "/order?action=getorderdetails", orderDetailParams, new SyncResponseHandler(), RequestType.GET_ORDER_DETAIL);
        }
    }

    /**
     * The condition is the negation of the hand-off test the earlier steps use, and there is no
     * next table: once recorded before paging, or once the last page is done, the call does
     * nothing and the store chain ends with storePage left set until the next run's first hand-off
     * resets it.
     */
    public void syncOrderTrackingLogs() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_OrderTrackingLog.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords == null || !downloadRecords.contains(downRecord) || storePage != 0)
                && (storePage < storeTotalPages || storePage == 0)) {
            storePage++;
            Map<String, Object> orderTrackingLogParams = new LinkedHashMap<>();
            orderTrackingLogParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            orderTrackingLogParams.put("page", storePage);
            orderTrackingLogParams.put("pagesize", pageSize);
            orderTrackingLogParams.put("version", versionArray);
            HttpClient.request(MyApplication.instance, "/order?action=getordertrackingLog", orderTrackingLogParams, new SyncResponseHandler(), RequestType.GET_ORDER_TRACK_LOG);
        }
    }

    class StockSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            syncProductStock();
        }
    }

    /**
     * Stock comes in one request; once recorded, the history counters are reset, refund versions
     * computed and the refunds step starts.
     */
    public void syncProductStock() {
        Table_Down_Record downRecord = new Table_Down_Record(Product_Stock.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if (downloadRecords != null && downloadRecords.contains(downRecord)) {
            resetHistoryPaging();
            historyVersions = getVersionArray(Store_CustomerRefundHistory.class.getSimpleName());
            syncRefunds();
        } else {
            Map<String, Object> syncStock = new LinkedHashMap<>();
            syncStock.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            HttpClient.request(MyApplication.instance, "/product?action=getproductStock", syncStock, new SyncResponseHandler(), RequestType.GET_PRODUCTS_STOCK);
        }
    }

    /**
     * Paged like customers; the hand-off prepares repayment versions.
     */
    public void syncRefunds() {
        Table_Down_Record downRecord = new Table_Down_Record(Store_CustomerRefundHistory.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && historyPage == 0)
                || historyPage >= historyTotalPages && historyPage != 0) {
            resetHistoryPaging();
            historyVersions = getVersionArray(Store_CustomerRepaymentHistory.class.getSimpleName());
            syncRepayments();
        } else {
            historyPage++;
            Map<String, Object> refundParams = new LinkedHashMap<>();
            refundParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            refundParams.put("page", historyPage);
            refundParams.put("pagesize", pageSize);
            refundParams.put("version", historyVersions);
            HttpClient.request(MyApplication.instance, "/member?action=getRefunds", refundParams, new SyncResponseHandler(), RequestType.GET_REFUND);
        }
    }

    /**
     * Paged like refunds; the hand-off prepares debt versions for the chain's last table.
     */
    public void syncRepayments() {
        Table_Down_Record downRecord = new Table_Down_Record(Store_CustomerRepaymentHistory.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && historyPage == 0)
                || historyPage >= historyTotalPages && historyPage != 0) {
            resetHistoryPaging();
            historyVersions = getVersionArray(Store_CustomerDebtHistory.class.getSimpleName());
            syncDebts();
        } else {
            historyPage++;
            Map<String, Object> repaymentParams = new LinkedHashMap<>();
            repaymentParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            repaymentParams.put("page", historyPage);
            repaymentParams.put("pagesize", pageSize);
            repaymentParams.put("version", historyVersions);
            HttpClient.request(MyApplication.instance, "/member?action=GetRepayments", repaymentParams, new SyncResponseHandler(), RequestType.GET_REPAYMENTS);
        }
    }

    /**
     * Negated hand-off test as in tracking logs: debts are paged until done, then the history
     * chain ends without a completion broadcast.
     */
    public void syncDebts() {
        Table_Down_Record downRecord = new Table_Down_Record(Store_CustomerDebtHistory.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords == null || !downloadRecords.contains(downRecord) || historyPage != 0)
                && (historyPage < historyTotalPages || historyPage == 0)) {
            historyPage++;
            Map<String, Object> debtParams = new LinkedHashMap<>();
            debtParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            debtParams.put("page", historyPage);
            debtParams.put("pagesize", pageSize);
            debtParams.put("version", historyVersions);
            HttpClient.request(MyApplication.instance, "/member?action=GetDebts", debtParams, new SyncResponseHandler(), RequestType.GET_DEBTS);
        }
    }

    /**
     * Unlike the other threads, it resets its counters and builds product versions itself, because
     * syncProducts sends productVersions with its first request.
     */
    class ProductSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            resetProductPaging();
            productVersions = getVersionArray(Base_Products.class.getSimpleName());
            syncProducts();
        }
    }

    /**
     * Paged like customers; the hand-off prepares price versions.
     */
    public void syncProducts() {
        Table_Down_Record downRecord = new Table_Down_Record(Base_Products.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && productPage == 0)
                || productPage >= productTotalPages && productPage != 0) {
            resetProductPaging();
            productVersions = getVersionArray(Product_Prices.class.getSimpleName());
            syncProductPrices();
        } else {
            productPage++;
            Map<String, Object> productParams = new LinkedHashMap<>();
            productParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            productParams.put("page", productPage);
            productParams.put("pagesize", pageSize);
            productParams.put("version", productVersions);
            HttpClient.request(MyApplication.instance, "/product?action=GetProducts", productParams,
                    new SyncResponseHandler(), RequestType.GET_PRODUCTS);
        }
    }

    /**
     * Paged like products; the hand-off prepares picture versions.
     */
    public void syncProductPrices() {
        Table_Down_Record downRecord = new Table_Down_Record(Product_Prices.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && productPage == 0)
                || productPage >= productTotalPages && productPage != 0) {
            resetProductPaging();
            productVersions = getVersionArray(Product_Pictures.class.getSimpleName());
            syncProductPictures();
        } else {
            productPage++;
            Map<String, Object> priceParams = new LinkedHashMap<>();
            priceParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            priceParams.put("page", productPage);
            priceParams.put("pagesize", pageSize);
            priceParams.put("version", productVersions);
            HttpClient.request(MyApplication.instance, "/product?action=GetProductPrices", priceParams,
                    new SyncResponseHandler(), RequestType.GET_PRODUCTS_PRICE);
        }
    }

    /**
     * Paged like products; the hand-off prepares color versions.
     */
    public void syncProductPictures() {
        Table_Down_Record downRecord = new Table_Down_Record(Product_Pictures.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && productPage == 0)
                || productPage >= productTotalPages && productPage != 0) {
            resetProductPaging();
            productVersions = getVersionArray(Product_Color.class.getSimpleName());
            syncProductColors();
        } else {
            productPage++;
            Map<String, Object> priceParams = new LinkedHashMap<>();
            priceParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            priceParams.put("page", productPage);
            priceParams.put("pagesize", pageSize);
            priceParams.put("version", productVersions);
            HttpClient.request(MyApplication.instance, "/product?action=GetProductPictures", priceParams,
                    new SyncResponseHandler(), RequestType.GET_PRODUCTS_PICTURE);
        }
    }

    /**
     * Paged like products; the hand-off prepares size versions.
     */
    public void syncProductColors() {
        Table_Down_Record downRecord = new Table_Down_Record(Product_Color.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && productPage == 0)
                || productPage >= productTotalPages && productPage != 0) {
            resetProductPaging();
            productVersions = getVersionArray(Product_Size.class.getSimpleName());
            syncProductSizes();
        } else {
            productPage++;
            Map<String, Object> productColorParams = new LinkedHashMap<>();
            productColorParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            productColorParams.put("page", productPage);
            productColorParams.put("pagesize", pageSize);
            productColorParams.put("version", productVersions);
            HttpClient.request(MyApplication.instance, "/product?action=GetProductColor", productColorParams,
                    new SyncResponseHandler(), RequestType.GET_PRODUCTS_COLOR);
        }
    }

    /**
     * The only place in this class that reports completion: once sizes are recorded before paging
     * or their last page is done, onSyncFinished runs whether or not the other three chains have
     * finished.
     */
    public void syncProductSizes() {
        Table_Down_Record downRecord = new Table_Down_Record(Product_Size.class.getSimpleName(), System.currentTimeMillis(), KeyboardUtils.getCurrentUser().getStoreId());
        if ((downloadRecords != null && downloadRecords.contains(downRecord) && productPage == 0)
                || productPage >= productTotalPages && productPage != 0) {
            onSyncFinished();
        } else {
            productPage++;
            Map<String, Object> productSizeParams = new LinkedHashMap<>();
            productSizeParams.put("storeid", KeyboardUtils.getCurrentUser().getStoreId());
            productSizeParams.put("page", productPage);
            productSizeParams.put("pagesize", pageSize);
            productSizeParams.put("version", productVersions);
            HttpClient.request(MyApplication.instance, "/product?action=GetProductSize", productSizeParams,
                    new SyncResponseHandler(), RequestType.GET_PRODUCTS_SIZE);
        }
    }

    class PrintSetSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            syncPrintSettings();
        }
    }

    /**
     * 清除下载记录表格
     *
     */
    public void handleSyncFailure(RequestType requestType) {
        // Maps the request type to its table name and clears that table's download record for
        // today, so the next run downloads it again. The five product-chain types also report
        // failure at once. The literal names must stay equal to the getSimpleName values
        // recordDownload stores, or the clear finds nothing.
        String calssName = "";
        if (requestType == RequestType.GET_CITY) {
            calssName = "System_City";
        } else if (requestType == RequestType.GET_COMSUTMER) {
            calssName = "Store_Customer";
        } else if (requestType == RequestType.GET_DICTIONARY) {
            calssName = "System_dictionary";
        } else if (requestType == RequestType.GET_DISTRICT) {
            calssName = "System_District";
        } else if (requestType == RequestType.GET_HELP) {
            calssName = "System_Faq";
        } else if (requestType == RequestType.GET_ORDER_DETAIL) {
            calssName = "Base_OrderDetail";
        } else if (requestType == RequestType.GET_ORDERS) {
            calssName = "Base_Order";
        } else if (requestType == RequestType.GET_ORDER_TRACK_LOG) {
            calssName = "Base_OrderTrackingLog";
        } else if (requestType == RequestType.GET_PROVINCE) {
            calssName = "System_Province";
        } else if (requestType == RequestType.GET_REFUND) {
            calssName = "Store_CustomerRefundHistory";
        } else if (requestType == RequestType.GET_REPAYMENTS) {
            calssName = "Store_CustomerRepaymentHistory";
        } else if (requestType == RequestType.GET_STORE_INFO) {
            calssName = "Base_Store";
        } else if (requestType == RequestType.GET_SUPPLIER) {
            calssName = "Base_Suppliers";
        } else if (requestType == RequestType.GET_SYSTEM_CONFIG) {
            calssName = "System_Config";
        } else if (requestType == RequestType.GET_USER) {
            calssName = "System_Users";
        } else if (requestType == RequestType.GET_DEBTS) {
            calssName = "Store_CustomerDebtHistory";
        } else if (requestType == RequestType.GET_PRODUCTS) {
            onSyncFailed();
            calssName = "Base_Products";
        } else if (requestType == RequestType.GET_PRODUCTS_COLOR) {
            onSyncFailed();
            calssName = "Product_Color";
        } else if (requestType == RequestType.GET_PRODUCTS_PICTURE) {
            onSyncFailed();
            calssName = Product_Pictures.class.getSimpleName();
        } else if (requestType == RequestType.GET_PRODUCTS_PRICE) {
            onSyncFailed();
            calssName = Product_Prices.class.getSimpleName();
        } else if (requestType == RequestType.GET_PRODUCTS_SIZE) {
            onSyncFailed();
            calssName = Product_Size.class.getSimpleName();
        } else if (requestType == RequestType.GET_PRODUCTS_STOCK) {
            calssName = Product_Stock.class.getSimpleName();
        }
        clearDownloadRecord(calssName);
    }

    /**
     * A new handler is passed with each request; its callbacks receive the request type, which
     * selects the table to save and the sync step to call next.
     */
    class SyncResponseHandler implements HttpCallback {
        /**
         * Product-chain types already got onSyncFailed inside handleSyncFailure, so it is sent
         * here only for the others, giving one failure report per failed request.
         */
        private void onRequestFailed(RequestType requestType) {
            handleSyncFailure(requestType);
            boolean reported = requestType == RequestType.GET_PRODUCTS || requestType == RequestType.GET_PRODUCTS_COLOR
                    || requestType == RequestType.GET_PRODUCTS_PICTURE || requestType == RequestType.GET_PRODUCTS_PRICE
                    || requestType == RequestType.GET_PRODUCTS_SIZE;
            if (!reported) {
                onSyncFailed();
            }
        }

        @Override
        public void onNetworkError(RequestType requestType, String errorMsg) {
            onRequestFailed(requestType);
        }

        /**
         * Left empty; saving and continuing the chain happen in onSuccess.
         */
        @Override
        public void onResult(RequestType requestType, Object response) {

        }

        @Override
        public void onSuccess(final RequestType requestType, final Object response) {
            // Parsing and database writes run on a new thread per response, so the callback
            // returns at once and the chain continues from that thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        /**
                         * 第一层用的是Data
                         */
                        String packageData = new JSONObject(response.toString()).getString("Data");
                        String result = "";
                        int totalPages = 0;
                        /**
                         * 第二层:
                         * 如果包含TotalCount说明是分页数据,算出总页数并解析出分页的记录Records
                         * 否则直接使用Data
                         */
                        try {
                            // TotalCount is rounded up to whole pages. Example: 601 records at
                            // pageSize 300 give 601 / 300 = 2 with remainder 1, so 3 pages, while
                            // exactly 600 gives 2. A payload without TotalCount throws here and
                            // leaves totalPages at 0.
                            int totalCount = new JSONObject(packageData).getInt("TotalCount");

                            if (totalCount % pageSize == 0) {
                                totalPages = totalCount / pageSize;
                            } else {
                                totalPages = (totalCount / pageSize) + 1;
                            }
                            // A missing Records array throws as well, and the whole Data text is
                            // then used.
                            result = new JSONObject(packageData).getJSONArray("Records").toString();
                            if (TextUtils.isEmpty(result)) {
                                result = packageData;
                            }
                        } catch (Exception e) {
                            result = packageData;
                        }

                        List<System_Province> provinces = null;
                        List<System_City> cities = null;
                        List<System_District> districts = null;
                        List<System_Faq> faqs = null;
                        List<System_Users> users = null;
                        List<System_dictionary> systemDictionaries = null;
                        List<Base_StorePrintSetting> storePrintSettings = null;
                        List<Base_Store> Base_Stores = null;
                        List<Store_Customer> customers = null;
                        List<Base_Suppliers> suppliers = null;
                        List<Base_Order> billLists = null;
                        List<Base_OrderDetail> orderDetails = null;
                        List<Base_OrderTrackingLog> orderTracks = null;
                        List<Product_Stock> stocks = null;
                        List<Store_CustomerRefundHistory> refundHistorys = null;
                        List<Store_CustomerRepaymentHistory> repayments = null;
                        List<Store_CustomerDebtHistory> debts = null;
                        List<Base_Products> _base_Products = null;
                        List<Product_Prices> prices = null;
                        List<Product_Pictures> product_Pictures = null;
                        List<Product_Color> colors = null;
                        List<Product_Size> mSizes = null;
                        // Each branch keeps the same order: record the table as downloaded, store
                        // the page count where paged, save, then call the same sync step for the
                        // next page or the hand-off. Recording comes first so that a failed save,
                        // which clears the record inside parseAndSave, leaves the table marked for
                        // another download.
                        if (requestType == RequestType.GET_PROVINCE) {
                            recordDownload(System_Province.class.getSimpleName());
                            provinces = parseAndSave(result, System_Province.class, requestType);
                            if (provinces != null) {
                                syncProvinces();
                            }
                        } else if (requestType == RequestType.GET_CITY) {
                            recordDownload(System_City.class.getSimpleName());
                            // The page count goes into the chain's shared counter before the
                            // follow-up call, which compares the current page against it.
                            sysTotalPages = totalPages;
                            cities = parseAndSave(result, System_City.class, requestType);
                            if (cities != null) {
                                syncCities();
                            }
                        } else if (requestType == RequestType.GET_DISTRICT) {
                            recordDownload(System_District.class.getSimpleName());
                            sysTotalPages = totalPages;
                            districts = parseAndSave(result, System_District.class, requestType);
                            if (districts != null) {
                                syncDistricts();
                            }
                        } else if (requestType == RequestType.GET_HELP) {
                            recordDownload(System_Faq.class.getSimpleName());
                            faqs = parseAndSave(result, System_Faq.class, requestType);
                            if (faqs != null) {
                                syncFaqs();
                            }
                        } else if (requestType == RequestType.GET_SYSTEM_CONFIG) {
                            recordDownload(System_Config.class.getSimpleName());
                            List<System_Config> systemConfig = parseAndSave(result, System_Config.class, requestType);
                            if (systemConfig != null) {
                                syncSystemConfig();
                            }
                        } else if (requestType == RequestType.GET_DICTIONARY) {
                            recordDownload(System_dictionary.class.getSimpleName());
                            systemDictionaries = parseAndSave(result, System_dictionary.class, requestType);
                            if (systemDictionaries != null) {
                                syncDictionary();
                            }
                        } else if (requestType == RequestType.GET_USER) {
                            recordDownload(System_Users.class.getSimpleName());
                            users = parseAndSave(result, System_Users.class, requestType);
                            if (users != null) {
                                syncUsers();
                            }
                        } else if (requestType == RequestType.GET_PRINT_SET) {
                            recordDownload(Base_StorePrintSetting.class.getSimpleName());
                            storePrintSettings = parseAndSave(result, Base_StorePrintSetting.class, requestType);
                            if (storePrintSettings != null) {
                                syncPrintSettings();
                            }
                        } else if (requestType == RequestType.GET_STORE_INFO) {
                            recordDownload(Base_Store.class.getSimpleName());
                            Base_Stores = parseAndSave(result, Base_Store.class, requestType);
                            // Stores are collected for image download only from non-empty results;
                            // the chain continues on any non-null result.
                            if (Base_Stores != null && Base_Stores.size() > 0) {
                                stores.addAll(Base_Stores);
                            }
                            if (Base_Stores != null) {
                                syncStoreInfo();
                            }
                        } else if (requestType == RequestType.GET_COMSUTMER) {
                            recordDownload(Store_Customer.class.getSimpleName());
                            storeTotalPages = totalPages;
                            customers = parseAndSave(result, Store_Customer.class, requestType);
                            if (customers != null) {
                                syncCustomers();
                            }
                        } else if (requestType == RequestType.GET_SUPPLIER) {
                            recordDownload(Base_Suppliers.class.getSimpleName());
                            storeTotalPages = totalPages;
                            suppliers = parseAndSave(result, Base_Suppliers.class, requestType);
                            if (suppliers != null) {
                                syncSuppliers();
                            }
                        } else if (requestType == RequestType.GET_ORDERS) {
                            recordDownload(Base_Order.class.getSimpleName());
                            storeTotalPages = totalPages;
                            billLists = parseAndSave(result, Base_Order.class, requestType);
                            if (billLists != null) {
                                syncOrders();
                            }
                        } else if (requestType == RequestType.GET_ORDER_DETAIL) {
                            recordDownload(Base_OrderDetail.class.getSimpleName());
                            storeTotalPages = totalPages;
                            orderDetails = parseAndSave(result, Base_OrderDetail.class, requestType);
                            if (orderDetails != null) {
                                syncOrderDetails();
                            }
                        } else if (requestType == RequestType.GET_ORDER_TRACK_LOG) {
                            recordDownload(Base_OrderTrackingLog.class.getSimpleName());
                            storeTotalPages = totalPages;
                            orderTracks = parseAndSave(result, Base_OrderTrackingLog.class, requestType);
                            if (orderTracks != null) {
                                syncOrderTrackingLogs();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS_STOCK) {
                            // Stock writes historyTotalPages although it is unpaged;
                            // syncProductStock resets the history counters before refunds read
                            // them.
                            recordDownload(Product_Stock.class.getSimpleName());
                            historyTotalPages = totalPages;
                            stocks = parseAndSave(result, Product_Stock.class, requestType);
                            if (stocks != null) {
                                syncProductStock();
                            }
                        } else if (requestType == RequestType.GET_REFUND) {
                            recordDownload(Store_CustomerRefundHistory.class.getSimpleName());
                            historyTotalPages = totalPages;
                            refundHistorys = parseAndSave(result, Store_CustomerRefundHistory.class, requestType);
                            if (refundHistorys != null) {
                                syncRefunds();
                            }
                        } else if (requestType == RequestType.GET_REPAYMENTS) {
                            recordDownload(Store_CustomerRepaymentHistory.class.getSimpleName());
                            historyTotalPages = totalPages;
                            repayments = parseAndSave(result, Store_CustomerRepaymentHistory.class, requestType);
                            if (repayments != null) {
                                syncRepayments();
                            }
                        } else if (requestType == RequestType.GET_DEBTS) {
                            recordDownload(Store_CustomerDebtHistory.class.getSimpleName());
                            historyTotalPages = totalPages;
                            debts = parseAndSave(result, Store_CustomerDebtHistory.class, requestType);
                            if (debts != null) {
                                syncDebts();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS) {
                            recordDownload(Base_Products.class.getSimpleName());
                            productTotalPages = totalPages;
                            _base_Products = parseAndSave(result, Base_Products.class, requestType);
                            // Products are collected for image download only from non-empty pages;
                            // paging continues on any non-null result.
                            if (_base_Products != null && _base_Products.size() > 0) {
                                products.addAll(_base_Products);
                            }
                            if (_base_Products != null) {
                                syncProducts();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS_PRICE) {
                            recordDownload(Product_Prices.class.getSimpleName());
                            productTotalPages = totalPages;
                            prices = parseAndSave(result, Product_Prices.class, requestType);
                            if (prices != null) {
                                syncProductPrices();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS_PICTURE) {
                            recordDownload(Product_Pictures.class.getSimpleName());
                            productTotalPages = totalPages;
                            product_Pictures = parseAndSave(result, Product_Pictures.class, requestType);
                            // Picture rows are kept so PicDownloadThread can fetch each file after
                            // the chain completes.
                            if (product_Pictures != null && product_Pictures.size() > 0) {
                                productPictures.addAll(product_Pictures);
                            }
                            if (product_Pictures != null) {
                                syncProductPictures();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS_COLOR) {
                            recordDownload(Product_Color.class.getSimpleName());
                            productTotalPages = totalPages;
                            colors = parseAndSave(result, Product_Color.class, requestType);
                            if (colors != null) {
                                syncProductColors();
                            }
                        } else if (requestType == RequestType.GET_PRODUCTS_SIZE) {
                            recordDownload(Product_Size.class.getSimpleName());
                            productTotalPages = totalPages;
                            mSizes = parseAndSave(result, Product_Size.class, requestType);
                            if (mSizes != null) {
                                syncProductSizes();
                            }
                        }
                    } catch (Exception e) {
                        // Errors in reading the body, or thrown from a follow-up sync call on this
                        // thread, clear this table's record; only product types also broadcast
                        // failure from here.
                        LogUtils.log("TAG22", "post excute expception e===" + e.toString());
                        handleSyncFailure(requestType);
                    }
                }
            }.start();
        }

        @Override
        public void onDataError(RequestType requestType, String result) {
            // Data errors and failures take the same path as network errors.
            onRequestFailed(requestType);

        }

        @Override
        public void onFailure(RequestType requestType, String failDetail, String result) {
            onRequestFailed(requestType);

        }
    }

    /**
     * Runs after the product chain completes and walks four sources in order: earlier failed
     * downloads, store logos and section pictures, product description images and covers, then
     * product pictures. Every file goes through downloadPicture, so existing files and paths
     * outside basePath are skipped there.
     */
    class PicDownloadThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (failedPicRecords != null && failedPicRecords.size() > 0) {
                for (int i = 0; i < failedPicRecords.size(); i++) {
                    DownPic_Fail_Record mDownPicFailRecord = failedPicRecords.get(i);
                    downloadPicture(mDownPicFailRecord.getLocalPath(), mDownPicFailRecord.getServerUrl());
                }
            }
            if (stores != null && stores.size() > 0) {
                for (int i = 0; i < stores.size(); i++) {
                    Base_Store store = stores.get(i);
                    downloadPicture(store.getStoreLogo(), store.getServerStoreLogo());
                    // Store pictures are JSON array text of objects with a picture path; the
                    // server URL is the base URL plus the path without its leading character. A
                    // parse error silently ends that store's remaining pictures.
                    String localStorePictures = store.getStorePictures();
                    if (!TextUtils.isEmpty(localStorePictures)) {
                        JSONArray picAll = null;
                        try {
                            picAll = new JSONArray(localStorePictures);
                            for (int j = 0; j < picAll.length(); j++) {
                                JSONObject jsonObject = new JSONObject(picAll.getString(j));
                                String sectionPic = jsonObject.getString("picture");
                                // The literal text "null" is treated like an empty path.
                                if (!TextUtils.isEmpty(sectionPic) && !sectionPic.equals("null")) {
                                    downloadPicture(sectionPic, ApiConfig.getBaseUrl() + sectionPic.substring(1));
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }

            if (products != null && products.size() > 0) {
                for (int i = 0; i < products.size(); i++) {
                    // This local list shadows the products field, which is therefore reached as
                    // SyncManager.this.products inside the loop.
                    List<String> products = new ArrayList<>();
                    Base_Products base_Products = SyncManager.this.products.get(i);
                    if (!TextUtils.isEmpty(base_Products.getDescription())) {
                        // The code clears CurrentUserHolder.pictures, parses the description, and
                        // then copies whatever paths the shared list holds into the local list.
                        CurrentUserHolder.pictures.clear();
                        RichTextParser.parse(base_Products.getDescription(), null);
                    }
                    products.addAll(CurrentUserHolder.pictures);
                    if (products != null && products.size() >= 0) {
                        for (int j = 0; j < products.size(); j++) {
                            String mPicture = products.get(j);
                            if (!TextUtils.isEmpty(mPicture) && !mPicture.equals("null")) {
                                downloadPicture(mPicture, ApiConfig.getBaseUrl() + mPicture.substring(1));
                            }
                        }
                    }
                    // The cover is fetched after the description images, with its local path and
                    // server URL taken from the same product row.
                    String cover = SyncManager.this.products.get(i).getCover();
                    String serverCover = SyncManager.this.products.get(i).getServerCover();
                    downloadPicture(cover, serverCover);
                }
            }

            // Each product picture row supplies both the local path and the server URL.
            if (productPictures != null && productPictures.size() > 0) {
                for (int i = 0; i < productPictures.size(); i++) {
                    downloadPicture(SyncManager.this.productPictures.get(i).getPictureUrl(), SyncManager.this.productPictures.get(i).getServerPictureUrl());
                }
            }
            // Sent after every downloadPicture call has returned; their HTTP callbacks may still
            // be pending.
            MyApplication.instance.sendBroadcast(new Intent("down_pic_finish"));
        }
    }
}

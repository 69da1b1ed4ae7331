/*
 * Pushes locally changed rows and their image files to the server as one chain of requests, where
 * each step is started from the HTTP callback of the step before. startUpload shows a loading
 * dialog and runs four image stages first: store logos, product covers, images inside product
 * descriptions, and product pictures. After those come one stage per table, ending with the order
 * tracking log. Rows with Operation "local" are sent, and the Ids the server returns are switched
 * to "server". Position within an image stage lives in the shared static uploadIndex and
 * uploadTotal, and SyncCallback routes each response by RequestType to the next step. A run ends
 * in notifyUploadSuccess or, on any request error, in notifyUploadFailed; both broadcast a result
 * and dismiss the dialog.
 */
package cyrobex.com.project.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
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
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.database.Store_CustomerDebtHistory;
import cyrobex.com.project.database.Store_CustomerRefundHistory;
import cyrobex.com.project.database.Store_CustomerRepaymentHistory;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.database.Table_Down_Record;
import cyrobex.com.project.database.Table_Upload_Record;
import cyrobex.com.project.http.HttpCallback;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.mvp.view.widget.richedittext.utils.RichTextParser;

public class UploadSyncUtils {

    //用于保存上传记录,表名和上传的时间戳
    public static List<Table_Upload_Record> mRecords;

    /**
     * A single callback instance serves every request, and it tells the stages apart only by the
     * RequestType passed back.
     */
    public static SyncCallback mSyncCallback = new SyncCallback();

    /**
     * The 1-based position of the image last sent in the current image stage. A value of 0 means
     * the next call to a stage method starts that stage by querying its list. All four image
     * stages share this value, so it must be reset before the next stage is called.
     */
    public static int uploadIndex = 0;
    /**
     * The number of items in the current image stage. uploadIndex is compared against this to
     * decide when the stage is finished.
     */
    public static int uploadTotal = 0;
    /**
     * With the default value of 1, the forced-upload actions are broadcast.
     */
    public static int uploadMode = 1;        //为3时发送普通广播,否则发送强制上传广播

    /**
     * Created only when startUpload receives a non-null Activity. It is dismissed through handler
     * message 8.
     */
    public static Dialog loadingDialog;

    /**
     * Message 8 is the only message handled. It dismisses the loading dialog if it is still
     * showing, and both notify methods send it.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Entry point of a run. Without a stored token nothing is uploaded and the failure broadcast
     * goes out at once. Otherwise it clears description image paths left from an earlier run,
     * loads mRecords (which saveUploadRecord depends on), and starts the first image stage.
     */
    public static void startUpload(Activity context) {
        synchronized (UploadSyncUtils.class) {
            String s = KeyboardUtils.getToken(MyApplication.instance);
            if (!TextUtils.isEmpty(s)) {
                // Cleared first, so that when context is null no earlier dialog remains for
                // message 8 to dismiss.
                loadingDialog = null;

                CurrentUserHolder.descImagePaths.clear();

                if (context != null) {
                    loadingDialog = LoadingDialog.create(context, "数据更新中,请稍等1分钟左右...");
                    loadingDialog.show();
                }

                mRecords = DataSupport.findAll(Table_Upload_Record.class);

                // Image stages run first. The last image stage hands over to uploadBaseStores,
                // which starts the table stages.
                uploadStorePics();

            } else {
                notifyUploadFailed();
            }
        }
    }

    /**
     * 开始进行记录上传
     */
    public static void uploadBaseStores() {
        // Every table stage sends only rows whose Operation is "local". If a table has none, the
        // stage sends no request, saves its record and calls the next stage directly, so a run
        // with nothing changed finishes without any table request.
        List<Base_Store> stores = DataSupport.where("Operation = ?", "local").find(Base_Store.class);
        if (stores != null && stores.size() > 0) {
            uploadTable("Base_Store", stores, RequestType.UPLOAD_BASE_STORE);
        } else {
            saveUploadRecord("Base_Store", true);
            uploadSystemUsers();
        }
    }

    public static void uploadSystemUsers() {
        List<System_Users> users = DataSupport.where("Operation = ?", "local").find(System_Users.class);
        if (users != null && users.size() > 0) {
            uploadTable("System_Users", users, RequestType.UPLOAD_USER);
        } else {
            saveUploadRecord("System_Users", true);
            uploadStoreCustomers();
        }
    }

    public static void uploadStoreCustomers() {
        List<Store_Customer> customers = DataSupport.where("Operation = ?", "local").find(Store_Customer.class);
        if (customers != null && customers.size() > 0) {
            uploadTable("Store_Customer", customers, RequestType.UPLOAD_STORE_CUSTOMER);
        } else {
            saveUploadRecord("Store_Customer", true);
            uploadPrintSettings();
        }
    }

    public static void uploadPrintSettings() {
        List<Base_StorePrintSetting> settings = DataSupport.where("Operation = ?", "local").find(Base_StorePrintSetting.class);
        if (settings != null && settings.size() > 0) {
            uploadTable("Base_StorePrintSetting", settings, RequestType.UPLOAD_PRINT_SET);
        } else {
            saveUploadRecord("Base_StorePrintSetting", true);
            uploadDebtHistories();
        }
    }

    public static void uploadDebtHistories() {
        List<Store_CustomerDebtHistory> histories = DataSupport.where("Operation = ?", "local").find(Store_CustomerDebtHistory.class);
        if (histories != null && histories.size() > 0) {
            uploadTable("Store_CustomerDebtHistory", histories, RequestType.UPLOAD_DEBET_HISTORY);
        } else {
            saveUploadRecord("Store_CustomerDebtHistory", true);
            uploadRepaymentHistories();
        }
    }

    public static void uploadRepaymentHistories() {
        List<Store_CustomerRepaymentHistory> his = DataSupport.where("Operation = ?", "local").find(Store_CustomerRepaymentHistory.class);
        if (his != null && his.size() > 0) {
            uploadTable("Store_CustomerRepaymentHistory", his, RequestType.UPLOAD_REPAYMENT_HISTORY);
        } else {
            saveUploadRecord("Store_CustomerRepaymentHistory", true);
            uploadRefundHistories();
        }
    }

    public static void uploadRefundHistories() {
        List<Store_CustomerRefundHistory> his = DataSupport.where("Operation = ?", "local").find(Store_CustomerRefundHistory.class);
        if (his != null && his.size() > 0) {
            uploadTable("Store_CustomerRefundHistory", his, RequestType.UPLOAD_REFUND_HISTORY);
        } else {
            saveUploadRecord("Store_CustomerRefundHistory", true);
            uploadProducts();
        }
    }

    public static void uploadProducts() {
        List<Base_Products> products = DataSupport.where("Operation = ?", "local").find(Base_Products.class);
        if (products != null && products.size() > 0) {
            uploadTable("Base_Products", products, RequestType.UPLOAD_PRODUCT);
        } else {
            saveUploadRecord("Base_Products", true);
            uploadColors();
        }
    }

    public static void uploadColors() {
        List<Product_Color> colors = DataSupport.where("Operation = ?", "local").find(Product_Color.class);
        if (colors != null && colors.size() > 0) {
            uploadTable("Product_Color", colors, RequestType.UPLOAD_COLOR);
        } else {
            saveUploadRecord("Product_Color", true);
            uploadPictures();
        }
    }

    public static void uploadPictures() {
        List<Product_Pictures> pics = DataSupport.where("Operation = ?", "local").find(Product_Pictures.class);
        if (pics != null && pics.size() > 0) {
            uploadTable("Product_Pictures", pics, RequestType.UPLOAD_PIC);
        } else {
            saveUploadRecord("Product_Pictures", true);
            uploadPrices();
        }
    }

    public static void uploadPrices() {
        List<Product_Prices> prices = DataSupport.where("Operation = ?", "local").find(Product_Prices.class);
        if (prices != null && prices.size() > 0) {
            uploadTable("Product_Prices", prices, RequestType.UPLOAD_PRICE);
        } else {
            saveUploadRecord("Product_Prices", true);
            uploadSizes();
        }
    }

    public static void uploadSizes() {
        List<Product_Size> sizes = DataSupport.where("Operation = ?", "local").find(Product_Size.class);
        if (sizes != null && sizes.size() > 0) {
            uploadTable("Product_Size", sizes, RequestType.UPLOAD_SIZE);
        } else {
            saveUploadRecord("Product_Size", true);
            uploadStockHistories();
        }
    }

    public static void uploadStockHistories() {
        List<Product_StockHistory> histories = DataSupport.where("Operation = ?", "local").find(Product_StockHistory.class);
        if (histories != null && histories.size() > 0) {
            uploadTable("Product_StockHistory", histories, RequestType.UPLOAD_STOCK_HISTORY);
        } else {
            saveUploadRecord("Product_StockHistory", true);
            uploadStockHistoryDetails();
        }
    }

    public static void uploadStockHistoryDetails() {
        List<Product_StockHistoryDetail> details = DataSupport.where("Operation = ?", "local").find(Product_StockHistoryDetail.class);
        if (details != null && details.size() > 0) {
            uploadTable("Product_StockHistoryDetail", details, RequestType.UPLOAD_STOCK_HISTORY_DETAIL);
        } else {
            saveUploadRecord("Product_StockHistoryDetail", true);
            uploadSuppliers();
        }
    }

    public static void uploadSuppliers() {
        List<Base_Suppliers> suppliers = DataSupport.where("Operation = ?", "local").find(Base_Suppliers.class);
        if (suppliers != null && suppliers.size() > 0) {
            uploadTable("Base_Suppliers", suppliers, RequestType.UPLOAD_SUPPLIER);
        } else {
            saveUploadRecord("Base_Suppliers", true);
            uploadOrders();
        }
    }

    public static void uploadOrders() {
        List<Base_Order> orders = DataSupport.where("Operation = ?", "local").find(Base_Order.class);
        if (orders != null && orders.size() > 0) {
            uploadTable("Base_Order", orders, RequestType.UPLOAD_ORDER);
        } else {
            saveUploadRecord("Base_Order", true);
            uploadOrderDetails();
        }
    }

    public static void uploadOrderDetails() {
        List<Base_OrderDetail> details = DataSupport.where("Operation = ?", "local").find(Base_OrderDetail.class);
        if (details != null && details.size() > 0) {
            uploadTable("Base_OrderDetail", details, RequestType.UPLOAD_ORDER_DETAIL);
        } else {
            saveUploadRecord("Base_OrderDetail", true);
            uploadOrderLogs();
        }
    }

    public static void uploadOrderLogs() {
        List<Base_OrderTrackingLog> logs = DataSupport.where("Operation = ?", "local").find(Base_OrderTrackingLog.class);
        if (logs != null && logs.size() > 0) {
            uploadTable("Base_OrderTrackingLog", logs, RequestType.UPLOAD_ORDER_LOG);
        } else {
            // Last table stage. With nothing to send, the run ends here; otherwise SyncCallback
            // ends it after the UPLOAD_ORDER_LOG response.
            saveUploadRecord("Base_OrderTrackingLog", true);

            notifyUploadSuccess();
        }
    }

    /**
     * These lists hold the rows of the current image stage between callbacks, so the next call can
     * pick the item at uploadIndex.
     */
    public static List<Base_Store> stores;

    public static List<Base_Products> products;
    public static List<Product_Pictures> productPictures;

    /**
     * Called once to start the stage, with uploadIndex at 0, and again from SyncCallback after
     * each image response. For example, with 3 stores the first call sets uploadTotal to 3 and
     * uploadIndex to 1 and sends store 0. The next two callbacks send stores 1 and 2, with
     * uploadIndex at 2 and then 3. The fourth call sees 3 >= 3, resets and moves on to product
     * covers.
     */
    public static void uploadStorePics() {
        if (uploadIndex == 0) {
            stores = DataSupport.where("Operation = ?", "local").find(Base_Store.class);
            if (stores != null && stores.size() > 0) {
                uploadTotal = stores.size();
                uploadIndex++;
                uploadImage(stores.get(uploadIndex - 1).getStoreLogo(), RequestType.UPLOAD_STORE_PIC);
            } else {
                // The index must be reset before the next stage is called, because that stage only
                // queries its list when uploadIndex is 0.
                resetUploadIndex();
                stores = null;
                uploadProductCovers();
                // This stage's record is saved after the next stage has already been started.
                saveUploadRecord("storePic", true);
            }
        } else {
            if (uploadIndex >= uploadTotal) {
                resetUploadIndex();
                stores = null;
                uploadProductCovers();
                saveUploadRecord("storePic", false);
            } else {
                uploadIndex++;
                uploadImage(stores.get(uploadIndex - 1).getStoreLogo(), RequestType.UPLOAD_STORE_PIC);
            }
        }
    }

    public static void uploadProductCovers() {
        if (uploadIndex == 0) {
            // Covers are sent only for products whose Status is not "-9", whereas the
            // Base_Products table stage later sends every local product row.
            products = DataSupport.where("Operation = ? and Status <> ?", "local", "-9").find(Base_Products.class);
            if (products != null && products.size() > 0) {
                uploadTotal = products.size();
                uploadIndex++;
                uploadImage(products.get(uploadIndex - 1).getCover(), RequestType.UPLOAD_PRODUCT_COVER);
            } else {
                resetUploadIndex();
                products = null;
                uploadProductDesPics();
                saveUploadRecord("productCover", true);
            }
        } else {
            if (uploadIndex >= uploadTotal) {
                resetUploadIndex();
                products = null;
                uploadProductDesPics();
                saveUploadRecord("productCover", false);
            } else {
                uploadIndex++;
                uploadImage(products.get(uploadIndex - 1).getCover(), RequestType.UPLOAD_PRODUCT_COVER);
            }
        }
    }

    public static void uploadProductDesPics() {
        if (uploadIndex == 0) {
            // Cleared so that paths collected in an earlier run are not counted again. uploadTotal
            // below is the size of this list after parsing.
            CurrentUserHolder.descImagePaths.clear();

            products = DataSupport.where("Operation = ? and Status <> ?", "local", "-9").find(Base_Products.class);

            if (products != null && products.size() > 0) {
                // 解析商品描述,其中的图片路径收集到 CurrentUserHolder.descImagePaths
                for (int i = 0; i < products.size(); i++) {
                    Base_Products p = products.get(i);
                    if (!TextUtils.isEmpty(p.getDescription())) {
                        RichTextParser.parse(p.getDescription(), null);
                    }
                }

                if (CurrentUserHolder.descImagePaths != null && CurrentUserHolder.descImagePaths.size() > 0) {
                    uploadTotal = CurrentUserHolder.descImagePaths.size();
                    uploadIndex++;
                    // Unlike the other image stages, the items here are the collected paths, not
                    // the queried rows; products is needed only for the parsing.
                    uploadImage(CurrentUserHolder.descImagePaths.get(uploadIndex - 1), RequestType.UPLOAD_PRODUCT_DES_PIC);
                } else {
                    resetUploadIndex();
                    products = null;
                    uploadProductPics();
                    saveUploadRecord("productDesPic", true);
                }
            } else {
                resetUploadIndex();
                products = null;
                uploadProductPics();
                saveUploadRecord("productDesPic", true);
            }
        } else {
            if (uploadIndex >= uploadTotal) {
                resetUploadIndex();
                products = null;
                uploadProductPics();

                saveUploadRecord("productDesPic", false);
            } else {
                uploadIndex++;
                uploadImage(CurrentUserHolder.descImagePaths.get(uploadIndex - 1), RequestType.UPLOAD_PRODUCT_DES_PIC);
            }
        }
    }

    public static void uploadProductPics() {
        if (uploadIndex == 0) {
            productPictures = DataSupport.where("Operation = ? and Status <> ?", "local", "-9").find(Product_Pictures.class);
            if (productPictures != null && productPictures.size() > 0) {
                uploadTotal = productPictures.size();
                uploadIndex++;
                uploadImage(productPictures.get(uploadIndex - 1).getPictureUrl(), RequestType.UPLOAD_PRODUCTPIC_PIC);
            } else {
                // Last image stage. Every branch ends by calling uploadBaseStores, and here the
                // record is saved before the table stages begin.
                resetUploadIndex();

                saveUploadRecord("productPicPic", true);

                uploadBaseStores();
            }
        } else {
            if (uploadIndex >= uploadTotal) {
                resetUploadIndex();
                productPictures = null;
                saveUploadRecord("productPicPic", false);
                uploadBaseStores();
            } else {
                uploadIndex++;
                uploadImage(productPictures.get(uploadIndex - 1).getPictureUrl(), RequestType.UPLOAD_PRODUCTPIC_PIC);
            }
        }
    }

    /**
     * Posts one table's rows as a table name plus records to the sync endpoint, and the response
     * reaches SyncCallback.onResult with the given type. serializeNulls keeps null fields as JSON
     * nulls, and parsing back puts a JSON array tree into params rather than a string. Any
     * exception fails the whole run, including records that do not serialize to an array.
     */
    public static void uploadTable(String tableName, Object records, RequestType type) {
        try {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("table", tableName);

            String json = new GsonBuilder().serializeNulls().create().toJson(records);

            JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
            params.put("records", jsonArray);

            HttpClient.post(MyApplication.instance, "/data?action=datasync", params, mSyncCallback, type);

        } catch (Exception ex) {
            notifyUploadFailed();
            LogUtils.log("TAG22", ex.toString());
        }
    }

    /**
     * substring(1) drops the first character of imgSource before it is joined to
     * StoragePaths.imageDir: "/a.jpg" reads imageDir + "a.jpg" but is sent unchanged as fileName.
     * An empty source or the text "null" leaves both fields empty, and a missing file or an empty
     * encoding leaves imagedata empty. A request is sent in every case, so the stage still
     * advances when the response arrives.
     */
    public static void uploadImage(String imgSource, RequestType type) {
        try {
            String fileName = "";
            String data = "";

            if (!TextUtils.isEmpty(imgSource) && !imgSource.equals("null")) {
                String path = StoragePaths.imageDir + imgSource.substring(1);
                if (new File(path).exists()) {
                    data = BitmapUtils.toBase64(BitmapUtils.decodeFile(path));
                    if (TextUtils.isEmpty(data)) {
                        data = "";
                    }
                }
                fileName = imgSource;
            }

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("fileName", fileName);
            params.put("imagedata", data);

            HttpClient.post(MyApplication.instance, "/data?action=uploadImage", params, mSyncCallback, type);

        } catch (Exception ex) {
            notifyUploadFailed();

            LogUtils.log("TAG22", ex.toString());
        }
    }

    /**
     * Drives the chain. For a table response it saves that table's record, marks the returned Ids
     * as synced, and calls the same next stage as the empty-table path. An image response
     * re-enters its image stage, which sends the next image or finishes. Every error callback ends
     * the run through notifyUploadFailed.
     */
    static class SyncCallback implements HttpCallback {
        @Override
        public void onResult(RequestType type, Object result) {
            List<String> ids = new ArrayList<>();
            try {
                // Expects a JSON array of objects that each carry an Id. Blank Ids are skipped.
                JSONArray array = new JSONArray(result.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String id = obj.getString("Id");
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    }
                }
            } catch (Exception ex) {
                // Any parse error drops all ids gathered so far, so markSynced changes nothing,
                // yet the branch below still moves on to the next stage.
                ids = new ArrayList<>();
            }

            // Each type matches exactly one branch, so the branch order has no effect. What
            // matters is that each branch calls the same successor as its upload method's empty
            // case.
            if (type == RequestType.UPLOAD_BASE_STORE) {
                saveUploadRecord("Base_Store", false);

                markSynced("Base_Store", ids);

                uploadSystemUsers();
            } else if (type == RequestType.UPLOAD_USER) {
                saveUploadRecord("System_Users", false);

                markSynced("System_Users", ids);

                uploadStoreCustomers();
            } else if (type == RequestType.UPLOAD_STORE_CUSTOMER) {
                saveUploadRecord("Store_Customer", false);

                markSynced("Store_Customer", ids);

                uploadPrintSettings();
            } else if (type == RequestType.UPLOAD_PRINT_SET) {
                saveUploadRecord("Base_StorePrintSetting", false);

                markSynced("Base_StorePrintSetting", ids);

                uploadDebtHistories();
            } else if (type == RequestType.UPLOAD_DEBET_HISTORY) {
                saveUploadRecord("Store_CustomerDebtHistory", false);

                markSynced("Store_CustomerDebtHistory", ids);

                uploadRepaymentHistories();
            } else if (type == RequestType.UPLOAD_REPAYMENT_HISTORY) {
                saveUploadRecord("Store_CustomerRepaymentHistory", false);

                markSynced("Store_CustomerRepaymentHistory", ids);

                uploadRefundHistories();
            } else if (type == RequestType.UPLOAD_REFUND_HISTORY) {
                saveUploadRecord("Store_CustomerRefundHistory", false);

                markSynced("Store_CustomerRefundHistory", ids);

                uploadProducts();
            } else if (type == RequestType.UPLOAD_PRODUCT) {
                saveUploadRecord("Base_Products", false);

                markSynced("Base_Products", ids);

                uploadColors();
            } else if (type == RequestType.UPLOAD_COLOR) {
                saveUploadRecord("Product_Color", false);

                markSynced("Product_Color", ids);

                uploadPictures();
            } else if (type == RequestType.UPLOAD_PIC) {
                saveUploadRecord("Product_Pictures", false);

                markSynced("Product_Pictures", ids);

                uploadPrices();
            } else if (type == RequestType.UPLOAD_SIZE) {
                saveUploadRecord("Product_Size", false);

                markSynced("Product_Size", ids);

                uploadStockHistories();
            } else if (type == RequestType.UPLOAD_PRICE) {
                saveUploadRecord("Product_Prices", false);

                markSynced("Product_Prices", ids);

                uploadSizes();
            } else if (type == RequestType.UPLOAD_STOCK_HISTORY) {
                saveUploadRecord("Product_StockHistory", false);

                markSynced("Product_StockHistory", ids);

                uploadStockHistoryDetails();
            } else if (type == RequestType.UPLOAD_STOCK_HISTORY_DETAIL) {
                saveUploadRecord("Product_StockHistoryDetail", false);

                markSynced("Product_StockHistoryDetail", ids);

                uploadSuppliers();
            } else if (type == RequestType.UPLOAD_ORDER_LOG) {
                saveUploadRecord("Base_OrderTrackingLog", false);

                markSynced("Base_OrderTrackingLog", ids);

                notifyUploadSuccess();
            } else if (type == RequestType.UPLOAD_SUPPLIER) {
                saveUploadRecord("Base_Suppliers", false);

                markSynced("Base_Suppliers", ids);

                uploadOrders();
            } else if (type == RequestType.UPLOAD_ORDER) {
                saveUploadRecord("Base_Order", false);

                markSynced("Base_Order", ids);

                uploadOrderDetails();
            } else if (type == RequestType.UPLOAD_ORDER_DETAIL) {
                saveUploadRecord("Base_OrderDetail", false);

                markSynced("Base_OrderDetail", ids);

                uploadOrderLogs();
            } else if (type == RequestType.UPLOAD_STORE_PIC) {
                uploadStorePics();
            } else if (type == RequestType.UPLOAD_PRODUCT_COVER) {
                uploadProductCovers();
            } else if (type == RequestType.UPLOAD_PRODUCT_DES_PIC) {
                uploadProductDesPics();
            } else if (type == RequestType.UPLOAD_PRODUCTPIC_PIC) {
                uploadProductPics();
            }
        }

        @Override
        public void onNetworkError(RequestType type, String message) {
            notifyUploadFailed();
        }

        @Override
        public void onSuccess(RequestType type, Object result) {

        }

        @Override
        public void onFailure(RequestType type, String state, String message) {
            notifyUploadFailed();
        }

        @Override
        public void onDataError(RequestType type, String message) {
            notifyUploadFailed();
        }
    }

    /**
     * Builds the LitePal where-array: element 0 is the clause, element 1 the "local" argument, and
     * the rest are the ids. For example, ids ["7","9"] give the clause "Operation = ? and MyId in
     * (?,?)" with conditions [clause, "local", "7", "9"]. Matching rows get Operation "server", so
     * later runs no longer select them.
     */
    public static void markSynced(String tableName, List<String> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("Operation = ? and MyId in (");

        String[] conditions = new String[ids.size() + 2];
        for (int i = 0; i < ids.size(); i++) {
            if (i == ids.size() - 1) {
                sb.append("?)");
            } else {
                sb.append("?,");
            }
            conditions[i + 2] = ids.get(i);
        }
        conditions[0] = sb.toString();
        conditions[1] = "local";

        ContentValues values = new ContentValues();
        values.put("Operation", "server");

        // The update runs only when at least one id came back; otherwise it is skipped.
        if (ids != null && ids.size() > 0) {
            DataSupport.updateAll(tableName, values, conditions);
        }
    }

    /**
     * Stores the time at which a stage finished, under the stage's name. mRecords.contains, which
     * relies on Table_Upload_Record equality, decides between inserting a new row (also added to
     * the list) and updating rows with that Name. Exceptions are only logged, so a failed save
     * never stops the chain.
     */
    public static void saveUploadRecord(String name, boolean isNew) {
        try {
            Table_Upload_Record record = new Table_Upload_Record(name, System.currentTimeMillis());
            if (!mRecords.contains(record)) {
                mRecords.add(record);
                record.save();

                LogUtils.log("TAG22", "save");
            } else {
                record.updateAll("Name = ?", name);
            }

        } catch (Exception ex) {
            LogUtils.log("TAG22", "upload record exception===" + ex.toString());
        }
    }

    /**
     * Runs when an upload succeeds. If the newest UpdateTime in Table_Down_Record is earlier than
     * 00:02:00 on the current date, every download record is deleted. Otherwise every record
     * except those of the seven named tables is deleted.
     */
    public static void cleanDownRecords() {
        String updateTime = DateUtils.getCurrentDate() + " 00:02:00";
        long time = DateUtils.parseDate(updateTime);
        long max = DataSupport.max(Table_Down_Record.class, "UpdateTime", long.class);
        if (max < time) {
            DataSupport.deleteAll(Table_Down_Record.class);
        } else {
            DataSupport.deleteAll(Table_Down_Record.class, "Name not in (?,?,?,?,?,?,?)",
                    "System_Faq", "System_District", "System_City",
                    "System_Province", "System_dictionary", "System_Config", "Product_Stock");
        }
    }


    /**
     * Resets the image position so the next run starts its image stages from the beginning. It
     * then broadcasts the failure action chosen by uploadMode and asks the handler to dismiss the
     * dialog.
     */
    public static void notifyUploadFailed() {
        resetUploadIndex();
        if (uploadMode != 3) {
            MyApplication.instance.sendBroadcast(new Intent("upload_data_fail_force"));
        } else {
            MyApplication.instance.sendBroadcast(new Intent("upload_data_fail"));
        }
        handler.sendEmptyMessage(8);
    }

    /**
     * Clears download records first, then dismisses the dialog and broadcasts success according to
     * uploadMode. No reset is needed here, because the last image stage has already set the
     * position to 0.
     */
    public static void notifyUploadSuccess() {
        cleanDownRecords();

        handler.sendEmptyMessage(8);

        if (uploadMode != 3) {
            MyApplication.instance.sendBroadcast(new Intent("upload_data_success_force"));
        } else {
            MyApplication.instance.sendBroadcast(new Intent("upload_data_success"));
        }
    }

    public static void resetUploadIndex() {
        uploadIndex = 0;
        uploadTotal = 0;
    }
}

/*
 * Saves edits to a store through a chain of server requests: the logo, then each store picture one
 * at a time, then the store record. save() checks the device id and the getTitle() validation,
 * then uploads the logo with UPLOAD_STORE_PIC. That result resets paging and starts
 * uploadStorePictures, which posts the next entry of the StorePictures JSON array and advances the
 * page index; each UPLOAD_STORE_REAL_PIC result calls it again. When no page remains, or an entry
 * fails, updateStoreInfo posts the store, and the UPLOAD_BASE_STORE reply replaces the local
 * Base_Store row. init must run first, since every step reads the store it loads from the intent.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import cyrobex.com.project.MyApplication;
import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.http.HttpClient;
import cyrobex.com.project.http.RequestType;
import cyrobex.com.project.mvp.view.activity.EditStoreNewActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.BitmapUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.StoragePaths;

public class EditStorePresenter extends BasePresenter {

    private TitleActivity view;
    /**
     * Supplies the form values (phones, address, accounts, texts, bank cards) read by getTitle and
     * updateStoreInfo.
     */
    private EditStoreNewActivity activity;

    public EditStorePresenter(TitleActivity view, EditStoreNewActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Store being edited; set in init from the "storeBean" extra, stays null without an intent,
     * and is filled from the form by updateStoreInfo before sending.
     */
    private Base_Store store2;

    public Base_Store getStore() {
        return store2;
    }

    @Override
    public void init(Intent intent, String... defaultArgs) {
        super.init(intent, defaultArgs);
        if (intent != null)
            store2 = (Base_Store) intent.getSerializableExtra("storeBean");
    }


    public void uploadStoreImage(String picture, RequestType apiType) {
        try {
            String bitString = "";
            // The literal string "null" is handled like an empty name; both send an empty fileName
            // and empty image data.
            if (!TextUtils.isEmpty(picture) && !picture.equals("null")) {
                String picName = picture;
                // substring(1) drops the first character of the stored name, e.g. "/a.jpg" is read
                // from IMAGE_DIR + "a.jpg".
                String path = StoragePaths.IMAGE_DIR + picName.substring(1);
                File file = new File(path);
                // If the file is not on the device, the request still goes out with the name and
                // empty image data.
                if (file.exists()) {
                    Bitmap bitmap = BitmapUtils.decodeFile(path);
                    bitString = BitmapUtils.toBase64(bitmap);

                    if (TextUtils.isEmpty(bitString))
                        bitString = "";

                }
            } else {
                picture = "";
            }
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("fileName", picture);
            map.put("imagedata", bitString);
            // The reply reaches onResult under the given apiType, which decides the next step of
            // the chain.
            HttpClient.post(MyApplication.instance, "/data?action=uploadImage", map, this, apiType);
        } catch (Exception e) {
            LogUtils.log("TAG22", e.toString());
            view.hideLoading();
            view.showToast("数据异常,请稍后重试");
        }
    }


    public void save() {
        view.showLoading();
        // An empty device id is reported as a network error and nothing is sent.
        if (TextUtils.isEmpty(getDeviceId(view))) {
            view.hideLoading();
            view.showToast(view.getString(R.string.net_error));
        } else {
            // getTitle returns the first validation message; empty means the input passed.
            String str = getTitle();
            if (TextUtils.isEmpty(str)) {
                uploadStoreImage(store2.getStoreLogo(), RequestType.UPLOAD_STORE_PIC);
            } else {
                view.hideLoading();
                view.showToast(str);
            }

        }
    }

    @Override
    public void onSuccess(RequestType apiType, Object result) {
        super.onSuccess(apiType, result);
        view.hideLoading();
    }

    @Override
    public void onResult(RequestType apiType, Object result) {
        super.onResult(apiType, result);

        try {
            if (apiType.equals(RequestType.UPLOAD_STORE_PIC)) {
                // Resetting paging makes getPageIndex 0, so uploadStorePictures recounts the
                // picture list from the start.
                resetPaging();
                uploadStorePictures();
            } else if (apiType.equals(RequestType.UPLOAD_STORE_REAL_PIC)) {
                uploadStorePictures();
            } else if (apiType.equals(RequestType.UPLOAD_BASE_STORE)) {
                List<Base_Store> storeList = new Gson().fromJson(result.toString(), new TypeToken<List<Base_Store>>() {
                }.getType());
                // The local row with the edited MyId is deleted before the returned list is saved,
                // so the store is replaced rather than duplicated; an empty reply changes nothing
                // and keeps the screen open.
                if (storeList != null && storeList.size() > 0) {
                    DataSupport.deleteAll(Base_Store.class, "MyId = ?", store2.getMyId());

                    DataSupport.saveAll(storeList);

                    view.showToast("店铺修改成功");
                    view.finish();
                }

            }
        }catch (Exception e){
            view.showToast("数据异常,请稍后重试");
        }

    }

    public void uploadStorePictures() {
        view.showLoading();
        if (TextUtils.isEmpty(getDeviceId(view))) {
            view.hideLoading();
            view.showToast(view.getString(R.string.net_error));
        } else {
            JSONArray storePicJson = null;
            // Counting happens only on the first page: the total is the array length, and a page
            // size of 1 lets each page index name one array entry.
            if (getPageIndex() == 0) {
                String storePictures = store2.getStorePictures();
                if (!TextUtils.isEmpty(storePictures)) {
                    try {
                        storePicJson = new JSONArray(storePictures);
                        setTotalCount(storePicJson.length());
                    } catch (Exception e) {
                        // An unparsable StorePictures value counts as zero pictures.
                        setTotalCount(0);
                    }

                }
                setPageSize(1);
            }
            if (hasNextPage()) {
                try {

                    // storePicJson is local to each call, so on later pages the array is parsed
                    // again from the store.
                    if (storePicJson == null)
                        storePicJson = new JSONArray(store2.getStorePictures());
                    // Each entry is read as a JSON object with a "picture" field, e.g.
                    // {"picture":"/p1.jpg"}.
                    JSONObject object = new JSONObject(storePicJson.getString(getPageIndex()));
                    String picture = object.getString("picture");
                    uploadStoreImage(picture, RequestType.UPLOAD_STORE_REAL_PIC);
                    // The index advances after posting, so the next UPLOAD_STORE_REAL_PIC reply
                    // uploads the following entry.
                    addPageIndex(1);
                } catch (Exception e) {
                    // A bad entry ends the picture loop and goes straight to saving the store,
                    // skipping any remaining pictures.
                    view.hideLoading();
                    updateStoreInfo();
                }
            } else {
                view.hideLoading();
                updateStoreInfo();
            }
        }
    }


    public void updateStoreInfo() {
        view.showLoading();
        String phone = "";
        // Marks the record as a local edit with this user, device and the current time in
        // milliseconds as Version.
        store2.setOperation("local");
        store2.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        store2.setDeviceId(KeyboardUtils.getDeviceId(view));
        store2.setVersion(System.currentTimeMillis());
        StringBuilder phoneSb = new StringBuilder();
        boolean hasCompany = false;
        // Phones are joined store phone first with a comma: "123" and "456" give "123,456", one
        // alone is used as is, and none gives "".
        if (!TextUtils.isEmpty(activity.getStorePhone())) {
            hasCompany = true;
            phoneSb.append(activity.getStorePhone());
        }
        if (!TextUtils.isEmpty(activity.getAlterPhone())) {
            if (hasCompany)
                phoneSb.append("," + activity.getAlterPhone());
            else
                phoneSb.append(activity.getAlterPhone());
        }

        phone = phoneSb.toString();
        store2.setPhone(phone);
        store2.setStoreAddress(activity.getAddress());
        store2.setWechatAccount(activity.getWechat());
        store2.setAliAccount(activity.getAliAccount());
        store2.setPayAccount(activity.getBankCardsJson());
        store2.setRemark(activity.getRemark());
        store2.setStoreSummary(activity.getSummary());
        store2.setStoreDescription(activity.getDescription());
        // The whole store object is posted as the request body.
        HttpClient.post(view, "/store?action=updatestoreinfo", store2, this, RequestType.UPLOAD_BASE_STORE);
    }

    @Override
    public void release() {
        view = null;
        activity = null;
        super.release();
    }

    @Override
    public String getTitle() {
        String str;
        // Checks run in order: an online store without a logo, the activity's bank card error, at
        // least one phone, district, address, then an Alipay account or bank cards; the first
        // failure's message is returned.
        if (store2.getIsOnline() == 1 && TextUtils.isEmpty(store2.getStoreLogo())) {
            str = "店铺实景图不能为空";
        } else {
            str = activity.getBankCardError();
            if (TextUtils.isEmpty(str)) {
                if (!TextUtils.isEmpty(activity.getStorePhone()) || !TextUtils.isEmpty(activity.getAlterPhone())) {
                    if (TextUtils.isEmpty(activity.getDistrict())) {
                        str = "请选择所在地区";
                    } else if (TextUtils.isEmpty(activity.getAddress())) {
                        str = "详细地址不能为空";
                    } else if (!TextUtils.isEmpty(activity.getAliAccount()) || !"[]".equals(activity.getBankCardsJson())) {

                    } else
                        str = "支付宝和银行卡账号，至少填一个";
                } else {
                    str = "至少要留一个店铺电话";
                }
            }
        }
        return str;
    }
}

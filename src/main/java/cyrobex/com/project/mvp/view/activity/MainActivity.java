/*
 * Drives the home screen: it builds a dashboard of store figures, sync status and shortcut tiles,
 * and keeps that dashboard current from broadcasts. onCreate sets the layout and hands the intent
 * to a MainPresenter, which supplies the figures and store records shown. trackEvent binds the
 * views and click targets, calls trackError to fill them, and then registers the receiver for the
 * actions listed in configureFilter. onAnyAction reacts to upload and download results: it chains
 * a sync, starts SyncDataService once, queues region loading on the worker handler and refreshes
 * the counters. The flags resumed, alarmSet and editingStore carry state between these callbacks
 * and the lifecycle methods.
 */
package cyrobex.com.project.mvp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cyrobex.com.project.R;
import cyrobex.com.project.Service.SyncDataService;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.System_Users;
import cyrobex.com.project.mvp.presenter.MainPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.StoragePaths;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.RegionDataLoader;
import cyrobex.com.project.utils.SyncManager;
import cyrobex.com.project.utils.UploadSyncUtils;
import cyrobex.com.project.utils.ToastUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.VersionUtils;

/**
 * Every dashboard tile and button is registered with this activity as its click listener, so each
 * tap arrives in onClick below.
 */
public class MainActivity extends TitleActivity {

    private View managerCenterLayout;
    private View helpLayout;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private MainPresenter presenter;

    private Button delieverBtn;
    private Button receiptBtn;

    private TextView userOrderTv;
    private TextView userSalesTv;
    private TextView shopOrderTv;
    private TextView shopSalesTv;
    private TextView totalDebtTv;
    private TextView waitDelieverTv;
    private TextView billSelfTitleTv;
    private TextView shopSelfTotalTv;
    private TextView shopNameTv;

    private View productAddLayout;
    private View newProductLayout;
    private View productManagerLayout;
    private View newBillLayout;
    private View customManagerLayout;
    private View statisCenterLayout;
    private View orderManagerLayout;
    private View shopMsgLayout;

    private TextView lastUpdateTimeTv;
    private TextView detailTv;

    private Button syncBtn;

    private ImageView profileImage;

    /**
     * Set just before the store editor opens; while it is true, onResume reloads the store name,
     * logo and debt so that edits show on return.
     */
    private boolean editingStore = false;

    /**
     * Guards SyncDataService so it is started at most once per activity instance, by whichever
     * download-success or upload-failure broadcast comes first.
     */
    private boolean alarmSet = false;
    /**
     * True only between onResume and onPause; an upload-success broadcast starts the follow-up
     * sync only while this screen is in front.
     */
    private boolean resumed = false;

    /**
     * Dispatches the actions added in configureFilter. Each action is compared with equals, so
     * every string here must match its filter entry exactly, spelling included.
     */
    @Override
    protected void onAnyAction(Context context, Intent intent) {
        super.onAnyAction(context, intent);
        String action = intent.getAction();
        if (action.equals("upload_data_success_force")) {
            if (resumed) {
                // After an upload, mode 1 passes this activity to startSync, and any other mode
                // passes a null Activity.
                if (UploadSyncUtils.uploadMode == 1) {
                    SyncManager.getInstance().startSync(this);
                } else {
                    SyncManager.getInstance().startSync((Activity) null);
                }
            }
        } else if (action
            .equals("download_data_success_force")) {
            // The toast saying data sync succeeded appears only in mode 2.
            if (UploadSyncUtils.uploadMode == 2) {
                ToastUtils.show(this, "数据同步成功", Toast.LENGTH_LONG);
            }
            if (!alarmSet) {
                alarmSet = true;
                LogUtils.d("TAG22", "set Alarm");
                context.startService(new Intent(context, SyncDataService.class));
            }

            // Message 16 makes onWorkerMessage load the region data, which keeps that work out of
            // this broadcast callback.
            postEmptyToWorker(16);
            // The presenter is re-initialised from the activity's current intent, and then the
            // version check runs against that presenter.
            presenter.onNewIntent(getIntent());
            VersionUtils.checkUpdate(this, presenter);
        } else if (action
            .equals("download_data_fail_force")
            || action.equals("upload_data_fail_force")) {
            // Either failure shows a toast saying the data update failed and to retry later. Only
            // mode 1 also starts the background service, under the same once-only guard as the
            // success path.
            ToastUtils.show(this, "数据更新失败，请稍后重试", Toast.LENGTH_LONG);
            if (UploadSyncUtils.uploadMode == 1) {
                if (!alarmSet) {

                    alarmSet = true;
                    LogUtils.d("TAG22", "set Alarm");
                    context.startService(new Intent(context,
                        SyncDataService.class));
                }
            }
        } else if (action.equals("update_SALES_REPORT")) {
            // Recomputes all five counters; the pending-orders text is suffixed with 单 (orders).
            shopOrderTv.setText(presenter.getOrderCount() + "");
            shopSalesTv.setText(presenter.getTodayNetSales() + "");
            userOrderTv.setText(presenter.getTodayOrderCount() + "");
            userSalesTv.setText(presenter.getTodaySales() + "");
            waitDelieverTv.setText(presenter.countPendingOrders(false) + "单");
        } else if (action
            .equals("update_total_debt_tv")) {
            // The store is fetched with true, as on the other refresh paths, before the debt is
            // read and shown with a ¥ prefix.
            presenter.getStore(true);
            totalDebtTv.setText("¥" + presenter.getCustomerDebt());
        } else if (action
            .equals("update_totoal_wait_deliever_tv")) {
            waitDelieverTv.setText(presenter.countPendingOrders(false) + "单");
        } else if (action
            .equals("down_pic_finish")) {
            Base_Store base_Store = presenter.getStore(true);
            if (base_Store != null) {
                shopNameTv.setText(base_Store.getStoreName());
                if (!TextUtils.isEmpty(base_Store.getStoreLogo())) {
                    String picPath = StoragePaths.BASE_DIR
                        + base_Store.getStoreLogo().substring(1);
                    imageLoader.displayImage("file://" + StoragePaths.BASE_DIR
                        + base_Store.getStoreLogo().substring(1), profileImage,
                        displayOptions);
                }
                totalDebtTv.setText("¥" + presenter.getCustomerDebt());
            }
        }
    }

    /**
     * Adds the eight actions that onAnyAction handles; an action left out here never reaches it.
     */
    @Override
    public void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        filter.addAction("download_data_success_force");
        filter.addAction("download_data_fail_force");
        filter.addAction("upload_data_fail_force");
        filter.addAction("upload_data_success_force");
        filter.addAction("update_SALES_REPORT");
        filter.addAction("update_totoal_wait_deliever_tv");
        filter.addAction("update_total_debt_tv");
        filter.addAction("down_pic_finish");
    }

    /**
     * Binds every view and click listener, fills them through trackError, and only then registers
     * the receiver, so no broadcast handler runs against unbound views.
     */
    @Override
    public void trackEvent(Object o, String... data) {
        super.trackEvent(o, data);
        setupTitleBar();

        shopMsgLayout = findViewById(R.id.shop_msg_layout);
        newBillLayout = findViewById(R.id.new_bill_layout);

        orderManagerLayout = findViewById(R.id.order_manager_layout);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
        profileImage = (ImageView) findViewById(R.id.profile_image);

        shopOrderTv = (TextView) findViewById(R.id.shop_order_tv);
        shopSalesTv = (TextView) findViewById(R.id.shop_sales_tv);
        userOrderTv = (TextView) findViewById(R.id.user_order_tv);
        userSalesTv = (TextView) findViewById(R.id.user_sales_tv);
        totalDebtTv = (TextView) findViewById(R.id.total_debt_tv);
        waitDelieverTv = (TextView) findViewById(R.id.totoal_wait_deliever_tv);
        billSelfTitleTv = (TextView) findViewById(R.id.bill_self_title_tv);
        shopSelfTotalTv = (TextView) findViewById(R.id.shop_self_total_tv);

        helpLayout = findViewById(R.id.help_layout);

        managerCenterLayout = findViewById(R.id.manager_center_layout);

        lastUpdateTimeTv = (TextView) findViewById(R.id.last_update_time_tv);

        syncBtn = (Button) findViewById(R.id.sync_btn);
        statisCenterLayout = findViewById(R.id.statis_center_layout);
        delieverBtn = (Button) findViewById(R.id.deliever_btn);
        receiptBtn = (Button) findViewById(R.id.receipt_btn);

        newProductLayout = findViewById(R.id.new_product_layout);
        customManagerLayout = findViewById(R.id.custom_manager_layout);
        productAddLayout = findViewById(R.id.product_add_layout);
        productManagerLayout = findViewById(R.id.product_manager_layout);
        detailTv = (TextView) findViewById(R.id.detail_tv);

        shopMsgLayout.setOnClickListener(this);
        newBillLayout.setOnClickListener(this);
        orderManagerLayout.setOnClickListener(this);
        delieverBtn.setOnClickListener(this);
        receiptBtn.setOnClickListener(this);

        customManagerLayout.setOnClickListener(this);
        productAddLayout.setOnClickListener(this);
        newProductLayout.setOnClickListener(this);
        productManagerLayout.setOnClickListener(this);
        detailTv.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        managerCenterLayout.setOnClickListener(this);

        syncBtn.setOnClickListener(this);
        statisCenterLayout.setOnClickListener(this);

        // Uses ImageLoader's shared instance; the main_user_icon resource is passed for all three
        // image arguments of the display options.
        imageLoader = ImageLoader.getInstance();
        displayOptions = ImageOptionsFactory.createOptions(R.mipmap.main_user_icon, R.mipmap.main_user_icon,
            R.mipmap.main_user_icon);

        // Called with null for the first fill of the dashboard values.
        trackError(null);
        registerActionReceiver();

    }

    /**
     * Only message 16 is acted on here; it is posted by the download-success branch of
     * onAnyAction.
     */
    @Override
    public void onWorkerMessage(Message msg) {
        super.onWorkerMessage(msg);
        switch (msg.what) {
            // posted after a forced download succeeded
            case 16:
                RegionDataLoader.loadRegions();
                break;

            default:
                break;
        }
    }

    /**
     * Fills the header and counters from the presenter, then restyles the sync button.
     */
    @Override
    public void trackError(Object o, String... code) {
        super.trackError(o, code);

        Base_Store base_Store = presenter.getStore(false);
        // Store name, logo and debt are shown only for a store with a non-empty MyId, while the
        // counters below are set either way.
        if (base_Store != null
            && !TextUtils.isEmpty(base_Store.getMyId())) {
            shopNameTv.setText(base_Store.getStoreName());
            if (!TextUtils.isEmpty(base_Store.getStoreLogo())) {
                String picPath = StoragePaths.BASE_DIR
                    + base_Store.getStoreLogo().substring(1);
                imageLoader.displayImage("file://" + StoragePaths.BASE_DIR
                    + base_Store.getStoreLogo().substring(1), profileImage,
                    displayOptions);
            }
            totalDebtTv.setText("¥" + presenter.getCustomerDebt());
        }

        userOrderTv.setText(presenter.getTodayOrderCount() + "");
        userSalesTv.setText(presenter.getTodaySales() + "");
        shopOrderTv.setText(presenter.getOrderCount() + "");
        shopSalesTv.setText(presenter.getTodayNetSales() + "");
        waitDelieverTv.setText(presenter.countPendingOrders(false) + "单");

        // The current user is looked up by MyId using KeyboardUtils.getUserId(). When found, the
        // two titles read "<name> today's order count" and "<name> today's sales".
        System_Users system_Users = presenter.findUser("MyId = ?",
            KeyboardUtils.getUserId() + "");
        if (system_Users != null) {
            billSelfTitleTv.setText(system_Users.getName() + " 今日订单数");
            shopSelfTotalTv.setText(system_Users.getName() + " 今日销售额");
        }
        updateSyncView();

    }

    /**
     * Shows the last upload time and styles the sync button from presenter state; a stored time of
     * 0 displays as unknown.
     */
    public void updateSyncView() {
        long lastTime = presenter.getLastUploadTime();
        if (lastTime == 0) {
            lastUpdateTimeTv.setText("最后更新时间：未知");
        } else {
            lastUpdateTimeTv.setText("最后更新时间："
                + DateUtils.formatDateTime(lastTime));
        }
        // With local changes, the button turns red and reads 立即同步 (sync now); otherwise it is gray
        // and reads 已同步 (synced). onClick compares the label against 立即同步 to decide whether to
        // upload, so both copies of that string must stay identical.
        if (presenter.hasLocalChanges()) {
            syncBtn.setTextColor(getResources().getColor(R.color.color_red));
            syncBtn.setText("立即同步");
            syncBtn.setBackground(getResources().getDrawable(
                                      R.drawable.red_stroke_rect_shape));
        } else {
            syncBtn.setTextColor(getResources().getColor(
                                     R.color.color_text_gray3));
            syncBtn.setText("已同步");
            syncBtn.setBackground(getResources().getDrawable(
                                      R.drawable.gray_stroke_rect_shape));
        }
    }

    /**
     * Home title bar: the back arrow is hidden, the left text reads 切换账号 (switch account), the
     * right text reads 二维码 (QR code), and the app name is shown on red.
     */
    public void setupTitleBar() {
        initTitleBar();
        setRightTextVisible(View.VISIBLE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.VISIBLE);
        setBackVisible(View.GONE);
        setLeftTextVisible(View.VISIBLE);

        setLeftText("切换账号");

        setRightText("二维码");
        setMessageText(getResources().getString(R.string.app_name));
        setTitleBackground(R.color.color_red);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Left title text: the presenter asks the user to confirm logout.
            case R.id.left_tv:
                presenter.confirmLogout();
                break;
            // Right title text: the presenter requests the store URL.
            case R.id.commomtitle_right_tv:
                presenter.requestStoreUrl();
                break;
            case R.id.sync_btn:
                // Uploads only while the label says sync now. Mode 1 makes the later
                // upload-success broadcast chain a sync with this activity.
                if (syncBtn.getText().equals("立即同步")) {
                    UploadSyncUtils.uploadMode = 1;
                    UploadSyncUtils.startUpload(this);
                }
                break;
            case R.id.detail_tv:
                Intent intent = new Intent(this,
                                           StatisticsActivity.class);
                // Opens statistics with type 2, scoped to the current user's id.
                intent.putExtra("type", 2);
                intent.putExtra("MemberId", KeyboardUtils.getUserId());
                startActivity(intent);
                break;
            case R.id.shop_msg_layout:
                // Editing the store needs a network type and a loaded store; either check failing
                // shows a toast and returns without launching.
                if (TextUtils.isEmpty(KeyboardUtils.getNetworkType(this))) {
                    showToast("网络异常,请稍后重试");
                    return;
                }
                if (presenter.getStore(false) == null) {
                    showToast("数据未同步...请稍后重试");
                    return;
                }
                // Set before launch so that onResume reloads the store once the editor closes.
                editingStore = true;
                Intent intent8 = new Intent(this,
                                            EditStoreNewActivity.class);
                intent8.putExtra("storeBean", presenter.getStore(false));
                startActivity(intent8);
                break;
            case R.id.new_product_layout:
                startActivity(new Intent(this, QuickNewProductActivity.class));
                break;
            case R.id.receipt_btn:
                Intent intent3 = new Intent(this,
                                            ManageCustomerActivity.class);
                // Opens the customer list with debt set to 1.
                intent3.putExtra("debt", 1);
                startActivity(intent3);
                break;
            case R.id.deliever_btn:
                Intent intent2 = new Intent(this,
                                            OrderManagerActivity.class);
                // Opens order management with toDeliever set to 2.
                intent2.putExtra("toDeliever", 2);
                startActivity(intent2);
                break;
            case R.id.new_bill_layout:
                startActivity(new Intent(this, NewBillActivity.class));
                break;
            case R.id.product_add_layout:
                startActivity(new Intent(this, StockManageActivity.class));
                break;
            case R.id.product_manager_layout:
                startActivity(new Intent(this, ProductListActivity.class));
                break;
            case R.id.order_manager_layout:
                startActivity(new Intent(this, OrderManagerActivity.class));
                break;
            case R.id.custom_manager_layout:
                startActivity(new Intent(this, ManageCustomerActivity.class));
                break;
            case R.id.statis_center_layout:
                startActivity(new Intent(this, StatisCenterActivity.class));
                break;
            case R.id.manager_center_layout:
                startActivity(new Intent(this, ManagerCenterNewActivity.class));
                break;

            case R.id.help_layout:
                startActivity(new Intent(this, SystemFaqActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The presenter must exist before any other callback reads it; this activity is passed for
     * both constructor arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        presenter = new MainPresenter(this, this);
        presenter.init(getIntent());
    }

    /**
     * Stops SyncDataService, which the broadcast handlers may have started, then releases the
     * presenter and nulls the field.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, SyncDataService.class));
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * After the store editor, the store is reloaded with true and the debt is taken from the
     * store's own amount. The sync view is refreshed on every resume, and resumed is set last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (editingStore) {
            Base_Store base_Store = presenter.getStore(true);
            if (base_Store != null) {
                shopNameTv.setText(base_Store.getStoreName());
                if (!TextUtils.isEmpty(base_Store.getStoreLogo())) {
                    imageLoader.displayImage("file://" + StoragePaths.BASE_DIR
                        + base_Store.getStoreLogo().substring(1), profileImage,
                        displayOptions);
                }
                totalDebtTv.setText("¥" + base_Store.getDebtAmount());
            }
        }

        updateSyncView();
        resumed = true;
    }

}

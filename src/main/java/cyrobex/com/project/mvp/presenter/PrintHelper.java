/*
 * Drives a receipt printer for store orders. toggleConnection creates a BluetoothConnector,
 * onActivityResult passes the system's results back to it, and handleMessage reads its 101/102/103
 * outcomes to set the connected flag and take the PrinterInstance from it. printStoreInfo and
 * printOrder write to that shared printer field, so they depend on a 101 message having filled it
 * first. printOrder groups order lines by product code and merges each group into one priced table
 * row. It can add size or color rows after each, then prints totals, store details and up to two
 * QR codes built by buildQrCommand.
 */
package cyrobex.com.project.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.Table;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.contract.ActivityContract;
import cyrobex.com.project.mvp.model.BankBean;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.LogUtils;

public class PrintHelper extends BasePresenter {

    /**
     * Set only by handleMessage: true on 101, false on 102 or 103. toggleConnection does not
     * change it, so it stays true after a disconnect until the connector reports back.
     */
    private boolean connected;
    /**
     * Created by toggleConnection and set back to null by toggleConnection or release;
     * onActivityResult and handleMessage dereference it without a null check.
     */
    private ActivityContract bluetoothHelper;
    /**
     * Null until a 101 message arrives; if it is still null, a print method throws on its first
     * call, and its catch only logs the error.
     */
    private PrinterInstance printer;
    private TitleActivity view;

    public PrintHelper(TitleActivity view) {
        this.view = view;
    }

    /**
     * Joins province, city, district and street address with no separator, skipping each part that
     * is null or empty; if every part is empty the result is "". The customer itself must be
     * non-null.
     */
    public String getFullAddress(Store_Customer customer) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(customer.getProvince())) {
            sb.append(customer.getProvince());
        }
        if (!TextUtils.isEmpty(customer.getCity())) {
            sb.append(customer.getCity());
        }
        if (!TextUtils.isEmpty(customer.getDistrict())) {
            sb.append(customer.getDistrict());
        }
        if (!TextUtils.isEmpty(customer.getAddress())) {
            sb.append(customer.getAddress());
        }
        return sb.toString();
    }

    /**
     * Buckets order lines by product code; a null code is a valid HashMap key and forms its own
     * group. Input order is kept within each bucket.
     */
    public Map<String, List<Base_OrderDetail>> groupByProductCode(List<Base_OrderDetail> details) {
        Map<String, List<Base_OrderDetail>> groupMap = new HashMap<>();
        for (Base_OrderDetail detail : details) {
            List<Base_OrderDetail> groupDetails;
            if (groupMap.get(detail.getProductCode()) != null) {
                groupDetails = groupMap.get(detail.getProductCode());
            } else {
                groupDetails = new ArrayList<>();
            }
            // contains uses Base_OrderDetail.equals, so a line equal to one already in its group
            // is dropped rather than counted twice.
            if (groupDetails.contains(detail)) {
                // already grouped
            } else {
                groupDetails.add(detail);
            }
            // Re-putting the same list for an existing key is harmless; it is only needed the
            // first time, to store a newly created list.
            groupMap.put(detail.getProductCode(), groupDetails);
        }
        return groupMap;
    }

    /**
     * Routes results by request code: 19 hands the returned intent to the connector, 20 refreshes
     * it or warns with a toast, and other codes only call trackValues.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 19:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                // The loading indicator shown here is hidden in handleMessage, which runs after
                // the connector reports a result.
                view.showLoading();
                // handleIntent runs on a new thread rather than the caller's, so onActivityResult
                // returns at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothHelper.handleIntent(data);
                    }
                }).start();
                break;
            case 20:
                // A non-OK result for request 20 only shows the bt_not_enabled toast and leaves
                // the connector as it is.
                if (resultCode != Activity.RESULT_OK) {
                    view.showToast(view.getResources().getString(R.string.bt_not_enabled));
                } else {
                    bluetoothHelper.refresh();
                }
                break;
            default:
                view.trackValues(new Object[0]);
                break;
        }
    }

    // Builds the ESC/POS command sequence that prints qrData as a QR code.
    private byte[] buildQrCommand(String qrData) {
        byte[] dataBytes = qrData.getBytes();
        byte[] headfirst = new byte[]{0x1D, 0x77, 0x04, 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x41, 0x32};
        byte[] buildHead = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        // length of the stored data plus the three parameter bytes
        short storeLength = (short) (qrData.length() + 3);
        // Splits the length into a low byte and a high byte. For example, a 100-character payload
        // gives storeLength 103, so lengtho is 103 and lengthi is 0; a 300-character one gives
        // 303, so lengtho is 47 and lengthi is 1.
        byte lengtho = (byte) (storeLength >> 0);
        byte lengthi = (byte) (storeLength >> 8);
        byte[] dynamicHead = new byte[]{0x1D, 0x28, 0x6B, lengtho, lengthi, 0x31, 0x50, 0x30};
        byte[] commandBytes = new byte[storeLength + headfirst.length + buildHead.length + dynamicHead.length];
        // Pieces are laid out in this order: headfirst (11 bytes), dynamicHead (8 bytes), the
        // payload bytes, then buildHead (8 bytes). The offsets of each copy add up the lengths of
        // the pieces before it.
        System.arraycopy(headfirst, 0, commandBytes, 0, headfirst.length);
        System.arraycopy(dynamicHead, 0, commandBytes, headfirst.length, dynamicHead.length);
        System.arraycopy(dataBytes, 0, commandBytes, headfirst.length + dynamicHead.length, dataBytes.length);
        System.arraycopy(buildHead, 0, commandBytes, headfirst.length + dynamicHead.length + dataBytes.length, buildHead.length);
        return commandBytes;
    }

    /**
     * Every branch, including unknown codes, falls through to trackValues and hideLoading. This
     * closes the loading state that onActivityResult opened for request 19.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                connected = true;
                // The PrinterInstance is taken from the connector only on success; on 102 or 103
                // the old printer reference is left in place.
                printer = bluetoothHelper.getHelper();
                view.showToast("设备已连接");
                break;
            case 102:
                connected = false;
                view.showToast("连接失败");
                break;
            case 103:
                connected = false;
                view.showToast("连接已断开");
                break;
            default:
                break;
        }
        view.trackValues(new Object[0]);
        view.hideLoading();
    }

    /**
     * Prints a store header block: store name and cashier, then phone, address and bank details,
     * each only when its print setting equals 1. Any exception stops the printing partway and is
     * logged under TAG22.
     */
    public void printStoreInfo(Base_Store store, Base_StorePrintSetting printSetting, String cashier) {
        Base_Order order = new Base_Order();
        try {
            printer.init();
            printer.setCharacterMultiple(0, 0);
            printer.setPrinter(13, 0);
            printer.printText("   " + store.getStoreName() + "  " + cashier);
            printer.setPrinter(1, 0);
            printer.printText("");
            printer.setPrinter(1, 0);
            printer.setCharacterMultiple(0, 0);
            if (printSetting.getPrintContact() == 1) {
                printer.setPrinter(13, 0);
                printer.setLeftMargin(0, 0);
                printer.printText("店铺电话:" + store.getPhone());
                printer.setPrinter(1, 0);
            }
            if (printSetting.getPrintStoreAddress() == 1) {
                printer.setPrinter(13, 0);
                printer.setLeftMargin(0, 0);
                printer.printText("店铺地址:" + store.getStoreAddress());
                printer.setPrinter(1, 0);
            }
            if (printSetting.getPrintBankMsg() == 1) {
                printer.setPrinter(13, 0);
                printer.setLeftMargin(0, 0);
                List<BankBean> bankList = store.getBankList();
                // One line per bank account; when bank details are enabled, getBankList must be
                // non-null. Here the Alipay account and remark are printed even when empty, unlike
                // in printOrder.
                for (int i = 0; i < bankList.size(); i++) {
                    printer.printText("银行帐号:" + bankList.get(i).getBank() + "," + bankList.get(i).getAccount());
                    printer.setPrinter(1, 0);
                }
                printer.printText("支付宝帐号:" + store.getAliAccount());
                printer.setPrinter(1, 0);
                printer.printText("备注:" + store.getRemark());
                printer.setPrinter(1, 1);
            }
            printer.printText("");
            printer.setPrinter(1, 2);
        } catch (Exception e) {
            LogUtils.logError("TAG22", e.toString());
        }
    }

    /**
     * Prints a full order receipt: header, order id, customer and address, the grouped item table,
     * totals, status and date, optional store details, remark and optional QR codes. All failures
     * are logged under TAG22 and stop the printing where they occur.
     */
    public void printOrder(Store_Customer customer, Base_Order order, List<Base_OrderDetail> orderDetails,
                           String orderRemark, Base_Store store, Base_StorePrintSetting printSetting, String cashier) {
        try {
            printer.init();
            printer.setCharacterMultiple(0, 0);
            printer.printText("");
            printer.setPrinter(1, 0);
            printer.setPrinter(13, 1);
            printer.printText("   " + store.getStoreName() + "  " + cashier);
            printer.setPrinter(1, 0);
            printer.printText("");
            printer.setPrinter(1, 0);
            printer.setCharacterMultiple(0, 0);
            printer.setPrinter(13, 0);
            printer.setLeftMargin(0, 0);
            printer.setPrinter(1, 1);
            printer.printText("订单号:" + order.getMyId());
            printer.setPrinter(1, 0);
            printer.setPrinter(13, 0);
            printer.setLeftMargin(0, 0);
            printer.printText("客户:" + customer.getName());
            printer.setPrinter(1, 0);
            printer.setPrinter(13, 0);
            printer.setLeftMargin(0, 0);
            printer.printText("客户地址：" + getFullAddress(customer));
            printer.setPrinter(1, 0);

            // The header and each data row must split into the same four columns. Hiding the unit
            // price leaves its column empty instead of removing it, so the column widths still
            // line up.
            String layout = "款号,数量,单价,总价";
            if (printSetting.getPrintUnitPrice() == 0) {
                layout = "款号,数量,,总价";
            }
            if (printSetting.getPrintTotalPrice() == 0) {
                // Cuts the text just after the last comma. "款号,数量,单价,总价" has its last comma at
                // index 8, so substring(0, 9) gives "款号,数量,单价,": the fourth column remains but is
                // empty.
                layout = layout.substring(0, layout.lastIndexOf(",") + 1);
            }
            // Column widths 6, 6, 9 and 10 match the four comma-separated fields of the layout and
            // of every row added below.
            Table printTable = new Table(layout, ",", new int[]{6, 6, 9, 10});
            printTable.setColumnAlignRight(true);

            Map<String, List<Base_OrderDetail>> groupMap = groupByProductCode(orderDetails);
            // HashMap iteration order is unspecified, so products may print in a different order
            // from orderDetails.
            for (Map.Entry<String, List<Base_OrderDetail>> entry : groupMap.entrySet()) {
                TempOrderDetailBean tempOrderDetailBean = mergeOrderDetails(entry.getValue());
                // The last column is count times the merged unit price; for example, a count of 3
                // at price 20 gives 60. The unit price is that of the group's last line.
                String data = tempOrderDetailBean.getProductCode() + "," + tempOrderDetailBean.getCount()
                        + "件,￥" + tempOrderDetailBean.getUnitPrice() + ",￥"
                        + (tempOrderDetailBean.getCount() * tempOrderDetailBean.getUnitPrice());
                if (printSetting.getPrintUnitPrice() == 0) {
                    data = tempOrderDetailBean.getProductCode() + "," + tempOrderDetailBean.getCount()
                            + "件,," + "￥" + (tempOrderDetailBean.getCount() * tempOrderDetailBean.getUnitPrice());
                }
                if (printSetting.getPrintTotalPrice() == 0) {
                    // Applies the same cut as the header, so a row keeps four fields with an empty
                    // last one.
                    data = data.substring(0, data.lastIndexOf(",") + 1);
                }
                printTable.addRow(data);
                // With sizes on, each size gets its own rows under the product row; the color
                // setting then decides whether the colors inside a size are listed one by one or
                // added together.
                if (printSetting.getPrintSize() == 1) {
                    Map<String, List<Base_OrderDetail>> sizeListMap = groupBySize(entry.getValue());
                    for (Map.Entry<String, List<Base_OrderDetail>> listEntry : sizeListMap.entrySet()) {
                        List<Base_OrderDetail> colorDetailList = listEntry.getValue();
                        if (printSetting.getPrintColor() == 1) {
                            //规格（不合并颜色）
                            for (int i = 0; i < colorDetailList.size(); i++) {
                                Base_OrderDetail orderDetail = colorDetailList.get(i);
                                //只有第一行才印规格名称
                                String colorName = ",," + orderDetail.getColor() + "," + orderDetail.getCount() + "件";
                                // Only the first color row of a size puts the size name in column
                                // two; later rows leave it blank, so the size appears once per
                                // block.
                                if (i == 0) {
                                    colorName = "," + orderDetail.getSize() + "," + orderDetail.getColor() + "," + orderDetail.getCount() + "件";
                                }
                                printTable.addRow(colorName);
                            }
                        } else {
                            //规格（合并颜色）
                            int count = 0;
                            for (int i = 0; i < colorDetailList.size(); i++) {
                                Base_OrderDetail orderDetail = colorDetailList.get(i);
                                count += orderDetail.getCount();
                            }
                            if (colorDetailList.size() > 0) {
                                // The merged form puts the size in column two, leaves column three
                                // empty and puts the summed count in column four. The size check
                                // guards the get(0) call.
                                String sizeName = "," + colorDetailList.get(0).getSize() + ",," + count + "件";
                                printTable.addRow(sizeName);
                            }
                        }
                    }
                } else {
                    // With sizes off, colors are summed across all sizes, giving rows of color and
                    // total count in columns two and three; with both settings off, only the
                    // product row prints.
                    if (printSetting.getPrintColor() == 1) {
                        //颜色（合并尺寸）
                        Map<String, List<Base_OrderDetail>> colorListMap = groupByColor(entry.getValue());
                        for (Map.Entry<String, List<Base_OrderDetail>> listEntry : colorListMap.entrySet()) {
                            List<Base_OrderDetail> colorDetailList = listEntry.getValue();
                            int count = 0;
                            for (int i = 0; i < colorDetailList.size(); i++) {
                                Base_OrderDetail orderDetail = colorDetailList.get(i);
                                count += orderDetail.getCount();
                            }
                            if (colorDetailList.size() > 0) {
                                String sizeName = "," + colorDetailList.get(0).getColor() + "," + count + "件";
                                printTable.addRow(sizeName);
                            }
                        }
                    }
                }
            }
            printer.printTable(printTable);
            // When the total price is hidden, the order amount is left off the totals line as
            // well.
            if (printSetting.getPrintTotalPrice() == 0) {
                printer.printText("总数量:" + order.getGoodCount() + "件                ");
                printer.setPrinter(1, 0);
            } else {
                printer.printText("总数量:" + order.getGoodCount() + "件   总金额：￥" + order.getAmount());
                printer.setPrinter(1, 0);
            }
            if (printSetting.getPrintRealPay() == 1) {
                printer.printText("实付金额：￥" + order.getPaidAmount());
                printer.setPrinter(1, 0);
            }
            printer.printText("");
            printer.setPrinter(1, 0);
            // A fresh OrderPresenter is created just to turn the order status into display text.
            OrderPresenter orderPresenter = new OrderPresenter(view);
            printer.printText("订单状态:" + orderPresenter.getOrderStatusText(order.getOrderStatus()));
            printer.setPrinter(1, 0);
            printer.printText("订单日期:" + order.getCreateDate());
            printer.setPrinter(1, 0);
            if (printSetting.getPrintContact() == 1) {
                printer.printText("店铺电话:" + store.getPhone());
                printer.setPrinter(1, 0);
            }
            if (printSetting.getPrintStoreAddress() == 1) {
                printer.printText("店铺地址:" + store.getStoreAddress());
                printer.setPrinter(1, 0);
            }
            if (printSetting.getPrintBankMsg() == 1) {
                List<BankBean> bankList = store.getBankList();
                for (int i = 0; i < bankList.size(); i++) {
                    printer.printText("银行账号:" + bankList.get(i).getBank() + "," + bankList.get(i).getAccount());
                    printer.setPrinter(1, 0);
                }
                // The Alipay and WeChat lines are skipped when null or empty, but each bank entry
                // and the remark always print.
                if (store.getAliAccount() != null && store.getAliAccount().length() != 0) {
                    printer.printText("支付宝帐号:" + store.getAliAccount());
                    printer.setPrinter(1, 0);
                }
                if (store.getWechatAccount() != null && store.getWechatAccount().length() != 0) {
                    printer.printText("微信帐号:" + store.getWechatAccount());
                    printer.setPrinter(1, 0);
                }
            }
            printer.printText("备注:" + store.getRemark());
            printer.setPrinter(1, 0);

            // The order and store links carry the ids as query parameters. Each link is
            // URL-encoded into the redirect_uri of an authorize URL, and that URL becomes the QR
            // payload.
            String orderLink = "http://m.shop.example//member/orderdetail?id=" + order.getMyId() +
                    "&appkey=YOUR_APP_KEY";
            String storeLink = "http://m.shop.example//home/index?storeid=" + store.getMyId() +
                    "&appkey=YOUR_APP_KEY";
            String orderCodeLink = String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=" +
                            "%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect",
                    "YOUR_WECHAT_APP_ID", URLEncoder.encode(orderLink));
            String storeCodeLink = String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri=" +
                            "%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect",
                    "YOUR_WECHAT_APP_ID", URLEncoder.encode(storeLink));

            printer.printText("");
            printer.setPrinter(1, 1);
            printer.setPrinter(13, 1);

            // Each QR block prints a caption, then the raw command bytes from buildQrCommand,
            // which bypass printText.
            if (printSetting.getPrintStoreQRCode() == 1) {
                printer.printText("店铺首页");
                printer.printText("");
                printer.setPrinter(1, 1);
                printer.setPrinter(13, 1);
                byte[] storeCommand = buildQrCommand(storeCodeLink);
                printer.sendByteData(storeCommand);
                printer.printText("");
                printer.setPrinter(1, 1);
            }
            if (printSetting.getPrintOrderQrCode() == 1) {
                printer.printText("订单查询");
                printer.printText("");
                printer.setPrinter(1, 1);
                printer.setPrinter(13, 1);
                byte[] qrCommand = buildQrCommand(orderCodeLink);
                printer.sendByteData(qrCommand);
                printer.printText("");
                printer.setPrinter(1, 1);
            }
            // Four blank lines pad the end of the receipt after the last section.
            printer.printText("");
            printer.setPrinter(1, 1);
            printer.printText("");
            printer.setPrinter(1, 1);
            printer.printText("");
            printer.setPrinter(1, 1);
            printer.printText("");
            printer.setPrinter(1, 1);
        } catch (Exception e) {
            LogUtils.logError("TAG22", e.toString());
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Acts as a toggle driven by the connected flag. When disconnected, it builds a new connector
     * bound to the given handler and refreshes it. When connected, it calls init() on the
     * connector and drops both it and the printer, but connected stays true until a message resets
     * it.
     */
    public void toggleConnection(Handler handler) {
        if (!isConnected()) {
            bluetoothHelper = new BluetoothConnector(view, handler);
            bluetoothHelper.refresh();
        } else {
            if (bluetoothHelper != null) {
                bluetoothHelper.init();
                bluetoothHelper = null;
                printer = null;
            }
        }
    }

    /**
     * Adds up the counts of all lines in the group; the unit price and product code are
     * overwritten on each pass, so the last line's values win. An empty list gives count 0 with no
     * price or code set.
     */
    public TempOrderDetailBean mergeOrderDetails(List<Base_OrderDetail> orderDetails) {
        TempOrderDetailBean bean = new TempOrderDetailBean();
        int totalCount = 0;
        for (int i = 0; i < orderDetails.size(); i++) {
            Base_OrderDetail orderDetail = orderDetails.get(i);
            totalCount += orderDetail.getCount();
            bean.setUnitPrice(orderDetail.getPrice());
            bean.setProductCode(orderDetail.getProductCode());
        }
        bean.setCount(totalCount);
        return bean;
    }

    /**
     * Same bucketing as groupByProductCode, keyed by color; printOrder uses it for one product's
     * lines when sizes are off.
     */
    public Map<String, List<Base_OrderDetail>> groupByColor(List<Base_OrderDetail> details) {
        Map<String, List<Base_OrderDetail>> groupMap = new HashMap<>();
        for (Base_OrderDetail detail : details) {
            List<Base_OrderDetail> groupDetails;
            if (groupMap.get(detail.getColor()) != null) {
                groupDetails = groupMap.get(detail.getColor());
            } else {
                groupDetails = new ArrayList<>();
            }
            if (groupDetails.contains(detail)) {
                // already grouped
            } else {
                groupDetails.add(detail);
            }
            groupMap.put(detail.getColor(), groupDetails);
        }
        return groupMap;
    }

    /**
     * Same bucketing, keyed by size; the lines under each size key are what printOrder lists or
     * sums by color.
     */
    public Map<String, List<Base_OrderDetail>> groupBySize(List<Base_OrderDetail> details) {
        Map<String, List<Base_OrderDetail>> groupMap = new HashMap<>();
        for (Base_OrderDetail detail : details) {
            List<Base_OrderDetail> groupDetails;
            if (groupMap.get(detail.getSize()) != null) {
                groupDetails = groupMap.get(detail.getSize());
            } else {
                groupDetails = new ArrayList<>();
            }
            if (groupDetails.contains(detail)) {
                // already grouped
            } else {
                groupDetails.add(detail);
            }
            groupMap.put(detail.getSize(), groupDetails);
        }
        return groupMap;
    }

    /**
     * Tears down the same way as the connected branch of toggleConnection, then lets the base
     * presenter release; connected is left unchanged.
     */
    @Override
    public void release() {
        if (bluetoothHelper != null) {
            bluetoothHelper.init();
            bluetoothHelper = null;
            printer = null;
        }
        super.release();
    }
}

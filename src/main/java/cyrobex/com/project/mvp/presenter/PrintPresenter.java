/*
 * Prints store headers, order receipts and delivery receipts through a bound AIDL print service.
 * init binds the service, and once it connects the service is initialised on a TaskExecutor
 * thread. Every print method then streams font, alignment, text, column and raw-image calls to
 * printerService with the shared printCallback, so paper output follows call order. Order details
 * are grouped by product code, size or colour in HashMaps and summed into TempOrderDetailBean
 * rows, and store print settings switch sections on or off. Each print method catches and only
 * logs exceptions, so a failure part-way leaves a partly printed slip.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.model.BankBean;
import cyrobex.com.project.mvp.model.ExpressInfoBean;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;
import cyrobex.com.project.utils.LogUtils;
import cyrobex.com.project.utils.printer.QrRasterEncoder;
import cyrobex.com.project.utils.printer.TaskExecutor;

public  class PrintPresenter extends BasePresenter{
    //绑定的打印服务
    private IWoyouService printerService = null;
    //打印回调
    private ICallback printCallback = null;
    /**
     * Starts, binds and unbinds the print service and builds an OrderPresenter for status text;
     * set to null on release.
     */
    private Context context;
    public  PrintPresenter(Context context){
        this.context=context;
    }
    /**
     * Joins province, city, district and street address with no separator, skipping null or empty
     * parts: "A", "B", null, "C" gives "ABC".
     */
    public String formatAddress(Store_Customer c){

        StringBuilder sb=new StringBuilder();
        if (!TextUtils.isEmpty(c.getProvince())) {
            sb.append(c.getProvince());
        }
        if (!TextUtils.isEmpty(c.getCity())) {
            sb.append(c.getCity());
        }
        if (!TextUtils.isEmpty(c.getDistrict())) {
            sb.append(c.getDistrict());
        }
        if (!TextUtils.isEmpty(c.getAddress())) {
            sb.append(c.getAddress());
        }
       return sb.toString();
    }
    /**
     * Groups details by product code; groups come out in HashMap order, so product rows on the
     * receipt follow no set order.
     */
    public Map<String, List<Base_OrderDetail>> groupByProductCode(List<Base_OrderDetail> list) {
        Map<String, List<Base_OrderDetail>> map = new HashMap<>();
        for (Base_OrderDetail bean : list) {
            List<Base_OrderDetail> leaveBeanArrayList = map.get(bean.getProductCode());
            if (leaveBeanArrayList == null) {
                leaveBeanArrayList = new ArrayList<Base_OrderDetail>();
            }
            // contains uses equals, so a detail equal to one already grouped is listed once; put
            // is repeated but stores the same list each time.
            if (!leaveBeanArrayList.contains(bean)) {
                leaveBeanArrayList.add(bean);
            }
            map.put(bean.getProductCode(), leaveBeanArrayList);
        }
        return map;
    }
    /**
     * printerService is set here and cleared on disconnect; a print call made before connection
     * throws inside its try and is only logged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = IWoyouService.Stub.asInterface(service);
            LogUtils.info("TAG22","connected");
            // printerInit is a remote call, so it runs on the executor instead of the main thread
            // that delivers onServiceConnected.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        printerService.printerInit(printCallback);
                        LogUtils.info("TAG22","init");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    };
    public void bindPrinterService(){
        LogUtils.info("TAG22","checkAndInitBlueTooth");
        // The callback is built before binding because onServiceConnected passes it to
        // printerInit; every later print call reuses it, and its handlers only log.
        printCallback = new ICallback.Stub() {

            @Override
            public void onRaiseException(int code, String msg) {
                LogUtils.error("TAG22", "onRaiseException: " + msg);
            }

            @Override
            public void onReturnString(String msg) {
                LogUtils.error("TAG22", "printlength:" + msg + '\n');
            }

            @Override
            public void onRunResult(boolean result) {}
        };
      Intent  intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // Starting the service as well as binding keeps it running apart from this binding;
        // BIND_AUTO_CREATE creates it if it is not running.
        context.startService(intent);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    @Override
    public void init(Intent intent,String... strings){
        super.init(intent,strings);
        // Binding happens here, so printing needs init first and then a completed connection.
        bindPrinterService();
    }
    /**
     * Prints the store name block, then phone, address and payment details for each setting flag
     * equal to 1, then feeds four lines.
     */
    public void printStoreHeader(Base_Store store,Base_StorePrintSetting setting,String size) {
        try {
            printerService.setFontSize(30.0f, printCallback);
            printerService.setAlignment(1, printCallback);
            // Store name in size 30 and the size string in size 18, each padded with leading
            // spaces.
            printerService.printText("   " + store.getStoreName(), printCallback);
            printerService.setFontSize(18.0f, printCallback);
            printerService.printText(" " + size, printCallback);
            printerService.lineWrap(2, printCallback);
            if (setting.getPrintContact() == 1) {
                printerService.setFontSize(21.0f, printCallback);
                String[] st2 = new String[]{"店铺电话：", store.getPhone()};
                int[] widths2 = new int[]{10, 23};
                int[] aligns2 = new int[]{0, 0};
                printerService.printColumnsText(st2, widths2, aligns2, printCallback);
            }
            if (setting.getPrintStoreAddress() == 1) {
                printerService.printText("店铺地址："+store.getStoreAddress(),printCallback);
                printerService.lineWrap(1,printCallback);
            }
            if (setting.getPrintBankMsg() == 1) {
                List<BankBean> list = store.getBankList();
                // The first bank line carries the label; later ones are bare "bank,account" lines.
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        printerService.printText("银行帐号：" + list.get(i).getBank() + "," + list.get(i).getAccount(), printCallback);
                    }else {
                        printerService.printText(list.get(i).getBank() + "," + list.get(i).getAccount(), printCallback);
                    }
                    printerService.lineWrap(1, printCallback);

                }
                // With bank details on, the second account and remark lines print even when those
                // values are empty.
                printerService.printText("支付宝帐号：" +store. getAliAccount(), printCallback);
                printerService.lineWrap(1, printCallback);
                printerService.printText(store.getRemark(), printCallback);
                printerService.lineWrap(1,printCallback);
                printerService.setAlignment(1,printCallback);
            }
            printerService.lineWrap(4, printCallback);
        } catch (Exception e1) {
            LogUtils.info("TAG22",e1.toString());
        }
    }
    /**
     * Prints an order receipt in this order: header, customer, a product table whose price columns
     * and size or colour breakdown follow the settings, totals, status, store details, remark and
     * optional QR codes.
     */
    public void printOrderReceipt(Store_Customer customer, Base_Order order,List<Base_OrderDetail> orderDetailList,String userName, Base_Store store, Base_StorePrintSetting setting,String size) {
        try {
            printerService.setFontSize(30.0f, printCallback);
            printerService.setAlignment(1, printCallback);
            printerService.printText("   " + store.getStoreName(), printCallback);
            printerService.setFontSize(18.0f, printCallback);
            printerService.printText(" " + size, printCallback);
            printerService.lineWrap(2, printCallback);
            printerService.setFontSize(21.0f, printCallback);
            printerService.printText("订单号：" +(order.getMyId()), printCallback);
            printerService.lineWrap(1, printCallback);
            // Customer name gets 22 columns with alignment code 0 and phone gets 14 with code 2.
            int[] widths = {22, 14};
            int[] aligns = {0, 2};
            String[] st={"客户："+customer.getName(),customer.getTelphone()};
            printerService.printColumnsText(st, widths, aligns, printCallback);
            printerService.setAlignment(0, printCallback);
            printerService.printText("客户地址："+formatAddress(customer),printCallback);
            printerService.lineWrap(1,printCallback);
            printerService.lineWrap(1,printCallback);
            String[] st1=new String[]{"款号","数量","单价","总价"};
            int[] widths1={6,10,9,12};
            int[] aligns1={1,1,1,1};
            // Disabled price columns are blanked rather than removed, so widths1 still lines up
            // headers and rows.
            if (setting.getPrintUnitPrice()==0){
                st1[2]="";
            }
            if (setting.getPrintTotalPrice()==0){
                st1[3]="";
            }
            printerService.printColumnsText(st1, widths1, aligns1, printCallback);
            // One summary row per product code, in map order.
            Map<String, List<Base_OrderDetail>> map =  groupByProductCode(orderDetailList);
            for (Map.Entry<String, List<Base_OrderDetail>> entry : map.entrySet()) {
                    TempOrderDetailBean t=sumOrderDetails(entry.getValue());
                    // Total is count times the unit price of the group's last detail: counts 2 and
                    // 3 at 50 print "5件", "¥50", "¥250".
                    String[] st2 = new String[]{t.getProductCode(), t.getCount()+"件", "¥"+t.getUnitPrice(), "¥" + t.getCount()*t.getUnitPrice()};
                    if (setting.getPrintUnitPrice()==0){
                        st2[2]="";
                    }
                    if (setting.getPrintTotalPrice()==0){
                        st2[3]="";
                    }
                    printerService.printColumnsText(st2, widths1, aligns1, printCallback);
                    // Size breakdown takes precedence: with printSize 1 rows are per size and
                    // colour only decides whether each size splits into detail lines; with colour
                    // alone each colour gets one summed row.
                    if(setting.getPrintSize()==1) {
                        // mapByColor here holds the size groups.
                        Map<String, List<Base_OrderDetail>> mapByColor = groupBySize(entry.getValue());
                        for (Map.Entry<String, List<Base_OrderDetail>> entry1 : mapByColor.entrySet()) {
                            List<Base_OrderDetail> l = entry1.getValue();
                            int count = 0;
                            // Each detail gets its own colour and count row, and the size label
                            // appears only on the group's first row, e.g. size M with red 2 and
                            // blue 1 prints "M red 2件" then " blue 1件".
                            if (setting.getPrintColor() == 1) {
                                for (int i = 0; i < l.size(); i++) {
                                    Base_OrderDetail bean = l.get(i);
                                    String[] st3 = new String[]{"", bean.getColor(),  bean.getCount()+"件"};
                                    int[] widths2 = new int[]{10, 10, 10};
                                    int[] aligns2 = new int[]{1, 1, 1};
                                    if (i==0) {
                                        st3[0] = bean.getSize();
                                    }
                                    printerService.printColumnsText(st3, widths2, aligns2, printCallback);
                                }
                            } else {
                                // Without colour, the size group's counts are summed into one row:
                                // M 2 and M 1 give "M 3件".
                                for (int i = 0; i < l.size(); i++) {
                                    Base_OrderDetail bean = l.get(i);
                                    count = count + bean.getCount();
                                }
                                if (l.size() > 0) {
                                    String[] st3 = new String[]{l.get(0).getSize(), "", count+"件"};
                                    int[] widths2 = new int[]{10, 10, 10};
                                    int[] aligns2 = new int[]{1, 1, 1};
                                    printerService.printColumnsText(st3, widths2, aligns2, printCallback);
                                }
                            }
                        }
                    }else if (setting.getPrintColor()==1){
                        // Colour-only breakdown: one row per colour with the summed count and an
                        // empty size column.
                        Map<String, List<Base_OrderDetail>>  mapByColor=groupByColor(entry.getValue());
                        for (Map.Entry<String, List<Base_OrderDetail>> entry1:mapByColor.entrySet()) {
                            List<Base_OrderDetail> l=entry1.getValue();
                            int count = 0;
                            for (int i = 0; i < l.size(); i++) {
                                Base_OrderDetail bean = l.get(i);
                                count = count + bean.getCount();
                            }
                            if (l.size() > 0) {
                                String[] st3 = new String[]{"", l.get(0).getColor(), count+"件"};
                                int[] widths2 = new int[]{10, 10, 10};
                                int[] aligns2 = new int[]{1, 1, 1};
                                printerService.printColumnsText(st3, widths2, aligns2, printCallback);
                            }
                        }
                    }
            }
            // Totals use the order's stored count and amount, not sums of the printed rows, and
            // leave out the amount when total prices are off.
            printerService.setAlignment(2,printCallback);
            if(setting.getPrintTotalPrice()==0){
                printerService.printText("总数量："+order.getGoodCount()+"件                ",printCallback);
            }else {
                printerService.printText("总数量："+order.getGoodCount()+"件   总金额：¥" + (order.getAmount()), printCallback);
            }
            printerService.lineWrap(1,printCallback);
            // Paid amount appears only when printRealPay is 1.
            if (setting.getPrintRealPay()==1) {
                printerService.printText("实付金额：¥"+order.getPaidAmount(),printCallback);
                printerService.lineWrap(1,printCallback);
            }
            printerService.lineWrap(1,printCallback);
            // Used only to turn the order status code into text.
            OrderPresenter f=new OrderPresenter(context);
            printerService.setAlignment(0,printCallback);
            printerService.printText("订单状态："+f.getOrderStatusText(order.getOrderStatus()),printCallback);
            printerService.lineWrap(1,printCallback);
            printerService.printText("订单日期："+order.getCreateDate(),printCallback);
            printerService.lineWrap(1,printCallback);
            if (setting.getPrintContact() == 1) {
                String[] st2 = new String[]{"店铺电话：", store.getPhone()};
                int[] widths2 = new int[]{10, 23};
                int[] aligns2 = new int[]{0, 0};
                printerService.printColumnsText(st2, widths2, aligns2, printCallback);
            }
            if (setting.getPrintStoreAddress() == 1) {
                printerService.printText("店铺地址："+store.getStoreAddress(),printCallback);
            }
            printerService.lineWrap(1,printCallback);
            if (setting.getPrintBankMsg() == 1) {
                List<BankBean> list = store.getBankList();
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        printerService.printText("银行帐号：", printCallback);
                        printerService.lineWrap(1, printCallback);
                    }
                        printerService.printText(list.get(i).getBank() + "," + list.get(i).getAccount(), printCallback);
                        printerService.lineWrap(1, printCallback);

                }
                printerService.lineWrap(1,printCallback);
                // Each payment account line prints only when non-empty and is followed by a blank
                // line.
                if (store.getAliAccount() != null && store.getAliAccount().length() != 0) {
                    printerService.printText("支付宝帐号：" +store. getAliAccount(), printCallback);
                    printerService.lineWrap(1, printCallback);
                    printerService.lineWrap(1, printCallback);
                }
                if (store.getWechatAccount() != null && store.getWechatAccount().length() != 0) {
                    printerService.printText("微信帐号：" + store .getWechatAccount(), printCallback);
                    printerService.lineWrap(1, printCallback);
                   printerService.lineWrap(1, printCallback);
                }
            }
            printerService.setAlignment(0,printCallback);
            // Remark is printed one character at a time, with a line feed after indexes 12, 24 and
            // so on: a 30-character remark prints lines of 13, 12 and 5 characters.
            int l=0;
            if (store.getRemark()!=null) {
                l = store.getRemark().length();
            }
            if (l > 0) {
                for (int i = 0; i < l; i++) {
                    printerService.printText(store.getRemark().substring(i, i + 1), printCallback);
                    if (i > 0) {
                        if (i % 12 == 0) {
                            printerService.lineWrap(1, printCallback);
                        }
                    }
                }
            }
            printerService.lineWrap(3,printCallback);
            printerService.setAlignment(1,printCallback);
            // The order-detail and store-home page addresses are URL-encoded into the redirect
            // parameter of an authorisation address; s2 is for the order and s3 for the store.
            String u1="http://m.shopfront.example//member/orderdetail?id="+order.getMyId()+"&appkey=YOUR_APP_KEY";
            String u2="http://m.shopfront.example//home/index?storeid="+store.getMyId()+"&appkey=YOUR_APP_KEY";
            String s2=String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect", URLEncoder.encode(u1));
            String s3=String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect", URLEncoder.encode(u2));
            if (setting. getPrintStoreQRCode()==1) {
                printerService.printText("店铺首页", printCallback);
                printerService.lineWrap(1, printCallback);
                printerService.setAlignment(1, printCallback);
                // Each address is turned into QR raster bytes at size 400 and sent raw; each code
                // prints only if its setting is 1.
                byte[] n2 = QrRasterEncoder.encodeQrRaster(s3, 400);
                printerService.sendRAWData(n2, printCallback);
                printerService.lineWrap(2, printCallback);
            }
            if (setting. getPrintOrderQrCode()==1) {
                printerService.printText("订单查询", printCallback);
                printerService.lineWrap(1, printCallback);
                printerService.setAlignment(1, printCallback);
                byte[] n1 = QrRasterEncoder.encodeQrRaster(s2, 400);
                printerService.sendRAWData(n1, printCallback);
                printerService.lineWrap(4, printCallback);
            }
            printerService.lineWrap(1,printCallback);
        } catch (Exception e1) {
            LogUtils.info("TAG22",e1.toString());
        }
    }
    /**
     * Prints a delivery receipt laid out like the order receipt but with no setting checks; the
     * customer name is userName, and phone and address come from expressInfoBean.
     */
    public void printExpressReceipt(ExpressInfoBean expressInfoBean,Base_Order order,List<Base_OrderDetail> orderDetailList,String userName,Base_Store store) {
        try {
            printerService.setFontSize(30.0f, printCallback);
            String[] st = new String[]{"  ", store.getStoreName(), "  "};
            int[] widths = new int[]{2, 20, 2};
            int[] aligns = new int[]{1, 1, 1};
            printerService.printColumnsText(st, widths, aligns, printCallback);
            printerService.lineWrap(1, printCallback);
            printerService.setFontSize(21.0f, printCallback);
            printerService.printText("订单号：" + (order.getMyId()), printCallback);
            printerService.lineWrap(1, printCallback);
            int[] widths1 = new int[]{22, 14};
            int[] aligns1 = new int[]{0, 2};
            String[] st1 = new String[]{"客户：" + userName, expressInfoBean.getPhone()};
            printerService.printColumnsText(st1, widths1, aligns1, printCallback);
            printerService.setAlignment(0, printCallback);
            printerService.printText("客户地址：" + expressInfoBean.getAddress(), printCallback);
            printerService.lineWrap(1, printCallback);
            printerService.lineWrap(1, printCallback);
            String[] st2 = new String[]{"款号", "数量", "单价", "总价"};
            int[] widths2 = new int[]{6, 10, 9, 12};
            int[] aligns2 = new int[]{1, 1, 1, 1};
            printerService.printColumnsText(st2, widths2, aligns2, printCallback);
            // Each detail is its own row, using its own price and amount instead of grouped sums.
            for (int i = 0; i < orderDetailList.size(); i++) {
                Base_OrderDetail bean = orderDetailList.get(i);
                String[] st3 = new String[]{bean.getProductCode(), bean.getCount() + "件", "¥" + bean.getPrice(), "¥" + bean.getAmount()};
                printerService.printColumnsText(st3, widths2, aligns2, printCallback);
            }
            printerService.setAlignment(2, printCallback);
            printerService.printText("总数量：" + order.getGoodCount() + "件   总金额：¥" + (order.getAmount()), printCallback);
            printerService.lineWrap(1, printCallback);
            // The creation date prints alone, without a label.
            printerService.printText(order.getCreateDate(), printCallback);
            printerService.lineWrap(1, printCallback);
            String[] stLast = new String[]{"店铺电话：", store.getPhone()};
            int[] widthsLast = new int[]{10, 23};
            int[] alignsLast = new int[]{0, 0};
            printerService.printColumnsText(stLast, widthsLast, alignsLast, printCallback);
            printerService.printText("店铺地址：" + store.getStoreAddress(), printCallback);
            printerService.lineWrap(1, printCallback);
            List<BankBean> list = store.getBankList();
            // A label line comes once before the bank lines; an empty list prints neither.
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    printerService.printText("银行帐号：", printCallback);
                    printerService.lineWrap(1, printCallback);
                }
                printerService.printText(list.get(i).getBank() + "," + list.get(i).getAccount(), printCallback);
                printerService.lineWrap(1, printCallback);

            }
            if (store.getAliAccount() != null && store.getAliAccount().length() != 0) {
                printerService.printText("支付宝帐号：" + store.getAliAccount(), printCallback);
                printerService.lineWrap(1, printCallback);
                printerService.lineWrap(1, printCallback);
            }
            if (store.getWechatAccount() != null && store.getWechatAccount().length() != 0) {
                printerService.printText("微信帐号：" + store.getWechatAccount(), printCallback);
                printerService.lineWrap(1, printCallback);
                printerService.lineWrap(1, printCallback);
            }
            printerService.printText(store.getRemark(), printCallback);
            printerService.lineWrap(1, printCallback);
            printerService.setAlignment(1, printCallback);
            String u1="http://m.shopfront.example//member/orderdetail?id="+order.getMyId()+"&appkey=YOUR_APP_KEY";
            String u2="http://m.shopfront.example//home/index?storeid="+store.getMyId()+"&appkey=YOUR_APP_KEY";
            String s2=String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect", URLEncoder.encode(u1));
            String s3=String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri=%s&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect", URLEncoder.encode(u2));
            LogUtils.info("TAG22",s3);
            LogUtils.info("TAG22",s2);
            printerService.printText("店铺首页", printCallback);
            printerService.lineWrap(1, printCallback);
            printerService.setAlignment(1, printCallback);
            // Both QR codes always print here, store page first and order page second.
            byte[] n2=QrRasterEncoder.encodeQrRaster(s3,400);
            printerService.sendRAWData(n2, printCallback);
            printerService.lineWrap(2, printCallback);
            printerService.printText("订单查询", printCallback);
            printerService.lineWrap(1, printCallback);
            printerService.setAlignment(1, printCallback);
            byte[] n1=QrRasterEncoder.encodeQrRaster(s2,400);
            printerService.sendRAWData(n1, printCallback);
            printerService.lineWrap(4, printCallback);
        } catch (Exception e1) {
            LogUtils.info("TAG22",e1.toString());
        }
    }
    /**
     * Sums counts over a product group; unit price and product code come from the last item, so a
     * group with mixed prices shows only the last one, and an empty list gives count 0 with the
     * other fields unset.
     */
    public TempOrderDetailBean sumOrderDetails(List<Base_OrderDetail> list) {
        TempOrderDetailBean bean=new TempOrderDetailBean();
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            Base_OrderDetail item = list.get(i);
            count = count + item.getCount();
            bean.setUnitPrice(item.getPrice());
            bean.setProductCode(item.getProductCode());
        }
        bean.setCount(count);
        return bean;
    }
    /**
     * Groups by colour the same way groupByProductCode groups by code; a null colour becomes a
     * HashMap key of its own.
     */
    public Map<String, List<Base_OrderDetail>> groupByColor(List<Base_OrderDetail> list) {
        Map<String, List<Base_OrderDetail>> map = new HashMap<>();
        for (Base_OrderDetail bean : list) {
            List<Base_OrderDetail> leaveBeanArrayList = map.get(bean.getColor());
            if (leaveBeanArrayList == null) {
                leaveBeanArrayList = new ArrayList<Base_OrderDetail>();
            }
            if (!leaveBeanArrayList.contains(bean)) {
                leaveBeanArrayList.add(bean);
            }
            map.put(bean.getColor(), leaveBeanArrayList);
        }
        return map;
    }
    /**
     * Same grouping keyed by size, so sizes print in HashMap order.
     */
    public Map<String, List<Base_OrderDetail>> groupBySize(List<Base_OrderDetail> list) {
        Map<String, List<Base_OrderDetail>> map = new HashMap<>();
        for (Base_OrderDetail bean : list) {
            List<Base_OrderDetail> leaveBeanArrayList = map.get(bean.getSize());
            if (leaveBeanArrayList == null) {
                leaveBeanArrayList = new ArrayList<Base_OrderDetail>();
            }
            if (!leaveBeanArrayList.contains(bean)) {
                leaveBeanArrayList.add(bean);
            }
            map.put(bean.getSize(), leaveBeanArrayList);
        }
        return map;
    }

    @Override
    public void release() {
        // Unbinds the connection made in bindPrinterService; with context then null, this
        // presenter cannot rebind.
        context.unbindService(serviceConnection);
        context=null;
        super.release();
    }
}

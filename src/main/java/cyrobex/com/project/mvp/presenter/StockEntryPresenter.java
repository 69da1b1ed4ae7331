/*
 * Drives a stock entry screen that picks a supplier, checks the entered rows and adds the entered
 * quantities to the current store's stock. init loads the default supplier unless setSupplier ran
 * first, then loadSupplier shows it or sends the user to choose one. After confirmation, saveStock
 * checks every row before writing anything. It then adds each colour-size quantity to a
 * Product_Stock row and records one Product_StockHistoryDetail per quantity under a shared batch
 * id, and it saves the Product_StockHistory header only when at least one detail was saved.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.mvp.model.ProductSearchBean;
import cyrobex.com.project.mvp.view.activity.ProductAddSuccessActivity;
import cyrobex.com.project.mvp.view.activity.SupplierChooseActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.ProductItemView;
import cyrobex.com.project.mvp.view.widget.AdjustStockItem;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.ProductAddItemView;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.DateFormatUtils;

public class StockEntryPresenter extends BasePresenter {
    private TitleActivity activity;
    private ProductItemView view;
    private Intent intent;
    /**
     * Supplier the entry is booked against: its MyId goes on the history header and its name on
     * each detail, so saveStock needs it set.
     */
    private Base_Suppliers supplier;
    private List<ProductSearchBean> productList;
    /**
     * Reassigned to each row's colour-size container while saveStock walks the rows.
     */
    private LinearLayout container;

    public StockEntryPresenter(TitleActivity activity, final ProductItemView view) {
        productList = new ArrayList<>();
        this.activity = activity;
        this.view = view;
    }

    /**
     * Creates a detail linked to batchId with stock 0 and an empty order, colour and size, stamped
     * with the current user, device, status 1, operation local and the current time; callers then
     * set size, colour, stock and stock type.
     */
    private Product_StockHistoryDetail buildStockDetail(String batchId, String productId, String productCode) {
        Product_StockHistoryDetail detail = new Product_StockHistoryDetail();
        detail.setMyId(UUID.randomUUID().toString());
        detail.setBatchId(batchId);
        detail.setProductId(productId);
        detail.setProductCode(productCode);
        detail.setStock(0);
        detail.setOrderId("");
        detail.setColor("");
        detail.setSize("");
        detail.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
        detail.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        detail.setOperation("local");
        detail.setStatus(1);
        detail.setDeviceId(KeyboardUtils.getDeviceId(activity));
        detail.setVersion(new Date().getTime());
        return detail;
    }

    private void saveStock() {
        // view.getPosition() serves as the number of entry rows.
        int count = view.getPosition();
        int successCount = 0;
        ProductAddItemView itemView = null;
        // The header's MyId is the batch id given to every detail below; the header itself is
        // saved only at the end.
        Product_StockHistory stockHistory=new Product_StockHistory();
        stockHistory.setMyId(UUID.randomUUID().toString());
        stockHistory.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        stockHistory.setSupplier(supplier.getMyId());
        stockHistory.setCreateDate(DateUtils.formatDateTime(new Date().getTime()));
        stockHistory.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        stockHistory.setDeviceId(KeyboardUtils.getDeviceId(activity));
        stockHistory.setOperation("local");
        stockHistory.setStatus(1);
        stockHistory.setVersion(new Date().getTime());
        //先校验每一行，有一行不通过则什么都不保存
        for (int i = 0; i < count; i++) {
            itemView = (ProductAddItemView) view.getItemView(i);
            EditText et_productCode = itemView.findViewById(R.id.et_productcode);
            TextView et_stock = itemView.findViewById(R.id.et_stock);

            String productCode = et_productCode.getText().toString();
            // The unit character 件 is stripped before parsing, so text such as 5件 reads as 5.
            String strStock = et_stock.getText().toString().replace("件", "");
            Integer stock = DateFormatUtils.parseIntOrNull(strStock);

            if (productCode.equals("")) {
                new ConfirmDialogBuilder(activity, "款号不能为空！", "提示", "确定", null).show2();
                return;
            }
            if (strStock.equals("")) {
                new ConfirmDialogBuilder(activity, "库存不能为空！", "提示", "确定", null).show2();
                return;
            }
            // Text that does not parse gives null and becomes 0, so it is rejected by the next
            // check as well.
            if (stock == null) {
                stock = 0;
            }
            if (stock == 0) {
                new ConfirmDialogBuilder(activity, "库存不能为0！", "提示", "确定", null).show2();
                return;
            }
        }
        // Reached only when every row passed the checks above.
        for (int i = 0; i < count; i++) {
            itemView = (ProductAddItemView) view.getItemView(i);
            container = itemView.findViewById(R.id.container_view);

            EditText et_productCode = itemView.findViewById(R.id.et_productcode);
            TextView tv_productname = itemView.findViewById(R.id.tv_productname);

            String productCode = et_productCode.getText().toString();
            String productName = tv_productname.getText().toString();

            Base_Products product = itemView.getProductBean();
            if (product != null) {
                Product_Stock stockObj = null;
                Product_StockHistoryDetail history;
                AdjustStockItem stockItemView = null;
                // Each child is one colour-size line, and only lines with a quantity above 0 are
                // written.
                for (int j = 0; j < container.getChildCount(); j++) {
                    stockItemView = (AdjustStockItem) container.getChildAt(j);
                    String size = stockItemView.getSize();
                    String color = stockItemView.getColor();
                    int stockValue = stockItemView.getNum();
                    if (stockValue > 0) {
                        // The lookup matches product, colour and size; an existing row gets the
                        // quantity added, so stock 3 with 2 entered becomes 5, and the update
                        // targets that row's MyId.
                        stockObj = DataSupport.where("productid = ? and color=? and size=? ", product.getMyId(), color, size).findFirst(Product_Stock.class);
                        if (stockObj != null) {
                            stockObj.setStock(stockObj.getStock() + stockValue);
                            stockObj.updateAll("MyId = ?", stockObj.getMyId());
                        } else {
                            stockObj = new Product_Stock();
                            stockObj.setMyId(UUID.randomUUID().toString());
                            stockObj.setProductId(product.getMyId());
                            stockObj.setProductCode(productCode);
                            stockObj.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                            stockObj.setStock(stockValue);
                            stockObj.setSize(size);
                            stockObj.setColor(color);
                            product.setOperation("local");
                            stockObj.save();
                        }
                        // One detail per written quantity, under the header's batch id, with the
                        // supplier name as stock type and stock type key 1.
                        history = buildStockDetail(stockHistory.getMyId(), product.getMyId(), product.getProductCode());
                        history.setSize(size);
                        history.setColor(color);
                        history.setStock(stockValue);
                        history.setStockType(supplier.getSupplierName());
                        history.setStockTypeKey(1);
                        // Only details that saved are counted, and that count decides whether the
                        // header is saved.
                        if (history.save()) {
                            successCount++;
                        }
                    }
                }
            } else {
                // The row's product was never resolved; the dialog shows, but the remaining rows
                // are still processed.
                new ConfirmDialogBuilder(activity, "库存更新失败！", "提示", "确定", null).show2();
            }
        }
        // If nothing was saved, no header is written and no navigation happens, so the user stays
        // on this screen.
        if (successCount > 0) {
            stockHistory.save();
            Intent intent = new Intent(activity, ProductAddSuccessActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows the current supplier; when none is set, it opens SupplierChooseActivity for a result
     * with isAuto true and closes this screen.
     */
    public void loadSupplier() {
        if (supplier != null) {
            String contactor = supplier.getContactor();
            String phone = supplier.getPhone();
            view.showName(supplier.getSupplierName());
            // Builds the contact line. It is empty when both fields are empty and holds the
            // contact or the phone alone when only one is set; otherwise it is contact:phone, so
            // contact X with phone 123 gives X:123.
            if(contactor.isEmpty() && phone.isEmpty()){
                phone="";
            }else if(contactor.isEmpty() && !phone.isEmpty()){
                // only the phone is known, show it as is
            }else if(!contactor.isEmpty() && phone.isEmpty()){
                phone=contactor;
            }else{
                phone=contactor+":"+phone;
            }
            view.showQuantity(phone);
            view.showName(supplier.getSupplierName());
        }else{
            Intent intent = new Intent(activity, SupplierChooseActivity.class);
            intent.putExtra("isAuto", true);
            activity.startActivityForResult(intent, 1);
            activity.finish();
        }
    }

    /**
     * setSupplier must run before init to override the default, which is the first supplier with
     * isdefault 1; if none exists, loadSupplier redirects to supplier choice.
     */
    @Override
    public void init(Intent intent, String... keys) {
        super.init(intent, keys);
        this.intent = intent;
        activity.trackEvent(null);
        if(supplier==null) {
            supplier = DataSupport.where("isdefault = ?", "1").findFirst(Base_Suppliers.class);
        }
        loadSupplier();
    }

    public void setSupplier(Base_Suppliers supplier) {
        this.supplier = supplier;
    }

    /**
     * With no rows it only shows a hint; otherwise the listener's negative callback runs saveStock
     * and the positive callback closes the screen without saving.
     */
    public void onSaveClick() {
        if (view.getPosition() == 0) {
            new ConfirmDialogBuilder(activity, "亲，请录好款号及库存后再保存！", "提示", "确定", null).show2();
        } else {
            new ConfirmDialogBuilder(activity, "是否保存库存信息？", "提示", "取消并退出", "保存")
                    .setButtonClickListener(new ConfirmDialogBuilder.ButtonClickListener() {
                        @Override
                        public void onPositiveClick(View view, DialogInterface dialog, int which) {
                            activity.finish();
                        }

                        @Override
                        public void onNegativeClick(View view, DialogInterface dialog, int which) {
                            saveStock();
                        }
                    }).show2();
        }
    }

    @Override
    public void release() {
        super.release();
    }
}

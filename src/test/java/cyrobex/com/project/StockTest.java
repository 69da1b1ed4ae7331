/*
 * Exercises stock and supplier handling end to end under Robolectric. The tests add, edit, default
 * and delete suppliers. They take goods in with quick product creation and colour/size lines, then
 * save them and check the result on the server. They also adjust stock behind an operation
 * password, and check the stock ledger's sorting, type filter and date range. Screens are driven
 * with click, type and next, then checked through LitePal queries on the local database and, after
 * a sync, through serverData and onServer. ListView rows are built fresh from the adapter rather
 * than read off the screen, and later idles the main looper wherever the app posts work with a
 * delay.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.mvp.presenter.QuickProductCreator;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.mvp.view.activity.AddNewSuccessActivity;
import cyrobex.com.project.mvp.view.activity.AdjustStockActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ProductAddActivity;
import cyrobex.com.project.mvp.view.activity.ProductAddSuccessActivity;
import cyrobex.com.project.mvp.view.activity.QuickNewProductActivity;
import cyrobex.com.project.mvp.view.activity.StockListActivity;
import cyrobex.com.project.mvp.view.activity.StockManageActivity;
import cyrobex.com.project.mvp.view.activity.StorageRecordActivity;
import cyrobex.com.project.mvp.view.activity.SupplierAddActivity;
import cyrobex.com.project.mvp.view.activity.SupplierChooseActivity;
import cyrobex.com.project.mvp.view.activity.SupplierManageActivity;
import cyrobex.com.project.mvp.view.activity.SupplierUpdateActivity;
import cyrobex.com.project.mvp.view.widget.AdjustStockItem;
import cyrobex.com.project.mvp.view.widget.ColorSizeDialog;
import cyrobex.com.project.mvp.view.widget.ProductAddItemView;
import cyrobex.com.project.utils.KeyboardUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Stock and suppliers: goods-in, stock adjustment, the stock ledger, supplier records. */
public class StockTest extends ShopTest {

    @Test
    public void suppliersAreAddedEditedMadeDefaultAndDeleted() {
        MainActivity main = signInAndSync();
        click(main, R.id.product_add_layout);
        StockManageActivity stock = (StockManageActivity) next(main);
        click(stock, R.id.supplier_manage_layout);
        SupplierManageActivity manage = (SupplierManageActivity) next(stock);

        // an empty name is refused
        SupplierAddActivity add = (SupplierAddActivity) openAdd(manage);
        // Finishing with an empty name brings up a dialog and writes no supplier.
        click(add, R.id.btn_supp_add_finish);
        assertEquals("供应商名称不能为空！", dialogText());
        assertEquals(0, DataSupport.count(Base_Suppliers.class));

        // The first supplier added becomes the default on its own; the second one added does not.
        addSupplier(add, "广州衣源", "陈生", "13711112222");
        addSupplier((SupplierAddActivity) openAdd(manage), "杭州织造", "", "");
        Base_Suppliers first = supplier("广州衣源"), second = supplier("杭州织造");
        assertEquals(1, first.getIsDefault());
        assertEquals(0, second.getIsDefault());
        assertEquals(2, DataSupport.where("Operation = 'local'").count(Base_Suppliers.class));

        // the list shows both; make the second the default
        resume(manage);
        ListView list = manage.findViewById(R.id.lv_supplier);
        assertEquals(2, list.getAdapter().getCount());
        // Making the second supplier the default clears the flag on the first, so one supplier
        // keeps IsDefault 1.
        clickInRow(list, 1, R.id.btn_sup_mana_default);
        assertEquals(0, supplier("广州衣源").getIsDefault());
        assertEquals(1, supplier("杭州织造").getIsDefault());
        // A row built fresh for position 1 now carries the default label on its button.
        assertEquals("默认供应商", ((TextView) row(list, 1).findViewById(R.id.btn_sup_mana_default)).getText().toString());

        // edit the contact and phone
        clickInRow(list, 0, R.id.btn_edit);
        SupplierUpdateActivity update = (SupplierUpdateActivity) next(manage);
        assertEquals("广州衣源", text(update, R.id.et_supp_update_name));
        // On the update screen et_cust_update_comp holds the contact, prefilled from the record.
        assertEquals("陈生", text(update, R.id.et_cust_update_comp));
        type(update, R.id.et_cust_update_comp, "李姐");
        type(update, R.id.et_supp_update_phone, "13899990000");
        click(update, R.id.btn_supp_update_finish);
        assertEquals("供应商更新成功", dialogText());
        // positiveButton acknowledges the success dialog, after which the update screen finishes.
        tapDialog(R.id.positiveButton);
        assertTrue(update.isFinishing());
        assertEquals("李姐", supplier("广州衣源").getContactor());
        assertEquals("13899990000", supplier("广州衣源").getPhone());

        // delete (after the confirm) takes it off the list
        resume(manage);
        clickInRow(list, 1, R.id.btn_delete);
        // The delete keeps the row but marks it Status -9. The list leaves it out, so its count
        // goes from 2 to 1.
        tapDialog(R.id.positiveButton);
        assertEquals(1, DataSupport.where("SupplierName = '杭州织造' and Status = -9").count(Base_Suppliers.class));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void goodsInWithTheDefaultSupplierUpdatesStockHereAndOnTheServer() throws Exception {
        MainActivity main = signInAndSync();
        click(main, R.id.product_add_layout);
        StockManageActivity stock = (StockManageActivity) next(main);

        // with no default supplier, goods-in sends the user to choose one first
        click(stock, R.id.new_stock_layout);
        Activity noSupplier = next(stock);
        assertTrue(noSupplier.isFinishing());
        SupplierChooseActivity choose = (SupplierChooseActivity) next(noSupplier);
        click(choose, R.id.commomtitle_right_tv);
        SupplierManageActivity manage = (SupplierManageActivity) next(choose);
        addSupplier((SupplierAddActivity) openAdd(manage), "广州衣源", "陈生", "13711112222");
        // Back on the picker after the add, its onResume is run so that the new supplier is
        // listed.
        resume(choose);
        ListView suppliers = choose.findViewById(R.id.supplierlist);
        // Picking row 0 opens goods-in for that supplier.
        suppliers.performItemClick(row(suppliers, 0), 0, 0);
        ProductAddActivity add = (ProductAddActivity) next(choose);
        assertEquals("广州衣源", text(add, R.id.tv_supplier_name));

        // an unknown code leads to quick create
        ProductAddItemView item = (ProductAddItemView) ((ViewGroup) add.findViewById(R.id.content_layout)).getChildAt(0);
        item.getEt_productcode().setText("QN100");
        // An unknown code shows ll_three, the quick-create offer, once the lookup has run.
        waitFor("the unknown code", () -> item.findViewById(R.id.ll_three).getVisibility() == View.VISIBLE);
        assertTrue(item.getBtn_addproduct().performClick());
        QuickNewProductActivity quick = (QuickNewProductActivity) next(add);
        // Lets the quick-create screen's delayed setup fill in the code passed to it.
        later();
        assertEquals("QN100", text(quick, R.id.product_num_et));
        type(quick, R.id.product_price_et, "99");
        click(quick, R.id.commomtitle_right_tv);
        assertTrue(quick.isFinishing());

        // back on goods-in the code is found with its default colour/size; add 红色 M in the ColorSizeDialog
        item.getEt_productcode().setText("QN100");
        ViewGroup lines = item.findViewById(R.id.container_view);
        waitFor("the product's colour/size lines", () -> lines.getChildCount() == 1);
        assertTrue(item.findViewById(R.id.add_iv).performClick());
        ColorSizeDialog dialog = (ColorSizeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_et)).setText("红色");
        // Picks M among the dialog's size options; confirming adds one line, so the count goes
        // from 1 to 2.
        checkSize(dialog, "M");
        assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());
        assertEquals(2, lines.getChildCount());
        // 5 on the default line gives a total of 5件, and 3 on the new red M line raises it to 8件.
        quantity(lines, "混色", "均码", "5");
        waitFor("the total", () -> text(add, R.id.et_stock).equals("5件"));
        quantity(lines, "红色", "M", "3");
        waitFor("the total", () -> text(add, R.id.et_stock).equals("8件"));

        // a second row without a code refuses the save, and nothing is written before the refusal
        click(add, R.id.change_btn);
        click(add, R.id.finish_button);
        // The save confirm's negativeButton goes ahead, and the empty code is then refused before
        // anything is written.
        tapDialog(R.id.negativeButton);
        assertEquals("款号不能为空！", dialogText());
        // The empty row is removed so that the next save holds only the first row.
        assertTrue(((ProductAddItemView) ((ViewGroup) add.findViewById(R.id.content_layout)).getChildAt(1)).getBtn_delete().performClick());

        // save after the confirm
        click(add, R.id.finish_button);
        assertEquals("是否保存库存信息？", dialogText());
        tapDialog(R.id.negativeButton);
        assertTrue(next(add) instanceof ProductAddSuccessActivity);
        Base_Suppliers supplier = supplier("广州衣源");
        List<Product_StockHistory> batches = DataSupport.findAll(Product_StockHistory.class);
        assertEquals(1, batches.size());
        assertEquals(supplier.getMyId(), batches.get(0).getSupplier());
        // One detail row per colour/size line; both have the supplier's name as StockType and
        // StockTypeKey 1.
        assertEquals(2, DataSupport.where("BatchId = ? and StockType = ? and StockTypeKey = 1 and Operation = 'local'",
                batches.get(0).getMyId(), "广州衣源").count(Product_StockHistoryDetail.class));
        assertEquals(5, stockOf("QN100", "混色", "均码"));
        assertEquals(3, stockOf("QN100", "红色", "M"));

        // after a sync the server holds the supplier and computes the stock from the movements
        syncFrom(main);
        // The server may answer with one row per colour/size, so QN100's rows are summed: 5 + 3 =
        // 8.
        int serverStock = 0;
        for (JsonElement row : serverData("product?action=getproductstock")) {
            if (row.getAsJsonObject().get("ProductCode").getAsString().equals("QN100")) {
                serverStock += row.getAsJsonObject().get("Stock").getAsInt();
            }
        }
        assertEquals(8, serverStock);
        assertEquals("广州衣源", onServer("Base_Suppliers", supplier.getMyId()).get("SupplierName").getAsString());
        // The batch on the server keeps the supplier's id.
        assertEquals(supplier.getMyId(), onServer("Product_StockHistory", batches.get(0).getMyId()).get("Supplier").getAsString());

        // the supplier's records: the batch (→ its detail) and the totals per product code (→ its movements)
        resume(manage);
        // The record button on the supplier's row opens its batch list and per-code totals.
        clickInRow(manage.findViewById(R.id.lv_supplier), 0, R.id.btn_record);
        StorageRecordActivity records = (StorageRecordActivity) next(manage);
        ListView batchList = records.findViewById(R.id.lv_record);
        assertEquals(1, batchList.getAdapter().getCount());
        assertEquals("店长", cell(batchList, 0, R.id.col1));
        // col2 of the batch row is the batch total, 5 + 3 = 8 pieces.
        assertEquals("8件", cell(batchList, 0, R.id.col2));
        batchList.performItemClick(row(batchList, 0), 0, 0);
        Activity batch = next(records);
        assertEquals("8件", text(batch, R.id.tv_totalstock));
        assertEquals("QN100", cell(batch.findViewById(R.id.lv_storage_detail), 0, R.id.col1));
        // Switches the records screen to totals per product code.
        click(records, R.id.tv_search_by_pid);
        ListView codeList = records.findViewById(R.id.lv_record_code);
        assertEquals("QN100", cell(codeList, 0, R.id.col1));
        assertEquals("8件", cell(codeList, 0, R.id.col2));
        codeList.performItemClick(row(codeList, 0), 0, 0);
        Activity movements = next(records);
        assertEquals("8", text(movements, R.id.tv_total_stock));
        // Two movements, one per colour/size line.
        assertEquals(2, ((ListView) movements.findViewById(R.id.lv_storage_detail)).getAdapter().getCount());
    }

    @Test
    public void stockIsAdjustedBehindTheOperationPassword() {
        MainActivity main = signInAndSync();
        click(main, R.id.new_product_layout);
        QuickNewProductActivity quick = (QuickNewProductActivity) next(main);
        later();
        type(quick, R.id.product_num_et, "QN200");
        type(quick, R.id.product_price_et, "50");
        click(quick, R.id.commomtitle_right_tv);
        // Quick create started from the dashboard ends on the success screen.
        assertEquals(AddNewSuccessActivity.class.getName(),
                Shadows.shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
        QuickProductCreator creator = new QuickProductCreator(main, null);
        // Thirty more products, Z10 to Z39, so that the stock list runs past its first page.
        for (int i = 10; i < 40; i++) {
            creator.createDefaultProduct("Z" + i, 10, null); // more products than a page of the stock list
        }
        click(main, R.id.product_add_layout);
        StockManageActivity stock = (StockManageActivity) next(main);
        click(stock, R.id.adjust_stock_layout);
        StockListActivity list = (StockListActivity) next(stock);
        later();
        RecyclerView rows = list.findViewById(R.id.rv_list);
        // QN200 and the thirty Z products make 31; the 32nd product is one already present after
        // signInAndSync.
        assertEquals("32", text(list, R.id.total_num_tv));
        // Child 1 is QN200's group row.
        View group = rows.getChildAt(1);
        assertEquals("QN200", ((TextView) group.findViewById(R.id.status_tv1)).getText().toString());

        // a wrong operation password is refused, the right one opens the adjustment
        assertTrue(group.findViewById(R.id.status_tv3).performClick());
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.edit_et)).setText("123456");
        assertTrue(password.findViewById(R.id.confirm_btn).performClick());
        assertEquals("密码不正确", toast());
        // A refused password starts no screen.
        assertEquals(null, Shadows.shadowOf(list).peekNextStartedActivity());
        ((EditText) password.findViewById(R.id.edit_et)).setText("888888");
        assertTrue(password.findViewById(R.id.confirm_btn).performClick());
        AdjustStockActivity adjust = (AdjustStockActivity) next(list);
        ViewGroup lines = adjust.findViewById(R.id.operator_view);
        // The new product starts with a single default line.
        waitFor("the colour/size lines", () -> lines.getChildCount() == 1);

        // a new colour/size, and new quantities
        click(adjust, R.id.add_iv);
        ColorSizeDialog dialog = (ColorSizeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_et)).setText("黑色");
        checkSize(dialog, "L");
        assertTrue(dialog.findViewById(R.id.confirm_btn).performClick());
        // 7 on the default line and 2 on the new black L line give 9.
        quantity(lines, "混色", "均码", "7");
        waitFor("the adjusted total", () -> text(adjust, R.id.after_total_tv).equals("7"));
        quantity(lines, "黑色", "L", "2");
        waitFor("the adjusted total", () -> text(adjust, R.id.after_total_tv).equals("9"));
        click(adjust, R.id.commomtitle_right_tv);
        assertEquals("库存调整成功", toast());
        assertTrue(adjust.isFinishing());
        assertEquals(7, stockOf("QN200", "混色", "均码"));
        assertEquals(2, stockOf("QN200", "黑色", "L"));
        // Each adjusted line writes one detail row of type 店铺调整 with StockTypeKey 2, where
        // goods-in used key 1.
        assertEquals(2, DataSupport.where("ProductCode = ? and StockType = ? and StockTypeKey = 2 and Operation = 'local'",
                "QN200", "店铺调整").count(Product_StockHistoryDetail.class));
        // The new colour is stored once as a local row.
        assertEquals(1, DataSupport.where("Color = ? and Operation = 'local'", "黑色").count(Product_Color.class));
        // The broadcast is what makes the stock list reload.
        assertTrue(broadcastSent("refresh_stock_list"));

        // the stock list shows the new stock from its first page again, and a search finds the product alone,
        // expandable per colour/size
        later();
        // After the reload, child 1 again shows QN200, now with 9件.
        assertEquals("9件", ((TextView) rows.getChildAt(1).findViewById(R.id.status_tv2)).getText().toString());
        type(list, R.id.search_content_et, "QN200");
        later();
        assertEquals("1", text(list, R.id.total_num_tv));
        assertEquals("QN200", ((TextView) rows.getChildAt(0).findViewById(R.id.status_tv1)).getText().toString());
        // Clicking the group expands its colour/size rows below it: 7 on the default line, then
        // the black line.
        assertTrue(rows.getChildAt(0).performClick());
        later();
        assertEquals("7件", ((TextView) rows.getChildAt(1).findViewById(R.id.detail_tv3)).getText().toString());
        assertEquals("黑色", ((TextView) rows.getChildAt(2).findViewById(R.id.detail_tv1)).getText().toString());
    }

    @Test
    public void theLedgerFiltersByTypeAndSorts() {
        MainActivity main = signInAndSync();
        // movements of three kinds, as goods-in, adjustment and a sale write them
        StockPresenter stockPresenter = new StockPresenter();
        movement(stockPresenter, main, "A1", "广州衣源", 5);
        movement(stockPresenter, main, "B2", "店铺调整", -2);
        movement(stockPresenter, main, "C3", "销售", -1);
        click(main, R.id.product_add_layout);
        StockManageActivity stock = (StockManageActivity) next(main);
        RecyclerView rows = stock.findViewById(R.id.rv_list);
        assertEquals("3", text(stock, R.id.total_num_tv));
        assertEquals(List.of("A1", "C3", "B2"), codes(rows)); // by quantity, largest first
        // The amount header sorts ascending: -2, -1, 5.
        click(stock, R.id.amount_view);
        assertEquals(List.of("B2", "C3", "A1"), codes(rows));
        // The first click on the code header sorts descending and a second click sorts ascending.
        click(stock, R.id.product_code_view);
        assertEquals(List.of("C3", "B2", "A1"), codes(rows));
        click(stock, R.id.product_code_view);
        assertEquals(List.of("A1", "B2", "C3"), codes(rows));

        // only adjustments and sales
        click(stock, R.id.filter_tv);
        Dialog filter = ShadowDialog.getLatestDialog();
        // Toggling these two boxes leaves the adjustment and the sale, B2 and C3.
        filter.findViewById(R.id.shop_cb).performClick();
        filter.findViewById(R.id.sale_cb).performClick();
        assertTrue(filter.findViewById(R.id.confirm_btn).performClick());
        assertEquals("2", text(stock, R.id.total_num_tv));
        assertEquals(List.of("B2", "C3"), codes(rows));

        // a date range without movements
        click(stock, R.id.date_layout);
        AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Start and end are both set to yesterday, while every movement was made today.
        for (int id : new int[]{R.id.datePickerStart, R.id.datePickerEnd}) {
            ((DatePicker) range.findViewById(id)).updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                    yesterday.get(Calendar.DAY_OF_MONTH));
        }
        assertTrue(range.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        later();
        assertEquals("0", text(stock, R.id.total_num_tv));
    }

    /**
     * Writes one stock movement of quantity on the default colour/size line, with type as the
     * movement's type in the ledger. The product is built in memory with the id code + "-id" and
     * is not saved here.
     */
    private static void movement(StockPresenter stockPresenter, Activity host, String code, String type, int quantity) {
        Base_Products product = new Base_Products();
        product.setMyId(code + "-id");
        product.setProductCode(code);
        Product_Stock line = new Product_Stock();
        line.setColor("混色");
        line.setSize("均码");
        line.setStock(quantity);
        stockPresenter.saveStockReceipt(host, product, type, "", "", List.of(line));
    }

    /** The product codes of the ledger's rows, top to bottom. */
    private static List<String> codes(RecyclerView rows) {
        // Lets the ledger reload and lay out first.
        later();
        List<String> codes = new ArrayList<>();
        // Only laid-out children are read, and any child without a status_tv1 cell is skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView code = rows.getChildAt(i).findViewById(R.id.status_tv1);
            if (code != null) {
                codes.add(code.getText().toString());
            }
        }
        return codes;
    }

    private static void checkSize(ColorSizeDialog dialog, String option) {
        // Each option's view is built fresh by the adapter and clicked when its label matches, so
        // every matching option is clicked.
        GridView sizes = dialog.findViewById(R.id.size_grid);
        for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
            CheckBox size = sizes.getAdapter().getView(i, null, sizes).findViewById(R.id.tag_cb);
            if (size.getText().toString().equals(option)) {
                size.performClick();
            }
        }
    }

    private static String cell(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static void quantity(ViewGroup lines, String color, String size, String quantity) {
        // Sets the quantity on the first line that matches both colour and size; if none matches,
        // the test fails.
        for (int i = 0; i < lines.getChildCount(); i++) {
            AdjustStockItem line = (AdjustStockItem) lines.getChildAt(i);
            if (line.getColor().equals(color) && line.getSize().equals(size)) {
                ((EditText) line.findViewById(R.id.stock_num_et)).setText(quantity);
                return;
            }
        }
        throw new AssertionError("no line " + color + "/" + size);
    }

    private static int stockOf(String code, String color, String size) {
        // Reads the first matching stock row.
        return DataSupport.where("ProductCode = ? and Color = ? and Size = ?", code, color, size)
                .findFirst(Product_Stock.class).getStock();
    }

    /** The Data of a server answer, asked as the signed-in user. */
    private static JsonArray serverData(String path) throws Exception {
        // A GET to the test server that carries the signed-in user's token in the SignToken
        // header.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestProperty("SignToken", KeyboardUtils.getToken(MyApplication.instance));
        // The stream is closed once it has been read.
        try (InputStream in = connection.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Any Code other than 0 fails the test, with the whole answer as the message.
            assertEquals(answer.toString(), 0, answer.get("Code").getAsInt());
            return answer.getAsJsonArray("Data");
        }
    }

    /** Lets the screens' delayed work run (the app posts some of it with a delay). */
    private static void later() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static Activity openAdd(SupplierManageActivity manage) {
        // The title's right button on the supplier manager opens the add screen.
        click(manage, R.id.commomtitle_right_tv);
        return next(manage);
    }

    /**
     * Fills in name, contact and phone, then requires the success dialog; acknowledging it
     * finishes the add screen.
     */
    private static void addSupplier(SupplierAddActivity add, String name, String contact, String phone) {
        type(add, R.id.et_supp_add_name, name);
        type(add, R.id.et_supp_add_comp, contact);
        type(add, R.id.et_supp_add_phone, phone);
        click(add, R.id.btn_supp_add_finish);
        assertEquals("供应商添加成功", dialogText());
        tapDialog(R.id.positiveButton);
        assertTrue(add.isFinishing());
    }

    private static Base_Suppliers supplier(String name) {
        return DataSupport.where("SupplierName = ?", name).findFirst(Base_Suppliers.class);
    }

    /** Brings a screen back to the front (its onResume runs, as when the screen above it closes). */
    private static void resume(Activity activity) {
        // Calls onResume directly; the screen above is not closed and the lifecycle order is not
        // checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static View row(ListView list, int position) {
        // getView with no view to reuse builds a new row from the current data on each call, so
        // the row is never the one on screen. Clicks on it act through the listeners the adapter
        // sets on it.
        return list.getAdapter().getView(position, null, list);
    }

    private static void clickInRow(ListView list, int position, int id) {
        // Fails if the view has no click listener, because performClick then returns false.
        assertTrue(row(list, position).findViewById(id).performClick());
    }
}

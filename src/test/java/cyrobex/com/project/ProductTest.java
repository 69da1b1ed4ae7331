/*
 * Robolectric tests for the product screens: the catalogue list with its tabs, search, shelf,
 * delete and preview; the full editor in add and edit mode with its sub-screens for attributes,
 * colours and sizes, rich description, price tiers and supplier; and quick create. A sub-screen is
 * opened with next, acted on, then its result is fed back to the editor through returnResult,
 * which stands in for the system's result delivery. Most steps end in settle, which advances the
 * main looper's clock so delayed posts and background results land before the test reads views or
 * the LitePal database.
 */
package cyrobex.com.project;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Base_Suppliers;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.view.activity.AdjustStockActivity;
import cyrobex.com.project.mvp.view.activity.AddNewSuccessActivity;
import cyrobex.com.project.mvp.view.activity.EditProductActivity;
import cyrobex.com.project.mvp.view.activity.MainActivity;
import cyrobex.com.project.mvp.view.activity.ProductListActivity;
import cyrobex.com.project.mvp.view.activity.QuickNewProductActivity;
import cyrobex.com.project.mvp.view.activity.SupplierAddActivity;
import cyrobex.com.project.mvp.view.widget.DragLinearView;
import cyrobex.com.project.mvp.view.widget.ProductRowView;
import cyrobex.com.project.utils.StoragePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in, sync, navigation, dialog and server helpers come from ShopTest; the View-based click,
 * settle and the grid tick are defined here.
 */
public class ProductTest extends ShopTest {

    /** 商品管理: the list's tabs and search, a row's shelf and delete buttons, and its preview. */
    @Test
    public void catalogueShelvesDeletesAndPreviews() {
        // Two products are made first: K1 with a name and K2 without one.
        MainActivity main = signInAndSync();
        QuickNewProductActivity quick = openQuickCreate(main);
        fillRow(quick, 0, "K1", "衬衫", "80");
        click(quick, R.id.change_btn);
        fillRow(quick, 1, "K2", "", "90");
        click(quick, R.id.commomtitle_right_tv);

        click(main, R.id.product_manager_layout);
        ProductListActivity list = (ProductListActivity) next(main);
        // At least two rows, because the all tab also lists the products that came with the sync.
        waitFor("the list", () -> rows(list, 0).size() >= 2);
        // K2, made last, is the first row.
        assertTrue(rowText(rows(list, 0).get(0)).contains("K2"));
        type(list, R.id.search_content_et, "衬衫");
        // Searching by the name leaves only K1.
        waitFor("the search", () -> rows(list, 0).size() == 1);
        View row = rows(list, 0).get(0);
        assertEquals("[款号：K1] 衬衫", rowText(row));

        // Quick create leaves a product at status 3; this button puts it on the shelf (5), the
        // on-shelf tab's button takes it off (6), and delete later marks it -9.
        click(row, R.id.status_btn);
        Base_Products k1 = DataSupport.where("ProductCode = ?", "K1").findFirst(Base_Products.class);
        assertEquals(5, k1.getStatus());
        assertEquals("下架该商品", ((Button) row.findViewById(R.id.status_btn)).getText().toString());
        // Tab 1 lists products on the shelf and tab 2 those off it; the page is set directly
        // rather than swiped.
        list.viewPager.setCurrentItem(1);
        waitFor("the on-shelf tab", () -> rows(list, 1).size() == 1);
        click(rows(list, 1).get(0), R.id.status_btn);
        assertEquals(6, DataSupport.where("ProductCode = ?", "K1").findFirst(Base_Products.class).getStatus());
        list.viewPager.setCurrentItem(2);
        waitFor("the off-shelf tab", () -> rows(list, 2).size() == 1);

        click(rows(list, 2).get(0), R.id.content_view);
        // The preview starts after a delay, so the test waits for the queued start.
        waitFor("the preview", () -> Shadows.shadowOf(list).peekNextStartedActivity() != null);
        Activity preview = next(list);
        assertEquals("[款号：K1] 衬衫", text(preview, R.id.product_name_tv));
        // Quick create's default colour and size are shown each followed by a space.
        assertEquals("混色 ", text(preview, R.id.color_detail_tv));
        assertEquals("均码 ", text(preview, R.id.size_detail_tv));
        assertEquals("¥80.0", text(preview, R.id.price_tv));

        click(rows(list, 2).get(0), R.id.del_btn);
        tapDialog(R.id.confirm_btn);
        waitFor("the row to go", () -> rows(list, 2).isEmpty());
        // Delete keeps the row and marks it -9, so the row leaves the list while the product stays
        // in the database.
        assertEquals(-9, DataSupport.where("ProductCode = ?", "K1").findFirst(Base_Products.class).getStatus());
        // Each child table is checked to have no row for K1 left without the -9 mark; k1 was read
        // before the delete, so its MyId is still at hand.
        for (Class<?> part : new Class<?>[]{Product_Color.class, Product_Size.class, Product_Prices.class, Product_Pictures.class}) {
            assertEquals(part.getSimpleName(), 0, DataSupport.where("ProductId = ? and Status <> -9", k1.getMyId()).count(part));
        }
    }

    /**
     * Add mode: attributes, colours and sizes, the rich-text description, tiered prices, the supplier and a
     * picture from the system picker; the save writes the product and its stock. A sync carries it to the server
     * with its image file, and a fresh device downloads it back.
     */
    @Test
    public void editorAddsAProductInFull() throws Exception {
        // A supplier is made first, because the editor refuses to save without one.
        MainActivity main = signInAndSync();
        addSupplier("广州衣源");
        EditProductActivity editor = openEditorToAdd(main);
        type(editor, R.id.product_code_et, "E1");
        type(editor, R.id.product_name_et, "羊毛大衣");
        type(editor, R.id.price_et, "299");
        type(editor, R.id.product_stock_et, "5");

        click(editor, R.id.product_attribute_ll);
        Activity attributes = next(editor);
        // The option grids fill in after the screen starts, so ticking waits for them.
        settle();
        tick(attributes, R.id.style_grid, "韩版");
        tick(attributes, R.id.season_grid, "冬季");
        click(attributes, R.id.commomtitle_right_tv);
        returnResult(editor, attributes);
        // Once attributes are chosen, the row shows a view label in place of the choice prompt.
        assertEquals("查看", text(editor, R.id.attribute_name_tv));

        click(editor, R.id.product_color_size_ll);
        Activity colours = next(editor);
        settle();
        tick(colours, R.id.color_grid, "红色");
        tick(colours, R.id.color_grid, "黑色");
        tick(colours, R.id.size_grid, "M");
        tick(colours, R.id.size_grid, "L");
        click(colours, R.id.commomtitle_right_tv);
        returnResult(editor, colours);

        click(editor, R.id.product_des_ll);
        Activity des = next(editor);
        click(des, R.id.bold_iv);
        click(des, R.id.color_iv);
        settle();
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view);
        // A touch released at the wheel's right edge, halfway down, is expected to pick the colour
        // that the description later stores as #FF0000.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth(), wheel.getHeight() / 2f, 0));
        tapDialog(R.id.confirm_btn);
        EditText rich = des.findViewById(R.id.rich_et);
        // The text goes in at the cursor, after bold and colour were switched on, so it carries
        // both spans.
        rich.getText().insert(rich.getSelectionStart(), "纯羊毛");
        click(des, R.id.pic_iv);
        answerPicker(des, "11", 300);
        // U+FFFC is the placeholder character an image span sits on, so its presence shows the
        // picked image was inserted.
        waitFor("the description image", () -> rich.getText().toString().contains("\uFFFC"));
        click(des, R.id.commomtitle_right_tv);
        returnResult(editor, des);

        click(editor, R.id.product_price_ll);
        Activity prices = next(editor);
        LinearLayout tiers = prices.findViewById(R.id.detail_layout_view);
        ((EditText) tiers.getChildAt(0).findViewById(R.id.num_et)).setText("9");
        EditText firstPrice = tiers.getChildAt(0).findViewById(R.id.price_et);
        firstPrice.setText("299");
        // The first price field is focused before the add button is tapped.
        firstPrice.requestFocus();
        click(prices, R.id.add_btn);
        ((EditText) tiers.getChildAt(1).findViewById(R.id.price_et)).setText("269");
        click(prices, R.id.done_tv);
        // The tiers are stored as 1-9 at 299.0 and 10-10000 at 269.0, the second starting one
        // after the first tier's 9.
        returnResult(editor, prices);

        click(editor, R.id.supplier_ll);
        Activity chooser = next(editor);
        ListView suppliers = chooser.findViewById(R.id.supplierlist);
        // The supplier list loads after the screen starts, so the first row is clicked only after
        // settling.
        settle();
        suppliers.performItemClick(suppliers.getChildAt(0), 0, 0);
        returnResult(editor, chooser);
        assertEquals("广州衣源", text(editor, R.id.supplier_name_tv));

        DragLinearView pictures = editor.findViewById(R.id.dragLinerView);
        // The picture grid's add cell is the last child of its last row.
        ViewGroup lastRow = (ViewGroup) pictures.getChildAt(pictures.getChildCount() - 1);
        lastRow.getChildAt(lastRow.getChildCount() - 1).performClick();
        answerPicker(editor, "12", 1200);
        // A 1200-pixel picture is used here, against 300 for the description image.
        waitFor("the picture", () -> pictures.getItemBitmapList().size() == 1);

        // Saving with this button puts the product straight on the shelf, status 5.
        click(editor, R.id.on_btn);
        waitFor("the save", editor::isFinishing);
        settle();
        assertEquals("产品添加成功", toast());
        Base_Products product = DataSupport.where("ProductCode = ?", "E1").findFirst(Base_Products.class);
        assertEquals("羊毛大衣", product.getGoodName());
        assertEquals(5, product.getStatus());
        // The style and season ids are the ones stored for the ticked 韩版 and 冬季 options.
        assertEquals(3, product.getStyleId());
        assertEquals(4, product.getSeasonId());
        assertTrue(product.getDescription(), product.getDescription().startsWith("<b><font color=\"#FF0000\">纯羊毛</font></b>")
                && product.getDescription().contains("<img src=\"/Uploads/image/"));
        String id = product.getMyId();
        // Cover paths start with a slash, so it is dropped before joining with BASE_DIR to find
        // the file on disk.
        assertTrue(new File(StoragePaths.BASE_DIR + product.getCover().substring(1)).exists());
        assertEquals(2, DataSupport.where("ProductId = ? and Color in ('红色', '黑色')", id).count(Product_Color.class));
        assertEquals(2, DataSupport.where("ProductId = ? and Size in ('M', 'L')", id).count(Product_Size.class));
        List<Product_Prices> tierRows = DataSupport.where("ProductId = ?", id).order("StartNum").find(Product_Prices.class);
        assertEquals("1-9 299.0, 10-10000 269.0", tierRows.get(0).getStartNum() + "-" + tierRows.get(0).getEndNum() + " "
                + tierRows.get(0).getPrice() + ", " + tierRows.get(1).getStartNum() + "-" + tierRows.get(1).getEndNum() + " "
                + tierRows.get(1).getPrice());
        assertEquals(product.getCover(), DataSupport.where("ProductId = ?", id).findFirst(Product_Pictures.class).getPictureUrl());
        // 5 pieces for each of 2 colours × 2 sizes gives 4 stock rows and 20 in all, matching the
        // 4 stock moves below.
        assertEquals(20, DataSupport.where("ProductId = ?", id).sum(Product_Stock.class, "Stock", int.class).intValue());
        Cursor moves = DataSupport.findBySQL("select d.StockType, d.StockTypeKey, d.Stock, h.Supplier from"
                + " Product_StockHistoryDetail d join Product_StockHistory h on h.MyId = d.BatchId where d.ProductId = ?", id);
        assertEquals(4, moves.getCount());
        moves.moveToFirst();
        // The four columns are joined with spaces and compared at once: the supplier's name, key
        // 1, quantity 5 and the supplier's MyId.
        assertEquals("广州衣源 1 5 " + DataSupport.findFirst(Base_Suppliers.class).getMyId(), moves.getString(0) + " "
                + moves.getInt(1) + " " + moves.getInt(2) + " " + moves.getString(3));
        moves.close();

        // After the sync, the server holds the product row and its files keyed by their relative
        // paths.
        syncFrom(main);
        assertEquals("E1", onServer("Base_Products", id).get("ProductCode").getAsString());
        Map<String, byte[]> files = ReflectionHelpers.getField(server, "files");
        assertTrue(files.get(product.getCover()).length > 0);
        // The regex keeps only the description image's src path, which must also be among the
        // uploaded files.
        assertTrue(product.getDescription(), files.containsKey(product.getDescription().replaceAll(".*src=\"([^\"]*)\".*", "$1")));

        // another device: an empty database and storage download the product and its picture back
        SQLiteDatabase db = ReflectionHelpers.getStaticField(DataSupport.class, "database");
        // LitePal's static database is closed before its file is deleted, so the restart opens a
        // fresh, empty one.
        db.close();
        MyApplication.instance.deleteDatabase(new File(db.getPath()).getName());
        new File(StoragePaths.BASE_DIR + product.getCover().substring(1)).delete();
        // Old broadcasts are cleared, so only a down_pic_finish sent after the restart can end the
        // wait.
        Shadows.shadowOf(MyApplication.instance).clearBroadcastIntents();
        start(MainActivity.class, null);
        waitFor("the pictures", () -> broadcastSent("down_pic_finish"));
        assertEquals("羊毛大衣", DataSupport.where("MyId = ?", id).findFirst(Base_Products.class).getGoodName());
        // Both price tiers come back with the product, not just the product row.
        assertEquals(2, DataSupport.where("ProductId = ?", id).count(Product_Prices.class));
        assertTrue(new File(StoragePaths.BASE_DIR + product.getCover().substring(1)).exists());
    }

    /** A missing name, a price of 0, a code the shop has, no supplier and no quantity are refused. */
    @Test
    public void editorRefusesIncompleteProducts() {
        MainActivity main = signInAndSync();
        EditProductActivity editor = openEditorToAdd(main);
        click(editor, R.id.on_btn);
        assertEquals("名称不能为空", toast());
        type(editor, R.id.product_name_et, "半身裙");
        type(editor, R.id.price_et, "0");
        click(editor, R.id.on_btn);
        assertEquals("价格必须大于0", toast());
        type(editor, R.id.price_et, "88");
        // LY1001 is a code the synced shop already has.
        type(editor, R.id.product_code_et, "LY1001");
        click(editor, R.id.on_btn);
        assertEquals("款号已存在", toast());
        type(editor, R.id.product_code_et, "N1");
        click(editor, R.id.on_btn);
        assertEquals("请选择供应商", toast());

        addSupplier("广州衣源");
        click(editor, R.id.supplier_ll);
        Activity chooser = next(editor);
        ListView suppliers = chooser.findViewById(R.id.supplierlist);
        settle();
        suppliers.performItemClick(suppliers.getChildAt(0), 0, 0);
        returnResult(editor, chooser);
        click(editor, R.id.on_btn);
        // A product with no stock entered is refused even once the supplier is chosen.
        assertEquals("产品数量必须大于0", toast());
        // None of the refused saves wrote a row.
        assertEquals(0, DataSupport.where("ProductCode = ?", "N1").count(Base_Products.class));
    }

    /** Edit mode, from a catalogue row: the stock, 调整库存 behind the operation password, and the save. */
    @Test
    public void editorEditsAProduct() {
        // LY1001, found through the catalogue search, opens the editor in edit mode.
        MainActivity main = signInAndSync();
        EditProductActivity editor = openEditorOnLY1001(main);
        assertEquals("编辑商品", text(editor, R.id.commomtitle_message_tv));
        assertEquals("LY1001", text(editor, R.id.product_code_et));
        assertEquals("10", text(editor, R.id.current_stock_tv));

        click(editor, R.id.adjust_stock_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_et)).setText("123456");
        tapDialog(R.id.confirm_btn);
        assertEquals("密码不正确", toast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_et)).setText("888888");
        tapDialog(R.id.confirm_btn);
        // Reading the started activity consumes it, so later next calls do not see the stock
        // screen.
        assertEquals(AdjustStockActivity.class.getName(),
                Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        type(editor, R.id.product_name_et, "碎花长裙");
        type(editor, R.id.price_et, "139");
        click(editor, R.id.on_btn);
        waitFor("the save", editor::isFinishing);
        settle();
        assertEquals("产品修改成功", toast());
        Base_Products product = DataSupport.where("ProductCode = ?", "LY1001").findFirst(Base_Products.class);
        assertEquals("碎花长裙 139.0 local", product.getGoodName() + " " + product.getPrice() + " " + product.getOperation());
        // Changing the price leaves a single live tier at the new price.
        List<Product_Prices> tiers = DataSupport.where("ProductId = ? and Status <> -9", product.getMyId()).find(Product_Prices.class);
        assertEquals(1, tiers.size());
        assertEquals(139.0, tiers.get(0).getPrice(), 0);
        // The product's two colours survive the edit.
        assertEquals(2, DataSupport.where("ProductId = ? and Status <> -9", product.getMyId()).count(Product_Color.class));
    }

    /** An edit that leaves the price alone keeps each price tier. */
    @Test
    public void editorKeepsThePriceTiersWhenThePriceStays() {
        MainActivity main = signInAndSync();
        // A second tier from 100 pieces at 99.0 is added for P0001 before the edit.
        Product_Prices tier = new Product_Prices();
        tier.setMyId("P0001-p2");
        tier.setProductId("P0001");
        tier.setPrice(99.0);
        tier.setStartNum(100L);
        tier.setStatus(1);
        tier.save();
        EditProductActivity editor = openEditorOnLY1001(main);
        type(editor, R.id.product_name_et, "碎花长裙");
        click(editor, R.id.on_btn);
        waitFor("the save", editor::isFinishing);
        List<Product_Prices> tiers = DataSupport.where("ProductId = ? and Status <> -9", "P0001").order("StartNum asc").find(Product_Prices.class);
        // With only the name changed, the base tier keeps 109.0 and the added one keeps 99.0.
        assertEquals("109.0 99.0", tiers.get(0).getPrice() + " " + tiers.get(1).getPrice());
    }

    /** 快速上新 from the dashboard: rows of code, price and name become default products. */
    @Test
    public void quickCreateMakesDefaultProducts() {
        // Quick create builds products from code, name and price rows.
        MainActivity main = signInAndSync();
        QuickNewProductActivity quick = openQuickCreate(main);
        fillRow(quick, 0, "Q100", "", "59");
        click(quick, R.id.change_btn);
        fillRow(quick, 1, "Q101", "长裙", "129.5");
        click(quick, R.id.commomtitle_right_tv);
        assertTrue(next(quick) instanceof AddNewSuccessActivity);

        Base_Products product = DataSupport.where("ProductCode = ?", "Q100").findFirst(Base_Products.class);
        // Q100 was given no name, so it gets the default name.
        assertEquals("新品", product.getGoodName());
        // Quick-created products start at status 3, marked local, with one price tier at the given
        // price.
        assertEquals(3, product.getStatus());
        assertEquals("local", product.getOperation());
        assertEquals(59.0, product.getPrice(), 0);
        assertEquals("长裙", DataSupport.where("ProductCode = ?", "Q101").findFirst(Base_Products.class).getGoodName());
        // Each gets one default colour, one default size and a stock row of 0.
        assertEquals("混色", DataSupport.where("ProductId = ?", product.getMyId()).findFirst(Product_Color.class).getColor());
        assertEquals("均码", DataSupport.where("ProductId = ?", product.getMyId()).findFirst(Product_Size.class).getSize());
        List<Product_Prices> prices = DataSupport.where("ProductId = ?", product.getMyId()).find(Product_Prices.class);
        assertEquals(1, prices.size());
        assertEquals(59.0, prices.get(0).getPrice(), 0);
        assertEquals(0, DataSupport.where("ProductId = ?", product.getMyId()).findFirst(Product_Stock.class).getStock());
    }

    /** An empty code, a code twice in the form and a code the shop already has are refused. */
    @Test
    public void quickCreateRefusesEmptyAndRepeatedCodes() {
        MainActivity main = signInAndSync();
        QuickNewProductActivity quick = openQuickCreate(main);
        // An empty code is flagged as an error on that row's code field.
        fillRow(quick, 0, "", "", "10");
        click(quick, R.id.commomtitle_right_tv);
        assertEquals("款号不能为空", row(quick, 0).getNumEt().getError().toString());
        fillRow(quick, 0, "LY1001", "", "10");
        // A known code is flagged in the row's status text as soon as it is typed, before any
        // save.
        assertEquals("该款号已经存在", ((TextView) row(quick, 0).findViewById(R.id.status_tv)).getText().toString());
        click(quick, R.id.commomtitle_right_tv);
        assertEquals("款号已存在", row(quick, 0).getNumEt().getError().toString());

        fillRow(quick, 0, "R1", "", "10");
        click(quick, R.id.change_btn);
        fillRow(quick, 1, "R1", "", "12");
        click(quick, R.id.commomtitle_right_tv);
        // The same code in two rows flags the second row.
        assertEquals("款号已存在", row(quick, 1).getNumEt().getError().toString());
        // No success screen was started and nothing was saved.
        assertNull(Shadows.shadowOf(quick).getNextStartedActivity());
        assertEquals(0, DataSupport.where("ProductCode = ?", "R1").count(Base_Products.class));
        // The screen is finished here because the refused form leaves it open.
        quick.finish();
    }

    private static QuickNewProductActivity openQuickCreate(MainActivity main) {
        click(main, R.id.new_product_layout);
        QuickNewProductActivity quick = (QuickNewProductActivity) next(main);
        // Settling lets the first row be laid out before fillRow reads it.
        settle();
        return quick;
    }

    private static ProductRowView row(Activity quick, int index) {
        // Rows are the content layout's children in order, so index 0 is the first row.
        return (ProductRowView) ((LinearLayout) quick.findViewById(R.id.content_layout)).getChildAt(index);
    }

    /** Types a row as a user does, ending in its price field (from where the 换行 key opens the next row). */
    private static void fillRow(Activity quick, int index, String code, String name, String price) {
        ProductRowView row = row(quick, index);
        row.getNumEt().setText(code);
        // Settling after the code lets the row's code check show its status before the other
        // fields are typed.
        settle();
        row.getProductNameEt().setText(name);
        row.getPriceEt().setText(price);
        row.getPriceEt().requestFocus();
    }

    /** The product rows the given tab of the catalogue shows. */
    private static List<View> rows(ProductListActivity list, int tab) {
        settle();
        List<View> rows = new ArrayList<>();
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Each pager fragment carries its tab as the index argument; a fragment without a view
            // yet is skipped.
            if (fragment.getArguments().getInt("index") == tab && fragment.getView() != null) {
                RecyclerView view = fragment.getView().findViewById(R.id.rv_list);
                for (int i = 0; i < view.getChildCount(); i++) {
                    // Children without a product name view are not product rows and are left out.
                    if (view.getChildAt(i).findViewById(R.id.product_name_tv) != null) {
                        rows.add(view.getChildAt(i));
                    }
                }
            }
        }
        return rows;
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.product_name_tv)).getText().toString();
    }

    private static EditProductActivity openEditorOnLY1001(MainActivity main) {
        click(main, R.id.product_manager_layout);
        ProductListActivity list = (ProductListActivity) next(main);
        // Searching by the code narrows the list to the one row whose edit button is used.
        type(list, R.id.search_content_et, "LY1001");
        waitFor("the row", () -> rows(list, 0).size() == 1);
        click(rows(list, 0).get(0), R.id.edit_btn);
        EditProductActivity editor = (EditProductActivity) next(list);
        settle();
        return editor;
    }

    private static EditProductActivity openEditorToAdd(MainActivity main) {
        click(main, R.id.product_manager_layout);
        ProductListActivity list = (ProductListActivity) next(main);
        // The add button opens an empty editor in add mode.
        click(list, R.id.add_tv);
        EditProductActivity editor = (EditProductActivity) next(list);
        settle();
        return editor;
    }

    /** A supplier, made as the supplier screens make one (新增供应商). */
    private static void addSupplier(String name) {
        // The add screen is started directly, not through the supplier list.
        SupplierAddActivity add = start(SupplierAddActivity.class, null);
        type(add, R.id.et_supp_add_name, name);
        click(add, R.id.btn_supp_add_finish);
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must be finishing, so its result code and intent are already set.
        assertTrue(child.isFinishing());
        // The child's own intent is passed as the request, so the parent's result routing finds
        // the matching start.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        settle();
    }

    /** Ticks an option of a screen's grid of choices. */
    private static void tick(Activity screen, int grid, String option) {
        GridView view = screen.findViewById(grid);
        // Only the grid's laid-out children are searched, by the checkbox's text; a missing option
        // throws an AssertionError.
        for (int i = 0; i < view.getChildCount(); i++) {
            CheckBox box = view.getChildAt(i).findViewById(R.id.tag_cb);
            if (option.equals(box.getText().toString())) {
                box.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The system image picker the app started answers with one photo (a JPEG of the given size) by content uri. */
    private static void answerPicker(Activity host, String mediaId, int size) throws IOException {
        Intent pick = Shadows.shadowOf(host).getNextStartedActivity();
        // The screen must have started a GET_CONTENT pick just before.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        // Seeding with the size draws the same random pixels on every run, so the JPEG is the same
        // each time.
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The media id goes into a documents-style content uri, and the JPEG bytes are registered
        // for it with the content resolver.
        Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + mediaId);
        Shadows.shadowOf(host.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        // The picked image comes back as the result intent's data uri.
        Shadows.shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static void click(View row, int id) {
        // performClick returns true only when the view has a click listener, so a dead button
        // fails the test.
        assertTrue(row.findViewById(id).performClick());
        settle();
    }

    /** Lets the main looper's clock run on, so that delayed work and background results are handled. */
    private static void settle() {
        // Ten rounds of 50 ms advance the looper clock by 500 ms, and each 20 ms real sleep gives
        // background threads time to post their results.
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

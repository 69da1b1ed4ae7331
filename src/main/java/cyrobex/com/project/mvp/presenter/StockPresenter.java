/*
 * Reads and writes one store's stock, always scoped to the current user's store id from
 * KeyboardUtils. On the read side it counts and pages per-product stock totals, and pages
 * stock-history sums grouped by batch and product code. On the write side, each save updates
 * Product_Stock rows and records the change as one Product_StockHistory batch plus
 * Product_StockHistoryDetail rows linked by the batch id. Paging uses BasePresenter's page size
 * and 1-based page index, and each list loader sets the total count before running its page query.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.database.Product_StockHistory;
import cyrobex.com.project.database.Product_StockHistoryDetail;
import cyrobex.com.project.mvp.model.StockHistoryItem;
import cyrobex.com.project.mvp.model.StockListItem;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.LogUtils;

public class StockPresenter extends BasePresenter {

    //统计库存
    public int countProducts(String productCode) {
        int productCount = 0;

        // Counts distinct product codes that have a stock row in the store, leaving out products
        // whose status is -9.
        String sSQL = "select count(distinct a.productcode) as code from product_stock a inner join base_products b on a.productid=b.myid where b.status<>-9 and a.storeid = ? ";
        String storeId = KeyboardUtils.getCurrentUser().getStoreId();

        Cursor cursor;
        // A null or empty code counts every product; otherwise only the exact code is matched.
        if (null != productCode && !productCode.equals("")) {
            cursor = DataSupport.findBySQL(sSQL + " and a.productCode = ?", storeId, productCode);
        } else {
            cursor = DataSupport.findBySQL(sSQL, storeId);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A row that fails to read is logged and the count stays at its previous value, 0
                // for a single row.
                try {
                    int c = cursor.getInt(cursor.getColumnIndex("code"));
                    productCount = c;
                } catch (Exception e) {
                    LogUtils.log("TAG22", e.toString());
                }


            } while (cursor.moveToNext());
            cursor.close();

        }

        return productCount;
    }

    //根據批次查詢庫存變動明細
    public List<Product_StockHistoryDetail> findBatchDetails(String batchId, String productcode) {

        List<Product_StockHistoryDetail> histories = DataSupport.where("BatchId = ? and ProductCode=? ", batchId, productcode).find(Product_StockHistoryDetail.class);
        return histories;
    }

    // Counts the result rows: one per batch and product code
    public int countBatches(String where) {
        return countBatchRows(where);
    }

    /**
     * The caller's where text is pasted into the SQL, while its ? placeholders are bound from
     * args. Each group row is counted once, so a batch holding two product codes adds 2.
     */
    private int countBatchRows(String where, String... args) {
        int productCount = 0;

        String sSQL = "select count(distinct b.batchId) as count from product_stockHistory a inner join product_stockHistoryDetail b on a.myid = b.batchid  where " +
                where + " group by b.batchId,b.productcode";
        Cursor cursor = DataSupport.findBySQL(sqlWithArgs(sSQL, args));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                productCount++;

            } while (cursor.moveToNext());
            cursor.close();

        }

        return productCount;
    }

    /**
     * Puts the SQL in front of its bind values, the array form DataSupport.findBySQL takes; for
     * example, ("sql", "s", "a", "b") gives ["sql", "s", "a", "b"].
     */
    private static String[] sqlWithArgs(String sql, String... args) {
        String[] sqlAndArgs = new String[args.length + 1];
        sqlAndArgs[0] = sql;
        System.arraycopy(args, 0, sqlAndArgs, 1, args.length);
        return sqlAndArgs;
    }

    public List<StockHistoryItem> loadStockHistory(String startTime, String endTime, int adjustType, int stockType, List<Integer> sel_StockTypeKeys) {

        List<StockHistoryItem> histories = null;

        // Turns plain dates into whole-day bounds so that both end days are included when
        // CreateDate is compared as text.
        startTime += " 00:00:00";
        endTime += " 23:59:59";

        String orderby = "stock desc";

        // adjustType 0-7 picks the sort column and direction; any other value keeps "stock desc".
        if (adjustType == 0) {
            orderby = "b.productCode asc";

        } else if (adjustType == 1) {
            orderby = "b.productCode desc";

        } else if (adjustType == 2) {
            orderby = "b.stockType asc";

        } else if (adjustType == 3) {
            orderby = "b.stockType desc";

        } else if (adjustType == 4) {
            orderby = "stock asc";

        } else if (adjustType == 5) {
            orderby = "stock desc";

        } else if (adjustType == 6) {
            orderby = "a.createDate asc";
        } else if (adjustType == 7) {
            orderby = "a.createDate desc";
        }
        StringBuilder where = new StringBuilder();
        where.append("a.storeid = ? " +
                "and a.CreateDate >= ? " +
                "and a.CreateDate <= ?");
        // Bound in the same order as the three placeholders above: store id, start, end.
        String[] whereArgs = new String[]{KeyboardUtils.getCurrentUser().getStoreId(), startTime, endTime};


        // The selected keys are OR-ed inside parentheses so they don't bind with the AND filters;
        // for example, [2, 3] adds " and ( stockTypeKey = 2  or stockTypeKey = 3  )". The keys are
        // integers written into the text, not bound.
        if (null != sel_StockTypeKeys && sel_StockTypeKeys.size() > 0) {

            where.append(" and (");

            for (int i = 0; i < sel_StockTypeKeys.size(); i++) {
                if (i == 0) {
                    where.append(" stockTypeKey = " + String.valueOf(sel_StockTypeKeys.get(i)) + " ");
                } else {
                    where.append(" or stockTypeKey = " + String.valueOf(sel_StockTypeKeys.get(i)) + " ");
                }


            }

            where.append(" )");

        }

        histories = new ArrayList<StockHistoryItem>();


        // The total count uses the same filter and the same grouping as the page query below, so
        // the page count lines up with the rows.
        setTotalCount(countBatchRows(where.toString(), whereArgs));


        // Sums stock per batch, date, product code and type; for example, page 3 with a page size
        // of 20 gives offset 40.
        String sSQL = "select b.batchId,a.CreateDate,b.ProductCode ,b.StockType,sum(b.Stock) as stock from product_stockHistory a inner join product_stockHistoryDetail b on a.myid = b.batchid  where " + where.toString() +
                " group by b.batchId,a.CreateDate,b.ProductCode,b.StockType  order by " + orderby +
                " limit " + getPageSize() + " offset " + (getPageIndex() - 1) * getPageSize();


        Cursor cursor = DataSupport.findBySQL(sqlWithArgs(sSQL, whereArgs));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column positions follow the select list: batchId, CreateDate, ProductCode,
                    // StockType, stock sum.
                    String batchId = cursor.getString(0);
                    String date = cursor.getString(1);
                    String productcode = cursor.getString(2);
                    String stockTypeName = cursor.getString(3);
                    int stock = cursor.getInt(4);
                    StockHistoryItem item = new StockHistoryItem();
                    item.setAdjustNum(stock);
                    item.setCreateDate(date);
                    item.setProductCode(productcode);
                    item.setStockType(stockTypeName);
                    item.setStockHistoryId(batchId);
                    histories.add(item);
                } catch (Exception e) {
                    LogUtils.log("TAG22", e.toString());
                }


            } while (cursor.moveToNext());
            cursor.close();

        }

        return histories;
    }


    // Finds the stock row of a product variant in the current store, or creates an unsaved one with zero stock
    public Product_Stock findOrCreateStock(String productId, String productcode, String color, String size) {
        // Matches on store, product id, color and size together, so each color/size variant has
        // its own row.
        Product_Stock stock = DataSupport
                .where("StoreId = ? and ProductId = ? and Color = ? and Size = ?", KeyboardUtils.getCurrentUser().getStoreId(), productId, color, size)
                .findFirst(Product_Stock.class);
        // The new row is not saved here; callers must call save after setting the stock.
        if (stock == null) {
            stock = new Product_Stock();
            stock.setMyId(UUID.randomUUID().toString());
            stock.setStock(0);
            stock.setProductId(productId);
            stock.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
            stock.setSize(size);
            stock.setColor(color);
            stock.setProductCode(productcode);
            stock.setLowStock(40);
        }
        return stock;
    }


    /**
     * Builds an unsaved batch header for the current user, store and device; a null or empty
     * supplier is stored as "". The caller saves it and uses its myId as the batch id of the
     * detail rows.
     */
    public Product_StockHistory createStockHistory(Context context, String supplier) {
        Product_StockHistory history = new Product_StockHistory();
        history.setMyId(UUID.randomUUID().toString());
        if (TextUtils.isEmpty(supplier)) {
            history.setSupplier("");
        } else {
            history.setSupplier(supplier);
        }
        history.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        history.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        history.setOperation("local");
        history.setStatus(1);
        history.setDeviceId(KeyboardUtils.getDeviceId(context));
        history.setCreateDate(DateUtils.getCurrentDateTime());
        history.setVersion(System.currentTimeMillis());
        return history;
    }

    /**
     * Builds an unsaved detail row; a null or empty orderId is stored as "". stockTypeKey is
     * derived from stockType so that the key filter in loadStockHistory matches it.
     */
    public Product_StockHistoryDetail createStockHistoryDetail(Context context, String stockType, String batchId, String orderId,
                                                               String productId, String productCode, String color, String size,
                                                               int stock) {
        Product_StockHistoryDetail detail = new Product_StockHistoryDetail();
        detail.setMyId(UUID.randomUUID().toString());
        if (TextUtils.isEmpty(orderId)) {
            detail.setOrderId("");
        } else {
            detail.setOrderId(orderId);
        }
        detail.setBatchId(batchId);
        detail.setCreateDate(DateUtils.getCurrentDateTime());
        detail.setProductCode(productCode);
        detail.setProductId(productId);
        detail.setSize(size);
        detail.setColor(color);
        detail.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        detail.setOperation("local");
        detail.setStatus(1);
        detail.setStock(stock);
        detail.setCreateDate(DateUtils.getCurrentDateTime());
        detail.setDeviceId(KeyboardUtils.getDeviceId(context));
        detail.setVersion(System.currentTimeMillis());
        detail.setStockType(stockType);
        int typekey = typeToKey(stockType);
        detail.setStockTypeKey(typekey);
        return detail;
    }

    /**
     * Three specific type strings map to keys 2, 3 and 4; any other string maps to 1.
     */
    public int typeToKey(String type) {

        if (type.equals("店铺调整")) {
            return 2;
        } else if (type.equals("销售")) {
            return 3;
        } else if (type.equals("退单")) {
            return 4;
        } else {
            return 1;
        }

    }

    //庫存盤點的調整
    public void saveStockAdjustment(Context context, String stockType, String orderId,
                                    String supplier, String color, String size, int stock, Base_Products product) {
        // Sets an absolute count and records the difference; for example, a current stock of 12
        // counted as 9 stores 9 and writes a detail row of -3. Each call saves its own history
        // batch.
        Product_Stock productStock = findOrCreateStock(product.getMyId(), product.getProductCode(), color, size);
        int adjustment = stock - productStock.getStock();
        productStock.setStock(stock);
        productStock.save();
        Product_StockHistory stockHistory = createStockHistory(context, supplier);
        stockHistory.save();
        String batchId = stockHistory.getMyId();
        Product_StockHistoryDetail stockHistoryDetail = createStockHistoryDetail(context, stockType, batchId, orderId,
                product.getMyId(), product.getProductCode(), color, size, adjustment);
        stockHistoryDetail.save();
    }


    //采购品调整
    public void saveStockReceipt(Context context, Base_Products products,
                                 String stockType, String orderId,
                                 String supplier, List<Product_Stock> stocks) {

        // One batch covers all variants in this receipt, so every detail row below shares its id.
        Product_StockHistory stockHistory = createStockHistory(context, supplier);
        stockHistory.save();
        String batchId = stockHistory.getMyId();
        for (int i = 0; i < stocks.size(); i++) {
            Product_Stock stock = stocks.get(i);
            Product_Stock productStock = findOrCreateStock(
                    products.getMyId(), products.getProductCode(), stock.getColor(), stock.getSize());
            // Adds the received quantity instead of replacing it; for example, 5 in stock plus 3
            // received gives 8, and the detail row records 3.
            productStock.setStock(productStock.getStock() + stock.getStock());
            productStock.save();
            Product_StockHistoryDetail stockHistoryDetail = createStockHistoryDetail(context, stockType, batchId, orderId,
                    products.getMyId(), products.getProductCode(), stock.getColor(), stock.getSize(), stock.getStock());
            stockHistoryDetail.save();
        }
    }

    // Products without colors or sizes fall back to a single default color or size
    public void saveStockForVariants(Context context, Base_Products products,
                                     String stockType, String orderId,
                                     String supplier, List<Product_Color> colors, List<Product_Size> sizes, int
                                             stock) {
        List<String> colorsStr = new ArrayList<String>();
        List<String> sizesStr = new ArrayList<String>();
        if ((colors == null) || (colors.size() == 0)) {
            colorsStr.add("混色");
        } else {
            for (int i = 0; i < colors.size(); i++) {
                colorsStr.add(colors.get(i).getColor());
            }
        }

        if ((sizes == null) || (sizes.size() == 0)) {
            sizesStr.add("均码");
        } else {
            for (int i = 0; i < sizes.size(); i++) {
                sizesStr.add(sizes.get(i).getSize());
            }
        }

        // Every color is paired with every size, and each pair goes through saveStockAdjustment,
        // so 2 colors and 3 sizes give 6 variants set to the same count, each in its own batch.
        for (int i = 0; i < colorsStr.size(); i++) {
            for (int j = 0; j < sizesStr.size(); j++) {
                saveStockAdjustment(context, stockType, orderId, supplier, colorsStr.get(i), sizesStr.get(j), stock, products);
            }
        }
    }

    public int sumStock(String productId) {
        int sumStock = 0;
        // If the query throws, the exception is swallowed and 0 is returned.
        try {
            sumStock = DataSupport.where("ProductId = ? and StoreId = ?", productId, KeyboardUtils.getCurrentUser().getStoreId()).sum(Product_Stock.class, "Stock", int.class);
        } catch (Exception e) {
        }
        return sumStock;
    }

    public List<Product_Stock> findStocks(String productId) {
        List<Product_Stock> productStocks = null;
        try {
            // If the query throws, null is returned instead of a list.
            productStocks = DataSupport.where("ProductId = ? and StoreId = ?", productId, KeyboardUtils.getCurrentUser().getStoreId()).find(Product_Stock.class);
        } catch (Exception e) {
        }
        return productStocks;
    }


    public List<StockListItem> loadStockList(String productCode) {
        List<StockListItem> stocks = null;
        stocks = new ArrayList<StockListItem>();

        // The total is the number of distinct product codes, with the same code filter as the page
        // query.
        setTotalCount(countProducts(productCode));

        // Sums stock per product code and product id in the store, leaving out products whose
        // status is -9, one page at a time.
        String sSQL = "select a.productcode,a.productId,sum(a.stock) as stock from product_stock a inner join base_products b on a.productId = b.myid where b." +
                "status<>-9 and a.storeid = ? ";
        String storeId = KeyboardUtils.getCurrentUser().getStoreId();

        String sGroup = " group by a.productcode,a.productId" +
                " limit " + getPageSize() + " offset " + (getPageIndex() - 1) * getPageSize();

        Cursor cursor;
        if (null != productCode && !productCode.equals("")) {
            cursor = DataSupport.findBySQL(sSQL + " and a.productCode = ?" + sGroup, storeId, productCode);
        } else {
            cursor = DataSupport.findBySQL(sSQL + sGroup, storeId);
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A row that fails to read is logged and skipped; the remaining rows are still
                // added.
                try {
                    String productcode = cursor.getString(0);
                    String productId = cursor.getString(1);
                    int stock = cursor.getInt(2);
                    StockListItem item = new StockListItem();
                    item.setProductCode(productcode);
                    item.setProductId(productId);
                    item.setStock(stock);
                    stocks.add(item);
                } catch (Exception e) {
                    LogUtils.log("TAG22", e.toString());
                }


            } while (cursor.moveToNext());
            cursor.close();

        }

        return stocks;
    }


}

/*
 * Counts and pages the current store's products for a list screen, with an optional keyword
 * search. countProducts and listProducts map the same state codes to the same Status filter, so
 * with equal arguments the count and the pages cover the same rows.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.utils.KeyboardUtils;

public class ProductQueryPresenter extends BasePresenter {
    /**
     * state 1 selects Status 5, state 2 selects Status 6, and any other value selects every Status
     * except -9. A non-empty keyWord adds a substring match on GoodName or ProductCode, so keyword
     * ab matches codes xab1 and ab.
     */
    public int countProducts(int state, String keyWord) {
        String cond = "-9";
        String op = "Status <> ?";
        if (state == 1) {
            cond = "5";
            op = "Status = ?";
        } else if (state == 2) {
            cond = "6";
            op = "Status = ?";
        }
        int counts;
        if (TextUtils.isEmpty(keyWord))
            counts = DataSupport.where(op + " and StoreId = ?", cond, KeyboardUtils.getCurrentUser().getStoreId())
                    .count(Base_Products.class);
        else
            counts = DataSupport.where(op + " and StoreId = ? and (GoodName like ? or ProductCode like ?)", cond, KeyboardUtils.getCurrentUser().getStoreId(), "%" + keyWord + "%", "%" + keyWord + "%")
                    .count(Base_Products.class);
        return counts;
    }

    /**
     * indexPage counts from 1: the offset is (indexPage - 1) * pageNum, so page 3 with 20 per page
     * skips 40 rows and returns rows 41 to 60, newest Version first.
     */
    public List<Base_Products> listProducts(int state, int indexPage, int pageNum, String keyWord) {
        String cond = "-9";
        String op = "Status <> ? and StoreId = ? ";
        if (state == 1) {
            cond = "5";
            op = "Status = ? and StoreId = ? ";
        } else if (state == 2) {
            cond = "6";
            op = "Status = ? and StoreId = ? ";
        }
        List<Base_Products> products = null;
        if (TextUtils.isEmpty(keyWord))
            products = DataSupport.where(op, cond, KeyboardUtils.getCurrentUser().getStoreId()).limit(pageNum)
                    .offset((indexPage - 1) * pageNum)
                    .order("Version desc")
                    .find(Base_Products.class);
        else
            products = DataSupport.where(op + " and (GoodName like ? or ProductCode like ?)", cond, KeyboardUtils.getCurrentUser().getStoreId(),
                    "%" + keyWord + "%", "%" + keyWord + "%")
                    .limit(pageNum)
                    .order("Version desc")
                    .offset((indexPage - 1) * pageNum)
                    .find(Base_Products.class);

        return products;
    }

    @Override
    public void init(Intent intent, String... keys) {
        super.init(intent, keys);
    }

    @Override
    public void onNewIntent(Intent intent, String... keys) {
        super.onNewIntent(intent, keys);
    }

    /**
     * Returns the first product with exactly this code in the current store whose Status is not
     * -9, or null when none matches.
     */
    public Base_Products findByCode(String code) {
        Base_Products products = DataSupport.where("ProductCode = ? and StoreId = ? and Status <> ?", code, KeyboardUtils.getCurrentUser().getStoreId(),"-9").findFirst(Base_Products.class);
        return products;
    }

    @Override
    public void release() {
        super.release();
    }
}

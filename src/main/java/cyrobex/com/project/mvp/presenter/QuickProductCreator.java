/*
 * Creates and saves, in one call, a product with one colour, one picture row with an empty URL,
 * one price tier, one size and a stock row at zero. All rows are linked by the new product's UUID.
 * Each row is stamped with the current user's store, so a user must be signed in. All rows but the
 * stock row also get operator, device, operation "local" and a status. The saves run one at a time
 * in the order product, colour, picture, price, size, stock.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import java.util.UUID;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.view.activity.QuickNewProductActivity;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class QuickProductCreator extends BasePresenter{

    private QuickNewProductActivity activity;
    private TitleActivity view;

    public QuickProductCreator(TitleActivity view, QuickNewProductActivity activity){
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void init(Intent extra, String ... params){
        super.init(extra, params);
    }

    /**
     * A null or empty productName falls back to a fixed default name. price is used both on the
     * product and on its single tier.
     */
    public void createDefaultProduct(String productCode, double price, String productName){
        Base_Products product = new Base_Products();
        product.setMyId(UUID.randomUUID().toString());
        if (TextUtils.isEmpty(productName)) {
            product.setGoodName("新品");
        }
        else
            product.setGoodName(productName);
        product.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        product.setPrice(price);
        // Each row reads System.currentTimeMillis() again for its version, so versions can differ
        // by a few milliseconds between rows.
        product.setCreateDate(DateUtils.formatDateTime(System.currentTimeMillis()));
        product.setStatus(3);
        product.setOperation("local");
        product.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        product.setDeviceId(KeyboardUtils.getDeviceId(view));
        product.setProductCode(productCode);
        product.setVersion(System.currentTimeMillis());
        // The children copy product.getMyId(), which was set from the UUID above, not by this
        // save.
        product.save();

        Product_Color color = new Product_Color();
        color.setMyId(UUID.randomUUID().toString());
        color.setProductId(product.getMyId());
        color.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        // This text must equal the stock row's colour below, because the stock row refers to the
        // colour by its string rather than by its id.
        color.setColor("混色");
        color.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        color.setOperation("local");
        color.setStatus(1);
        color.setDeviceId(KeyboardUtils.getDeviceId(view));
        color.setVersion(System.currentTimeMillis());
        color.save();

        Product_Pictures pictures = new Product_Pictures();
        pictures.setMyId(UUID.randomUUID().toString());
        pictures.setProductId(product.getMyId());
        pictures.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        pictures.setPictureUrl("");
        pictures.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        pictures.setOperation("local");
        pictures.setStatus(1);
        pictures.setDeviceId(KeyboardUtils.getDeviceId(view));
        pictures.setVersion(System.currentTimeMillis());
        pictures.save();

        Product_Prices price1= new Product_Prices();
        price1.setMyId(UUID.randomUUID().toString());
        price1.setProductId(product.getMyId());
        price1.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        price1.setPrice(price);
        // A single tier covering quantities 1 to 100 at the product price.
        price1.setStartNum(1L);
        price1.setEndNum(100L);
        price1.setMemo("");
        price1.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        price1.setOperation("local");
        price1.setStatus(1);
        price1.setDeviceId(KeyboardUtils.getDeviceId(view));
        price1.setVersion(System.currentTimeMillis());
        price1.save();

        Product_Size size = new Product_Size();
        size.setMyId(UUID.randomUUID().toString());
        size.setProductId(product.getMyId());
        size.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        // Must match the stock row's size text, just as the colour must.
        size.setSize("均码");
        size.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        size.setOperation("local");
        size.setStatus(1);
        size.setDeviceId(KeyboardUtils.getDeviceId(view));
        size.setVersion(System.currentTimeMillis());
        size.save();

        // Unlike the other rows, this one gets no operator, device, operation, status or version.
        // It copies the product code so the stock can be found by code as well as by ProductId.
        Product_Stock stock = new Product_Stock();
        stock.setMyId(UUID.randomUUID().toString());
        stock.setStock(0);
        stock.setProductId(product.getMyId());
        stock.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        stock.setSize("均码");
        stock.setColor("混色");
        stock.setProductCode(product.getProductCode());
        stock.setLowStock(40);
        stock.save();
    }

    @Override
    public void release(){
        // The base release runs before this class drops its own two references.
        super.release();
        view = null;
        activity = null;
    }
}

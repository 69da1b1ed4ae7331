/*
 * Reads and writes product colour and size attributes for the current user's store through
 * LitePal. saveVariants creates any missing colour and size rows for a product, loadColors and
 * loadSizes read them back, and loadSizeOptions merges the product's sizes into the dictionary
 * texts to form a pick list. The product, colour and size queries filter on the current user's
 * StoreId and skip rows whose Status is -9, so such rows are neither returned nor treated as
 * existing.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.System_dictionary;
import cyrobex.com.project.utils.KeyboardUtils;

public class ProductAttributePresenter extends BasePresenter {

    /**
     * Returns the DictionaryText of each System_dictionary row with DictionaryType 10027, with no
     * store filter; only that column is selected, so the other fields of the loaded rows stay
     * unset.
     */
    public List<String> loadDictionaryTexts() {
        List<String> result = new ArrayList<>();
        List<System_dictionary> list = DataSupport.select("DictionaryText")
                .where("DictionaryType = ?", "10027")
                .find(System_dictionary.class);
        for (System_dictionary item : list) {
            result.add(item.getDictionaryText());
        }
        return result;
    }

    /**
     * Returns the first product in the current store with exactly this ProductCode and a Status
     * other than -9, or null when none matches.
     */
    public Base_Products findProductByCode(String productCode) {
        Base_Products products = DataSupport.where("ProductCode = ? and StoreId = ? and Status <> ?", productCode, KeyboardUtils.getCurrentUser().getStoreId(),"-9").findFirst(Base_Products.class);
        return products;
    }

    /**
     * Makes sure one colour row for color and one size row per entry of sizelist exist for the
     * product; existing rows are left unchanged, and new ones get a random MyId, the current user,
     * the device id, status 1, operation local and the current milliseconds as Version.
     */
    public void saveVariants(Context context, String productId, String color, List<String> sizelist) {

        Product_Color pcolor = DataSupport
                .where("ProductId = ? and StoreId = ? and Color = ? and Status<>?", productId,
                        KeyboardUtils.getCurrentUser().getStoreId(),
                        color,"-9")
                .findFirst(Product_Color.class);
        // Only created when the lookup found nothing, so a second call with the same colour adds
        // no row.
        if (pcolor == null) {
            pcolor = new Product_Color();
            pcolor.setMyId(UUID.randomUUID().toString());
            pcolor.setProductId(productId);
            pcolor.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
            pcolor.setColor(color);
            pcolor.setOperator(KeyboardUtils.getCurrentUser().getMyId());
            pcolor.setOperation("local");
            pcolor.setStatus(1);
            pcolor.setDeviceId(KeyboardUtils.getDeviceId(context));
            pcolor.setVersion(System.currentTimeMillis());
            pcolor.save();
        }
        for (String size : sizelist) {
            // Each size is looked up before insert, so a size repeated in sizelist is stored once
            // if its first save succeeds.
            Product_Size psize = DataSupport.where("ProductId = ? and StoreId = ? and Size = ? and Status<>?", productId,
                    KeyboardUtils.getCurrentUser().getStoreId(),
                    size,"-9")
                    .findFirst(Product_Size.class);
            if (psize == null) {
                psize = new Product_Size();
                psize.setMyId(UUID.randomUUID().toString());
                psize.setProductId(productId);
                psize.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
                psize.setSize(size);
                psize.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                psize.setOperation("local");
                psize.setStatus(1);
                psize.setDeviceId(KeyboardUtils.getDeviceId(context));
                psize.setVersion(System.currentTimeMillis());
                psize.save();
            }
        }
    }

    public List<String> loadColors(String productId) {
        List<String> result = new ArrayList<>();
        List<Product_Color> list = DataSupport.select("Color").where("ProductId = ? and Status <> ? and StoreId = ?", productId,"-9",KeyboardUtils.getCurrentUser().getStoreId()).find(Product_Color.class);
        for (Product_Color item : list) {
            result.add(item.getColor());
        }
        return result;
    }

    public List<String> loadSizes(String productId) {
        List<String> result = new ArrayList<>();
        List<Product_Size> list = DataSupport.select("Size").where("ProductId = ? and Status <> ? and StoreId = ?", productId,"-9",KeyboardUtils.getCurrentUser().getStoreId()).find(Product_Size.class);
        for (Product_Size item : list) {
            result.add(item.getSize());
        }
        return result;

    }
    /**
     * Dictionary texts come first, then each product size missing from them, in stored order; e.g.
     * dictionary [S, M] and sizes [M, XL] give [S, M, XL], in the list returned by
     * loadDictionaryTexts.
     */
    public List<String> loadSizeOptions(String productId){
        List<String> sizelist=loadSizes(productId);
        //获取对照表
        List<String> options=loadDictionaryTexts();

        if(options==null){
            return sizelist;
        }else{
            if(sizelist==null){
                return options;
            }else{
                // append the product's own sizes that the dictionary lacks
                for(int i=0;i<sizelist.size();i++){
                    if(!options.contains(sizelist.get(i))){
                        options.add(sizelist.get(i));
                    }
                }
            }
        }
        return options;
    }
}

/*
 * Holds one product being viewed or edited and lazily loads its colours, sizes, prices, pictures
 * and dictionary lookups from the LitePal database. init takes the product from the Intent's
 * serializable "bean" extra. If there is none and a user is signed in, it builds a new local
 * product, then calls the view's postEmptyToWorker with 9. The getters query once, cache the list
 * in a field and substitute an empty list for null; the setters replace those caches, and the
 * create methods build unsaved child rows stamped with the current user, store and device. The
 * option loaders merge dictionary text with the product's own values, and the numbered map loaders
 * turn dictionary rows into value-to-text maps.
 */
package cyrobex.com.project.mvp.presenter;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.System_dictionary;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.KeyboardUtils;

public class ProductDetailPresenter extends BasePresenter{

    private TitleActivity view;
    /**
     * Null until init reads it from the Intent or loadProduct creates one; getProductId prefers
     * this object's id over productId.
     */
    private Base_Products product;
    /**
     * The load methods query with this field and first replace an empty value with "-1"; the plain
     * getters query with getProductId instead.
     */
    private String productId;
    private List<Product_Prices> prices;
    private List<Product_Pictures> pictures;
    private List<Product_Color> colors;
    private List<String> colorNames;
    private List<String> colorOptions;
    private List<Product_Size> sizes;
    /**
     * Each map caches one dictionary type, keyed by the numeric DictionaryValue with
     * DictionaryText as the value; the digit suffix matches the last two digits of the type code
     * the loader queries.
     */
    private Map<Integer, String> dictionaryMap20;
    private Map<Integer, String> dictionaryMap21;
    private Map<Integer, String> dictionaryMap22;
    private Map<Integer, String> dictionaryMap23;
    private Map<Integer, String> dictionaryMap24;
    private Map<Integer, String> dictionaryMap25;
    private Map<Integer, String> dictionaryMap26;
    private List<String> sizeNames;
    private List<String> sizeOptions;

    public ProductDetailPresenter(TitleActivity view) {
        this.view = view;
    }

    /**
     * Once a product exists, its MyId wins, so setProductId has no effect on the getters until
     * product is null.
     */
    public String getProductId() {
        return product != null ? product.getMyId() : productId;
    }

    /**
     * Gives "" when no row matches. Only DictionaryValue is selected, so the other fields of the
     * returned row are not filled.
     */
    public String findDictionaryValue(String dictionaryType, String text) {
        System_dictionary dictionary = DataSupport.select("DictionaryValue")
                .where("DictionaryType = ? and DictionaryText = ?", dictionaryType, text)
                .findFirst(System_dictionary.class);
        return dictionary != null ? dictionary.getDictionaryValue() : "";
    }

    @Override
    public void init(Intent extra, String ... params){
        super.init(extra, params);

        // Without the extra, product stays null and loadProduct may create a fresh one below.
        if (extra != null)
            product = (Base_Products) extra.getSerializableExtra("bean");

        // A product passed in the Intent is kept, because loadProduct builds a new one only while
        // product is null.
        loadProduct(false);
        getProductId();

        view.postEmptyToWorker(9);
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * With no product and a signed-in user, builds a new product that is not saved. It has a
     * random UUID, status 4, operation "local", the current millis as version, and store, operator
     * and device taken from the current user and view. Otherwise returns the held product, which
     * is still null when no user is signed in and none was passed.
     */
    public Base_Products loadProduct(boolean clear) {
        if (product==null && KeyboardUtils.isLoggedIn()) {
            product = new Base_Products();
            product.setMyId(UUID.randomUUID().toString());
            product.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
            product.setCreateDate(DateUtils.getCurrentDateTime());
            product.setStatus(4);
            product.setOperation("local");
            product.setVersion(System.currentTimeMillis());
            product.setDeviceId(KeyboardUtils.getDeviceId(view));
            product.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        }
        return product;
    }

    public void setProduct(Base_Products product) {
        this.product = product;
    }

    /**
     * Rebuilds colorNames only when it is empty or load is true. The colors cache is re-queried
     * under the same conditions, so a non-empty list given through setColors is reused. Rows with
     * Status -9 are left out. Example: colour rows "red" and "blue" give ["red", "blue"].
     */
    public List<String> loadColors(boolean load) {

        if (TextUtils.isEmpty(productId))
            productId = "-1";

        if (colorNames==null || colorNames.size()<=0 || load) {
            colorNames = new ArrayList<>();

            if (colors==null || colors.size()<=0 || load) {
                colors = DataSupport.where("ProductId = ? and Status <> ?", productId, "-9").find(Product_Color.class);
            }

            if (colors !=null) {
                for (int i=0; i<colors.size(); ++i) {
                    String color = colors.get(i).getColor();
                    colorNames.add(color);
                }
            }
        }
        return colorNames;
    }

    /**
     * Builds the options once, or again when load is true: first every DictionaryText of type
     * 10028, then each product colour not already listed. Example: dictionary ["A","B"] and
     * colours ["B","C"] give ["A","B","C"]. colorNames is rebuilt here as well, replacing what
     * loadColors returned earlier.
     */
    public List<String> loadColorOptions(boolean load) {
        if (TextUtils.isEmpty(productId))
            productId = "-1";

        if (colorOptions==null || load) {
            colorNames = new ArrayList<>();
            colorOptions = new ArrayList<>();

            List<System_dictionary> dictionaries = DataSupport.select("DictionaryText")
                    .where("DictionaryType = ?", "10028")
                    .find(System_dictionary.class);

            // The same reuse rule as loadColors: a non-empty cache is kept unless load is true.
            if (colors==null || colors.size()<=0 || load) {
                colors = DataSupport.where("ProductId = ? and Status <> ?", productId, "-9").find(Product_Color.class);
            }

            if (dictionaries != null) {
                for (int i = 0; i < dictionaries.size(); ++i) {
                    System_dictionary item = dictionaries.get(i);
                    colorOptions.add(item.getDictionaryText());
                }
            }

            // the product's own colors are appended when the dictionary lacks them
            if (colors!=null) {
                for (int i=0; i<colors.size(); ++i) {
                    String color = colors.get(i).getColor();
                    colorNames.add(color);
                    if (!colorOptions.contains(color))
                        colorOptions.add(color);
                }
            }
        }
        if (colorOptions==null)
            colorOptions = new ArrayList<>();
        return colorOptions;
    }

    /**
     * Sets only id, store, operator, operation and device; ProductId, colour text, status and
     * version are left to the caller. A signed-in user is required because getCurrentUser is
     * called directly.
     */
    public Product_Color createColor() {
        Product_Color color = new Product_Color();
        color.setMyId(UUID.randomUUID().toString());
        color.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        color.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        color.setOperation("local");
        color.setDeviceId(KeyboardUtils.getDeviceId(view));
        return color;
    }

    public void setColors(List<Product_Color> colors) {
        this.colors = colors;
    }

    /**
     * Queries only while the cache is null, so an empty list, once cached or set, is returned as
     * it is, with no new query.
     */
    public List<Product_Color> getColors() {
        if (colors==null) {
            colors = DataSupport.where("ProductId = ? and Status<> ?", getProductId(), "-9").find(Product_Color.class);
        }
        if (colors==null)
            colors = new ArrayList<>();
        return colors;
    }

    public List<Product_Pictures> getPictures() {
        if (pictures==null) {
            pictures = DataSupport.where("ProductId = ? and Status<> ?", getProductId(), "-9").find(Product_Pictures.class);
        }

        if (pictures==null) {
            pictures = new ArrayList<>();
        }

        return pictures;
    }

    public List<Product_Prices> getPrices() {
        if (prices==null) {
            // Ordered by StartNum ascending, so price tiers come lowest quantity first.
            prices = DataSupport.where("ProductId = ? and Status <> ?", getProductId(), "-9").order("StartNum asc").find(Product_Prices.class);
        }

        if (prices==null)
            prices = new ArrayList<>();

        return prices;
    }

    public void setPrices(List<Product_Prices> prices) {
        this.prices = prices;
    }

    /**
     * Same caching rule as getColors: only null triggers a query, keyed by getProductId.
     */
    public List<Product_Size> getSizes() {
        if (sizes==null) {
            sizes = DataSupport.where("ProductId = ? and Status<> ?", getProductId(), "-9").find(Product_Size.class);
        }
        if (sizes==null)
            sizes = new ArrayList<>();
        return sizes;
    }

    public void setSizes(List<Product_Size> sizes) {
        this.sizes = sizes;
    }

    /**
     * Same fields as createColor; size text, ProductId and status are left to the caller.
     */
    public Product_Size createSize() {
        Product_Size size = new Product_Size();
        size.setMyId(UUID.randomUUID().toString());
        size.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        size.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        size.setOperation("local");
        size.setDeviceId(KeyboardUtils.getDeviceId(view));
        return size;
    }

    /**
     * Mirrors loadColors for sizes: names are rebuilt when empty or load is true, and the sizes
     * cache is reused while it is non-empty.
     */
    public List<String> loadSizes(boolean load) {

        if (TextUtils.isEmpty(productId))
            productId = "-1";

        if (sizeNames==null || sizeNames.size()<=0 || load) {
            sizeNames = new ArrayList<>();

            if (sizes==null || sizes.size()<=0 || load) {
                sizes = DataSupport.where("ProductId = ? and Status <> ?", productId, "-9").find(Product_Size.class);
            }

            if (sizes!=null) {
                for (int i=0; i<sizes.size(); ++i) {
                    String color = sizes.get(i).getSize();
                    sizeNames.add(color);
                }
            }
        }
        return sizeNames;
    }

    /**
     * Mirrors loadColorOptions with dictionary type 10027, and it also rebuilds sizeNames.
     */
    public List<String> loadSizeOptions(boolean load) {
        if (TextUtils.isEmpty(productId))
            productId = "-1";

        if (sizeOptions==null || load) {
            sizeNames = new ArrayList<>();
            sizeOptions = new ArrayList<>();

            List<System_dictionary> dictionaries = DataSupport.select("DictionaryText")
                    .where("DictionaryType = ?", "10027")
                    .find(System_dictionary.class);

            if (sizes==null || sizes.size()<=0 || load) {
                sizes = DataSupport.where("ProductId = ? and Status <> ?", productId, "-9").find(Product_Size.class);
            }

            if (dictionaries != null) {
                for (int i = 0; i < dictionaries.size(); ++i) {
                    System_dictionary item = dictionaries.get(i);
                    sizeOptions.add(item.getDictionaryText());
                }
            }

            // the product's own sizes are appended when the dictionary lacks them
            if (sizes!=null) {
                for (int i=0; i<sizes.size(); ++i) {
                    String color = sizes.get(i).getSize();
                    sizeNames.add(color);
                    if (!sizeOptions.contains(color))
                        sizeOptions.add(color);
                }
            }
        }
        if (sizeOptions==null)
            sizeOptions = new ArrayList<>();
        return sizeOptions;
    }



    /**
     * StartNum, EndNum, Price and ProductId are left to the caller, as are status and version.
     */
    public Product_Prices createPrice() {
        Product_Prices price = new Product_Prices();
        price.setMyId(UUID.randomUUID().toString());
        price.setStoreId(KeyboardUtils.getCurrentUser().getStoreId());
        price.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        price.setOperation("local");
        price.setDeviceId(KeyboardUtils.getDeviceId(view));
        return price;
    }

    /**
     * Reloads when the cache is empty or clear is true. Example: rows ("1","X") and ("2","Y") give
     * {1=X, 2=Y}. A later row with the same value overwrites an earlier one, and a value that is
     * not an integer makes parseInt throw NumberFormatException.
     */
    public Map<Integer, String> loadDictionaryMap20(boolean clear) {

        if (dictionaryMap20 == null || dictionaryMap20.size()<=0 || clear) {
            dictionaryMap20 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10020")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap20.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap20;
    }

    /**
     * Same as loadDictionaryMap20, for type 10021.
     */
    public Map<Integer, String> loadDictionaryMap21(boolean clear) {

        if (dictionaryMap21 == null || dictionaryMap21.size()<=0 || clear) {
            dictionaryMap21 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10021")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap21.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap21;
    }

    /**
     * Same as loadDictionaryMap20, for type 10022.
     */
    public Map<Integer, String> loadDictionaryMap22(boolean clear) {

        if (dictionaryMap22 == null || dictionaryMap22.size()<=0 || clear) {
            dictionaryMap22 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10022")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap22.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap22;
    }

    /**
     * Same as loadDictionaryMap20, for type 10023.
     */
    public Map<Integer, String> loadDictionaryMap23(boolean clear) {

        if (dictionaryMap23 == null || dictionaryMap23.size()<=0 || clear) {
            dictionaryMap23 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10023")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap23.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap23;
    }

    /**
     * Same as loadDictionaryMap20, for type 10024.
     */
    public Map<Integer, String> loadDictionaryMap24(boolean clear) {

        if (dictionaryMap24 == null || dictionaryMap24.size()<=0 || clear) {
            dictionaryMap24 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10024")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap24.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap24;
    }

    /**
     * Only the view reference is dropped; the cached lists and maps stay with this object.
     */
    @Override
    public void release() {
        view = null;
        super.release();
    }

    /**
     * Same as loadDictionaryMap20, for type 10025.
     */
    public Map<Integer, String> loadDictionaryMap25(boolean clear) {

        if (dictionaryMap25 == null || dictionaryMap25.size()<=0 || clear) {
            dictionaryMap25 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10025")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap25.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap25;
    }

    /**
     * Same as loadDictionaryMap20, for type 10026.
     */
    public Map<Integer, String> loadDictionaryMap26(boolean clear) {

        if (dictionaryMap26 == null || dictionaryMap26.size()<=0 || clear) {
            dictionaryMap26 = new HashMap<>();
            List<System_dictionary> dictionary1 = DataSupport.select("DictionaryText", "DictionaryValue")
                    .where("DictionaryType = ?", "10026")
                    .find(System_dictionary.class);
            if (dictionary1 != null) {
                for (int i=0; i<dictionary1.size(); ++i) {
                    System_dictionary item = dictionary1.get(i);
                    dictionaryMap26.put(Integer.parseInt(item.getDictionaryValue()), item.getDictionaryText());
                }
            }
        }
        return dictionaryMap26;
    }
}

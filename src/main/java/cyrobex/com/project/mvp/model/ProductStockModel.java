/*
 * Serializable bundle of three lists: color names, size names and Product_Stock rows. The setters
 * store the given list references and the getters return them, so the caller and this model share
 * the same list objects.
 */
package cyrobex.com.project.mvp.model;

import java.io.Serializable;
import java.util.List;

import cyrobex.com.project.database.Product_Stock;

public class ProductStockModel implements Serializable {
    private List<String> colors;
    private List<String> sizes;
    /**
     * Null until setStocks runs.
     */
    private List<Product_Stock> stocks;

    public List<String> getColors() {
        return colors;
    }

    public List<String> getSizes() {
        return sizes;
    }

    public List<Product_Stock> getStocks() {
        return stocks;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setSizes(List<String> sizes) {
        this.sizes = sizes;
    }

    public void setStocks(List<Product_Stock> stocks) {
        this.stocks = stocks;
    }
}

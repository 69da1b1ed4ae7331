package cyrobex.com.project.mvp.model;

/**
 * 商品搜索结果项（StockEntryPresenter 中只声明了列表）
 */
public class ProductSearchBean {
}

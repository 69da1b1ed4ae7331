/*
 * Holds one product as a DBSupport record: the shared id, unique MyId and header fields, then
 * store, code and name. It also carries int ids for category, brand, season, style, shape,
 * thickness, neck, workmanship and material, along with price, weight, text and image fields and
 * several counters. Accessors store and return values exactly as given, with no range checks, so
 * negative counts or prices are kept as set. Two instances are equal when their MyId strings
 * match.
 */
package cyrobex.com.project.database;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class Base_Products extends DBSupport<Base_Products> implements Serializable {


    /**
     * Transient, so a serialized product comes back with id 0 while MyId is kept.
     */
    protected transient int id;
    /**
     * A unique column: storing two products with the same MyId in this table fails at the database
     * rather than creating a duplicate.
     */
    @Column(unique = true)
    protected String MyId;
    private int Status;
    private long Version;
    private String CreateDate;
    private int Operator;
    private String Operation;
    private String DeviceId;
    private String StoreId;
    private String ProductCode;
    private String GoodName;
    /**
     * These int ids are stored as numbers only; nothing in this class resolves them to names.
     */
    private int CategoryId;
    private int BrandId;
    private int SeasonId;
    private int StyleId;
    /**
     * An int rather than a boolean, so any integer value is accepted.
     */
    private int SaleInMall;
    private int MallGoodStatus;
    /**
     * Price and Weight are the only fractional fields; every counter below is an int.
     */
    private double Price;
    private String Tag;
    private double Weight;
    private String Description;
    private int ShareCount;
    private int ShapeId;
    /**
     * Cover and ServerCover are separate strings; setting one never updates the other.
     */
    private String Cover;
    private int ClickCount;
    private int FavoriteCount;
    /**
     * The virtual counters are stored apart from ClickCount and SalesCount; this class never adds
     * them together.
     */
    private int VirtualClickCount;
    private int VirtualSalesCount;
    private String ServerCover;
    private int ThicknessId;
    private int NeckId;
    private int WorkmanshipId;
    /**
     * A plain int; this class does not order products by it.
     */
    private int Sort;
    private int SalesCount;
    private int MaterialId;


    /**
     * Returns true for the same instance, or for any Base_Products whose MyId equals this one's;
     * null or another type returns false. All other fields are ignored, so two copies loaded
     * separately with MyId "p1" but different Price are equal. The call is made on the other
     * object's MyId, so that value must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o == this) {
                return true;
            } else if (o instanceof Base_Products) {
                Base_Products other = (Base_Products) o;
                return other.getMyId().equals(getMyId());
            }
        }
        return false;
    }

    /**
     * These four overrides are declared in DBSupport or a supertype and expose the protected id
     * and MyId unchanged.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getMyId() {
        return MyId;
    }

    @Override
    public void setMyId(String myId) {
        MyId = myId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getVersion() {
        return Version;
    }

    public void setVersion(long version) {
        Version = version;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public int getOperator() {
        return Operator;
    }

    public void setOperator(int operator) {
        Operator = operator;
    }

    public String getOperation() {
        return Operation;
    }

    public void setOperation(String operation) {
        Operation = operation;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public String getStoreId() {
        return StoreId;
    }

    public void setStoreId(String storeId) {
        StoreId = storeId;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String productCode) {
        ProductCode = productCode;
    }

    public String getGoodName() {
        return GoodName;
    }

    public void setGoodName(String goodName) {
        GoodName = goodName;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public int getBrandId() {
        return BrandId;
    }

    public void setBrandId(int brandId) {
        BrandId = brandId;
    }

    public int getSeasonId() {
        return SeasonId;
    }

    public void setSeasonId(int seasonId) {
        SeasonId = seasonId;
    }

    public int getStyleId() {
        return StyleId;
    }

    public void setStyleId(int styleId) {
        StyleId = styleId;
    }

    public int getSaleInMall() {
        return SaleInMall;
    }

    public void setSaleInMall(int saleInMall) {
        SaleInMall = saleInMall;
    }

    public int getMallGoodStatus() {
        return MallGoodStatus;
    }

    public void setMallGoodStatus(int mallGoodStatus) {
        MallGoodStatus = mallGoodStatus;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public double getWeight() {
        return Weight;
    }

    public void setWeight(double weight) {
        Weight = weight;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getShareCount() {
        return ShareCount;
    }

    public void setShareCount(int shareCount) {
        ShareCount = shareCount;
    }

    public int getShapeId() {
        return ShapeId;
    }

    public void setShapeId(int shapeId) {
        ShapeId = shapeId;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public int getClickCount() {
        return ClickCount;
    }

    public void setClickCount(int clickCount) {
        ClickCount = clickCount;
    }

    public int getFavoriteCount() {
        return FavoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        FavoriteCount = favoriteCount;
    }

    public int getVirtualClickCount() {
        return VirtualClickCount;
    }

    public void setVirtualClickCount(int virtualClickCount) {
        VirtualClickCount = virtualClickCount;
    }

    public int getVirtualSalesCount() {
        return VirtualSalesCount;
    }

    public void setVirtualSalesCount(int virtualSalesCount) {
        VirtualSalesCount = virtualSalesCount;
    }

    public String getServerCover() {
        return ServerCover;
    }

    public void setServerCover(String serverCover) {
        ServerCover = serverCover;
    }

    public int getThicknessId() {
        return ThicknessId;
    }

    public void setThicknessId(int thicknessId) {
        ThicknessId = thicknessId;
    }

    public int getNeckId() {
        return NeckId;
    }

    public void setNeckId(int neckId) {
        NeckId = neckId;
    }

    public int getWorkmanshipId() {
        return WorkmanshipId;
    }

    public void setWorkmanshipId(int workmanshipId) {
        WorkmanshipId = workmanshipId;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public int getSalesCount() {
        return SalesCount;
    }

    public void setSalesCount(int salesCount) {
        SalesCount = salesCount;
    }

    public int getMaterialId() {
        return MaterialId;
    }

    public void setMaterialId(int materialId) {
        MaterialId = materialId;
    }
}

/*
 * Binds each product row with its cover, stock total, sales, price and date, and wires four
 * actions. The status button toggles the product between status 5 and 6, and the edit button opens
 * EditProductActivity. The delete button asks for confirmation, then marks the product and its
 * sizes, colors, pictures and prices with status -9. Tapping the content gathers the product's
 * related rows on a worker thread and opens ProductPreviewActivity, and the handler field closes
 * the loading dialog when the worker sends message 8. Every write stamps operation "local", a
 * millisecond version, the current user and the device id, and changes are announced by
 * "refresh_page" or "del_data" broadcasts.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.database.Product_Color;
import cyrobex.com.project.database.Product_Pictures;
import cyrobex.com.project.database.Product_Prices;
import cyrobex.com.project.database.Product_Size;
import cyrobex.com.project.database.Product_Stock;
import cyrobex.com.project.mvp.view.activity.EditProductActivity;
import cyrobex.com.project.mvp.view.activity.ProductPreviewActivity;
import cyrobex.com.project.mvp.view.widget.ImageDialog;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.DateUtils;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.StoragePaths;

/**
 * Items are cast to Base_Products. The divider check reads products, which only the three-argument
 * constructor sets.
 */
public class ProductAdapter extends BaseQuickAdapter
{
    private Activity activity;
    private List<Base_Products> products;
    /**
     * Replaced on each delete tap, so it refers to the latest confirm dialog from any row.
     */
    private ImageDialog imageDialog;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced on each content tap; the handler below dismisses whichever dialog it holds.
     */
    private Dialog loadingDialog;
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(
            R.mipmap.refund_default,
            R.mipmap.refund_default,
            R.mipmap.refund_default);

    public ProductAdapter(int layoutResId, List data)
    {
        super(layoutResId, data);
    }

    /**
     * products holds the same list as the base adapter, so its size tracks the rows shown.
     */
    public ProductAdapter(Activity activity, int layoutResId, List<Base_Products> data)
    {
        this(layoutResId, data);
        this.activity = activity;
        this.products = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Object item)
    {
        bindProduct(helper, (Base_Products) item);
    }

    protected void bindProduct(BaseViewHolder helper, final Base_Products product)
    {
        final ImageView pic_icon_iv = helper.getView(R.id.pic_icon_iv);
        final Button edit_btn = helper.getView(R.id.edit_btn);
        final Button status_btn = helper.getView(R.id.status_btn);
        final Button del_btn = helper.getView(R.id.del_btn);
        final View divide_view = helper.getView(R.id.divide_view);
        final View content_view = helper.getView(R.id.content_view);

        // Hides the divider only under the last row; both branches run because rows are recycled.
        if (helper.getLayoutPosition() == products.size() - 1)
        {
            divide_view.setVisibility(View.GONE);
        } else
        {
            divide_view.setVisibility(View.VISIBLE);
        }

        // Status 5 shows the take-down label, while 3 and every other status show the put-on-sale
        // label. Status 3 leaves the button's visibility as it was; the other branches make it
        // visible.
        if (product.getStatus() == 3)
        {
            edit_btn.setText("编辑");
            status_btn.setText("上架该商品");
        } else if (product.getStatus() == 5)
        {
            edit_btn.setText("编辑");
            status_btn.setText("下架该商品");
            status_btn.setVisibility(View.VISIBLE);
        } else
        {
            status_btn.setText("上架该商品");
            edit_btn.setText("编辑");
            status_btn.setVisibility(View.VISIBLE);
        }

        status_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current label chooses the transition: put-on-sale writes status 5, and
                // anything else writes status 6.
                if (status_btn.getText() == "上架该商品")
                {
                    // Operation, version (current milliseconds), operator and device are stamped
                    // before the update, matching the other writes in this class.
                    product.setStatus(5);
                    product.setOperation("local");
                    product.setVersion(System.currentTimeMillis());
                    product.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                    product.setDeviceId(KeyboardUtils.getDeviceId(activity));
                    // The label flips only if updateAll matched at least one row with this MyId;
                    // on zero rows it stays as it was.
                    if (product.updateAll("MyId = ?", product.getMyId()) > 0)
                    {
                        status_btn.setText("下架该商品");
                    }
                } else
                {
                    product.setStatus(6);
                    product.setOperation("local");
                    product.setVersion(System.currentTimeMillis());
                    product.setOperator(KeyboardUtils.getCurrentUser().getMyId());
                    product.setDeviceId(KeyboardUtils.getDeviceId(activity));
                    if (product.updateAll("MyId = ?", product.getMyId()) > 0)
                    {
                        status_btn.setText("上架该商品");
                    }
                }
                // The broadcast is sent whether or not the update changed a row, and it carries
                // the product object with its new status already set.
                Intent intent = new Intent("refresh_page");
                intent.putExtra("bean", product);
                activity.sendBroadcast(intent);
            }
        });

        edit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes type 2 and the product, and adds FLAG_ACTIVITY_NEW_TASK to the launch.
                Intent intent = new Intent(activity, EditProductActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("bean", product);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        del_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new dialog is built on each tap and kept in the field so the button handler
                // can dismiss it.
                imageDialog = new ImageDialog(activity);
                imageDialog.setData("提示", "商品一经删除，将无法恢复，是否确认删除", R.mipmap.warn_icon, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel only closes the dialog. Confirm closes it, marks the product
                        // deleted, then broadcasts "del_data" with the product.
                        switch (v.getId())
                        {
                            case R.id.cancel_btn:
                                imageDialog.dismiss();
                                break;
                            case R.id.confirm_btn:
                                imageDialog.dismiss();
                                deleteProduct(product);
                                Intent intent = new Intent("del_data");
                                intent.putExtra("bean", product);
                                activity.sendBroadcast(intent);
                                break;
                        }
                    }
                });
                ImageDialog.showFitWidth(imageDialog, activity);
            }
        });

        // Sums the Stock column over every Product_Stock row for this product, e.g. rows of 3 and
        // 5 give 8. The query runs on every bind, on the calling thread.
        int stock = DataSupport.where("ProductId = ?", product.getMyId()).sum(Product_Stock.class, "Stock", int.class);

        // The first character of the stored cover is dropped before it is joined to imageDir, so
        // "/a.jpg" loads from imageDir + "a.jpg". An empty cover sets the default image so a
        // recycled view does not keep another product's picture.
        if (!TextUtils.isEmpty(product.getCover()))
        {
            imageLoader.displayImage("file://" + StoragePaths.imageDir + product.getCover().substring(1),
                    pic_icon_iv, displayOptions);
        }else {
            pic_icon_iv.setImageResource( R.mipmap.refund_default);
        }

        content_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is shown here before the worker starts, and it is closed through the
                // handler rather than from the worker thread.
                loadingDialog = LoadingDialog.create(activity, "生成数据中,请稍后...");
                loadingDialog.show();
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();

                        Intent intent = new Intent(activity, ProductPreviewActivity.class);
                        // Picture rows with status -9 are skipped, and entries with empty URLs are
                        // left out of the list.
                        List<Product_Pictures> product_Pictures = DataSupport.where("ProductId = ? and Status<> ?", product.getMyId(), "-9")
                                .find(Product_Pictures.class);
                        List<String> stringList = new ArrayList<>();
                        if (product_Pictures != null)
                        {
                            for (int i = 0; i < product_Pictures.size(); i++)
                            {
                                if (!TextUtils.isEmpty(product_Pictures.get(i).getPictureUrl()))
                                {
                                    stringList.add(product_Pictures.get(i).getPictureUrl());
                                }
                            }
                        }
                        // The cast holds because stringList is created as an ArrayList.
                        intent.putStringArrayListExtra("pic", (ArrayList<String>) stringList);
                        intent.putExtra("productBean", product);

                        // Price rows come sorted by StartNum ascending. Here and for sizes and
                        // colors below, a null result is replaced by an empty list, so each extra
                        // is always present.
                        List<Product_Prices> product_Prices = DataSupport.where("ProductId = ? and Status <> ?", product.getMyId(), "-9")
                                .order("StartNum asc").find(Product_Prices.class);
                        intent.putExtra("priceList", (Serializable) (product_Prices == null ? new ArrayList<Product_Prices>() : product_Prices));

                        List<Product_Size> product_Sizes = DataSupport.where("ProductId = ? and Status<> ?", product.getMyId(), "-9")
                                .find(Product_Size.class);
                        intent.putExtra("sizeList", (Serializable) (product_Sizes == null ? new ArrayList<Product_Size>() : product_Sizes));

                        List<Product_Color> product_Colors = DataSupport.where("ProductId = ? and Status<> ?", product.getMyId(), "-9")
                                .find(Product_Color.class);
                        intent.putExtra("colorList", (Serializable) (product_Colors == null ? new ArrayList<Product_Color>() : product_Colors));
                        intent.putExtra("isEdit", false);

                        // Message 8 is sent before startActivity, so the loading dialog closes as
                        // the preview launches.
                        handler.sendEmptyMessage(8);

                        activity.startActivity(intent);
                    }
                }.start();
            }
        });

        // The creation date is parsed and re-formatted through DateUtils rather than shown raw.
        helper.setText(R.id.product_name_tv, "[款号：" + product.getProductCode() + "] " + product.getGoodName())
                .setText(R.id.sales_tv, "销量：" + product.getSalesCount() + "件")
                .setText(R.id.storage_tv, "库存：" + stock)
                .setText(R.id.price_tv, "价格：¥" + product.getPrice())
                .setText(R.id.date_tv, DateUtils.formatDate(DateUtils.parseDate(product.getCreateDate())));
    }

    /**
     * Marks every picture row of the product as deleted: a fresh Product_Pictures gets status -9
     * plus the local stamps, and updateAll applies them to all rows with that ProductId.
     * deleteSizes, deleteColors and deletePrices below follow the same pattern for their own
     * tables.
     */
    public void deletePictures(String MyId)
    {
        Product_Pictures pictures = new Product_Pictures();
        pictures.setStatus(-9);
        pictures.setOperation("local");
        pictures.setVersion(System.currentTimeMillis());
        pictures.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        pictures.setDeviceId(KeyboardUtils.getDeviceId(activity));
        pictures.updateAll("ProductId = ?", MyId);
    }

    public void deleteSizes(String MyId)
    {
        Product_Size productSize = new Product_Size();
        productSize.setStatus(-9);
        productSize.setOperation("local");
        productSize.setVersion(System.currentTimeMillis());
        productSize.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        productSize.setDeviceId(KeyboardUtils.getDeviceId(activity));
        productSize.updateAll("ProductId = ?", MyId);
    }

    public void deleteColors(String MyId)
    {
        Product_Color productColor = new Product_Color();
        productColor.setStatus(-9);
        productColor.setOperation("local");
        productColor.setVersion(System.currentTimeMillis());
        productColor.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        productColor.setDeviceId(KeyboardUtils.getDeviceId(activity));
        productColor.updateAll("ProductId = ?", MyId);
    }

    public void deletePrices(String MyId)
    {
        Product_Prices productPrices = new Product_Prices();
        productPrices.setStatus(-9);
        productPrices.setOperation("local");
        productPrices.setVersion(System.currentTimeMillis());
        productPrices.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        productPrices.setDeviceId(KeyboardUtils.getDeviceId(activity));
        productPrices.updateAll("ProductId = ?", MyId);
    }

    /**
     * 删除商品
     */
    public void deleteProduct(Base_Products product)
    {
        // The product row is marked first, then its sizes, colors, pictures and prices. No update
        // count is checked, so child rows are marked even if the product update matched nothing.
        product.setStatus(-9);
        product.setOperation("local");
        product.setVersion(System.currentTimeMillis());
        product.setOperator(KeyboardUtils.getCurrentUser().getMyId());
        product.setDeviceId(KeyboardUtils.getDeviceId(activity));
        product.updateAll("MyId = ?", product.getMyId());

        //删除尺码
        deleteSizes(product.getMyId());
        //删除颜色
        deleteColors(product.getMyId());
        //删除图片
        deletePictures(product.getMyId());
        //删除价格
        deletePrices(product.getMyId());
    }

    // 消息 8：预览数据已生成，关闭加载框
    Handler handler = new Handler()
    {
        // The handler is created along with the adapter, so it runs on that thread's looper; the
        // worker thread only posts message 8 to it.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 8:
                    // The checks cover a dialog that was never created or is already closed.
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };
}

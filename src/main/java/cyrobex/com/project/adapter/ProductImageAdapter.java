package cyrobex.com.project.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.StoragePaths;

public class ProductImageAdapter extends BaseQuickAdapter
{
    private Context context;
    private List<Base_Products> product_Pictures;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.createOptions(
            R.mipmap.refund_default,
            R.mipmap.refund_default,
            R.mipmap.refund_default);

    public ProductImageAdapter(int layoutResId, List data)
    {
        super(layoutResId, data);
    }

    public ProductImageAdapter(Context context, int layoutResId, List<Base_Products> data)
    {
        this(layoutResId, data);
        this.context = context;
        this.product_Pictures = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Object item)
    {
        bindProduct(helper, (Base_Products) item);
    }

    protected void bindProduct(BaseViewHolder helper, final Base_Products product)
    {
        ImageView product_iv = helper.getView(R.id.product_iv);

        // The else branch resets the image so a recycled tile does not keep an earlier product's
        // cover.
        if (!TextUtils.isEmpty(product.getCover()))
        {
            imageLoader.displayImage("file://" + StoragePaths.imageDir + product.getCover().substring(1),
                    product_iv, displayOptions);
        }else {
            product_iv.setImageResource( R.mipmap.refund_default);
        }


        // The code is shown as stored, and the price gets a ¥ prefix.
        helper.setText(R.id.product_code_tv, product.getProductCode())
                .setText(R.id.price_tv, "¥" + product.getPrice());
    }
}

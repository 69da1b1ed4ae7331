/*
 * Lists one ColorSizeGroupView per color of a product and returns what the user checked. setData
 * locks cancellation, wires the buttons, loads the product's colors and sizes through
 * ProductAttributePresenter and then adds the group views, so loadSpecs must run before
 * addGroupViews. getCheckedItems turns the checked entries into a map keyed by color, the shape
 * that OrderColorGroupView.addDetails and bindSpecs take. The overridden show sizes the window
 * relative to the screen.
 */
package cyrobex.com.project.mvp.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Products;
import cyrobex.com.project.mvp.model.TempOrderDetailBean;
import cyrobex.com.project.mvp.presenter.ProductAttributePresenter;
import cyrobex.com.project.mvp.presenter.StockPresenter;
import cyrobex.com.project.utils.ScreenUtils;

public class OrderDialog extends Dialog implements View.OnClickListener {
    private LinearLayout groupContainer;
    private TextView titleView;
    private TextView messageView;
    private Button cancelButton;
    private Button confirmButton;
    private View contentView;

    private ProductAttributePresenter specModel;
    private List<String> colors;
    private Map<String, List<String>> sizesByColor;
    private StockPresenter presenter;


    public OrderDialog(Context context) {
        this(context, R.style.loading_frame);
    }

    public OrderDialog(Context context, int themeResId) {
        super(context, themeResId);
        int width = -1;
        int height = -1;
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.order_dialog_layout, null);
        setContentView(contentView, new RelativeLayout.LayoutParams(width, height));
        initViews();
    }

    /**
     * 子控件初始化
     */
    public void initViews() {
        presenter = new StockPresenter();
        specModel = new ProductAttributePresenter();
        titleView = (TextView) contentView.findViewById(R.id.title_tv);
        messageView = (TextView) contentView.findViewById(R.id.msg_tv);
        groupContainer = (LinearLayout) contentView.findViewById(R.id.container_view);//分类添加布局
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        confirmButton = (Button) contentView.findViewById(R.id.confirm_btn);
    }

    /**
     * The confirm listener is set only when non-null, and this dialog does not dismiss on confirm,
     * so that listener decides when to close; cancel dismisses through onClick.
     */
    public void setData(String msg, Base_Products product, final View.OnClickListener confirmListener) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if (confirmListener != null) {
            confirmButton.setOnClickListener(confirmListener);
        }
        cancelButton.setOnClickListener(this);
        messageView.setText(msg);

        loadSpecs(product);
        addGroupViews();
    }

    /**
     * 载入尺寸颜色规格
     *
     * @param product
     */
    public void loadSpecs(Base_Products product) {
        if (product != null) {
            // Every color is mapped to the same sizes list, so each group gets the product's full
            // size set. With a null product nothing is loaded and colors keeps its previous value.
            List<String> sizes = specModel.loadSizes(product.getMyId());
            colors = specModel.loadColors(product.getMyId());
            sizesByColor = new HashMap<>();
            for (int i = 0; i < colors.size(); i++) {
                sizesByColor.put(colors.get(i), sizes);
            }
        }
    }

    /**
     * 动态添加分类容器
     */
    public void addGroupViews() {
        // Adds one group per loaded color, in the order loadColors returned; each call adds
        // another set of groups.
        for (int i = 0; i < colors.size(); i++) {
            ColorSizeGroupView groupView = new ColorSizeGroupView(getContext(), colors.get(i), sizesByColor.get(colors.get(i)));
            groupContainer.addView(groupView);
        }
        groupContainer.requestLayout();
        contentView.requestLayout();
    }


    public Map<String, List<TempOrderDetailBean>> getCheckedItems() {
        Map<String, List<TempOrderDetailBean>> map = new HashMap<String, List<TempOrderDetailBean>>();
        for (int i = 0; i < groupContainer.getChildCount(); i++) {
            ColorSizeGroupView groupView = (ColorSizeGroupView) groupContainer.getChildAt(i);
            List<TempOrderDetailBean> detailBeens = groupView.getCheckBean();
            // Colors with nothing checked are left out, so an empty map means nothing was chosen;
            // e.g. red with M and L checked and blue with none gives only the red entry with M and
            // L.
            if (detailBeens.size() > 0) {
                map.put(groupView.getColor(), detailBeens);
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    /**
     * 显示适应屏幕宽度
     */
    @Override
    public void show() {
        // The window is adjusted after super.show: width is the screen width minus 50 dp and
        // height the screen height minus 300 dp, e.g. a 1080×1920 px screen at density 3 gives
        // 930×1020 px.
        super.show();
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 50.0F);
        p.height = ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dp2px(getContext(), 300.0F);
        getWindow().setAttributes(p);     //设置生效
    }
}

/*
 * Shows an order's refundable lines and takes the user through a two-panel refund. onCreate builds
 * a RefundPresenter and hands it the launching Intent. The presenter then reports back through the
 * RefundOrderView callbacks, which fill the first panel (order number, amount), the list, and the
 * confirm panel (reason, status). The refund button swaps the first panel for the confirm panel,
 * and the confirm button sends the adapter's current items to the presenter. The chosen pay method
 * is kept by the presenter and set by three buttons that highlight one another.
 */
package cyrobex.com.project.mvp.view.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import cyrobex.com.project.R;
import cyrobex.com.project.adapter.RefundAdapter;
import cyrobex.com.project.mvp.model.RefundOrderModel;
import cyrobex.com.project.mvp.presenter.RefundPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.contract.RefundOrderView;
import cyrobex.com.project.utils.ScreenUtils;

/**订单退款*/
public class RefundActivity extends TitleActivity implements RefundOrderView{

    /**
     * Views of the first panel, ll_refund; showOrderNo writes into totalNumView and showAmount
     * into totalPriceView.
     */
    private LinearLayout refundLayout;
    private TextView totalNumView;
    private TextView totalPriceView;
    private ListView listView;
    private LinearLayout listTitleLayout;
    private ImageView refundButton;


    /**
     * Views of the confirm panel, shown after the refund button is tapped; showReason writes into
     * totalNumView2 and showStatus into totalPriceView2.
     */
    private LinearLayout confirmLayout;
    private TextView totalNumView2;
    private TextView totalPriceView2;
    private Button cashButton;
    private Button weixinButton;
    private Button alipayButton;
    private ImageView confirmButton;


    /**
     * Created in showRefundOrders; until then it is null, and requestRefundList and the confirm
     * button do nothing.
     */
    private RefundAdapter adapter;

    private RefundPresenter presenter;

    /**表头样式，列宽按屏幕宽度的十六分之一计算*/
    private void styleListTitle(LinearLayout titleLayout, ListView listView){
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The six columns take 2+2+2+2+5+3 = 16 units, so together they span the screen. On a 1080
        // px screen the unit is 67 px, giving 134, 134, 134, 134, 335 and 201 px, and the 8 px
        // left over by integer division stay unused.
        int unitWidth = screenWidth / 16;
        ListAdapter listAdapter = listView.getAdapter();
        // Headers are styled only once an adapter is set, which is why showRefundOrders calls this
        // after setAdapter.
        if(listAdapter != null){
            listAdapter.getView(0, null, listView).measure(0, 0);
            ScreenUtils.setSize(titleLayout, ScreenUtils.dp2px(this, 38f), screenWidth);
            titleLayout.setBackgroundColor(getResources().getColor(R.color.color_red_light));
            titleLayout.setGravity(Gravity.CENTER);
            // Only TextView children are touched, and each is matched by id, so the order of the
            // headers in the layout does not matter; other ids keep their size and text.
            for(int i = 0; i < titleLayout.getChildCount(); i++){
                if(titleLayout.getChildAt(i) instanceof TextView){
                    TextView headView = (TextView) titleLayout.getChildAt(i);
                    headView.setTextColor(getResources().getColor(R.color.color_white));
                    switch (headView.getId()){
                        case R.id.tv_head1:
                            headView.setWidth(unitWidth * 2);
                            headView.setText("款号");
                            break;
                        case R.id.tv_head2:
                            headView.setWidth(unitWidth * 2);
                            headView.setText("颜色");
                            break;
                        case R.id.tv_head3:
                            headView.setWidth(unitWidth * 2);
                            headView.setText("尺码");
                            break;
                        case R.id.tv_head4:
                            headView.setWidth(unitWidth * 2);
                            headView.setText("可退数");
                            break;
                        case R.id.tv_head5:
                            headView.setWidth(unitWidth * 5);
                            headView.setText("退货数量");
                            break;
                        case R.id.tv_head6:
                            headView.setWidth(unitWidth * 3);
                            headView.setText("总价");
                            break;
                        default:break;
                    }
                }
            }
        }
    }

    @Override
    public void trackEvent(Object some, String... error) {
        super.trackEvent(some, error);
        // All views are null until this method runs, so any code that uses them must run after it.
        listView = (ListView) findViewById(R.id.lv_rufund);
        listTitleLayout = (LinearLayout) findViewById(R.id.rufund_list_title);

        refundLayout = (LinearLayout) findViewById(R.id.ll_refund);
        totalNumView = (TextView) findViewById(R.id.tv_refund_total_num);
        totalPriceView = (TextView) findViewById(R.id.tv_refund_total_price);
        refundButton = (ImageView) findViewById(R.id.btn_refund);

        confirmLayout = (LinearLayout) findViewById(R.id.ll_confirm_refund);
        totalNumView2 = (TextView) findViewById(R.id.tv_refund_total_num2);
        totalPriceView2 = (TextView) findViewById(R.id.tv_refund_total_price2);

        cashButton = (Button) findViewById(R.id.btn_xianjin);
        weixinButton = (Button) findViewById(R.id.btn_weixin);
        alipayButton = (Button) findViewById(R.id.btn_zhifubao);
        confirmButton = (ImageView) findViewById(R.id.btn_confirm_refund);


        setupTitleBar();
        refundButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Cash is drawn with the selected background when the screen is first bound.
        cashButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_select));
        // Each pay button gives itself the selected drawable and the other two the white one, so
        // one looks chosen at a time. It then passes its code to presenter.setPayMethod: cash 1,
        // alipay 3, weixin 4.
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cashButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_select));
                weixinButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                alipayButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                presenter.setPayMethod(1);
            }
        });

        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weixinButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_select));
                cashButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                alipayButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                presenter.setPayMethod(4);
            }
        });

        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alipayButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_select));
                weixinButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                cashButton.setBackground(getResources().getDrawable(R.drawable.dialog_btn_white));
                presenter.setPayMethod(3);
            }
        });

    }

    @Override
    public void showOrderNo(String no) {
        totalNumView.setText(no);
    }

    @Override
    public void showRefundOrders(List<RefundOrderModel> list) {
        // Each call replaces the adapter with a new one over the given list; setActivity gives the
        // adapter a reference back to this screen.
        adapter = new RefundAdapter(this , list);
        adapter.setActivity(this);
        listView.setAdapter(adapter);

        styleListTitle(listTitleLayout, listView);
    }

    @Override
    public void showAmount(String amount) {
        totalPriceView.setText(amount);
    }

    @Override
    public void showReason(String reason) {
        totalNumView2.setText(reason);
    }

    @Override
    public void showStatus(String status) {
        totalPriceView2.setText(status);
    }


    /**标题栏*/
    public void setupTitleBar(){
        initTitleBar();
        setBackVisible(View.VISIBLE);
        setRightTextVisible(View.GONE);
        setRightIconVisible(View.GONE);
        setDividerVisible(View.GONE);
        setMessageText("退单");
        setTitleBackground(R.color.color_red);
    }


    /**
     * Recomputes the totals from the adapter's current items through presenter.updateTotals; it is
     * a no-op before the first list has arrived.
     */
    public void requestRefundList(){
        if(adapter != null){
            List<RefundOrderModel> list = adapter.getItems();
            presenter.updateTotals(list);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class sees the click first; only the two ids below are handled here.
        super.onClick(view);
        switch (view.getId()){
            case R.id.btn_refund:
                refundLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_confirm_refund:
                if(adapter != null){
                    List<RefundOrderModel> list = adapter.getItems();
                    // The adapter's items are submitted as they stand when the button is tapped.
                    presenter.submitRefund(list);
                }
                break;
                default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); setContentView(R.layout.activity_refund);
        // The presenter receives this activity for both constructor arguments and is created after
        // setContentView. The click listeners call it, so it must exist before any tap.
        presenter = new RefundPresenter(this,this);
        presenter.init(getIntent());
    }
}

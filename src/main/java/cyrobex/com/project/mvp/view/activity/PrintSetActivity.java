/*
 * Edits and prints three per-store print layouts, types 0, 1 and 2, each a LitePal record whose
 * integer flags (1 on, 0 off) decide which parts of a printed copy appear. onCreate loads or
 * creates the three records, mirrors their flags into checkboxes and only then binds listeners,
 * after which onCheckedChanged writes every box change back into the matching record in memory.
 * The title bar's save case stamps and saves all three records and closes the screen. A print
 * button prints every enabled copy in turn, on the external printer when it is connected and
 * through PrintPresenter otherwise, and asks before each further copy.
 */
package cyrobex.com.project.mvp.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.crud.DataSupport;

import cyrobex.com.project.R;
import cyrobex.com.project.database.Base_Order;
import cyrobex.com.project.database.Base_OrderDetail;
import cyrobex.com.project.database.Base_Store;
import cyrobex.com.project.database.Base_StorePrintSetting;
import cyrobex.com.project.database.Store_Customer;
import cyrobex.com.project.mvp.presenter.PrintHelper;
import cyrobex.com.project.mvp.presenter.PrintPresenter;
import cyrobex.com.project.mvp.view.activity.base.TitleActivity;
import cyrobex.com.project.mvp.view.widget.ConfirmDialogBuilder;
import cyrobex.com.project.mvp.view.widget.LoadingDialog;
import cyrobex.com.project.utils.ImageOptionsFactory;
import cyrobex.com.project.utils.KeyboardUtils;
import cyrobex.com.project.utils.PreferenceUtils;
import cyrobex.com.project.utils.StoragePaths;

public class PrintSetActivity extends TitleActivity implements CompoundButton.OnCheckedChangeListener {
	// 进行配置的打印单据类型
	private int printType = 0;
	// 正在打印单据的索引
	private int index = 0;
	// 打印机处理类
	private PrintHelper printerHelper;
	// 打印哪几联单据
	private List<Base_StorePrintSetting> printSettings;
	// 打印对象的主持类
	private PrintPresenter presenter;
	// 打印需要的数据
	private Store_Customer customer;
	/**
	 * Filled from Intent extras in onCreate and passed unchanged to the print calls; only
	 * printType 0 uses the order, its details and userName, while store is used by both print
	 * kinds and for the logo.
	 */
	private Base_Order order;
	private List<Base_OrderDetail> orderDetails;
	private String userName;
	private Base_Store store;
	// 是否启用外置打印机
	private CheckBox outPrinterCb;
	// 店铺头像
	private CircleImageView profileImageView;
	/**
	 * Created in trackEvent and used once in onCreate to show the store logo in profileImageView.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;

	// 客户联
	private CheckBox type0PrintCb, type0ColorCb, type0SizeCb, type0OrderQrCb,
			type0ShopQrCb, type0ShopAddressCb, type0BankCb, type0ContactCb,
			type0UnitPriceCb, type0TotalPriceCb, type0RealPayCb;	
	/**
	 * Shown or hidden together with the type-0 print checkbox by applyPrintSwitch.
	 */
	private View type0ContentLayout;	
	private Button type0PrintBtn;	
	/**
	 * Edited in place by the type-0 checkboxes; loadSettings fills it from the database or creates
	 * a new record, so it is non-null once onCreate has run.
	 */
	private Base_StorePrintSetting type0Setting;	
	// 存根联
	private CheckBox type1PrintCb, type1ColorCb, type1SizeCb, type1OrderQrCb,
			type1ShopQrCb, type1ShopAddressCb, type1BankCb, type1ContactCb,
			type1UnitPriceCb, type1TotalPriceCb, type1RealPayCb;
	private View type1ContentLayout;
	private Button type1PrintBtn;
	/**
	 * Same roles as the type-0 fields, for type 1.
	 */
	private Base_StorePrintSetting type1Setting;
	// 发货联
	private CheckBox type2PrintCb, type2ColorCb, type2SizeCb, type2OrderQrCb,
			type2ShopQrCb, type2ShopAddressCb, type2BankCb, type2ContactCb,
			type2UnitPriceCb, type2TotalPriceCb, type2RealPayCb;
	private View type2ContentLayout;
	private Button type2PrintBtn;
	/**
	 * Same roles as the type-0 fields, for type 2; loadSettings also places here any stored record
	 * whose type is neither 0 nor 1.
	 */
	private Base_StorePrintSetting type2Setting;

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper; onClick hands it to toggleConnection and every message it receives
	 * is forwarded to printerHelper.
	 */
	private Handler printHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// printerHelper is nulled in onDestroy, so a message arriving after that is dropped
			// rather than dereferencing null.
			if (printerHelper != null)
				printerHelper.handleMessage(msg);
		};
	};

	/**
	 * Overridden here to run the screen's view setup; onCreate calls it with null right after
	 * setContentView, so every findViewById below finds the inflated layout. It must run before
	 * the logo is shown and before loadSettings and applyPrintSwitch touch the checkboxes.
	 */
	@Override
	public void trackEvent(Object currentEntity, String... eventCodes) {
		super.trackEvent(currentEntity, eventCodes);
		setupTitleBar();
		
		// 用户头像
		profileImageView = (CircleImageView) findViewById(R.id.profile_image);

		// 外置打印机
		outPrinterCb = (CheckBox) findViewById(R.id.ohter_print_device_cb);

		// 客户联
		type0PrintCb = (CheckBox) findViewById(R.id.type0_print_cb);
		type0ColorCb = (CheckBox) findViewById(R.id.type0_color_cb);
		type0SizeCb = (CheckBox) findViewById(R.id.type0_size_cb);
		type0OrderQrCb = (CheckBox) findViewById(R.id.type0_order_qr_cb);
		type0ShopQrCb = (CheckBox) findViewById(R.id.type0_shop_qr_cb);
		type0ShopAddressCb = (CheckBox) findViewById(R.id.type0_shop_address_cb);
		type0BankCb = (CheckBox) findViewById(R.id.type0_bank_cb);
		type0ContactCb = (CheckBox) findViewById(R.id.type0_contact_cb);
		type0UnitPriceCb = (CheckBox) findViewById(R.id.type0_unit_price_cb);
		type0TotalPriceCb = (CheckBox) findViewById(R.id.type0_total_price_cb);
		type0RealPayCb = (CheckBox) findViewById(R.id.type0_real_pay_cb);
		type0PrintBtn = (Button) findViewById(R.id.type0_print_btn);
		type0ContentLayout = findViewById(R.id.type0_content_ll);
		// 存根联
		type1PrintCb = (CheckBox) findViewById(R.id.type1_print_cb);
		type1ColorCb = (CheckBox) findViewById(R.id.type1_color_cb);
		type1SizeCb = (CheckBox) findViewById(R.id.type1_size_cb);
		type1OrderQrCb = (CheckBox) findViewById(R.id.type1_order_qr_cb);
		type1ShopQrCb = (CheckBox) findViewById(R.id.type1_shop_qr_cb);
		type1ShopAddressCb = (CheckBox) findViewById(R.id.type1_shop_address_cb);
		type1BankCb = (CheckBox) findViewById(R.id.type1_bank_cb);
		type1ContactCb = (CheckBox) findViewById(R.id.type1_contact_cb);
		type1UnitPriceCb = (CheckBox) findViewById(R.id.type1_unit_price_cb);
		type1TotalPriceCb = (CheckBox) findViewById(R.id.type1_total_price_cb);
		type1RealPayCb = (CheckBox) findViewById(R.id.type1_real_pay_cb);
		type1PrintBtn = (Button) findViewById(R.id.type1_print_btn);
		type1ContentLayout = findViewById(R.id.type1_content_ll);
		// 发货联
		type2PrintCb = (CheckBox) findViewById(R.id.type2_print_cb);
		type2ColorCb = (CheckBox) findViewById(R.id.type2_color_cb);
		type2SizeCb = (CheckBox) findViewById(R.id.type2_size_cb);
		type2OrderQrCb = (CheckBox) findViewById(R.id.type2_order_qr_cb);
		type2ShopQrCb = (CheckBox) findViewById(R.id.type2_shop_qr_cb);
		type2ShopAddressCb = (CheckBox) findViewById(R.id.type2_shop_address_cb);
		type2BankCb = (CheckBox) findViewById(R.id.type2_bank_cb);
		type2ContactCb = (CheckBox) findViewById(R.id.type2_contact_cb);
		type2UnitPriceCb = (CheckBox) findViewById(R.id.type2_unit_price_cb);
		type2TotalPriceCb = (CheckBox) findViewById(R.id.type2_total_price_cb);
		type2RealPayCb = (CheckBox) findViewById(R.id.type2_real_pay_cb);
		type2PrintBtn = (Button) findViewById(R.id.type2_print_btn);
		type2ContentLayout = findViewById(R.id.type2_content_ll);
		// 图片显示的控制器
		imageLoader = ImageLoader.getInstance();
		imageOptions = ImageOptionsFactory
				.createOptions(R.mipmap.main_user_icon,
						R.mipmap.main_user_icon,
						R.mipmap.main_user_icon);
		dialog = LoadingDialog.create(this, "连接中，请稍后...");
	}


	
	/**
	 * Besides the base behaviour, refreshes the external-printer checkbox from the helper's live
	 * connection state.
	 */
	@Override
	public void trackValues(Object... objects) {
		super.trackValues(objects);
		syncOutPrinterCheck();
	}

	@Override
	protected void onDestroy() {
		// Both helpers are released and nulled before the base teardown; printHandler checks for
		// null because messages can still arrive afterwards.
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
		if (printerHelper != null) {
			printerHelper.release();
			printerHelper = null;
		}

		super.onDestroy();
	}

	/**
	 * 打印设置
	 */
	public void buildPrintList() {
		// Rebuilt on each print click from the in-memory records in fixed order 0, 1, 2, keeping
		// only those with Print == 1; e.g. types 0 and 2 enabled give [type0Setting,
		// type2Setting]. Checkbox changes not yet saved therefore already affect printing.
		printSettings = new ArrayList<Base_StorePrintSetting>();
		// 客户联
		if (type0Setting.getPrint() == 1) {
			printSettings.add(type0Setting);
		}
		// 存根联
		if (type1Setting.getPrint() == 1) {
			printSettings.add(type1Setting);
		}
		// 发货联
		if (type2Setting.getPrint() == 1) {
			printSettings.add(type2Setting);
		}
	}

	/**
	 * The activity is the single listener for every checkbox and print button, dispatching by view
	 * id. onCreate calls this only after the loaded states are applied, because earlier binding
	 * would turn those programmatic setChecked calls into change events: a print box going on
	 * would run setTypeChecked and overwrite every loaded option flag with 1.
	 */
	public void bindListeners() {
		// 系统外置打印机
		outPrinterCb.setOnCheckedChangeListener(this);
		// 客户
		type0PrintCb.setOnCheckedChangeListener(this);
		type0ColorCb.setOnCheckedChangeListener(this);
		type0SizeCb.setOnCheckedChangeListener(this);
		type0OrderQrCb.setOnCheckedChangeListener(this);
		type0ShopQrCb.setOnCheckedChangeListener(this);
		type0ShopAddressCb.setOnCheckedChangeListener(this);
		type0BankCb.setOnCheckedChangeListener(this);
		type0ContactCb.setOnCheckedChangeListener(this);
		type0UnitPriceCb.setOnCheckedChangeListener(this);
		type0TotalPriceCb.setOnCheckedChangeListener(this);
		type0RealPayCb.setOnCheckedChangeListener(this);
		type0PrintBtn.setOnClickListener(this);
		// 存根
		type1PrintCb.setOnCheckedChangeListener(this);
		type1ColorCb.setOnCheckedChangeListener(this);
		type1SizeCb.setOnCheckedChangeListener(this);
		type1OrderQrCb.setOnCheckedChangeListener(this);
		type1ShopQrCb.setOnCheckedChangeListener(this);
		type1ShopAddressCb.setOnCheckedChangeListener(this);
		type1BankCb.setOnCheckedChangeListener(this);
		type1ContactCb.setOnCheckedChangeListener(this);
		type1UnitPriceCb.setOnCheckedChangeListener(this);
		type1TotalPriceCb.setOnCheckedChangeListener(this);
		type1RealPayCb.setOnCheckedChangeListener(this);
		type1PrintBtn.setOnClickListener(this);
		// 发货
		type2PrintCb.setOnCheckedChangeListener(this);
		type2ColorCb.setOnCheckedChangeListener(this);
		type2SizeCb.setOnCheckedChangeListener(this);
		type2OrderQrCb.setOnCheckedChangeListener(this);
		type2ShopQrCb.setOnCheckedChangeListener(this);
		type2ShopAddressCb.setOnCheckedChangeListener(this);
		type2BankCb.setOnCheckedChangeListener(this);
		type2ContactCb.setOnCheckedChangeListener(this);
		type2UnitPriceCb.setOnCheckedChangeListener(this);
		type2TotalPriceCb.setOnCheckedChangeListener(this);
		type2RealPayCb.setOnCheckedChangeListener(this);
		type2PrintBtn.setOnClickListener(this);
	}

	

	/**
	 * Syncs one copy's print checkbox, content layout and print button with its Print flag; the
	 * record is matched by identity, and anything not type0Setting or type1Setting is handled as
	 * type 2. isLoadSetting true, from onCreate, restores the saved option boxes; false, from a
	 * user toggle, checks or unchecks all option boxes of that copy, which through
	 * onCheckedChanged sets every option flag to the same value.
	 */
	public void applyPrintSwitch(Base_StorePrintSetting setting,
			boolean isLoadSetting) {
		if (setting.getPrint() == 0) {
			int type = 0;
			// Marks the Print column for LitePal's default value on the next write, alongside the
			// in-memory 0.
			setting.setToDefault("Print");
			// 刷新当前布局
			if (setting == type0Setting) {
				type0PrintCb.setChecked(false);
				type0ContentLayout.setVisibility(View.GONE);
				type0PrintBtn.setVisibility(View.GONE);
			} else if (setting == type1Setting) {
				type = 1;
				type1PrintCb.setChecked(false);
				type1ContentLayout.setVisibility(View.GONE);
				type1PrintBtn.setVisibility(View.GONE);
			} else {
				type = 2;
				type2PrintCb.setChecked(false);
				type2ContentLayout.setVisibility(View.GONE);
				type2PrintBtn.setVisibility(View.GONE);
			}
			// 刷新列表数据
			if (!isLoadSetting)
				setTypeChecked(false, type);
		} else {
			int type = 0;
			// 刷新当前布局
			if (setting == type0Setting) {
				type0PrintCb.setChecked(true);
				type0ContentLayout.setVisibility(View.VISIBLE);
				type0PrintBtn.setVisibility(View.VISIBLE);
			} else if (setting == type1Setting) {
				type = 1;
				type1PrintCb.setChecked(true);
				type1ContentLayout.setVisibility(View.VISIBLE);
				type1PrintBtn.setVisibility(View.VISIBLE);
			} else {
				type = 2;
				type2PrintCb.setChecked(true);
				type2ContentLayout.setVisibility(View.VISIBLE);
				type2PrintBtn.setVisibility(View.VISIBLE);
			}
			// 刷新列表数据
			if (!isLoadSetting)
				setTypeChecked(true, type);
			else
				restoreCheckStates(type);
		}
	}

	/**
	 * Returns an unsaved record for the logged-in user's store with a random UUID as its own id;
	 * only id, store id and type are set here, and the flags keep their field defaults until a
	 * checkbox changes them.
	 */
	public Base_StorePrintSetting createSetting(int type) {
		// 新建
		Base_StorePrintSetting setting = new Base_StorePrintSetting();
		setting.setMyId(UUID.randomUUID().toString());
		setting.setStoreId(KeyboardUtils.getLoginUser().getStoreId());
		setting.setType(type);
		return setting;
	}

	/**
	 * Fills the bookkeeping fields written with every save: operation "local", the logged-in
	 * user's id as operator, this device's id, the current time in milliseconds as version and
	 * status 1. onClick calls it for all three records just before save(), so each save carries a
	 * fresh version even when nothing changed.
	 */
	public void stampSetting(Base_StorePrintSetting storePrintSetting) {
		storePrintSetting.setOperation("local");
		storePrintSetting.setOperator(KeyboardUtils.getLoginUser().getMyId());
		storePrintSetting.setDeviceId(KeyboardUtils.getDeviceId(this));

		storePrintSetting.setVersion(System.currentTimeMillis());
		storePrintSetting.setStatus(1);
	}

	/**
	 * 加载打印设置格式
	 */
	public void loadSettings() {
		// Reads every record whose StoreId equals the logged-in user's store and sorts them into
		// the three fields by type. A type other than 0 or 1 lands in type2Setting, and when a
		// type occurs more than once the last record in the list wins. Any slot still null
		// afterwards gets a new unsaved record, so all three fields are non-null from here on.
		List<Base_StorePrintSetting> settings = DataSupport
				.where("StoreId  = ?",
				KeyboardUtils.getLoginUser().getStoreId()).find(Base_StorePrintSetting.class);
		if (settings != null && settings.size() > 0) {
			for (int i = 0; i < settings.size(); i++) {
				Base_StorePrintSetting oSetting = settings.get(i);

				// 客户联单据
				if (oSetting.getType() == 0
						) {
					type0Setting = oSetting;
				}
				// 存根联单据
				else if (oSetting.getType() == 1
						) {
					type1Setting = oSetting;
				}
				// 发货联单据
				else
					type2Setting = oSetting;
			}
		}
		if (type0Setting == null) {
			// 客户联单据
			type0Setting = createSetting(0);
		}
		if (type1Setting == null) {
			// 存根联单据
			type1Setting = createSetting(1);
		}
		if (type2Setting == null) {
			// 发货联单据
			type2Setting = createSetting(2);
		}
	}

	/**
	 * 初始化状态
	 */
	public void restoreCheckStates(int type) {

		// Only ever checks boxes: a flag of 1 checks its box and a flag of 0 leaves the box as it
		// is. Called from onCreate before listeners are bound, so these setChecked calls do not
		// write back into the record. Afterwards loads the OutPrinter preference, default false,
		// into the external-printer checkbox.
		if (type == 0) {
			// 客户联单据
			if (type0Setting.getPrintColor() == 1) {
				type0ColorCb.setChecked(true);
			}
			if (type0Setting.getPrintSize() == 1) {
				type0SizeCb.setChecked(true);
			}
			if (type0Setting.getPrintOrderQrCode() == 1) {
				type0OrderQrCb.setChecked(true);
			}
			if (type0Setting.getPrintStoreQRCode() == 1) {
				type0ShopQrCb.setChecked(true);
			}
			if (type0Setting.getPrintStoreAddress() == 1) {
				type0ShopAddressCb.setChecked(true);
			}
			if (type0Setting.getPrintBankMsg() == 1) {
				type0BankCb.setChecked(true);
			}
			if (type0Setting.getPrintContact() == 1) {
				type0ContactCb.setChecked(true);
			}
			if (type0Setting.getPrintUnitPrice() == 1) {
				type0UnitPriceCb.setChecked(true);
			}
			if (type0Setting.getPrintTotalPrice() == 1) {
				type0TotalPriceCb.setChecked(true);
			}
			if (type0Setting.getPrintRealPay() == 1) {
				type0RealPayCb.setChecked(true);
			}
		} else if (type == 1) {
			// 存根联单据
			if (type1Setting.getPrintColor() == 1) {
				type1ColorCb.setChecked(true);
			}
			if (type1Setting.getPrintSize() == 1) {
				type1SizeCb.setChecked(true);
			}
			if (type1Setting.getPrintOrderQrCode() == 1) {
				type1OrderQrCb.setChecked(true);
			}
			if (type1Setting.getPrintStoreQRCode() == 1) {
				type1ShopQrCb.setChecked(true);
			}
			if (type1Setting.getPrintStoreAddress() == 1) {
				type1ShopAddressCb.setChecked(true);
			}
			if (type1Setting.getPrintBankMsg() == 1) {
				type1BankCb.setChecked(true);
			}
			if (type1Setting.getPrintContact() == 1) {
				type1ContactCb.setChecked(true);
			}
			if (type1Setting.getPrintUnitPrice() == 1) {
				type1UnitPriceCb.setChecked(true);
			}
			if (type1Setting.getPrintTotalPrice() == 1) {
				type1TotalPriceCb.setChecked(true);
			}
			if (type1Setting.getPrintRealPay() == 1) {
				type1RealPayCb.setChecked(true);
			}
		} else {
			// 发货联单据
			if (type2Setting.getPrintColor() == 1) {
				type2ColorCb.setChecked(true);
			}
			if (type2Setting.getPrintSize() == 1) {
				type2SizeCb.setChecked(true);
			}
			if (type2Setting.getPrintOrderQrCode() == 1) {
				type2OrderQrCb.setChecked(true);
			}
			if (type2Setting.getPrintStoreQRCode() == 1) {
				type2ShopQrCb.setChecked(true);
			}
			if (type2Setting.getPrintStoreAddress() == 1) {
				type2ShopAddressCb.setChecked(true);
			}
			if (type2Setting.getPrintBankMsg() == 1) {
				type2BankCb.setChecked(true);
			}
			if (type2Setting.getPrintContact() == 1) {
				type2ContactCb.setChecked(true);
			}
			if (type2Setting.getPrintUnitPrice() == 1) {
				type2UnitPriceCb.setChecked(true);
			}
			if (type2Setting.getPrintTotalPrice() == 1) {
				type2TotalPriceCb.setChecked(true);
			}
			if (type2Setting.getPrintRealPay() == 1) {
				type2RealPayCb.setChecked(true);
			}
		}

		boolean checked = PreferenceUtils.getBoolean(this,
				"OutPrinter", false);
		outPrinterCb.setChecked(checked);
	}

	/**
	 * 批量设置选中状态
	 * 
	 * @param checked
	 */
	public void setTypeChecked(boolean checked, int type) {
		// Sets the print checkbox and all ten option boxes of one copy to the same state; a type
		// outside 0 to 2 changes nothing. Once listeners are bound, each box whose state actually
		// changes fires onCheckedChanged, which is how a print toggle spreads to the record's
		// option flags.
		if (type == 0) {
			// 客户联单据
			type0PrintCb.setChecked(checked);
			type0ColorCb.setChecked(checked);
			type0SizeCb.setChecked(checked);
			type0OrderQrCb.setChecked(checked);
			type0ShopQrCb.setChecked(checked);
			type0ShopAddressCb.setChecked(checked);
			type0BankCb.setChecked(checked);
			type0ContactCb.setChecked(checked);
			type0UnitPriceCb.setChecked(checked);
			type0TotalPriceCb.setChecked(checked);
			type0RealPayCb.setChecked(checked);
		} else if (type == 1) {
			// 存根联单据
			type1PrintCb.setChecked(checked);
			type1ColorCb.setChecked(checked);
			type1SizeCb.setChecked(checked);
			type1OrderQrCb.setChecked(checked);
			type1ShopQrCb.setChecked(checked);
			type1ShopAddressCb.setChecked(checked);
			type1BankCb.setChecked(checked);
			type1ContactCb.setChecked(checked);
			type1UnitPriceCb.setChecked(checked);
			type1TotalPriceCb.setChecked(checked);
			type1RealPayCb.setChecked(checked);
		} else if (type == 2) {
			type2PrintCb.setChecked(checked);
			type2ColorCb.setChecked(checked);
			type2SizeCb.setChecked(checked);
			type2OrderQrCb.setChecked(checked);
			type2ShopQrCb.setChecked(checked);
			type2ShopAddressCb.setChecked(checked);
			type2BankCb.setChecked(checked);
			type2ContactCb.setChecked(checked);
			type2UnitPriceCb.setChecked(checked);
			type2TotalPriceCb.setChecked(checked);
			type2RealPayCb.setChecked(checked);
		}
	}

	/**
	 * 打印选项“否”时的默认初始化
	 * 
	 * @param oSetting
	 */
	public void resetUnitPrice(Base_StorePrintSetting oSetting) {
		// Each reset method zeroes one flag in memory and marks the same column for LitePal's
		// default value; onCheckedChanged calls them when an option box is unchecked, right after
		// setting that flag to 0.
		oSetting.setPrintUnitPrice(0);
		oSetting.setToDefault("PrintUnitPrice");
	}

	public void resetTotalPrice(Base_StorePrintSetting oSetting) {
		oSetting.setPrintTotalPrice(0);
		oSetting.setToDefault("PrintTotalPrice");
	}

	public void resetRealPay(Base_StorePrintSetting oSetting) {
		oSetting.setPrintRealPay(0);
		oSetting.setToDefault("PrintRealPay");
	}

	public void resetPrintSize(Base_StorePrintSetting oSetting) {
		oSetting.setPrintSize(0);
		oSetting.setToDefault("PrintSize");
	}

	public void resetPrintColor(Base_StorePrintSetting oSetting) {
		oSetting.setPrintColor(0);
		oSetting.setToDefault("PrintColor");
	}

	public void resetOrderQrCode(Base_StorePrintSetting oSetting) {
		oSetting.setPrintOrderQrCode(0);
		oSetting.setToDefault("PrintOrderQrCode");
	}

	public void resetStoreQrCode(Base_StorePrintSetting oSetting) {
		oSetting.setPrintStoreQRCode(0);
		oSetting.setToDefault("PrintStoreQRCode");
	}

	public void resetStoreAddress(Base_StorePrintSetting oSetting) {
		oSetting.setPrintStoreAddress(0);
		oSetting.setToDefault("PrintStoreAddress");
	}

	public void resetContact(Base_StorePrintSetting oSetting) {
		oSetting.setPrintContact(0);
		oSetting.setToDefault("PrintContact");
	}

	public void resetBankMsg(Base_StorePrintSetting oSetting) {
		oSetting.setPrintBankMsg(0);
		oSetting.setToDefault("PrintBankMsg");
	}

	/**
	 * 初始化标题栏
	 */
	public void setupTitleBar() {
		initTitleBar();
		setRightTextVisible(View.VISIBLE);
		setRightIconVisible(View.GONE);
		setDividerVisible(View.VISIBLE);
		setBackVisible(View.VISIBLE);
		setRightText("保存");
		setMessageText("打印设置");
		setTitleBackground(R.color.color_red);
	}

	/**
	 * 打印且连续打印
	 */
	public void showContinueDialog() {
		// The negative callback advances index and prints the next record in printSettings; the
		// positive callback does nothing, which ends the run. printSetting only calls this while
		// index + 1 < size, so the incremented index stays in range: with two enabled copies,
		// index 0 prints, the dialog appears, then index 1 prints and no further dialog shows
		// since 2 < 2 is false.
		new ConfirmDialogBuilder(this, "是否继续打印下一联？", "提示", "取消", "确定")
				.setButtonClickListener(
						new ConfirmDialogBuilder.ButtonClickListener() {
							@Override
							public void onPositiveClick(View v,
									DialogInterface dialog, int which) {
							}

							@Override
							public void onNegativeClick(View v,
									DialogInterface dialog, int which) {
								index++;
								printSetting(printSettings.get(index));
							}
						}).show2();

	}

	/**
	 * With no result data, only the external-printer checkbox is re-synced from the live
	 * connection; otherwise results for request codes 19 and 20 go to printerHelper and any other
	 * code is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			// 设置checkbox状态
			syncOutPrinterCheck();
			return;
		}
		if (requestCode == 20
				|| requestCode == 19) {
			printerHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 同步外置打印机状态
	 */
	public void syncOutPrinterCheck() {
		// Mirrors the helper's connection state into the checkbox. Once listeners are bound, a
		// state change here fires onCheckedChanged, which also writes the new state to the
		// OutPrinter preference.
		if (printerHelper.isConnected())
			outPrinterCb.setChecked(true);
		else
			outPrinterCb.setChecked(false);
	}

	/**
	 * 打印
	 * @param oSetting
	 */
	public void printSetting(Base_StorePrintSetting oSetting) {
		// The label is chosen by identity: type1Setting gives 存根联, type2Setting gives 发货联,
		// anything else 客户联. A record whose Print is not 1 prints nothing and shows no dialog.
		// printType 0 prints the full order with customer and lines, any other value prints store
		// information only; each goes to the external printer when connected and to the presenter
		// otherwise.
		String typeName = "客户联";
		if (oSetting == type1Setting)
			typeName = "存根联";
		else if (oSetting == type2Setting)
			typeName = "发货联";

		if (oSetting.getPrint() == 1) {
			if (printType == 0) {
				if (printerHelper.isConnected()) {
					printerHelper.printOrder(customer, order, orderDetails,
							userName, store, oSetting, typeName);
				} else {
					presenter.printOrderReceipt(customer, order, orderDetails, userName,
							store, oSetting, typeName);
				}
			} else {
				if (printerHelper.isConnected()) {
					printerHelper.printStoreInfo(store, oSetting, typeName);
				} else {
					presenter.printStoreHeader(store, oSetting, typeName);
				}
			}
			// Offers the next copy only while one remains after index.
			if ((index + 1) < printSettings.size())
				showContinueDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the helpers exist before view setup, trackEvent finds the views before
		// the logo and checkbox states use them, and records are loaded before applyPrintSwitch
		// reads them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_setting_layout);
		presenter = new PrintPresenter(this);
		presenter.init(null);
		printerHelper = new PrintHelper(this);
		// 运行流程，初始化控件，设置数据
		trackEvent(null);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves its field null; printType falls back to 0, the order receipt.
			customer = (Store_Customer) intent.getSerializableExtra("customer");
			order = (Base_Order) intent.getSerializableExtra("order");
			orderDetails = (List<Base_OrderDetail>) intent
					.getSerializableExtra("orderDetail");
			userName = intent.getStringExtra("userName");
			store = (Base_Store) intent.getSerializableExtra("store");
			printType = intent.getIntExtra("type", 0);
		}
		if (store != null && !TextUtils.isEmpty(store.getStoreLogo()))
			imageLoader.displayImage("file://" + StoragePaths.ROOT_PATH
					+ store.getStoreLogo().substring(1), profileImageView,
					imageOptions);
		loadSettings();

		// Applied with isLoadSetting true so saved option flags are restored instead of being
		// forced all on or all off.
		applyPrintSwitch(type0Setting, true);
		applyPrintSwitch(type1Setting, true);
		applyPrintSwitch(type2Setting, true);
		bindListeners();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commomtitle_right_tv:
			// Stamps and saves all three records, including any just created by loadSettings, then
			// closes the screen.
			stampSetting(type0Setting);
			stampSetting(type1Setting);
			stampSetting(type2Setting);
			type0Setting.save();
			type1Setting.save();
			type2Setting.save();
			showToast("设置成功");
			finish();
			break;
		// All three print buttons share one path and print every enabled copy, not only the copy
		// whose button was pressed.
		case R.id.type0_print_btn:
		case R.id.type1_print_btn:
		case R.id.type2_print_btn:
			// Re-applies the stored OutPrinter choice to the checkbox; with listeners bound, a
			// change writes the same value back to the preference.
			boolean checked = PreferenceUtils.getBoolean(this,
					"OutPrinter", false);
			outPrinterCb.setChecked(checked);
			// When the external printer is wanted but not connected, this click only starts
			// connecting through printHandler and prints nothing; a later click takes the print
			// branch once the helper reports a connection.
			if (checked && !printerHelper.isConnected()) {
				// 启用外置打印机前检测打印机是否打开
				printerHelper.toggleConnection(printHandler);
			} else {
				buildPrintList();
				if (printSettings != null && printSettings.size() > 0) {
					// Each run restarts at the first enabled copy.
					index = 0;
					printSetting(printSettings.get(index));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked maps to 1 and unchecked to 0; the value goes into the field matching the view
		// id, and unknown ids are ignored.
		int value = isChecked ? 1 : 0;
		switch (buttonView.getId()) {
		case R.id.ohter_print_device_cb:
			// 系统外置打印机（仅绑定，不设置属性）
			PreferenceUtils.putBoolean(this, "OutPrinter",
					outPrinterCb.isChecked());
			break;
		// *****************客户联**********************
		case R.id.type0_print_cb:// 客户联(可控制是否显示布局)
			// Goes through applyPrintSwitch with isLoadSetting false, which sets every option of
			// this copy to the same state as the print box.
			type0Setting.setPrint(value);
			applyPrintSwitch(type0Setting, false);
			break;
		case R.id.type0_color_cb:
			// Unchecking an option also calls its reset method, marking the column for LitePal's
			// default value; checking only stores 1.
			type0Setting.setPrintColor(value);
			if (!isChecked)
				resetPrintColor(type0Setting);
			break;
		case R.id.type0_size_cb:
			type0Setting.setPrintSize(value);
			if (!isChecked)
				resetPrintSize(type0Setting);
			break;
		case R.id.type0_order_qr_cb:
			type0Setting.setPrintOrderQrCode(value);
			if (!isChecked)
				resetOrderQrCode(type0Setting);
			break;
		case R.id.type0_shop_qr_cb:
			type0Setting.setPrintStoreQRCode(value);
			if (!isChecked)
				resetStoreQrCode(type0Setting);
			break;
		case R.id.type0_shop_address_cb:
			type0Setting.setPrintStoreAddress(value);
			if (!isChecked)
				resetStoreAddress(type0Setting);
			break;
		case R.id.type0_bank_cb:
			type0Setting.setPrintBankMsg(value);
			if (!isChecked)
				resetBankMsg(type0Setting);
			break;
		case R.id.type0_contact_cb:
			type0Setting.setPrintContact(value);
			if (!isChecked)
				resetContact(type0Setting);
			break;
		case R.id.type0_unit_price_cb:
			type0Setting.setPrintUnitPrice(value);
			if (!isChecked)
				resetUnitPrice(type0Setting);
			break;
		case R.id.type0_total_price_cb:
			type0Setting.setPrintTotalPrice(value);
			if (!isChecked)
				resetTotalPrice(type0Setting);
			break;
		case R.id.type0_real_pay_cb:
			type0Setting.setPrintRealPay(value);
			if (!isChecked)
				resetRealPay(type0Setting);
			break;

		// *****************存根联**********************
		case R.id.type1_print_cb:// 存根联(可控制是否显示布局)
			type1Setting.setPrint(value);
			applyPrintSwitch(type1Setting, false);
			break;
		case R.id.type1_color_cb:
			type1Setting.setPrintColor(value);
			if (!isChecked)
				resetPrintColor(type1Setting);
			break;
		case R.id.type1_size_cb:
			type1Setting.setPrintSize(value);
			if (!isChecked)
				resetPrintSize(type1Setting);
			break;
		case R.id.type1_order_qr_cb:
			type1Setting.setPrintOrderQrCode(value);
			if (!isChecked)
				resetOrderQrCode(type1Setting);
			break;
		case R.id.type1_shop_qr_cb:
			type1Setting.setPrintStoreQRCode(value);
			if (!isChecked)
				resetStoreQrCode(type1Setting);
			break;
		case R.id.type1_shop_address_cb:
			type1Setting.setPrintStoreAddress(value);
			if (!isChecked)
				resetStoreAddress(type1Setting);
			break;
		case R.id.type1_bank_cb:
			type1Setting.setPrintBankMsg(value);
			if (!isChecked)
				resetBankMsg(type1Setting);
			break;
		case R.id.type1_contact_cb:
			type1Setting.setPrintContact(value);
			if (!isChecked)
				resetContact(type1Setting);
			break;
		case R.id.type1_unit_price_cb:
			type1Setting.setPrintUnitPrice(value);
			if (!isChecked)
				resetUnitPrice(type1Setting);
			break;
		case R.id.type1_total_price_cb:
			type1Setting.setPrintTotalPrice(value);
			if (!isChecked)
				resetTotalPrice(type1Setting);
			break;
		case R.id.type1_real_pay_cb:
			type1Setting.setPrintRealPay(value);
			if (!isChecked)
				resetRealPay(type1Setting);
			break;

		// *****************发货联**********************
		case R.id.type2_print_cb:// 发货联(可控制是否显示布局)
			type2Setting.setPrint(value);
			applyPrintSwitch(type2Setting, false);
			break;
		case R.id.type2_color_cb:
			type2Setting.setPrintColor(value);
			if (!isChecked)
				resetPrintColor(type2Setting);
			break;
		case R.id.type2_size_cb:
			type2Setting.setPrintSize(value);
			if (!isChecked)
				resetPrintSize(type2Setting);
			break;
		case R.id.type2_order_qr_cb:
			type2Setting.setPrintOrderQrCode(value);
			if (!isChecked)
				resetOrderQrCode(type2Setting);
			break;
		case R.id.type2_shop_qr_cb:
			type2Setting.setPrintStoreQRCode(value);
			if (!isChecked)
				resetStoreQrCode(type2Setting);
			break;
		case R.id.type2_shop_address_cb:
			type2Setting.setPrintStoreAddress(value);
			if (!isChecked)
				resetStoreAddress(type2Setting);
			break;
		case R.id.type2_bank_cb:
			type2Setting.setPrintBankMsg(value);
			if (!isChecked)
				resetBankMsg(type2Setting);
			break;
		case R.id.type2_contact_cb:
			type2Setting.setPrintContact(value);
			if (!isChecked)
				resetContact(type2Setting);
			break;
		case R.id.type2_unit_price_cb:
			type2Setting.setPrintUnitPrice(value);
			if (!isChecked)
				resetUnitPrice(type2Setting);
			break;
		case R.id.type2_total_price_cb:
			type2Setting.setPrintTotalPrice(value);
			if (!isChecked)
				resetTotalPrice(type2Setting);
			break;
		case R.id.type2_real_pay_cb:
			type2Setting.setPrintRealPay(value);
			if (!isChecked)
				resetRealPay(type2Setting);
			break;
		default:
			break;
		}
	}
}

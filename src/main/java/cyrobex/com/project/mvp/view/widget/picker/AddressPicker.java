/*
 * Province, city and district picker built on the options picker. reset loads three linked lists
 * from RegionDataLoader, and setSelectedItems maps names back to indices. On submit the chosen
 * indices are turned back into names from the same lists and passed to the listener given to
 * setOnAddressPickListener.
 */
package cyrobex.com.project.mvp.view.widget.picker;

import android.content.Context;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.airsaid.pickerviewlibrary.listener.OnSimpleCitySelectListener;

import java.util.ArrayList;
import java.util.List;

import cyrobex.com.project.utils.RegionDataLoader;

/**
 * 省市区选择器，数据来自 RegionDataLoader
 */
public class AddressPicker extends OptionsPickerView<String> {

    private OnSimpleCitySelectListener addressListener;

    public AddressPicker(Context context) {
        super(context);
        // Names are looked up in the RegionDataLoader lists at submit time, so these should be the
        // same lists that reset passed to setPicker.
        setOnOptionsSelectListener(new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                if (addressListener != null) {
                    addressListener.onCitySelect(RegionDataLoader.provinceNames.get(option1),
                            RegionDataLoader.cityNames.get(option1).get(option2),
                            RegionDataLoader.districtNames.get(option1).get(option2).get(option3));
                }
            }
        });
    }

    /**
     * 重新载入省市区，选中第一项
     */
    public void reset() {
        setPicker(RegionDataLoader.provinceNames, RegionDataLoader.cityNames, RegionDataLoader.districtNames);
        setSelectOptions(0, 0, 0);
    }

    /**
     * 选中已有的省市区（找不到的选第一项）
     */
    public void setSelectedItems(String province, String city, String district) {
        // An unknown name gives indexOf -1, clamped to 0: e.g. an unknown city selects the
        // province's first city, and the district is then searched among that city's districts.
        int p = Math.max(RegionDataLoader.provinceNames.indexOf(province), 0);
        int c = Math.max(at(RegionDataLoader.cityNames, p).indexOf(city), 0);
        int d = Math.max(at(at(RegionDataLoader.districtNames, p), c).indexOf(district), 0);
        setSelectOptions(p, c, d);
    }

    /**
     * An index past the end gives an empty list, so indexOf returns -1 and that level falls back
     * to 0.
     */
    private static <T> List<T> at(List<List<T>> lists, int index) {
        return index < lists.size() ? lists.get(index) : new ArrayList<T>();
    }

    public void setTitleTextSize(float size) {
        setTitleSize(size);
    }

    public void setBgColor(int color) {
        setHeadBackgroundColor(color);
    }

    public void setOnAddressPickListener(OnSimpleCitySelectListener listener) {
        this.addressListener = listener;
    }
}

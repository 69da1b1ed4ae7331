// Stands in for Airsaid PickerView (com.airsaid.pickerviewlibrary), written from the app's callers: the
// province/city/district selection listener the app subclasses; onCitySelect is called with the chosen names.
package com.airsaid.pickerviewlibrary.listener;

public class OnSimpleCitySelectListener {

    public void onCitySelect(String province, String city, String area) {
    }
}

/*
 * Single-choice variant of ColorSizeAdapter built from a map of integer values to texts. Options
 * appear in ascending key order. The text of selectedValue starts checked only if that key is in
 * the map; otherwise nothing is selected.
 */
package cyrobex.com.project.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 商品属性单选（字典值 -> 文字）
 */
public class AttributeAdapter extends ColorSizeAdapter {

    public AttributeAdapter(Activity context, Map<Integer, String> options, int selectedValue) {
        super(context, texts(options), options.containsKey(selectedValue)
                ? Collections.singletonList(options.get(selectedValue)) : new ArrayList<String>(), 0);
    }

    /**
     * Sorting the keys fixes the display order whatever the map's own order is, e.g. {3:"L",
     * 1:"S", 2:"M"} gives [S, M, L].
     */
    private static List<String> texts(Map<Integer, String> options) {
        List<Integer> values = new ArrayList<>(options.keySet());
        Collections.sort(values);
        List<String> texts = new ArrayList<>();
        for (Integer value : values) {
            texts.add(options.get(value));
        }
        return texts;
    }

    public String getSelected() {
        // Returns an empty string, not null, when nothing is checked.
        return getSelectedItems().isEmpty() ? "" : getSelectedItems().get(0);
    }

    @Override
    protected void onTagClicked(String option, boolean checked) {
        // Clearing first keeps at most one selection, and unchecking leaves none;
        // notifyDataSetChanged redraws so the box that was checked before shows unchecked.
        getSelectedItems().clear();
        if (checked) {
            getSelectedItems().add(option);
        }
        notifyDataSetChanged();
    }
}

/*
 * Turns each wheel item into one centered line of styled text: subclasses supply getItemsCount and
 * getItemText, while getItem and getEmptyItem fill a TextView, reusing the wheel's cached row when
 * it already is one. Data-set observers are kept in a list that is created on the first
 * registration.
 */
package com.obvinor.puss.ui.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮文字适配器：每个数据项显示为一行居中的文字，子类只需给出数量和每项的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xff333333;
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 8;

    protected Context context;
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * @param index 数据项索引
     * @return 该项显示的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // An index outside 0..count-1 gives null, and the subclass is never asked for its text.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = getTextView(cachedView);
        CharSequence text = getItemText(index);
        // A null text shows as an empty line rather than being passed on as null.
        view.setText(text == null ? "" : text);
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView view = getTextView(cachedView);
        // Blank row for positions with no item, made with the same padding and text size as an
        // item row.
        view.setText("");
        return view;
    }

    private TextView getTextView(View cachedView) {
        // A cached view of any other type is left alone, and a new TextView is made instead.
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        view.setSingleLine(true);
        // 8 dp converted to pixels, e.g. 16 px at density 2; this padding adds to the row's
        // measured height.
        int padding = (int) (PADDING_DP * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<DataSetObserver>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}

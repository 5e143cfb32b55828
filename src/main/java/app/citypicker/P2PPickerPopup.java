/*
 * Shows the same three-wheel bottom popup, filled from the asset p2pcity.json, which is parsed
 * into a DataResp wrapping a list of P2PAddress. Each address carries its children in its list
 * field, so cities and districts come from the selected parent object and no lookup by id is
 * needed. The constructor loads the data first and then builds and wires the views. show()
 * rebuilds the wheels, onChanged cascades changes downward, and confirm passes the current three
 * items to the listener. hasData lets callers check that provinces loaded before calling show,
 * since initWheels indexes that array.
 */
package app.citypicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PAddress;
import com.calnotro.facai.utils.FileUtils;
import com.calnotro.facai.utils.GsonUtils;

import com.lljjcoder.citypickerview.widget.wheel.WheelChangeListener;
import com.lljjcoder.citypickerview.widget.wheel.adapter.ArrayWheelAdapter;
import com.lljjcoder.citypickerview.widget.wheel.adapter.WheelAdapter;

import java.util.ArrayList;

/**
 * 地区选择器
 *
 */
public class P2PPickerPopup implements WheelChangeListener {

    /**
     * Must be set before confirm is tapped, because the confirm handler calls it without a check.
     */
    private OnP2PSelectedListener listener;

    // 字体颜色
    private int textColor = 0xFF333333;
    // 字体大小
    private int textSize = 18;
    // 显示几行数据
    private int visibleItems = 7;


    /**
     * Remains null when the asset is empty or missing, or its data list is empty; hasData reports
     * this.
     */
    protected P2PAddress[] provinces;

    /**
     * Rebuilt from the current province's list, and districts from the current city's list, each
     * time a wheel above changes.
     */
    protected P2PAddress[] cities;

    protected P2PAddress[] districts;


    // Current value
    protected P2PAddress province;

    /**
     * Together with province and district, this is the current selection passed to the listener on
     * confirm.
     */
    protected P2PAddress city;

    protected P2PAddress district;

    // 是否循环
    boolean cyclic = true;

    private Context context;

    private View view;

    private WheelView provinceWheel;

    private WheelView cityWheel;

    private WheelView districtWheel;

    private TextView confirmButton;

    private TextView cancelButton;
    private PopupWindow popupWindow;

    public P2PPickerPopup(final Context context) {
        this.context = context;
        // Provinces are filled here, once per popup, before any view exists; show() only rebuilds
        // the adapters from them.
        loadData(context);

        view = LayoutInflater.from(context).inflate(R.layout.pop_citypicker, null);
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 要为popWindow设置一个背景才有效//设置popupWindow显示的动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setTouchable(true);// 设置popupwindow可点击
        popupWindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
        popupWindow.setFocusable(true);// 获取焦点
        provinceWheel.addChangingListener(this);
        // 添加change事件
        cityWheel.addChangingListener(this);
        // 添加change事件
        districtWheel.addChangingListener(this);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are passed in province, city, district order.
                listener.onSelected(province, city, district);
                dismiss();
            }
        });


    }

    private boolean isCyclic() {
        return cyclic;
    }

    private int getTextColor() {
        return textColor;
    }

    private int getTextSize() {
        return textSize;
    }

    private int getVisibleItems() {
        return visibleItems;
    }

    /**
     * Requires provinces to be non-null, which hasData can confirm.
     */
    private void initWheels() {
        WheelAdapter adapter = new ArrayWheelAdapter<P2PAddress>(context, provinces);
        provinceWheel.setViewAdapter(adapter);
        provinceWheel.setVisibleItems(getVisibleItems());
        cityWheel.setVisibleItems(getVisibleItems());
        districtWheel.setVisibleItems(getVisibleItems());
        provinceWheel.setCyclic(isCyclic());
        cityWheel.setCyclic(isCyclic());
        districtWheel.setCyclic(isCyclic());
        adapter.setTextColor(getTextColor());
        adapter.setTextSize(getTextSize());

        updateCities();
        updateDistricts();
    }

    private void updateDistricts() {
        int pCurrent = cityWheel.getCurrentItem();

        city = cities[pCurrent];
        // The array matches the city's child list in size and order. For example, a list of 3
        // gives a length-3 array and selects its first entry. An empty list makes districts[0]
        // throw.
        districts = new P2PAddress[city.list.size()];
        city.list.toArray(districts);
        WheelAdapter adapter = new ArrayWheelAdapter<P2PAddress>(context, districts);
        adapter.setTextColor(getTextColor());
        adapter.setTextSize(getTextSize());
        districtWheel.setViewAdapter(adapter);
        districtWheel.setCurrentItem(0);

        district = districts[0];
    }

    private void updateCities() {
        int pCurrent = provinceWheel.getCurrentItem();
        province = provinces[pCurrent];

        // Copies the selected province's child list into the city array in list order.
        cities = new P2PAddress[province.list.size()];
        province.list.toArray(cities);

        WheelAdapter adapter = new ArrayWheelAdapter<P2PAddress>(context, cities);
        adapter.setTextColor(getTextColor());
        adapter.setTextSize(getTextSize());
        cityWheel.setViewAdapter(adapter);
        // Reset before updateDistricts, which reads this wheel's current item, so a stale index
        // cannot exceed the new array.
        cityWheel.setCurrentItem(0);
        updateDistricts();

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {

            // Only the district wheel uses newValue directly, because nothing depends on it.
            district = districts[newValue];
        }
    }

    /**
     * True only when loadData produced at least one province.
     */
    public boolean hasData() {
        return provinces != null && provinces.length > 0;
    }

    public void dismiss() {
        if (isShowing())
            popupWindow.dismiss();
    }


    /**
     * 加载数据
     */
    protected void loadData(Context context) {
        // TextUtils.isEmpty treats both null and "" as empty, so parsing is skipped and provinces
        // stays null.
        String json = FileUtils.readAsset(context, "p2pcity.json");
        if (!TextUtils.isEmpty(json)) {

            // The anonymous TypeToken subclass keeps the full generic type, so Gson builds an
            // ArrayList of P2PAddress inside the DataResp.
            DataResp<ArrayList<P2PAddress>> data = (DataResp<ArrayList<P2PAddress>>) GsonUtils.fromJson(json, new TypeToken<DataResp<ArrayList<P2PAddress>>>() {
            }.getType());
            // Only a non-empty list replaces provinces.
            if (data.data != null && data.data.size() > 0) {
                provinces = new P2PAddress[data.data.size()];
                data.data.toArray(provinces);
            }
        }
    }

    /**
     * POPView 是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Rebuilds the wheels only when the popup is not showing, so they restart at the first city
     * and district.
     */
    public void show() {
        if (!isShowing()) {
            initWheels();
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnCityItemClickListener(OnP2PSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected addresses in province, city, district order.
     */
    public interface OnP2PSelectedListener {
        void onSelected(P2PAddress... cities);
    }

}

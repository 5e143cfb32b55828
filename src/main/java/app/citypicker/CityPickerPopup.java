/*
 * Shows a full-window popup anchored at the bottom with three linked wheels for province, city and
 * district, filled from the JSON asset city.json. The constructor inflates the layout, sets up the
 * PopupWindow, loads the data and province list through init, and then registers this object as
 * the change listener on each wheel. show() rebuilds the adapters through initWheels, and
 * updateCities cascades into updateDistricts, so the province, city and district fields follow the
 * wheels' current items. Moving a wheel refreshes only the wheels below it. Confirming hands the
 * three current items to the registered listener and closes the popup.
 */
package app.citypicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.lljjcoder.citypickerview.widget.wheel.WheelView;
import com.calnotro.facai.bean.PcdItem;

import com.lljjcoder.citypickerview.widget.wheel.WheelChangeListener;
import com.lljjcoder.citypickerview.widget.wheel.adapter.ArrayWheelAdapter;
import com.lljjcoder.citypickerview.widget.wheel.adapter.WheelAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择器
 *
 */
public class CityPickerPopup implements WheelChangeListener {

    /**
     * Must be set through setOnCityItemClickListener before the confirm button is tapped, because
     * the confirm handler calls it directly.
     */
    private OnCitySelectedListener listener;

    // 字体颜色
    private int textColor = 0xFF333333;
    // 字体大小
    private int textSize = 18;
    // 显示几行数据
    private int visibleItems = 7;

    /**
     * Parsed content of city.json, holding a top-level "p" array plus "c" and "a" objects keyed by
     * parent id; it stays null if reading or parsing fails.
     */
    private JSONObject cityData;

    /**
     * Loaded once in init; cities and districts below are replaced each time a wheel above them
     * changes.
     */
    protected PcdItem[] provinces;

    protected PcdItem[] cities;

    protected PcdItem[] districts;


    // Current value
    protected PcdItem province;

    /**
     * Together with province and district, this is the current selection that the confirm handler
     * passes on, kept in step by updateCities, updateDistricts and onChanged.
     */
    protected PcdItem city;

    protected PcdItem district;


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

    public CityPickerPopup(final Context context) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.pop_citypicker, null);
        provinceWheel = (WheelView) view.findViewById(R.id.id_province);
        cityWheel = (WheelView) view.findViewById(R.id.id_city);
        districtWheel = (WheelView) view.findViewById(R.id.id_district);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);

        // MATCH_PARENT in both directions makes the popup cover the whole window, so outside
        // touches land on the popup's own layout.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 要为popWindow设置一个背景才有效//设置popupWindow显示的动画
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setTouchable(true);// 设置popupwindow可点击
        popupWindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
        popupWindow.setFocusable(true);// 获取焦点
        // Must run before initWheels, which reads provinces on the first show().
        init(context);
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
                // Items are passed in province, city, district order as the varargs array.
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
     * Reads the whole asset into one string and parses it; an IOException or JSONException is only
     * printed, leaving cityData unchanged.
     */
    private void loadCityData(Context context) {
        try {
            StringBuffer dataBuffer = new StringBuffer();

            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("city.json"));
            BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // Line breaks are dropped, which leaves the parsed JSON unchanged because they
                // only separate tokens.
                dataBuffer.append(line);
            }
            inputStreamReader.close();
            cityData = new JSONObject(dataBuffer.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the province adapter first, then builds the city and district wheels from the province
     * wheel's current position.
     */
    private void initWheels() {
        WheelAdapter adapter = new ArrayWheelAdapter<PcdItem>(context, provinces);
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

    /**
     * Reads the city wheel position, looks up that city's districts under "a", resets the district
     * wheel to its first entry and selects it. For example, city wheel at index 2 gives city =
     * cities[2] and districts = getItems("a", cities[2].id). At least one district is needed,
     * otherwise districts[0] throws.
     */
    private void updateDistricts() {
        int pCurrent = cityWheel.getCurrentItem();

        city = cities[pCurrent];
        districts = getItems("a", city.id);
        WheelAdapter adapter = new ArrayWheelAdapter<PcdItem>(context, districts);
        adapter.setTextColor(getTextColor());
        adapter.setTextSize(getTextSize());
        districtWheel.setViewAdapter(adapter);
        districtWheel.setCurrentItem(0);

        district = districts[0];
    }

    /**
     * Loads the chosen province's cities from "c" by province id, then cascades to the districts
     * of its first city.
     */
    private void updateCities() {
        int pCurrent = provinceWheel.getCurrentItem();
        province = provinces[pCurrent];
        cities = getItems("c", province.id);
        WheelAdapter adapter = new ArrayWheelAdapter<PcdItem>(context, cities);
        adapter.setTextColor(getTextColor());
        adapter.setTextSize(getTextSize());
        cityWheel.setViewAdapter(adapter);
        // The reset comes before updateDistricts because that method reads cityWheel's current
        // item, and an old index could exceed the new, shorter cities array.
        cityWheel.setCurrentItem(0);
        updateDistricts();

    }

    /**
     * Wheels are matched by reference; province and city changes re-read the current item, while
     * the district wheel uses newValue.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {

            district = districts[newValue];
        }
    }

    /**
     * Loads the data on demand, then reads "p" as a top-level array and ignores parentId, or reads
     * any other type as an object whose key is parentId. For example, getItems("c", "7") reads
     * cityData["c"]["7"]. It returns null when the lookup fails.
     */
    public PcdItem[] getItems(String type, String parentId) {

        // If loading fails again here, cityData stays null and the next lookup throws a
        // NullPointerException, which the JSONException handler does not catch.
        if (null == cityData) {
            loadCityData(context);
        }
        JSONArray jsonArray = null;
        try {
            if (type.equals("p")) {
                jsonArray = cityData.getJSONArray(type);
            } else {
                jsonArray = cityData.getJSONObject(type).getJSONArray(parentId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        PcdItem[] results = null;
        if (jsonArray != null) {
            // The array is sized before the loop, so if an entry lacks "id" or "name" the loop
            // stops and the later slots remain null.
            results = new PcdItem[jsonArray.length()];
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    PcdItem result = new PcdItem();
                    result.id = object.getString("id");
                    result.name = object.getString("name");
                    results[i] = result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return results;
    }

    /**
     * Only calls through while showing, so repeated calls do nothing.
     */
    public void dismiss() {
        if (isShowing())
            popupWindow.dismiss();
    }

    /**
     * 初始化选择器
     */
    protected void init(Context context) {
        loadCityData(context);
        // The empty parentId is not used for the "p" type.
        provinces = getItems("p", "");
    }

    /**
     * POPView 是否正在显示
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Each show rebuilds all three adapters, so the city and district wheels restart at their
     * first entries under the current province.
     */
    public void show() {
        if (!isShowing()) {
            initWheels();
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    public void setOnCityItemClickListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the selected items in province, city, district order.
     */
    public interface OnCitySelectedListener {
        void onSelected(PcdItem... cities);
    }

}

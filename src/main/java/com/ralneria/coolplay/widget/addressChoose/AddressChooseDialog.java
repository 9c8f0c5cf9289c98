/*
 * Bottom-sheet picker for a province, a city and an optional area, filled from province.json when
 * the dialog is constructed. Each of the three wheels has an adapter over one list field, and all
 * three share one PickerConfig. The wheel listeners clear and refill those lists in place and set
 * the adapters again. A province change therefore resets the city wheel to its first city and
 * rebuilds the areas from that city. The selected names live in the province, city and area fields
 * and go to the listener on confirm.
 */
package com.ralneria.coolplay.widget.addressChoose;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jzxiang.pickerview.adapters.AbstractWheelTextAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.wheel.OnWheelChangedListener;
import com.jzxiang.pickerview.wheel.WheelView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.GetJsonDataUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AddressChooseDialog extends BottomSheetDialog {
    Context context;

    private AddressChooseInterface dateChooseListener;
    @BindView(R.id.wv_province)
    WheelView wv_province;
    @BindView(R.id.wv_city)
    WheelView wv_city;
    @BindView(R.id.wv_area)
    WheelView wv_area;

    /**
     * These lists are the adapters' backing data; they are changed in place and never replaced, so
     * each adapter keeps reading the current contents.
     */
    private ArrayList<Province> provinceList = new ArrayList<>();
    private ArrayList<Province.CityBean> cityList = new ArrayList<>();
    private ArrayList<Address> areaList = new ArrayList<>();

    private String province;
    private String city;
    private String area;
    /**
     * When false the area wheel is hidden and city changes no longer rebuild the area selection.
     */
    private boolean showArea = true;

    private PickerConfig config;

    private AddressTextAdapter provinceAdapter;
    private AddressTextAdapter cityAdapter;
    private AddressTextAdapter areaAdapter;


    public void setAddressChooseListener(AddressChooseInterface dateChooseListener) {
        this.dateChooseListener = dateChooseListener;
    }

    public AddressChooseDialog(Context context, Boolean isShowArea) {
        super(context, R.style.BottomDialog);
        this.context = context;
        showArea = isShowArea;
        init();
    }

    /**
     * Views must be bound before initData, because the init methods configure the wheels straight
     * away.
     */
    private void init() {
        setContentView(R.layout.fragment_address_choose_dialog);
        ButterKnife.bind(this);

        if (!showArea){
            wv_area.setVisibility(View.GONE);
        }

        initData();
    }

    private void initData() {
        // Data is loaded first so each init method can take the first entry as its default
        // selection.
        getOptionData();
        config = new PickerConfig();
        config.mWheelTVSize = 16;

        initProvince();
        initCity();
        initArea();

        initListener();
    }

    private void initProvince() {
        // 设置选择器
        provinceAdapter = new AddressTextAdapter<String>(context, (ArrayList) provinceList);
        provinceAdapter.setConfig(config);

        wv_province.setVisibleItems(8);
        wv_province.setViewAdapter(provinceAdapter);
        wv_province.setCurrentItem(0);
        // Only the province wheel wraps around; the city and area wheels stop at their ends.
        wv_province.setCyclic(true);
        if (provinceList.size()!=0)
            province = provinceList.get(0).getName();
    }

    private void initCity() {
        // 设置选择器
        cityAdapter = new AddressTextAdapter<String>(context, (ArrayList) cityList);
        cityAdapter.setConfig(config);

        wv_city.setVisibleItems(8);
        wv_city.setViewAdapter(cityAdapter);
        wv_city.setCurrentItem(0);
        if (cityList.size()!=0)
            city = cityList.get(0).getName();

    }

    private void initArea() {
        // 设置选择器
        areaAdapter = new AddressTextAdapter<String>(context, areaList);
        areaAdapter.setConfig(config);

        wv_area.setVisibleItems(8);
        wv_area.setViewAdapter(areaAdapter);
        wv_area.setCurrentItem(0);

        if (areaList.size()!=0)
            area = areaList.get(0).getName();

    }

    private void initListener() {
        wv_province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Reads the wheel's current item instead of newValue, then refills the city list
                // from that province and selects its first city.
                Province p = provinceList.get(wheel.getCurrentItem());
                // 设置省选择器
                province = p.getName();

                // 设置城市选择器
                cityList.clear();
                cityList.addAll(p.getCityList());
                city = cityList.get(0).getName();
                // Setting the same adapter again makes the wheel redraw from the refilled list.
                wv_city.setViewAdapter(cityAdapter);
                wv_city.setCurrentItem(0);

                // 设置区选择器
                areaList.clear();
                // Areas come from the first city of the new province; if it has none, area becomes
                // null and the area wheel shows an empty list.
                if(showArea && cityList.size()!= 0){
                    List<String> area = cityList.get(0).getArea();
                    if(area != null &&area.size() != 0){
                        for (String str: area
                        ) {
                            areaList.add(new Address(str));
                        }
                        AddressChooseDialog.this.area = areaList.get(0).getName();
                        wv_area.setViewAdapter(areaAdapter);
                        wv_area.setCurrentItem(0);
                    } else {
                        AddressChooseDialog.this.area = null;
                        wv_area.setViewAdapter(areaAdapter);
                    }
                }


            }
        });

        wv_city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Province.CityBean c = cityList.get(wheel.getCurrentItem());
                // 设置城市选择器
                city = c.getName();
                areaList.clear();
                List<String> area = c.getArea();
                if(showArea && area != null && area.size()!=0){
                    for (String str: area
                    ) {
                        areaList.add(new Address(str));
                    }
                    AddressChooseDialog.this.area = areaList.get(0).getName();
                    wv_area.setViewAdapter(areaAdapter);
                    wv_area.setCurrentItem(0);
                } else if (showArea) {
                    AddressChooseDialog.this.area = null;
                    wv_area.setViewAdapter(areaAdapter);
                }
            }
        });

        wv_area.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The area name follows the wheel index into the current area list.
                area = areaList.get(wheel.getCurrentItem()).getName();
            }
        });

    }

    /**
     * Wheel adapter over a list it shares with the dialog, so its count and item text follow that
     * list's current contents.
     */
    private class AddressTextAdapter<T> extends AbstractWheelTextAdapter {

        ArrayList<Address> list;

        protected AddressTextAdapter(Context context, ArrayList<Address> list) {
            super(context);
            this.list = list;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {

            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index).getName();
        }
    }

    /**
     * Sends the names currently held, with area possibly null, and closes the dialog whether or
     * not a listener is set.
     */
    @OnClick(R.id.tv_confirm)
    void confirm() {
        if (this.dateChooseListener != null) {
            dateChooseListener.pickAddress(province, city, area);
        }
        this.dismiss();

    }

    @OnClick(R.id.tv_cancel)
    void cancelClick() {
        this.dismiss();
    }

    public interface AddressChooseInterface {
        void pickAddress(String province, String city, String area);
    }

    private void getOptionData() {
        // The default selection is the first province, its first city and that city's areas; these
        // fill the same lists the adapters wrap.
        String JsonData = new GetJsonDataUtil().getJson(getContext(), "province.json");
        Gson gson = new Gson();
        Type type = new TypeToken<List<Province>>() {
        }.getType();

        provinceList.addAll(parseData(JsonData));
        cityList.addAll(provinceList.get(0).getCityList());
        List<String> area = cityList.get(0).getArea();
        for (String str: area
        ) {
            areaList.add(new Address(str));
        }
    }

    /**
     * Each JSON array element is parsed separately with Gson; any exception is printed and the
     * entries parsed before it are returned, so bad input gives a shorter or empty list.
     */
    public ArrayList<Province> parseData(String result) {//Gson 解析
        ArrayList<Province> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                Province entity = gson.fromJson(data.optJSONObject(i).toString(), Province.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

}

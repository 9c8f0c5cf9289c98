/*
 * Shows a 24-hour grid of per-hour maximum prices, with one cell per hour starting at the hour
 * after now, laid out as four rows of six. Prices come from a map keyed by "yyyy-MM-dd HH". init()
 * fills that map with 0.1, or a caller supplies it. generateMaxRecord colours each cell by
 * comparing an offer amount with each hour's maximum inside a start/end window, then tells the
 * listener whether its button should be enabled. refreshMaxPriceRecord writes the offer into the
 * map for the window's hours, so a later redraw shows the new maxima.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MaxPriceRecordView extends LinearLayout {
    /**
     * Default maximum for any hour that has no record, or whose record is neither a BigDecimal nor
     * an Integer.
     */
    private final String commonPrice = "0.1";
    private Context context;
    private InteractionListener listener;

    private Date startDate;
    private Date endDate;

    private BigDecimal offerAmount;

    /**
     * Maps an hour key "yyyy-MM-dd HH" to a price. init(Map) replaces this with the caller's map
     * by reference, so later writes from refreshMaxPriceRecord land in the caller's map.
     */
    private Map<String,Object> maxPriceRecord=new HashMap<>();

    @BindView(R.id.ll_hour_1)
    LinearLayout ll_hour1;
    @BindView(R.id.ll_hour_2)
    LinearLayout ll_hour2;
    @BindView(R.id.ll_hour_3)
    LinearLayout ll_hour3;
    @BindView(R.id.ll_hour_4)
    LinearLayout ll_hour4;

    /**
     * Inflating must come before ButterKnife.bind, because the four row fields are looked up among
     * the inflated children; init() then adds cells to those rows. Every constructor repeats the
     * same order.
     */
    public MaxPriceRecordView(Context context) {
        super(context);
        this.context=context;
        inflate(context,R.layout.max_price_view_layout,this);
        ButterKnife.bind(this);
        init();
    }

    public MaxPriceRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        inflate(context,R.layout.max_price_view_layout,this);
        ButterKnife.bind(this);
        init();
    }

    public MaxPriceRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        inflate(context,R.layout.max_price_view_layout,this);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Resets the view to 24 grey cells at 0.1 each and records those defaults in the map. addHour
     * runs before the first use, so slot 0 is one hour from now; with now at 22:40, the slots read
     * 23点, 0点, 1点… and their keys cross into the next date.
     */
    private void init() {

        maxPriceRecord.clear();
        removeAllHourTextView();

        Date date=new Date();
        BigDecimal bigDecimal0 = new BigDecimal(commonPrice);
        for (int i = 0; i <24 ; i++) {
             date= DateUtils.addHour(date,1);
             String dateStr= DateUtils.dateToString(date,"HH");
            String recordKey= DateUtils.dateToString(date,"yyyy-MM-dd HH");
            maxPriceRecord.put(recordKey,bigDecimal0);
            // Drops a leading zero from the label only, so "07" becomes "7" and "00" becomes "0";
            // the map key keeps both digits.
            if(dateStr.startsWith("0")){
                dateStr=dateStr.substring(1);
            }
            addHourTextView(i,dateStr+"点",bigDecimal0,getResources().getColor(R.color.yancy_grey100));
        }
    }


    /**
     * A null or empty map falls back to the 0.1 defaults. Otherwise the given map is kept and
     * drawn grey, with no comparison against an offer.
     */
    public void init(Map<String, Object> maxPriceRecord) {
        if(maxPriceRecord==null||maxPriceRecord.isEmpty()){
            init();
            return;
        }
        this.maxPriceRecord=maxPriceRecord;
        generateGreyOfferRecordView();
    }

    /**
     * 生产灰色报价记录视图
     */
    public void generateGreyOfferRecordView() {
        removeAllHourTextView();
        Date date=new Date();
        for (int i = 0; i <24 ; i++) {
            date= DateUtils.addHour(date,1);
            String dateStr= DateUtils.dateToString(date,"HH");
            if(dateStr.startsWith("0")){
                dateStr=dateStr.substring(1);
            }
            String dateHourStr=dateStr +"点";
            String key=DateUtils.dateToString(date,"yyyy-MM-dd HH");
            BigDecimal currentMaxPrice=new BigDecimal(commonPrice);
            // Integer values are widened to BigDecimal; any other stored type is ignored and the
            // 0.1 default stays.
            if(maxPriceRecord.containsKey(key)){
                Object o = maxPriceRecord.get(key);
                if(o instanceof BigDecimal){
                    currentMaxPrice=(BigDecimal)o;
                }else if(o instanceof Integer){
                    int price=(Integer)o;
                    currentMaxPrice=new BigDecimal(price);
                }
            }
            addHourTextView(i,dateHourStr,currentMaxPrice,getResources().getColor(R.color.yancy_grey100));
        }
    }


    /**
     *  生产报价记录视图
     */
    public void generateMaxRecord(Date startDate, Date endDate) {
        this.startDate=startDate;
        this.endDate=endDate;
        generateMaxRecord();
    }

    public void generateMaxRecord(BigDecimal offerAmount) {
        this.offerAmount=offerAmount;
        generateMaxRecord();
    }

    /**
     * Draws nothing until the map, the offer and both window dates are set. The two overloads can
     * therefore be called in either order, and the grid appears once both have run.
     */
    public void generateMaxRecord() {
        if(maxPriceRecord==null||offerAmount==null||startDate==null||endDate==null){
            return;
        }
        removeAllHourTextView();
        Date date=new Date();
        boolean before=false;
        boolean isGreen=false;
        boolean isRed=false;
        for (int i = 0; i <24 ; i++) {
            date= DateUtils.addHour(date,1);
            String dateStr= DateUtils.dateToString(date,"HH");
            if(dateStr.startsWith("0")){
                dateStr=dateStr.substring(1);
            }
            String dateHourStr=dateStr +"点";
            String key=DateUtils.dateToString(date,"yyyy-MM-dd HH");
            BigDecimal currentMaxPrice=new BigDecimal(commonPrice);
            if(maxPriceRecord.containsKey(key)){
                Object o = maxPriceRecord.get(key);
                if(o instanceof BigDecimal){
                    currentMaxPrice=(BigDecimal)o;
                }else if(o instanceof Integer){
                    int price=(Integer)o;
                    currentMaxPrice=new BigDecimal(price);
                }
            }
            // The slot time keeps the current minutes, so a slot is outside the window when that
            // exact instant falls before startDate or after endDate, not by whole hours.
            if(startDate.after(date)||endDate.before(date)){
                before=true;
                addHourTextView(i,dateHourStr,currentMaxPrice ,getResources().getColor(R.color.yancy_grey100));
            }else {
                // A cell is green only when the offer strictly exceeds the hour's maximum. An
                // offer of 0.1 against the default 0.1 compares as 0 and is red.
                if(offerAmount.compareTo(currentMaxPrice)>0){
                    isGreen=true;
                    addHourTextView(i,dateHourStr,currentMaxPrice , getResources().getColor(R.color.green));
                }else{
                    isRed=true;
                    addHourTextView(i,dateHourStr,currentMaxPrice ,getResources().getColor(R.color.red));
                }
            }
        }
        // The button ends up enabled when at least one slot is green, or when no slot lies inside
        // the window. It is disabled when every in-window slot is red.
        if(before&&!isGreen&&!isRed){
            if (listener != null) {
                listener.btnEnable(true);
            }
        }else {
            if(isGreen){
                if (listener != null) {
                    listener.btnEnable(true);
                }
            }else{
                if (listener != null) {
                    listener.btnEnable(false);
                }
            }
        }

    }



    /**
     * 添加 修改
     * @param index
     * @param dateStr
     * @param maxPrice
     * @param color
     */
    private void addHourTextView(int index ,String dateStr,BigDecimal maxPrice, int color ){
        TimeAndPriceView timeAndPriceView=new TimeAndPriceView(context);
        timeAndPriceView.init(dateStr,maxPrice);
        timeAndPriceView.setBackgroundColor(color);
        // Width 0 with weight 1 makes the six cells of a row share its width equally, with a 1dp
        // gap on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight=1;
        params.leftMargin=params.rightMargin= Utils.dpToPx(1,context);
        timeAndPriceView.setLayoutParams(params);
        // Slots 0–5 go to the first row, 6–11 to the second, 12–17 to the third and 18–23 to the
        // fourth.
        if(index<6){
            ll_hour1.addView(timeAndPriceView);
        }else if(index<12){
            ll_hour2.addView(timeAndPriceView);
        }else if(index<18){
            ll_hour3.addView(timeAndPriceView);
        }else{
            ll_hour4.addView(timeAndPriceView);
        }
    }

    public void removeAllHourTextView(){
        ll_hour1.removeAllViews();
        ll_hour2.removeAllViews();
        ll_hour3.removeAllViews();
        ll_hour4.removeAllViews();
    }


    /**
     * Turns every existing cell grey in place, without rebuilding cells or touching the map.
     */
    public void resetBackground(){
        int grey100 = getResources().getColor(R.color.yancy_grey100);
        for (int i = 0; i <ll_hour1.getChildCount() ; i++) {
            ll_hour1.getChildAt(i).setBackgroundColor(grey100);
        }
        for (int i = 0; i <ll_hour2.getChildCount() ; i++) {
            ll_hour2.getChildAt(i).setBackgroundColor(grey100);
        }
        for (int i = 0; i <ll_hour3.getChildCount() ; i++) {
            ll_hour3.getChildAt(i).setBackgroundColor(grey100);
        }
        for (int i = 0; i <ll_hour4.getChildCount() ; i++) {
            ll_hour4.getChildAt(i).setBackgroundColor(grey100);
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener{
        void btnEnable(boolean enable);
    }

    /**
     * Stores the new offer as the maximum for every hour from startDate up to, but not including,
     * endDate, after capping endDate at one day from now. It advances the startDate field itself:
     * for 10:00 to 13:00 it writes the 10, 11 and 12 keys and leaves startDate at 13:00. Nothing
     * is redrawn here, and both dates must already be set.
     */
    public void refreshMaxPriceRecord(BigDecimal offerAmount){
        this.offerAmount=offerAmount;
        Date tomorrow = DateUtils.addDays(new Date(), 1);
        if(endDate.after(tomorrow)){
            endDate=tomorrow;
        }
        while (startDate.before(endDate)){
            String key=DateUtils.dateToString(startDate,"yyyy-MM-dd HH");
            maxPriceRecord.put(key,offerAmount);
            startDate=DateUtils.addHour(startDate,1);
        }
    }

}

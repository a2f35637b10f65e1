/*
 * A birthday picker dialog built from three wheels (year, month and day) shown inside an
 * AlertDialog. The constructor inflates the layout, gives each wheel a numeric adapter and a
 * starting position from the given year, 0-based month and day, and sizes the day wheel to that
 * month's length by the Gregorian leap-year rule. Change listeners on the year and month wheels
 * rebuild the day wheel's adapter, so the day range follows both. When the positive button is
 * pressed, the wheel positions are turned back into a year, a 0-based month and a 1-based day and
 * handed to the OnDateSetListener.
 */
package com.alibaba.android.babylon.biz.profile.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.profile.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import unnamed.NumericWheelAdapter;
import unnamed.OnWheelChangedListener;

/**
 * 自定义年月日选择对话框
 */
public class MyDateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Wheel item index i on the year wheel stands for year MIN_YEAR + i, so 1990 is item 90 and
     * 2100 is item 200.
     */
    private static int MIN_YEAR=1900;
    private static int MAX_YEAR = 2100;
    private final OnDateSetListener callBack;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private int selectedYear, selectedMonth, selectedDay;
    private Context context;
    /**
     * Month numbers are kept as strings and matched against String.valueOf(month index + 1); a
     * month in neither list is treated as February.
     */
    String[] thirtyOneDayMonths = {"1","3","5","7","8","10","12"};
    String[] thirtyDayMonths = {"4","6","9","11"};
    final List<String> thirtyOneDayMonthList ;
    final List<String> thirtyDayMonthList ;



    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link java.util.Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    private final Calendar calendar = Calendar.getInstance();


    /**
     * @param context         The context the dialog is to run in.
     * @param callBack        How the parent is notified that the date is set.
     * @param year            The initial year of the dialog.
     * @param monthOfYear     The initial month of the dialog (0-11).
     * @param dayOfMonth      The initial day of the dialog.
     */
    public MyDateTimePickerDialog(Context context,
                                  OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth
    ) {
        super(context);
        this.callBack = callBack;
        this.context = context;
        thirtyOneDayMonthList = Arrays.asList(thirtyOneDayMonths);
        thirtyDayMonthList = Arrays.asList(thirtyDayMonths);

        // The positive button calls this dialog's onClick. The negative button has no listener, so
        // it only dismisses the dialog.
        this.setButton("确定", this);
        this.setButton2("取消", (OnClickListener) null);
        this.setTitle("请选择您的生日");

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nj, null);
        // This pixel size is applied to all three wheels at the end of the constructor, after
        // their adapters are set.
        int itemTextSize = getItemTextSize(getWindow().getWindowManager());

        yearWheel = (WheelView) view.findViewById(R.id.afy);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(MIN_YEAR, MAX_YEAR);

		yearWheel.setAdapter(numericWheelAdapter1);
		yearWheel.setCyclic(true);
        yearWheel.setLabel("年");
		// The year is expected to lie in MIN_YEAR..MAX_YEAR so that it maps to a valid index, for
		// example 2000 maps to item 100.
		yearWheel.setCurrentItem(year - MIN_YEAR);

        monthWheel = (WheelView) view.findViewById(R.id.afz);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
		monthWheel.setAdapter(numericWheelAdapter2);
		monthWheel.setCyclic(true);
        monthWheel.setLabel("月");
		// monthOfYear is 0-11 and matches the wheel index directly: item 0 shows 1 and item 11
		// shows 12.
		monthWheel.setCurrentItem(monthOfYear);

        dayWheel = (WheelView) view.findViewById(R.id.ag0);
		dayWheel.setCyclic(true);

		// Example: monthOfYear 1 (February) is in neither list. For the year 2000, 2000 % 400 == 0
		// gives 29 days. For 1900, the year is divisible by 100 but not by 400, which gives 28.
		if (thirtyOneDayMonthList.contains(String.valueOf(monthOfYear+1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		} else if (thirtyDayMonthList.contains(String.valueOf(monthOfYear+1))) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
		} else if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
		} else {
			dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
		}
		dayWheel.setLabel("日");
		// The day index is the day minus one, so day 15 becomes item 14.
		dayWheel.setCurrentItem(dayOfMonth - 1);

		// A year change only alters the result for February. newValue is the new item index, so
		// adding MIN_YEAR gives the year. The month is read from the month wheel's current item.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + MIN_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (thirtyOneDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (thirtyDayMonthList.contains(String.valueOf(monthWheel.getCurrentItem()+1))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// Example: moving the month wheel to item 1 (February) while the year wheel is on item 104
		// (2004) yields 2004 % 4 == 0, which gives 29 days.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (thirtyOneDayMonthList.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
				} else if (thirtyDayMonthList.contains(String.valueOf(month_num))) {
					dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
				} else {
					if (((yearWheel.getCurrentItem()+MIN_YEAR) % 4 == 0 &&(yearWheel.getCurrentItem()+MIN_YEAR) % 100 != 0)
							|| (yearWheel.getCurrentItem()+MIN_YEAR) % 400 == 0)
						dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
					else
						dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};

		// The listeners are registered after the initial setCurrentItem calls, so setting the
		// starting positions does not notify them.
		yearWheel.addChangingListener(wheelListener_year);
		monthWheel.addChangingListener(wheelListener_month);

		dayWheel.textSize=itemTextSize;
        monthWheel.textSize=itemTextSize;
        yearWheel.textSize=itemTextSize;
        setView(view);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        selectedYear  = yearWheel.getCurrentItem()+MIN_YEAR;
        selectedMonth = monthWheel.getCurrentItem();
        selectedDay   = dayWheel.getCurrentItem() + 1;

        if (callBack != null) {

            callBack.onDateSet(selectedYear, selectedMonth, selectedDay);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 从资源中取得选择器字体的大小
     */
    public int getItemTextSize(WindowManager wm) {
        // The WindowManager argument is not consulted; the size comes from a dimension resource,
        // converted to whole pixels.
        return getContext().getResources().getDimensionPixelSize(R.dimen.bf);
    }

}

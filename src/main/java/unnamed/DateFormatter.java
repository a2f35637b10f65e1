package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {

	public static String formatRelativeDate(long targetDate) {
		return formatRelativeDateTime(targetDate, false);
	}

	/**
	 * Target from an earlier year gives "year年MM月dd日 ". Older than 48 h, or over 24 h with a later
	 * target hour, gives "MM月dd日 ". Under 24 h on the same day gives "今天HH:mm", "N分钟前" or "刚刚".
	 * Anything else gives "昨天HH:mm".
	 */
	public static String formatRelativeDateTime(long targetDate, boolean isAddHour) {
		long now = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);

		int currentYear = calendar.get(Calendar.YEAR);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// This is in milliseconds despite the name.
		long diffSec = now - targetDate;

		calendar.setTimeInMillis(targetDate);
		int year = calendar.get(Calendar.YEAR);

		int monthValue = calendar.get(Calendar.MONTH) + 1;
		String month = monthValue >= 10 ? ""+monthValue : "0" + monthValue;

		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		String day = dayOfMonth >= 10 ? "" + dayOfMonth : "0" + dayOfMonth;

		int h = calendar.get(Calendar.HOUR_OF_DAY);
		String hour = h >= 10 ? "" + h : "0" + h;

		int min = calendar.get(Calendar.MINUTE);
		String minute = min >= 10 ? "" + min : "0" + min;

		StringBuilder stringBuilder = new StringBuilder();
		
		boolean isFullFormat = false;
		if (currentYear > year) {
			stringBuilder.append(year).append("年");
			isFullFormat = true;
		} 
		stringBuilder.append(month).append("月").append(day);

		// The trailing space stays in when isAddHour is false.
		stringBuilder.append("日 ");
		
		if (isAddHour) {
			stringBuilder.append(hour + ":" + minute);
		}
		
		String dateString = "";
		if(isFullFormat){
			dateString = stringBuilder.toString();
		} else if (diffSec >= 172800000 || (diffSec > 86400000 && currentHour < Integer.valueOf(hour))) {
			dateString = stringBuilder.toString();
		} else if (diffSec < 86400000 && currentDay == dayOfMonth) {
			if (diffSec >= 3600000) {
				dateString = "今天" + hour+ ":" + minute;	
			} else if (diffSec >= 60000){
				// Whole minutes, rounded down. Example: 150000 ms gives "2分钟前".
				long minPassed = diffSec / 60000 ;
				dateString = minPassed + "分钟前";
			} else {
				dateString = "刚刚";
			}
		} else {
			dateString = "昨天" + hour + ":" +minute;
		}
		
		return dateString;
	}
	
	/**
	 * The year is shown only outside the current year. Month and day are zero-padded, e.g.
	 * "03月05日".
	 */
	public static String formatMonthDay(long date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int currentYear = calendar.get(Calendar.YEAR);

		calendar.setTimeInMillis(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		
		StringBuilder stringBuilder = new StringBuilder();
		if(year != currentYear){
			stringBuilder.append(year).append("年");
		}
		
		if(month < 10){
			stringBuilder.append("0");
		}
		stringBuilder.append(month).append("月");
		
		if(dayOfMonth < 10){
			stringBuilder.append("0");
		}
		stringBuilder.append(dayOfMonth).append("日");
		
		return stringBuilder.toString();
	}
	
	public static String formatDateTime(long date){
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return inputFormat.format(date);
    }

    public static String formatDateWithPattern(long date, String pattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(pattern);
        return inputFormat.format(date);
    }
}

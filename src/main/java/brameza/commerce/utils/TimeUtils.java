package brameza.commerce.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Message times for lists: "HH:mm" for today, "yyyy-MM-dd" otherwise. A time that is not
 * "yyyy-MM-dd HH:mm[:ss]" is shown as given.
 */
public class TimeUtils {

	public static String formatTime(String time) {
		if (StringUtils.isEmpty(time))
			return "";
		String text = time.replace('T', ' ').replace('/', '-');
		Date date = null;
		for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
				break;
			} catch (ParseException e) {
				date = null;
			}
		}
		if (date == null)
			return time;
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		return day.equals(today) ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date) : day;
	}
}

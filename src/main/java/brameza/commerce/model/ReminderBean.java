package brameza.commerce.model;

/**
 * The school's notice shown on the home page; interval is in hours, "0" means show once.
 */
public class ReminderBean {
	public String title;
	public String content;
	public String startDate = "";
	public String endDate = "";
	public String interval;

	public String getInterval() {
		return interval;
	}
}

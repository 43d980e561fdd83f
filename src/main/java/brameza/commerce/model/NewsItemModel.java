package brameza.commerce.model;

/**
 * One message channel (tab) of the message page: id, Chinese and English names, page url.
 */
public class NewsItemModel {
	public String id;
	public String name;
	public String ename;
	public String url;
}

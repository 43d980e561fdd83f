package brameza.commerce.model;

/**
 * Answer of NoBase/GetPayUrls: requestid carries the pay URL and message the websocket address.
 */
public class PayUrlBean {
	public String retcode;
	public String message;
	public String requestid;
	public String requesttime;
	public String appUpdate;
}

package brameza.commerce.model;

/**
 * Cloud-wallet pay codes (accounting/barCode); the beans are filled by Gson.
 */
public class CloudPayCode {

	public static class ObjsBean {
		private String prePayId;

		public String getPrePayId() {
			return prePayId;
		}
	}
}

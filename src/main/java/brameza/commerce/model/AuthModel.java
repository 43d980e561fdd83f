/*
 * Beans that Gson fills from parts of the authorization JSON. Field names must match the JSON keys
 * exactly, capitals and spelling included, so renaming a field breaks its mapping; missing keys
 * leave null or 0.
 */
package brameza.commerce.model;

import java.util.List;

/**
 * Parts of the school's authorization answer read with Gson: "privacyPolicy" and "seas" (skins).
 */
public class AuthModel {

	public static class PrivacyPolicyBean {
		/**
		 * An int, so the answer has to carry a number under this key.
		 */
		private int isOpen;
		private String verson;

		public int getIsOpen() {
			return isOpen;
		}

		public String getVerson() {
			return verson;
		}
	}

	public static class SeasBean {
		private List<Sea> seas;

		public List<Sea> getSeas() {
			return seas;
		}
	}

	public static class Sea {
		private String Title;
		private String LUrl;
		private String PUrl;
		private String Param1;
		private String Param2;

		public String getTitle() {
			return Title;
		}

		public String getLUrl() {
			return LUrl;
		}

		public String getPUrl() {
			return PUrl;
		}

		public String getParam1() {
			return Param1;
		}

		public String getParam2() {
			return Param2;
		}
	}
}

/*
 * Gson fills one bean per entry of the card list answer, so field names must match the JSON keys.
 * Missing keys leave numbers at 0 and strings null.
 */
package brameza.commerce.model;

/**
 * Cloud-wallet card list ("objs" of payment/paySequences); the beans are filled by Gson.
 */
public class CloudPayCardList {

	public static class ObjsBean {
		private int seqNo;
		private String payAcctId;
		private String payPrdCode;
		private String payPrdName;
		private String prdCode;
		private float balance;

		public int getSeqNo() {
			return seqNo;
		}

		public String getPayAcctId() {
			return payAcctId;
		}

		public String getPayPrdCode() {
			return payPrdCode;
		}

		public String getPayPrdName() {
			return payPrdName;
		}

		public String getPrdCode() {
			return prdCode;
		}

		public float getBalance() {
			return balance;
		}
	}
}

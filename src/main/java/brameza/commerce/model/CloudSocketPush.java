package brameza.commerce.model;

import java.io.Serializable;

/**
 * Push received on the cloud-card websocket.
 */
public class CloudSocketPush {

	/** The pay result carried by a push; passed to the result screen as a Serializable extra. */
	public static class MsgContent implements Serializable {
		private String payPrdName;
		private String payAcctId;
		private String amount;
		private String transactionDate;

		@Override
		public String toString() {
			return payPrdName + " " + amount + " " + transactionDate;
		}
	}
}

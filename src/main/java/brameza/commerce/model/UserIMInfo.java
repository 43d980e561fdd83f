/*
 * Holds an IM id, password and flag parsed from the JSON keys "imid", "im_pwd" and "isIMUser", and
 * keeps them as a Parcel under the single pref key "UserIMInfo" through save(), load() and
 * remove().
 */
package brameza.commerce.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.PrefsUtils;

public class UserIMInfo implements Parcelable { 
	public String strIMId = "";
	public String strIMPwd = "";
	public boolean isIMUser= false;

	public UserIMInfo() {
		super();

	}
 
	public UserIMInfo(JSONObject obj) {
		 
		// Missing keys keep the empty or false defaults; a JSONException stops parsing at the
		// failing key.
		if (obj != null) { 
			try {
				if (obj.has("imid")) {
					strIMId = obj.getString("imid");
				}
				
				if (obj.has("im_pwd")) {
					strIMPwd = obj.getString("im_pwd");
				}
				
				if (obj.has("isIMUser")) {
					isIMUser = obj.getBoolean("isIMUser");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public UserIMInfo(Parcel parcel) {
		if(parcel == null) return;
		strIMId = parcel.readString();
		strIMPwd = parcel.readString();
		// The boolean travels as one byte, 1 for true and 0 for false, matching writeToParcel.
		isIMUser = parcel.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strIMId);
		dest.writeString(strIMPwd);
		dest.writeByte((byte) (isIMUser ? 1 : 0));
	}

	public static UserIMInfo load() {
		Parcel parcel = PrefsUtils.getParcel("UserIMInfo");
		// A null Parcel yields the defaults: empty strings and false.
		return new UserIMInfo(parcel);
	}

	public void save() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		PrefsUtils.putParcel("UserIMInfo", parcel);
	}
	
	public static void remove() {
		PrefsUtils.remove("UserIMInfo");
	}
 
	@Override
	public String toString() {
		return "UserIMInfo [strIMId=" + strIMId + ", strIMPwd=" + strIMPwd
				+ ", isIMUser=" + isIMUser + "]";
	}
}

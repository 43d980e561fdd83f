/*
 * Holds an id and a code parsed from the JSON keys "id" and "C", and stores them as a Parcel under
 * the pref key "UserVerifyCode" through save(), load() and remove().
 */
package brameza.commerce.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.PrefsUtils;

public class UserVerifyCode implements Parcelable {
	private String id = "";
	public String code = "";
	public UserVerifyCode(JSONObject obj) {
		if(obj == null) return;
		try {
			if (obj.has("id")) {
				id = obj.getString("id");
			}
			if (obj.has("C")) {
				code = obj.getString("C");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
	public String getVerifyCode(){
		return code;
	}

	public UserVerifyCode(Parcel parcel) {
		if (parcel == null)
			return;

		// The read order must match writeToParcel: id, then code.
		id = parcel.readString();
		code = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
	}
	
	public void save() {
    	Parcel parcel = Parcel.obtain();  
    	writeToParcel(parcel, 0); 
		PrefsUtils.putParcel("UserVerifyCode", parcel); 
	}

	public static UserVerifyCode load() {
		Parcel parcel = PrefsUtils.getParcel("UserVerifyCode");
		// A null Parcel gives an instance with both fields empty, because the constructor returns
		// early.
		return new UserVerifyCode(parcel);
	}
	
	public static void remove() {
		PrefsUtils.remove("UserVerifyCode");
	}
 
}

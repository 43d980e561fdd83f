/*
 * Holds a per-school system profile of ten string fields, filled from a JSON object, a Parcel or
 * Gson. save() stores two copies under keys that end in the school id: a Parcel under
 * "SysProfileModel"+schoolId and the toString() text under "SysProfileModel_str"+schoolId. load()
 * reads the Parcel first and parses the text with Gson only when no Parcel comes back. The Parcel
 * constructor and writeToParcel must keep the same field order.
 */
package brameza.commerce.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.PrefsUtils;

public class SysProfileModel implements Parcelable {
	private String strId;
	private String schoolId;
	private String serviceType;
	private String description;
	private String versionCode;
	private String versionUrl;
	private String createTime;
	private String createUser;
	private String isEnable;
	private String versionInfo;
	
	public SysProfileModel() {
		
	}
	
	public SysProfileModel(JSONObject obj) {
		if(obj == null) return;
		// All fields share one try block, so a JSONException on one key stops parsing and leaves
		// every later field null.
		try {
			if (obj.has("id")) {
				// The id is read as an int and turned into a string, e.g. 42 becomes "42"; a value
				// that cannot be read as a number throws here.
				strId = "" + obj.getInt("id");
			}
			if (obj.has("schoolId")) {
				schoolId = obj.getString("schoolId");
			}
			if (obj.has("serviceType")) {
				serviceType = obj.getString("serviceType");
			}
			if (obj.has("description")) {
				description = obj.getString("description");
			}
			if (obj.has("versionCode")) {
				versionCode = obj.getString("versionCode");
			}
			if (obj.has("versionUrl")) {
				versionUrl = obj.getString("versionUrl");
			}
			if (obj.has("createTime")) {
				createTime = obj.getString("createTime");
			}
			if (obj.has("createUser")) {
				createUser = obj.getString("createUser");
			}
			if (obj.has("isEnable")) {
				isEnable = obj.getString("isEnable");
			}
			if (obj.has("versionInfo")) {
				versionInfo = obj.getString("versionInfo");
			}		 
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
	public SysProfileModel(Parcel parcel) {
		if(parcel == null) return;
		// Reads the ten strings in exactly the order writeToParcel writes them; reordering either
		// side shifts every value.
		strId = parcel.readString();
		schoolId = parcel.readString();
		serviceType = parcel.readString();
		description = parcel.readString();
		versionCode = parcel.readString();
		versionUrl = parcel.readString();
		createTime = parcel.readString();
		createUser = parcel.readString();
		isEnable = parcel.readString();
		versionInfo = parcel.readString();
	}
	
	public static final Parcelable.Creator<SysProfileModel> CREATOR = new Parcelable.Creator<SysProfileModel>() {
		@Override
		public SysProfileModel createFromParcel(Parcel source) {
			return new SysProfileModel(source);
		}

		@Override
		public SysProfileModel[] newArray(int size) {
			return new SysProfileModel[size];
		}
	};
	
	public String getVersionCheckUrl() {
		// Null fields are concatenated as "null"; e.g. versionUrl "base" and versionCode "12" give
		// "base?versionCode=12".
		return versionUrl + "?versionCode=" + versionCode;
	}
	
	public String getVersion() {
		// Returns "" instead of null, so callers can concatenate or compare the result directly.
		return (null==versionCode)?"":versionCode;
	}
	
	public String getSchoolId() {
		return (null==schoolId)?"":schoolId;
	}
	
 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strId);
		dest.writeString(schoolId);
		dest.writeString(serviceType);
		dest.writeString(description);
		dest.writeString(versionCode);
		dest.writeString(versionUrl);
		dest.writeString(createTime);
		dest.writeString(createUser);
		dest.writeString(isEnable);
		dest.writeString(versionInfo);
	}

	public static SysProfileModel load(String schoolId) {
		// For schoolId "7" this reads the key "SysProfileModel7"; a non-null Parcel is used as is,
		// with no version marker to check.
		Parcel parcel = PrefsUtils.getParcel("SysProfileModel" + schoolId);
		if (parcel != null) {
			return new SysProfileModel(parcel);
		}
		// 从sp获取字符串对象，转成对象
		Log.e("SysProfileModel","get value:=================" );
		String savedText = PrefsUtils.getString("SysProfileModel_str" + schoolId);
		Gson gson = new Gson();
		// Gson returns null for a null or empty string, so the method falls back to a blank
		// instance and never returns null.
		SysProfileModel model = gson.fromJson(savedText, SysProfileModel.class);
		if (model == null) {
			model = new SysProfileModel();
		}
		 
		return model;
	}

	public void save(String schoolId) {
		// Stores the same data twice: a Parcel for the first path of load() and the toString()
		// text for its Gson fallback.
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		PrefsUtils.putParcel("SysProfileModel" + schoolId, parcel);
		Log.e("SysProfileModel","save:================= " + this.toString());
		PrefsUtils.putString("SysProfileModel_str" + schoolId, this.toString());
	}
 	      
 
	 @Override
	public String toString() {
		 return "{strId:"+"\""+ strId +"\""+", "+ 
		 		   "schoolId:"+"\""+ schoolId +"\""+", "+
		 		   "serviceType:"+"\""+ serviceType +"\""+", "+
		 		   "description:"+"\""+ description +"\""+", "+
		 		   "versionCode:"+"\""+ versionCode +"\""+", "+
		 		   "versionUrl:"+"\""+ versionUrl +"\""+", "+
		 		   "createTime:"+"\""+ createTime +"\""+", "+
		 		   "createUser:"+"\""+ createUser +"\""+", "+
		 		   "isEnable:"+"\""+ isEnable +"\""+", "+
		 		   "versionInfo:"+"\""+ versionInfo +"\""+"}"; 
	}

}

/*
 * Holds a user profile and keeps it in two stores: a t_person row in SQLite, written by the JSON
 * constructor, and a versioned Parcel under the pref key "UserMeInfo", written by save(). load()
 * reads the row with _id=1 and falls back to the Parcel when that row is missing or lacks
 * effective data. getToken() calls load() instead of using its own field. The Parcel starts with
 * strVersion and is read back only when that marker matches, so writeToParcel and the Parcel
 * constructor must list fields in the same order.
 */
package brameza.commerce.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brameza.xuepay.db.DatabaseHelper;
import com.brameza.xuepay.util.CacheHelperImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.LogUtils2;
import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.utils.StringUtils;

@SuppressLint("ParcelCreator")
public class UserMe implements Parcelable {
	/**
	 * Written first in every Parcel; the Parcel constructor ignores the rest when the stored
	 * marker differs.
	 */
	private String strVersion = "1.0";
	public String user_sno = "";
	public String user_name="";
    private String user_phoneNumber = "";
    private String user_nickname = "";
    private String univName= "";
    public String department_name= "";
	public String department_code= "";
	private String classname= "";
    private String classcode= "";
	private String userHostelName= "";
	private String gender= "";
	private String idno= ""; 
  	public String no = "";
	private String user_account ="";  //一卡通号
	private String user_school_id= "";
	/**
	 * "0" marks a missing token: isEffectiveData rejects it, and getToken looks elsewhere when it
	 * sees it.
	 */
	private String token = "0";
	public String qrcertstatus = "";
	/**
	 * Not part of the Parcel; it is filled only from the JSON "user_acclist" or the t_person row.
	 */
	public List<String> accountList = new ArrayList<String>(10); //虚拟卡列表

	public UserMe() {
		super();
	}

	/**
	 * Besides parsing, this constructor inserts a t_person row, stores accountList in the pref ACCOUNTLIST and
	 * calls save(). Building an instance from JSON therefore has persistent side effects.
	 */
	public UserMe(JSONObject obj) {
		LogUtils2.log("UserMe-constructor(JSONObject obj):obj= " + obj);
		if(obj == null) return;
		try {
			if (obj.has("user_sno")) {
				user_sno = obj.getString("user_sno");
			}

			if (obj.has("user_name")) {
				user_name = obj.getString("user_name");
			}

			if (obj.has("user_phoneNumber")) {
				user_phoneNumber = obj.getString("user_phoneNumber");
			}
			if (obj.has("user_nickname")) {
				user_nickname = obj.getString("user_nickname");
			}

			if (obj.has("univName")) {
				univName = obj.getString("univName");
			}

			if (obj.has("department_name")) {
				department_name = obj.getString("department_name");
			}

			if (obj.has("department_code")) {
				department_code = obj.getString("department_code");
			}

			if (obj.has("classname")) {
				classname = obj.getString("classname");
			}

			if (obj.has("classcode")) {
				classcode = obj.getString("classcode");
			}

			if (obj.has("userHostelName")) {
				userHostelName = obj.getString("userHostelName");
			}

			if (obj.has("gender")) {
				gender = obj.getString("gender");
			}

			if (obj.has("idno")) {
				idno = obj.getString("idno");
			}

			if (obj.has("sourcetype")) {
				// The token comes from the JSON key "sourcetype" and goes to the column of the
				// same name.
				token = obj.getString("sourcetype");
			}

			if (obj.has("user_account")) {
				user_account = obj.getString("user_account");
			}

			// When both "user_sno" and "SNO" are present, "SNO" wins because it is read later.
			if (obj.has("SNO")) {
				user_sno = obj.optString("SNO");
			}
			if (obj.has("no")) {
				no = obj.optString("no");
			}

			DatabaseHelper databaseHelper = new DatabaseHelper(XuePayApplication.getContext());
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			// The row mirrors the parsed fields; the user_sno and SNO columns get the same value,
			// and no goes to no_str.
			ContentValues cv = new ContentValues();
			cv.put("user_sno", user_sno);
			cv.put("user_phoneNumber", user_phoneNumber);
			cv.put("user_nickname", user_nickname);
			cv.put("user_name", user_name);
			cv.put("univName", univName);
			cv.put("department_name", department_name);
			cv.put("department_code", department_code);
			cv.put("classname", classname);
			cv.put("classcode", classcode);
			cv.put("userHostelName", userHostelName);
			cv.put("gender", gender);
			cv.put("idno", idno);
			cv.put("sourcetype", token);
			cv.put("user_account", user_account);
			cv.put("SNO", user_sno);
			cv.put("no_str", no);
			if ( obj.has("user_acclist")) {
				JSONArray array = null;
				try {
					array = obj.getJSONArray("user_acclist");
					for(int i = 0; i < array.length(); i++){
						// Each element is re-parsed from its string form and must hold an
						// "ACCOUNT" key; a missing key throws and ends the loop.
						JSONObject jsonObject = new JSONObject(array.get(i).toString());
						String sno = jsonObject.getString("ACCOUNT");
						// Adding at index i on the fresh list appends, so the order follows the
						// JSON array.
						accountList.add(i,sno);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when the loop failed, so the pref may get a partial or empty list.
				PrefsUtils.put("ACCOUNTLIST",accountList);
				if (array != null) {
					String account_list = array.toString();
					cv.put("user_acclist", account_list);
				}
			}
			// insert returns the new row id or -1 on failure; a failure is only logged and save()
			// still runs.
			long insert = db.insert("t_person", null, cv);
			LogUtils2.log("UserMe-constructor(JSONObject obj):insert result= " + insert);
			if(insert==-1) {
				LogUtils2.log("UserMe-constructor(JSONObject obj):insert 失败");
			}
			save();
		} catch (JSONException e) {
			LogUtils2.log("UserMe-constructor(JSONObject obj)："+"异常= " + e.getMessage());
			e.printStackTrace();
		}
	}

	private boolean isEffectiveData(){
		// Empty sno and name together, or a token of "0", count as no data; e.g. sno "" and name
		// "" with token "abc" is still rejected.
		return !TextUtils.isEmpty(user_sno+user_name) && !"0".equals(token);
	}

	public UserMe(Parcel parcel) {
		if (parcel == null)
			return;
		String ver = parcel.readString();
		// On a null or different marker every field keeps its default of "" (token "0").
		if (ver != null && ver.equals(strVersion)) {
			user_sno = parcel.readString();
			user_name =  parcel.readString();
	        user_phoneNumber = parcel.readString();
	        user_nickname = parcel.readString();
	        univName= parcel.readString();
	        department_name = parcel.readString();
			department_code = parcel.readString();
			classname = parcel.readString();
			classcode = parcel.readString();
			userHostelName = parcel.readString();    
			gender = parcel.readString();
			idno  = parcel.readString();
			user_school_id = parcel.readString();
			// user_school_id and token sit between idno and user_account, mirroring writeToParcel.
			token = parcel.readString();
			user_account = parcel.readString();
		}
	}

	/**
	 * @描述：判断两个用户是否相同
	 */
	public boolean equals(UserMe useMe) {
		// Side effect: this instance takes the other's token before any comparison, even when the
		// result is false.
		if (useMe != null)
			updateToken(useMe.token);
		if (useMe == null)
			return false;
		boolean result = true;
		// Compares sno, department name, department code, gender and account; the first three
		// return early, and phone and name are not compared.
		if (!user_sno.equals(useMe.user_sno))
			result = false;
		if (!result)
			return result;
		if (!department_name.equals(useMe.department_name))
			result = false;
		if (!result)
			return result;
		if (!department_code.equals(useMe.department_code))
			result = false;
		if (!result)
			return result;
		if (!gender.equals(useMe.gender))
			result = false;
		
		//一卡通信息
		if (!user_account.equals(useMe.user_account))
			result = false;
		
		return result;
	}
	
	/**
	 * 判断是否需要更新一卡通和手机号
	 */
	public boolean bNeedsUpdate(UserMe useMe)
	{
		// Only phone number and account are checked; a null argument counts as needing an update.
		if( useMe ==null )
			return true;
		
		if( !user_phoneNumber.equals(useMe.user_phoneNumber))
			return true;
		
		if( !user_account.equals(useMe.user_account))
			return true;
		
		return false;
	}
	
	public String getUserSno() {
		return user_sno;
	}
 
	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClasscode() {
		return classcode;
	}

	public void setClasscode(String classcode) {
		this.classcode = classcode;
	}

	public String getUserName() {
		return user_name;
	}
 
	public String getUserNickName() {
		return user_nickname;
	}

	public String getUnivName() {
		return univName;
	 
	}

	public String getDepartmentName() {
		return department_name;
	}
	public String getDepartmentCode() {
		return department_code;
	}
	

	public String getHostelName() {
		return userHostelName;
	}
	public String getGender() {
		return gender;
	}
	public String getPhoneNumber() {
		return user_phoneNumber;
	}
	
	public String getIdno() {
		return idno;
	}

	private void updateToken(String token){
		LogUtils2.log("UserMe:updateToken()");
		// Not saved; the new value lives only in this instance until save() is called.
		this.token = token;
	}

	public void updateAccount(String account){
		LogUtils2.log("UserMe:updateAccount():" + account);
		this.user_account = account;
		// The change is written only to the UserMeInfo Parcel, not to t_person, and load() prefers
		// the row when it holds effective data.
		save();
	}


	
	public String getToken() {
		// Ignores this instance's token: load() runs the database query up to three times, and a
		// stored token of "0" or empty defers to CacheHelperImpl.
		if( "0".equals(UserMe.load().token) ||
				StringUtils.isEmpty(UserMe.load().token) ){
			String token = new CacheHelperImpl(XuePayApplication.getContext()).getToken();
			LogUtils2.log("UserMe:TokenManagerSpImpl-getToken()");
			return token;
		}else{
			String token = UserMe.load().token;
			LogUtils2.log("UserMe:UserMe.load().token");
			return token;
		}
	}

	public String getAccount() {
		return user_account;
	}
	public String getGrade() {

		return "";
	}
	public String getUserPassword() {

		return "";
	}

	public List<String> getAccountList() {
		// Returns the live list, not a copy.
		return accountList;
	}
	


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {	

		dest.writeString(strVersion);
		dest.writeString(user_sno);
		dest.writeString(user_name);
		dest.writeString(user_phoneNumber);
		dest.writeString(user_nickname);
		dest.writeString(univName); 
		dest.writeString(department_name);
		dest.writeString(department_code);
		dest.writeString(classname);
		dest.writeString(classcode);
		dest.writeString(userHostelName);
		dest.writeString(gender);
		dest.writeString(idno);
		dest.writeString(user_school_id);
		// Normalizes an empty or missing token to "0" and writes it back into the field.
		if(token == null || token.equals("")){
			token = "0";
		}
		dest.writeString(token);
		dest.writeString(user_account);   
	}

	public void save() {
		LogUtils2.log("UserMe:save()");
		LogUtils2.log("UserMe:save(): user_sno="+user_sno);
    	
		// Only the UserMeInfo Parcel is written; in this class t_person changes only in the JSON
		// constructor.
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		PrefsUtils.putParcel("UserMeInfo", parcel);
	}

	public static UserMe load() {
		LogUtils2.log("UserMe:load()");
		UserMe userMe = new UserMe();

		DatabaseHelper databaseHelper = new DatabaseHelper(XuePayApplication.getContext());
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Only the row with _id=1 is read; with no such row the loop never runs and every field
		// keeps its default.
		Cursor cursor = db.rawQuery("select * from t_person where _id=1", null);
		if(cursor != null) {
			LogUtils2.log("UserMe:load():cursor != null");
			while (cursor.moveToNext()){
				userMe.user_sno = cursor.getString(cursor.getColumnIndex("user_sno"));
				userMe.user_phoneNumber = cursor.getString(cursor.getColumnIndex("user_phoneNumber"));
				userMe.user_nickname = cursor.getString(cursor.getColumnIndex("user_nickname"));
				userMe.univName = cursor.getString(cursor.getColumnIndex("univName"));
				// 注意：初始情况下，数据库没有‘user_name’这一列，可以不处理，缺省值为空 "",若 数据库已经有了‘user_name’这一列，则处理。
				if( db.getVersion() >= 2 ) {
					userMe.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
				}

				userMe.department_name = cursor.getString(cursor.getColumnIndex("department_name"));
				userMe.department_code = cursor.getString(cursor.getColumnIndex("department_code"));
				userMe.classname = cursor.getString(cursor.getColumnIndex("classname"));
				userMe.classcode = cursor.getString(cursor.getColumnIndex("classcode"));
				userMe.userHostelName = cursor.getString(cursor.getColumnIndex("userHostelName"));
				userMe.gender = cursor.getString(cursor.getColumnIndex("gender"));
				userMe.idno = cursor.getString(cursor.getColumnIndex("idno"));
				userMe.token = cursor.getString(cursor.getColumnIndex("sourcetype"));
				userMe.user_account = cursor.getString(cursor.getColumnIndex("user_account"));
				// The column holds the JSON array text of the user_acclist objects, so each
				// element added here is a full object string, not the bare ACCOUNT value.
				String account_list = cursor.getString(cursor.getColumnIndex("user_acclist"));
				userMe.accountList = new ArrayList<String>() ;
				if (!StringUtils.isEmpty(account_list)) {
					try {
						JSONArray array = new JSONArray(account_list);
						for(int i = 0; i < array.length(); i++){
							userMe.accountList.add(i,array.get(i).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			LogUtils2.log("UserMe:load():cursor != null: 查询数据库结束-userMe= " + userMe);
			cursor.close();
		} else if((!StringUtils.isEmpty(new UserMe(PrefsUtils.getParcel("UserMeInfo")).user_sno))
				&&(!StringUtils.isEmpty(new UserMe(PrefsUtils.getParcel("UserMeInfo")).user_account))){
			userMe =  new UserMe(PrefsUtils.getParcel("UserMeInfo"));
			LogUtils2.log("UserMe:load():cursor ==null: 在sp中获取UserMeInfo信息：userMe="+userMe);
		}
		// Covers an empty or token-"0" result from either source; the Parcel result is returned
		// even if it is just as empty.
		if (!userMe.isEffectiveData()) {
			LogUtils2.log("UserMe:load():userMe 无效，使用sp再获取一遍！");
			userMe = new UserMe(PrefsUtils.getParcel("UserMeInfo"));
		}
		LogUtils2.log("UserMe:load():最终结果：" + userMe);
		return userMe;
	}

	public static void remove() {
		LogUtils2.log("UserMe:remove()");
		// Clears only the pref Parcel; the t_person row stays, so load() can still return it.
		PrefsUtils.remove("UserMeInfo");
	}

	@Override
	public String toString() {
		return "UserMe [strVersion=" + strVersion + ", user_sno=" + user_sno
				+ ", user_name=" + user_name 
				+ ", user_phoneNumber=" + user_phoneNumber  
				+ ", user_nickname=" + user_nickname  
				+ ", user_name=" + user_name  
				+ ", univName=" + univName 
				+ ", department_name=" + department_name 
				+ ", department_code=" + department_code 
				+ ", classname=" + classname 
				+ ", classcode=" + classcode 
				+ ", userHostelName=" + userHostelName 
				+ ", gender=" + gender 
				+ ", idno=" + idno 
				+ ", user_school_id=" + user_school_id 
				+ ", token=" + token 
				+ ", user_account=" + user_account   
				+ "]";
	}
}

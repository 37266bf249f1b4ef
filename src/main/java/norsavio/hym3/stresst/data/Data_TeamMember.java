/*
 * Holds name and id pairs parsed from a JSON array in two parallel lists; CF_setData replaces them
 * as a whole, and they are parceled in a fixed order.
 */
package norsavio.hym3.stresst.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_TeamMember implements Parcelable{
	private ArrayList<String> arrName;
	private ArrayList<String> arrId;
	
	public Data_TeamMember()
	{
		setInit();
	}
	
	public Data_TeamMember(Parcel p_parcel)
	{
		setInit();
		
		readFromParcel(p_parcel);
	}
	
	private void setInit()
	{
		arrName = new ArrayList<String>();
		arrId = new ArrayList<String>();
	}
	
	public void CF_clearData()
	{
		arrName.clear();
		arrId.clear();
	}
	
	/**
	 * The count comes from the id list; both lists grow together in addData.
	 */
	public int CF_getCount()
	{
		return arrId.size();
	}
	
	public String CF_getName(int p_index)
	{
		return arrName.get(p_index);
	}
	
	public String CF_getId(int p_index)
	{
		return arrId.get(p_index);
	}
	
	public void CF_setData(JSONArray p_jsonArray) throws JSONException
	{
		// Clearing first makes each call a full replacement, and an empty array leaves no members.
		CF_clearData();
		
		for(int i=0; i<p_jsonArray.length(); i++)
		{
			addData(p_jsonArray.getJSONObject(i));
		}
	}
	
	private void addData(JSONObject p_jsonObject) throws JSONException
	{
		// A missing key throws JSONException, and the name of that row may already have been
		// appended.
		arrName.add(p_jsonObject.getString("name"));
		arrId.add(p_jsonObject.getString("id"));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p_parcel, int p_flags) {
		// The name list goes first, and readFromParcel reads the lists in the same order.
		p_parcel.writeStringList(arrName);
		p_parcel.writeStringList(arrId);
	}
	
	public void readFromParcel(Parcel p_parcel)
	{
		p_parcel.readStringList(arrName);
		p_parcel.readStringList(arrId);
	}
	
	public static final Creator<Data_TeamMember> CREATOR = new Creator<Data_TeamMember>() {
		
		@Override
		public Data_TeamMember createFromParcel(Parcel source) {
			return new Data_TeamMember(source);
		}
		
		@Override
		public Data_TeamMember[] newArray(int size) {
			return new Data_TeamMember[size];
		}
	};
}

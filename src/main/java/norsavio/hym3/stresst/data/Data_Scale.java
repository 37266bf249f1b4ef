/*
 * Holds scale rows from a JSON array as three parallel string lists, with one code and two names
 * per row. CF_setData replaces the contents. Lookups convert between a code and its row index, and
 * the name getters return the Korean names. The lists are parceled in one fixed order.
 */
package norsavio.hym3.stresst.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_Scale implements Parcelable{
	private ArrayList<String> arrScaleCode;
	private ArrayList<String> arrScaleNameKor;
	private ArrayList<String> arrScaleNameEng;
	
	public Data_Scale()
	{
		setInit();
	}
	
	public Data_Scale(Parcel p_parcel)
	{
		setInit();
		
		readFromParcel(p_parcel);
	}
	
	private void setInit()
	{
		arrScaleCode = new ArrayList<String>();
		arrScaleNameKor = new ArrayList<String>();
		arrScaleNameEng = new ArrayList<String>();
	}
	
	public void CF_clearData()
	{
		arrScaleCode.clear();
		arrScaleNameKor.clear();
		arrScaleNameEng.clear();
	}
	
	/**
	 * Returns the live list, so edits made by the caller change this object.
	 */
	public ArrayList<String> CF_getScaleNameList()
	{
		return arrScaleNameKor;
	}
	
	public String CF_getScaleCode(int p_index)
	{
		return arrScaleCode.get(p_index);
	}
	
	public String CF_getScaleName(int p_index)
	{
		return arrScaleNameKor.get(p_index);
	}
	
	/**
	 * Compares codes with equals and gives the first matching index, or -1 if the code is absent.
	 */
	public int CF_getIndexOfScale(String p_code)
	{
		return arrScaleCode.indexOf(p_code);
	}
	
	public void CF_setData(JSONArray p_jsonArray) throws JSONException
	{
		// Clearing first makes each call a full replacement, and an empty array leaves no rows.
		CF_clearData();
		
		for(int i=0; i<p_jsonArray.length(); i++)
		{
			addData(p_jsonArray.getJSONObject(i));
		}
	}
	
	private void addData(JSONObject p_jsonObject) throws JSONException
	{
		arrScaleCode.add(p_jsonObject.getString("scaleCode"));
		arrScaleNameKor.add(p_jsonObject.getString("scaleNameKor"));
		arrScaleNameEng.add(p_jsonObject.getString("scaleNameEng"));
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p_parcel, int p_flags) {
		// This order must match readFromParcel.
		p_parcel.writeStringList(arrScaleCode);
		p_parcel.writeStringList(arrScaleNameKor);
		p_parcel.writeStringList(arrScaleNameEng);
	}
	
	public void readFromParcel(Parcel p_parcel)
	{
		p_parcel.readStringList(arrScaleCode);
		p_parcel.readStringList(arrScaleNameKor);
		p_parcel.readStringList(arrScaleNameEng);
	}
	
	public static final Creator<Data_Scale> CREATOR = new Creator<Data_Scale>() {
		
		@Override
		public Data_Scale createFromParcel(Parcel source) {
			return new Data_Scale(source);
		}
		
		@Override
		public Data_Scale[] newArray(int size) {
			return new Data_Scale[size];
		}
	};
}

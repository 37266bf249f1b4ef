/*
 * Holds rows parsed from a JSON array as parallel lists, so index i of every list describes the
 * same row. CF_setData clears all lists and appends one entry per JSON object, so each call
 * replaces the previous contents. Getters return single values by index, the live lists, or dates
 * reformatted with CommonFunction.CF_getDayOfWeek. The Parcel constructor creates empty lists and
 * then has readFromParcel fill them in the same order writeToParcel used.
 */
package norsavio.hym3.stresst.data;

import android.os.Parcel;
import android.os.Parcelable;

import norsavio.hym3.stresst.CommonFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_After implements Parcelable{
	/**
	 * Entry i of each list belongs to row i, and CF_getCount reads the size of this list, so every
	 * write path must add to all six lists together.
	 */
	private ArrayList<Integer> arrAfterNo;
	private ArrayList<Integer> arrNum;
	private ArrayList<Integer> arrcntSend;
	private ArrayList<Boolean> arrFlagMsg;
	private ArrayList<Boolean> arrFlagSend;
	private ArrayList<String> arrSendDate;
	
	public Data_After()
	{
		setInit();
	}
	
	public Data_After(Parcel p_parcel)
	{
		// The lists must exist before readFromParcel runs, because it reads into the existing
		// lists rather than creating them.
		setInit();
		
		readFromParcel(p_parcel);
	}
	
	private void setInit()
	{
		arrAfterNo = new ArrayList<Integer>();
		arrNum = new ArrayList<Integer>();
		arrcntSend = new ArrayList<Integer>();
		arrFlagMsg = new ArrayList<Boolean>();
		arrFlagSend = new ArrayList<Boolean>();
		arrSendDate = new ArrayList<String>();
	}
	
	public void CF_clearData()
	{
		arrAfterNo.clear();
		arrNum.clear();
		arrcntSend.clear();
		arrFlagMsg.clear();
		arrFlagSend.clear();
		arrSendDate.clear();
	}
	
	public int CF_getCount()
	{
		return arrAfterNo.size();
	}
	
	/**
	 * Returns the field itself, not a copy, so a caller that edits the list changes this object;
	 * the other list getters behave the same way.
	 */
	public ArrayList<Integer> CF_getNumList()
	{
		return arrNum;
	}
	
	public ArrayList<Integer> CF_getCntSendList()
	{
		return arrcntSend;
	}
	
	public ArrayList<Boolean> CF_getFlagSendList()
	{
		return arrFlagSend;
	}
	
	public ArrayList<Boolean> CF_getFlagMsgList()
	{
		return arrFlagMsg;
	}
	
	public int CF_getAfterNo(int p_index)
	{
		return arrAfterNo.get(p_index);
	}
	
	public ArrayList<String> CF_getDateList()
	{
		return arrSendDate;
	}
	
	public ArrayList<String> CF_getConvertDateList()
	{
		ArrayList<String> tmp_arrDate = new ArrayList<String>();
		
		// Each date is split on dashes and its parts are parsed as numbers, so a month part of 03
		// prints as 3. A value without three parts throws here, unlike in CF_getConvertDate.
		for(int i = 0; i < arrSendDate.size(); i++)
		{
			String[] tmp_sendDate = arrSendDate.get(i).split("-");
			int tmp_year = Integer.parseInt(tmp_sendDate[0]);
			int tmp_month = Integer.parseInt(tmp_sendDate[1]);
			int tmp_dayOfMonth = Integer.parseInt(tmp_sendDate[2]);
			String tmp_dayOfWeek = CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth);
			tmp_arrDate.add(tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + " " + tmp_dayOfWeek + "요일");
		}
		
		return tmp_arrDate;
	}
	
	public String CF_getConvertDate(int p_index)
	{
		String tmp_date = arrSendDate.get(p_index);
		String[] tmp_dateArr = tmp_date.split("-");
		// Only a value with exactly three dash parts is reformatted, with the weekday in
		// parentheses; any other value is returned as stored.
		if(tmp_dateArr.length == 3)
		{
			int tmp_year = Integer.parseInt(tmp_dateArr[0]);
			int tmp_month = Integer.parseInt(tmp_dateArr[1]);
			int tmp_dayOfMonth = Integer.parseInt(tmp_dateArr[2]);
			String tmp_dayOfWeek = CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth);
			tmp_date = tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + "(" + tmp_dayOfWeek + ")";
		}
		
		return tmp_date;
	}
	
	public void CF_setData(JSONArray p_jsonArray) throws JSONException
	{
		// Clearing first makes each call a full replacement, and an empty array leaves the object
		// with no rows.
		CF_clearData();
		
		for(int i=0; i<p_jsonArray.length(); i++)
		{
			addData(p_jsonArray.getJSONObject(i));
		}
	}
	
	private void addData(JSONObject p_jsonObject) throws JSONException
	{
		// A missing key or wrong type throws JSONException partway through, after the lists before
		// it have already grown for this row.
		arrAfterNo.add(p_jsonObject.getInt("afterNo"));
		arrNum.add(p_jsonObject.getInt("num"));
		arrcntSend.add(p_jsonObject.getInt("cntSend"));
		// Only the integer 1 maps to true; 0 or any other number maps to false.
		arrFlagSend.add((p_jsonObject.getInt("flagSend") == 1) ? true : false);
		arrFlagMsg.add((p_jsonObject.getInt("flagMsg") == 1) ? true : false);
		arrSendDate.add(p_jsonObject.getString("sendDate"));
	}
	
	public boolean CF_getFlagSend(int p_position)
	{
		return arrFlagSend.get(p_position);
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel p_parcel, int p_flags) {
		// A Parcel carries no field names, so this order must match readFromParcel exactly.
		p_parcel.writeList(arrAfterNo);
		p_parcel.writeList(arrNum);
		p_parcel.writeList(arrcntSend);
		p_parcel.writeList(arrFlagSend);
		p_parcel.writeList(arrFlagMsg);
		p_parcel.writeStringList(arrSendDate);
	}
	
	public void readFromParcel(Parcel p_parcel)
	{
		p_parcel.readList(arrAfterNo, Integer.class.getClassLoader());
		p_parcel.readList(arrNum, Integer.class.getClassLoader());
		p_parcel.readList(arrcntSend, Integer.class.getClassLoader());
		p_parcel.readList(arrFlagSend, Boolean.class.getClassLoader());
		p_parcel.readList(arrFlagMsg, Boolean.class.getClassLoader());
		p_parcel.readStringList(arrSendDate);
	}
	
	public static final Creator<Data_After> CREATOR = new Creator<Data_After>() {
		
		@Override
		public Data_After createFromParcel(Parcel source) {
			return new Data_After(source);
		}
		
		@Override
		public Data_After[] newArray(int size) {
			return new Data_After[size];
		}
	};
}

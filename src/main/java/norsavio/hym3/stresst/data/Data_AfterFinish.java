/*
 * Holds rows parsed from a JSON array as seven parallel lists, where index i of each list is one
 * row. CF_setData clears the lists and refills them from the JSON objects. Getters return single
 * values, the live lists, or display strings built from them. The display builders use the end
 * flag to choose between an end-message label, a send count, or a send hour, and they format dates
 * through CommonFunction.CF_getDayOfWeek. writeToParcel and readFromParcel move the lists in one
 * fixed order that both methods must keep.
 */
package norsavio.hym3.stresst.data;

import android.os.Parcel;
import android.os.Parcelable;

import norsavio.hym3.stresst.CommonFunction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_AfterFinish implements Parcelable{
	/**
	 * CF_getCount uses the size of this list, so all seven lists must grow together.
	 */
	private ArrayList<Integer> arrAfterNo;
	private ArrayList<Integer> arrNum;
	private ArrayList<Integer> arrCntSend;
	private ArrayList<String> arrSendDate;
	private ArrayList<String> arrSendTime;
	private ArrayList<String> arrEndMsg;
	private ArrayList<Boolean> arrFlagEnd;
	
	public Data_AfterFinish()
	{
		setInit();
	}
	
	public Data_AfterFinish(Parcel p_parcel)
	{
		setInit();
		
		readFromParcel(p_parcel);
	}
	
	private void setInit()
	{
		arrAfterNo = new ArrayList<Integer>();
		arrNum = new ArrayList<Integer>();
		arrCntSend = new ArrayList<Integer>();
		arrSendDate = new ArrayList<String>();
		arrSendTime = new ArrayList<String>();
		arrEndMsg = new ArrayList<String>();
		arrFlagEnd = new ArrayList<Boolean>();
	}
	
	public void CF_clearData()
	{
		arrAfterNo.clear();
		arrNum.clear();
		arrCntSend.clear();
		arrSendDate.clear();
		arrSendTime.clear();
		arrEndMsg.clear();
		arrFlagEnd.clear();
	}
	
	public int CF_getCount()
	{
		return arrAfterNo.size();
	}
	
	public ArrayList<Integer> CF_getNumList()
	{
		return arrNum;
	}
	
	/**
	 * Builds one label per row. Ended rows get a text chosen by endMsg; other rows get cntSend
	 * followed by 명 전송, so a count of 5 gives 5명 전송.
	 */
	public ArrayList<String> CF_getEndMsgListForAdapter()
	{
		ArrayList<String> tmp_arrEndMsg = new ArrayList<String>();
		
		for(int i = 0; i < arrFlagEnd.size(); i++)
		{
			if(arrFlagEnd.get(i))
			{
				// An endMsg other than no_msg or force_end keeps this empty string as its label.
				String tmp_errorMsg = "";
				if(arrEndMsg.get(i).equals("no_msg"))
				{
					tmp_errorMsg = "메시지 미등록";
				}
				else if(arrEndMsg.get(i).equals("force_end"))
				{
					tmp_errorMsg = "강제종료";
				}
				tmp_arrEndMsg.add(tmp_errorMsg);
			}
			else
			{
				tmp_arrEndMsg.add(String.valueOf(arrCntSend.get(i)) + "명 전송");
			}
		}
		
		return tmp_arrEndMsg;
	}
	
	public ArrayList<Boolean> CF_getFlagEndList()
	{
		return arrFlagEnd;
	}
	
	public int CF_getAfterNo(int p_index)
	{
		return arrAfterNo.get(p_index);
	}
	
	public ArrayList<String> CF_getDateList()
	{
		return arrSendDate;
	}
	
	public boolean CF_getFlagEnd(int p_index)
	{
		return arrFlagEnd.get(p_index);
	}
	
	/**
	 * Appends the send hour for rows that are not ended, in 12-hour form. Hour 0 prints as 오전 12시,
	 * 9 as 오전 9시, 12 as 오후 12시 and 13 as 오후 1시.
	 */
	public ArrayList<String> CF_getConvertDateTimeList()
	{
		ArrayList<String> tmp_arrDate = new ArrayList<String>();
		
		for(int i = 0; i < arrSendDate.size(); i++)
		{
			// Uses the same date handling as CF_getConvertDateList: a month part of 03 becomes 3,
			// and a date without three dash parts throws.
			String[] tmp_sendDate = arrSendDate.get(i).split("-");
			int tmp_year = Integer.parseInt(tmp_sendDate[0]);
			int tmp_month = Integer.parseInt(tmp_sendDate[1]);
			int tmp_dayOfMonth = Integer.parseInt(tmp_sendDate[2]);
			String tmp_dayOfWeek = CommonFunction.CF_getDayOfWeek(tmp_year, tmp_month, tmp_dayOfMonth);
			String tmp_date = tmp_year + "." + tmp_month + "." + tmp_dayOfMonth + " " + tmp_dayOfWeek + "요일";
			
			// Ended rows keep only the date. For the other rows only the text before the first
			// colon is parsed as the hour, so minutes never appear.
			if(!arrFlagEnd.get(i))
			{
				String[] tmp_timeArr = arrSendTime.get(i).split(":");
				int tmp_hour = Integer.parseInt(tmp_timeArr[0]);
				
				if(tmp_hour >= 12)
				{
					tmp_date += " 오후 " + (tmp_hour > 12 ? tmp_hour - 12 : tmp_hour) + "시";
				}
				else if(tmp_hour == 0)
				{
					tmp_date += " 오전 12시";
				}
				else
				{
					tmp_date += " 오전 " + tmp_hour + "시";
				}
			}
			tmp_arrDate.add(tmp_date);
		}
		
		return tmp_arrDate;
	}
	
	public ArrayList<String> CF_getConvertDateList()
	{
		ArrayList<String> tmp_arrDate = new ArrayList<String>();
		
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
		// Values without exactly three dash parts are returned unchanged instead of being parsed.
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
		// Clearing first means each call replaces the rows, and an empty array leaves none.
		CF_clearData();
		
		for(int i=0; i<p_jsonArray.length(); i++)
		{
			addData(p_jsonArray.getJSONObject(i));
		}
	}
	
	private void addData(JSONObject p_jsonObject) throws JSONException
	{
		// A missing key throws JSONException after the earlier lists have already received this
		// row's value.
		arrAfterNo.add(p_jsonObject.getInt("afterNo"));
		arrNum.add(p_jsonObject.getInt("num"));
		arrCntSend.add(p_jsonObject.getInt("cntSend"));
		arrSendDate.add(p_jsonObject.getString("sendDate"));
		arrSendTime.add(p_jsonObject.getString("sendTime"));
		arrEndMsg.add(p_jsonObject.getString("endMsg"));
		// Only 1 counts as ended; any other integer gives false.
		arrFlagEnd.add((p_jsonObject.getInt("flagEnd") == 1) ? true : false);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p_parcel, int p_flags) {
		// The Integer and Boolean lists are written first, then the three string lists;
		// readFromParcel must read them in this same order.
		p_parcel.writeList(arrAfterNo);
		p_parcel.writeList(arrNum);
		p_parcel.writeList(arrCntSend);
		p_parcel.writeList(arrFlagEnd);
		p_parcel.writeStringList(arrSendDate);
		p_parcel.writeStringList(arrSendTime);
		p_parcel.writeStringList(arrEndMsg);
	}
	
	public void readFromParcel(Parcel p_parcel)
	{
		p_parcel.readList(arrAfterNo, Integer.class.getClassLoader());
		p_parcel.readList(arrNum, Integer.class.getClassLoader());
		p_parcel.readList(arrCntSend, Integer.class.getClassLoader());
		p_parcel.readList(arrFlagEnd, Boolean.class.getClassLoader());
		p_parcel.readStringList(arrSendDate);
		p_parcel.readStringList(arrSendTime);
		p_parcel.readStringList(arrEndMsg);
	}
	
	public static final Creator<Data_AfterFinish> CREATOR = new Creator<Data_AfterFinish>() {
		
		@Override
		public Data_AfterFinish createFromParcel(Parcel source) {
			return new Data_AfterFinish(source);
		}
		
		@Override
		public Data_AfterFinish[] newArray(int size) {
			return new Data_AfterFinish[size];
		}
	};
}

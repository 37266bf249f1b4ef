/*
 * Holds team rows parsed from a JSON array in four parallel lists indexed by row. CF_setData
 * replaces the contents. Lookup methods map between a row index and a team number, and
 * CF_getTeamInfoList builds display labels from the name, the patient count and the progress flag.
 * The lists are parceled in one matching order.
 */
package norsavio.hym3.stresst.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data_MyTeam implements Parcelable{
	private ArrayList<Integer> arrTeamNo;
	private ArrayList<Integer> arrCountPatient;
	private ArrayList<String> arrTeamName;
	private ArrayList<Boolean> arrFlagIng;
	
	public Data_MyTeam()
	{
		setInit();
	}
	
	public Data_MyTeam(Parcel p_parcel)
	{
		setInit();
		
		readFromParcel(p_parcel);
	}
	
	private void setInit()
	{
		arrTeamNo = new ArrayList<Integer>();
		arrCountPatient = new ArrayList<Integer>();
		arrTeamName = new ArrayList<String>();
		arrFlagIng = new ArrayList<Boolean>();
	}
	
	public void CF_clearData()
	{
		arrTeamNo.clear();
		arrCountPatient.clear();
		arrTeamName.clear();
		arrFlagIng.clear();
	}
	
	public int CF_getCount()
	{
		return arrTeamNo.size();
	}
	
	public int CF_getTeamNo(int p_index)
	{
		return arrTeamNo.get(p_index);
	}
	
	public String CF_getTeamName(int p_index)
	{
		return arrTeamName.get(p_index);
	}
	
	/**
	 * The int is boxed and compared by value, giving the first matching row, or -1 when the number
	 * is absent.
	 */
	public int CF_getIndexOfTeamNo(int p_teamNo)
	{
		return arrTeamNo.indexOf(p_teamNo);
	}
	
	public ArrayList<String> CF_getTeamNameList()
	{
		return arrTeamName;
	}
	
	/**
	 * A team named A with cnt_patient 3 becomes A(3명 진행중) when its flag is set, and A(3명)
	 * otherwise.
	 */
	public ArrayList<String> CF_getTeamInfoList()
	{
		ArrayList<String> tmp_arrTeamName = new ArrayList<String>();
		
		for(int i = 0; i < arrTeamName.size(); i++)
		{
			String tmp_teamName = arrTeamName.get(i);
			
			if(arrFlagIng.get(i))
			{
				tmp_teamName += "(" + String.valueOf(arrCountPatient.get(i)) + "명 진행중)";
			}
			else
			{
				tmp_teamName += "(" + String.valueOf(arrCountPatient.get(i)) + "명)";
			}
			tmp_arrTeamName.add(tmp_teamName);
		}
		
		return tmp_arrTeamName;
	}
	
	public void CF_setData(JSONArray p_jsonArray) throws JSONException
	{
		// Clearing first makes each call a full replacement.
		CF_clearData();
		
		for(int i=0; i<p_jsonArray.length(); i++)
		{
			addData(p_jsonArray.getJSONObject(i));
		}
	}
	
	private void addData(JSONObject p_jsonObject) throws JSONException
	{
		arrTeamNo.add(p_jsonObject.getInt("teamNo"));
		arrCountPatient.add(p_jsonObject.getInt("cnt_patient"));
		arrTeamName.add(p_jsonObject.getString("teamName"));
		// flagIng is read as a JSON boolean, unlike the integer 0 or 1 flags in the other data
		// classes.
		arrFlagIng.add(p_jsonObject.getBoolean("flagIng"));
	}
	
	public boolean CF_getFlagIng(int p_index)
	{
		return arrFlagIng.get(p_index);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p_parcel, int p_flags) {
		// The three typed lists are written first, then the name list; readFromParcel reads them
		// in the same order.
		p_parcel.writeList(arrTeamNo);
		p_parcel.writeList(arrCountPatient);
		p_parcel.writeList(arrFlagIng);
		p_parcel.writeStringList(arrTeamName);
	}
	
	public void readFromParcel(Parcel p_parcel)
	{
		p_parcel.readList(arrTeamNo, Integer.class.getClassLoader());
		p_parcel.readList(arrCountPatient, Integer.class.getClassLoader());
		p_parcel.readList(arrFlagIng, Boolean.class.getClassLoader());
		p_parcel.readStringList(arrTeamName);
	}
	
	public static final Creator<Data_MyTeam> CREATOR = new Creator<Data_MyTeam>() {
		
		@Override
		public Data_MyTeam createFromParcel(Parcel source) {
			return new Data_MyTeam(source);
		}
		
		@Override
		public Data_MyTeam[] newArray(int size) {
			return new Data_MyTeam[size];
		}
	};
}

/*
 * Lists programs from a JSON array, one row each, and shows a check icon on the row whose tsNo
 * equals the number given to the constructor. CF_setData turns each entry's start and end dates
 * into one display string and appends to four parallel lists that getView reads by position.
 * CF_getTsNo maps a row back to its program number, and CF_clear empties the lists without
 * notifying the list view.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramAdapter extends BaseAdapter{
	private ViewHolder viewHolder;
	private boolean flagAnim=false;
	private int mLastPosition = 0;
	
	Context context;
	private int layoutResourceId;
	/**
	 * Program number of the row that gets the check icon; it is set only in the constructor.
	 */
	private int chooseTsNo;
	
	/**
	 * Parallel lists indexed by row; the size of arrTsNo is the row count.
	 */
	private ArrayList<Integer> arrTsNo; 
	private ArrayList<String> arrAsscName;
	private ArrayList<String> arrDate;
	private ArrayList<String> arrProgramName;
	
	public ProgramAdapter(Context p_context,int p_chooseTsNo,int p_layoutResourceId){
		context=p_context;
		layoutResourceId=p_layoutResourceId;
		chooseTsNo=p_chooseTsNo;
		
		arrTsNo=new ArrayList<Integer>();
		arrAsscName=new ArrayList<String>();
		arrDate=new ArrayList<String>();
		arrProgramName=new ArrayList<String>();

	}
	
	

	@Override
	public int getCount() {
		return arrTsNo.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Program number for a row position; a position outside the lists throws
	 * IndexOutOfBoundsException.
	 */
	public int CF_getTsNo(int p_position){
		return arrTsNo.get(p_position);
	}
	
	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup) {

		// On first use, inflate the row and cache its child views in a holder stored as the view's
		// tag, so a recycled view reuses them.
		if(p_convertView==null){
			LayoutInflater tmp_layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			p_convertView=tmp_layoutInflater.inflate(layoutResourceId, p_viewGroup, false);
			
			viewHolder = new ViewHolder();


			viewHolder.textDate=(TextView)p_convertView.findViewById(R.id.list_program_date);
			viewHolder.textAssc=(TextView)p_convertView.findViewById(R.id.list_program_assc);
			viewHolder.textProgram=(TextView)p_convertView.findViewById(R.id.list_program_program);
			viewHolder.imgCheck=(ImageView)p_convertView.findViewById(R.id.list_program_imgCheck);

			p_convertView.setTag(viewHolder);
		}else{
			flagAnim=false;
			viewHolder=(ViewHolder)p_convertView.getTag();
		}

		viewHolder.textDate.setText(arrDate.get(p_position));
		viewHolder.textAssc.setText(arrAsscName.get(p_position));
		viewHolder.textProgram.setText(arrProgramName.get(p_position));
		
		// mark the currently chosen program
		if(arrTsNo.get(p_position)==chooseTsNo){
			
			viewHolder.imgCheck.setVisibility(View.VISIBLE);
			
		}else{
			viewHolder.imgCheck.setVisibility(View.INVISIBLE);
		}
		
		// When flagAnim is set and the position is past the last one bound, slides the row up from
		// 500 pixels below and scales it from 80% to full size over 300 ms.
		if(flagAnim&&mLastPosition<p_position){
			p_convertView.setTranslationY(500);
			p_convertView.setScaleX(0.8f);
			p_convertView.setScaleY(0.8f);
			
			p_convertView.animate().setInterpolator(new DecelerateInterpolator(1f))
			.translationY(0).scaleX(1f).scaleY(1f).setDuration(300).setListener(null);
		}
		mLastPosition=p_position;

		return p_convertView;
	}
	
	public void CF_clear(){
		arrAsscName.clear();
		arrDate.clear();
		arrProgramName.clear();
		arrTsNo.clear();
		
	
	}
	
	/**
	 * Appends without clearing; call CF_clear first to replace the rows.
	 */
	public void CF_setData(JSONArray p_jsonArray)throws JSONException{

		for(int i =0; i<p_jsonArray.length();i++){
			JSONObject tmp_jsonObject=p_jsonArray.getJSONObject(i);
			
			int tmp_tsNo=tmp_jsonObject.getInt("tsNo");
			// Any flagEnd value other than 1 counts as a program still running.
			boolean tmp_flagEnd = true;
			if(tmp_jsonObject.getInt("flagEnd")==1)tmp_flagEnd=true;
			else tmp_flagEnd=false;
			String tmp_programName=tmp_jsonObject.getString("programName");
			String tmp_asscName=tmp_jsonObject.getString("asscName");
			String tmp_startDate=tmp_jsonObject.getString("startDate");
			String tmp_endDate=tmp_jsonObject.getString("endDate");
			
			String tmp_convertStartDate = tmp_startDate;
			String tmp_convertEndDate = tmp_endDate;
			
			// A value with no dash splits into one part, so it fails the length check below and
			// the raw string is shown unchanged.
			String[] tmp_startDateArr=tmp_convertStartDate.split("-");
			String[] tmp_endDateArr=tmp_convertEndDate.split("-");
			
			// "yyyy-MM-dd" becomes "y.M.d"
			if(tmp_startDateArr.length==3) tmp_convertStartDate = Integer.parseInt(tmp_startDateArr[0])+"."+Integer.parseInt(tmp_startDateArr[1])+"."+Integer.parseInt(tmp_startDateArr[2]);
			// Integer.parseInt drops leading zeros, so a part "04" shows as "4". A non-numeric
			// part throws NumberFormatException, which is not a JSONException and propagates out
			// of this method.
			if(tmp_endDateArr.length==3) tmp_convertEndDate = Integer.parseInt(tmp_endDateArr[0])+"."+Integer.parseInt(tmp_endDateArr[1])+"."+Integer.parseInt(tmp_endDateArr[2]);
		
			// Ended programs show "start~end"; running ones show the start followed by a fixed
			// text in place of an end date.
			if(tmp_flagEnd==true){
				arrDate.add(tmp_convertStartDate+"~"+tmp_convertEndDate);
			}else{
				
				arrDate.add(tmp_convertStartDate+"~진행중");
				
			}
			// All four lists are appended only after every key has been read and parsed, so a
			// malformed entry adds nothing and the lists stay equal in length.
			arrAsscName.add(tmp_asscName);
			arrTsNo.add(tmp_tsNo);
			arrProgramName.add(tmp_programName);
			
			
	
		}
		
		notifyDataSetChanged();
	}


	class ViewHolder{

		TextView textDate;
		TextView textAssc;
		TextView textProgram;
		
		ImageView imgCheck;

	}
}

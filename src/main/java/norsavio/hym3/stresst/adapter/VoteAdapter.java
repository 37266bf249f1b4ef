/*
 * Shows answers with the answerer's name and id. Each row is drawn checked or unchecked from a
 * per-row selection flag, using the two image resources passed to the constructor. CF_setData
 * replaces all rows and marks every one selected, and CF_getSelectedData rebuilds JSON objects for
 * the rows still selected. Rows can be removed by position or by answer number, and each removal
 * keeps the five parallel lists aligned.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class VoteAdapter extends BaseAdapter{

	Context context;
	private int layoutResourceId;
	private ViewHolder viewHolder;
	private boolean flagAnim=false;
	private int mLastPosition = 0;
	
	/**
	 * Drawable resource ids for the selected and the unselected icon.
	 */
	private int checkId;
	private int unCheckId;
	
	
	/**
	 * Five parallel lists indexed by row; the size of arrName is the row count, and every removal
	 * touches all five.
	 */
	private ArrayList<String> arrName; 
	private ArrayList<String> arrId; 
	private ArrayList<String> arrAnswer; 
	private ArrayList<Integer> arrAnsNo;
	private ArrayList<Boolean> arrFlagSelect;
	
	
	public VoteAdapter(Context p_context, int p_layoutResourceId,int p_checkId,int p_unCheckId){

		context=p_context;
		layoutResourceId=p_layoutResourceId;
		checkId=p_checkId;
		unCheckId=p_unCheckId;

		arrAnsNo= new ArrayList<Integer>();
		arrId= new ArrayList<String>();
		arrName= new ArrayList<String>();
		arrAnswer= new ArrayList<String>();
		arrFlagSelect= new ArrayList<Boolean>();

	}

	

	@Override
	public int getCount() {
		return arrName.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup) {

		if(p_convertView==null){
			LayoutInflater tmp_layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			p_convertView=tmp_layoutInflater.inflate(layoutResourceId, p_viewGroup, false);

			viewHolder = new ViewHolder();


			viewHolder.textName=(TextView)p_convertView.findViewById(R.id.list_item_name);
			viewHolder.textId=(TextView)p_convertView.findViewById(R.id.list_item_id);
			viewHolder.textAnswer=(TextView)p_convertView.findViewById(R.id.list_item_text);
			viewHolder.imageCheck=(ImageView)p_convertView.findViewById(R.id.list_item_check);
			p_convertView.setTag(viewHolder);
		}else{
			flagAnim=false;
			viewHolder=(ViewHolder)p_convertView.getTag();
		}
		
		viewHolder.textName.setText(arrName.get(p_position));
		viewHolder.textId.setText(arrId.get(p_position));
		viewHolder.textAnswer.setText(arrAnswer.get(p_position));
		
		// selected rows use the check icon and darker text
		if(arrFlagSelect.get(p_position)==true){
			viewHolder.imageCheck.setImageResource(checkId);
			viewHolder.textAnswer.setTextColor(Color.rgb(33,33,33));
			viewHolder.textName.setTextColor(Color.rgb(33,33,33));
			viewHolder.textId.setTextColor(Color.rgb(99,99,99));
			
		}else{
			// Both branches set the icon and all three text colors, so a recycled view never keeps
			// the previous row's look.
			viewHolder.imageCheck.setImageResource(unCheckId);
			viewHolder.textAnswer.setTextColor(Color.rgb(99,99,99));
			viewHolder.textName.setTextColor(Color.rgb(99,99,99));
			viewHolder.textId.setTextColor(Color.rgb(170,170,170));
		}
		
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
		arrId.clear();
		arrName.clear();
		arrAnsNo.clear();
		arrAnswer.clear();
		arrFlagSelect.clear();
		
	
	}
	
	/**
	 * Every answer number in row order, selected or not, e.g. rows with 7, 9 and 12 give [7,9,12].
	 */
	public JSONArray CF_getAnsNoJSONArray(){
		
		JSONArray tmp_jsonArray = new JSONArray();
		for(int i=0;i<arrAnsNo.size();i++){
			
			tmp_jsonArray.put(arrAnsNo.get(i));
					
		}
		
		return tmp_jsonArray;
		
	
	}
	
	/**
	 * Walks the rows in order and builds an object with ansNo, id, name and answer for each
	 * selected one. With three rows where only the second is selected, the result has one element.
	 */
	public JSONArray CF_getSelectedData()throws JSONException{
		JSONArray tmp_jsonArray = new JSONArray();
		for(int i=0;i<arrAnsNo.size();i++){
			if(arrFlagSelect.get(i)==true){
				JSONObject tmp_jsonData= new JSONObject();
				
				tmp_jsonData.put("ansNo", arrAnsNo.get(i));
				tmp_jsonData.put("id", arrId.get(i));
				tmp_jsonData.put("name", arrName.get(i));
				tmp_jsonData.put("answer", arrAnswer.get(i));
				
				tmp_jsonArray.put(tmp_jsonData);
			}
					
		}
		
		return tmp_jsonArray;
	}
	
	/**
	 * Changes only the flag and does not notify the list, so the row shows its new icon only when
	 * getView runs for it again.
	 */
	public void CF_setFlagSelect(int p_index, boolean p_flagSelect){
		
		arrFlagSelect.set(p_index,p_flagSelect);
	}
	
	public boolean CF_getFlagSelect(int p_index){
		return arrFlagSelect.get(p_index);
	}
	
	public int CF_getAnsNo(int p_index){
		return arrAnsNo.get(p_index);
	}
	
	/**
	 * List.indexOf compares with equals, so it returns the first row with that answer number, or
	 * -1 when there is none.
	 */
	public int CF_indexOfAnsNo(int p_ansNo){
		return arrAnsNo.indexOf(p_ansNo);
	}
	
	/**
	 * Removes the same index from all five lists. An index out of range throws
	 * IndexOutOfBoundsException on the first removal, before any list changes.
	 */
	public void CF_removeDataUseIndex(int p_index){
		arrAnsNo.remove(p_index);
		arrAnswer.remove(p_index);
		arrFlagSelect.remove(p_index);
		arrId.remove(p_index);
		arrName.remove(p_index);
		notifyDataSetChanged();
	}
	

	/**
	 * Finds the row by answer number and removes that index from each list. When the number is
	 * absent nothing is removed, but the list is still notified.
	 */
	public void CF_removeData(int p_ansNo){
		
		int tmp_index=arrAnsNo.indexOf(p_ansNo);
		if(tmp_index>=0){
			arrAnsNo.remove(tmp_index);
			arrAnswer.remove(tmp_index);
			arrFlagSelect.remove(tmp_index);
			arrId.remove(tmp_index);
			arrName.remove(tmp_index);
			
		}
		
		notifyDataSetChanged();
	}
	
	
	public void CF_setData(JSONArray p_jsonArray)throws JSONException{
		// Replaces all rows, and each new row starts selected.
		CF_clear();
		
		for(int i =0; i<p_jsonArray.length();i++){
			JSONObject tmp_jsonObject=p_jsonArray.getJSONObject(i);

			arrId.add(tmp_jsonObject.getString("id"));
			arrName.add(tmp_jsonObject.getString("name"));
			// Required: getInt throws JSONException when "ansNo" is missing or not numeric.
			arrAnsNo.add(tmp_jsonObject.getInt("ansNo"));
			arrAnswer.add(tmp_jsonObject.getString("answer"));
			arrFlagSelect.add(true);

		}
		
		notifyDataSetChanged();
	}


	class ViewHolder{

	
		ImageView imageCheck;
		
		TextView textName;
		TextView textId;
		TextView textAnswer;

		
	}

}

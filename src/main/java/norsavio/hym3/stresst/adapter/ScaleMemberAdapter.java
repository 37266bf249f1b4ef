/*
 * Lists members with name, id and score taken from a JSON array, storing each field in parallel
 * lists that getView reads by position. CF_setData replaces all rows, using an empty string for a
 * missing score and null for a missing result number. CF_getResultNo returns a row's result number
 * by index.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScaleMemberAdapter extends BaseAdapter{


	Context context;
	private int layoutResourceId;
	private ViewHolder viewHolder;
	private boolean flagAnim=false;
	private int mLastPosition = 0;

	
	/**
	 * Parallel lists indexed by row; the size of arrName is the row count.
	 */
	private ArrayList<String> arrName; 
	private ArrayList<String> arrId; 
	private ArrayList<String> arrScore; 
	/**
	 * Holds Integer rather than int so that an entry without a result number can store null.
	 */
	private ArrayList<Integer> arrResultNo; 
	
	
	public ScaleMemberAdapter(Context p_context, int p_layoutResourceId){

		context=p_context;
		layoutResourceId=p_layoutResourceId;

		arrName= new ArrayList<String>();
		arrId= new ArrayList<String>();
		arrScore= new ArrayList<String>();
		arrResultNo= new ArrayList<Integer>();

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

		// On first use, inflate the row and keep its three text views in a holder stored as the
		// view's tag for reuse.
		if(p_convertView==null){
			LayoutInflater tmp_layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			p_convertView=tmp_layoutInflater.inflate(layoutResourceId, p_viewGroup, false);

			viewHolder = new ViewHolder();


			viewHolder.textName=(TextView)p_convertView.findViewById(R.id.list_scaleMember_name);
			viewHolder.textId=(TextView)p_convertView.findViewById(R.id.list_scaleMember_id);
			viewHolder.textScore=(TextView)p_convertView.findViewById(R.id.list_scaleMember_score);

			p_convertView.setTag(viewHolder);
		}else{
			flagAnim=false;
			viewHolder=(ViewHolder)p_convertView.getTag();
		}
		
		viewHolder.textName.setText(arrName.get(p_position));
		viewHolder.textId.setText(arrId.get(p_position));
		viewHolder.textScore.setText(arrScore.get(p_position));
		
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

	

	/**
	 * Empties all four lists together without notifying the list view; CF_setData calls it before
	 * refilling.
	 */
	public void CF_clear(){
		arrId.clear();
		arrName.clear();
		arrResultNo.clear();
		arrScore.clear();
		
	
	}
	
	public int CF_getResultNo(int p_index){
		return arrResultNo.get(p_index);
	}
	
	public void CF_setData(JSONArray p_jsonArray)throws JSONException{
		// Unlike the other adapters' CF_setData, this one replaces the rows instead of appending.
		CF_clear();
		
		for(int i =0; i<p_jsonArray.length();i++){
			JSONObject tmp_jsonObject=p_jsonArray.getJSONObject(i);

			arrId.add(tmp_jsonObject.getString("id"));
			arrName.add(tmp_jsonObject.getString("name"));
			// "resultNo" and "score" are optional, so a missing score is stored as "" and shows
			// blank. "id" and "name" are required and throw JSONException when absent.
			if(tmp_jsonObject.has("resultNo")) arrResultNo.add(tmp_jsonObject.getInt("resultNo"));
			else arrResultNo.add(null);
			if(tmp_jsonObject.has("score")) arrScore.add(tmp_jsonObject.getString("score"));
			else arrScore.add("");

		}
		
		notifyDataSetChanged();
	}


	class ViewHolder{

	
		
		TextView textName;
		TextView textId;
		TextView textScore;

		
	}

}

/*
 * Shows one list row per entry of a JSON array, keeping each entry's fields in parallel lists that
 * share an index. CF_setData appends entries and notifies the list, and CF_clear empties every
 * list. getView reads the lists at the row position to fill a new or recycled row, including a
 * step progress bar. Index-based getters return status, tsNo, current times and the scale flag for
 * a row, since getItem returns nothing. Once recycling has begun, rows slide and grow into place
 * as the list scrolls toward higher positions.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.control.CustomStatusBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyThinkingAdapter extends BaseAdapter {
	Context context;
	private int layoutResourceId;
	/**
	 * Holder of the row bound most recently; it is reassigned on every getView call, so it is
	 * valid only within that call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Stays false until the first recycled view arrives and is never reset here, so the first
	 * screenful of rows appears without animation.
	 */
	private boolean flagAnim=false;
	/**
	 * Position bound last; a row animates only if its position is greater, so scrolling back up
	 * shows no animation.
	 */
	private int mLastPosition = 0;

	/**
	 * All twelve lists hold one value per row at the same index; getCount reads this one, so they
	 * must grow and shrink together.
	 */
	private ArrayList<Integer> arrTsNo; 
	private ArrayList<String> arrProgramName;
	private ArrayList<String> arrAsscName;
	private ArrayList<String> arrStatus;
	private ArrayList<Integer> arrCurrTimes;
	private ArrayList<String> arrChangeStatusDate;
	private ArrayList<String> arrTeamName;
	private ArrayList<String> arrChangeDate;
	private ArrayList<String> arrStrStatus;
	private ArrayList<Integer> arrStatusStep; 
	private ArrayList<Integer> arrStatusStepMax; 
	private ArrayList<Boolean> arrFlagScale; 
	
	public MyThinkingAdapter(Context p_context,int p_layoutResourceId){

		context=p_context;
		layoutResourceId=p_layoutResourceId;

		arrTsNo= new ArrayList<Integer>();
		arrCurrTimes= new ArrayList<Integer>();
		arrStatusStep= new ArrayList<Integer>();
		arrStatusStepMax= new ArrayList<Integer>();
		arrFlagScale= new ArrayList<Boolean>();
		arrProgramName= new ArrayList<String>();
		arrAsscName= new ArrayList<String>();
		arrStatus= new ArrayList<String>();
		arrChangeDate= new ArrayList<String>();
		arrChangeStatusDate= new ArrayList<String>();
		arrTeamName= new ArrayList<String>();
		arrStrStatus= new ArrayList<String>();

	}




	@Override
	public int getCount() {
		return arrTsNo.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; row data is read by index through the CF_ getters.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup) {

		// On first use of a row view, inflate it without attaching it to the parent, since the
		// list view attaches it. Its child views are cached in a holder stored as the view's tag,
		// so recycled rows skip findViewById.
		if(p_convertView==null){
			LayoutInflater tmp_layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			p_convertView=tmp_layoutInflater.inflate(layoutResourceId, p_viewGroup, false);
			viewHolder = new ViewHolder();


			viewHolder.linearLayoutRoot=(LinearLayout)p_convertView.findViewById(R.id.list_item_think_root);

			viewHolder.textViewAsscName=(TextView)p_convertView.findViewById(R.id.list_item_think_company);
			viewHolder.textViewDate=(TextView)p_convertView.findViewById(R.id.list_item_think_date);
			viewHolder.textViewProgramName=(TextView)p_convertView.findViewById(R.id.list_item_think_program);
			viewHolder.textViewStatus=(TextView)p_convertView.findViewById(R.id.list_item_think_count);

			
			viewHolder.statusBar=(CustomStatusBar)p_convertView.findViewById(R.id.list_item_my_think_statusBar);
			
			p_convertView.setTag(viewHolder);
		}else{
			// rows start animating once views are being recycled
			flagAnim=true;
			viewHolder=(ViewHolder)p_convertView.getTag();
		}

		// Company name and program name are joined, e.g. "A" and "B" show as "A : B".
		viewHolder.textViewAsscName.setText(arrAsscName.get(p_position)+" : "+arrProgramName.get(p_position));
		viewHolder.textViewDate.setText(arrChangeDate.get(p_position));
		viewHolder.textViewProgramName.setText(arrProgramName.get(p_position));
		viewHolder.textViewStatus.setText(arrStrStatus.get(p_position));
		
		
		// A maximum of zero means the entry has no steps, so the bar is hidden but keeps its
		// space; otherwise the step and maximum go to the bar.
		if(arrStatusStepMax.get(p_position)==0){
			viewHolder.statusBar.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.statusBar.setVisibility(View.VISIBLE);
			viewHolder.statusBar.CF_setStatusValue(arrStatusStep.get(p_position), arrStatusStepMax.get(p_position));
		}
		
		// Starts the row 500 pixels lower at 80% size, then eases it back to its place and full
		// size over 300 ms. Setting the listener to null keeps a listener left on this reused
		// view's animator from firing.
		if(flagAnim&&mLastPosition<p_position){
			p_convertView.setTranslationY(500);
			p_convertView.setScaleX(0.8f);
			p_convertView.setScaleY(0.8f);
			
			p_convertView.animate().setInterpolator(new DecelerateInterpolator(1f))
			.translationY(0).scaleX(1f).scaleY(1f).setDuration(300).setListener(null);
		}
		// Recorded on every call, animated or not, so the next comparison is against the latest
		// bound position.
		mLastPosition=p_position;

		return p_convertView;
	}
	
	/**
	 * Empties every parallel list together so they stay the same length. It does not notify the
	 * list and leaves flagAnim and mLastPosition unchanged.
	 */
	public void CF_clear(){
		arrAsscName.clear();
		arrChangeDate.clear();
		arrChangeStatusDate.clear();
		arrCurrTimes.clear();
		arrProgramName.clear();
		arrStatus.clear();
		arrStatusStep.clear();
		arrStatusStepMax.clear();
		arrStrStatus.clear();
		arrTeamName.clear();
		arrTsNo.clear();
		arrFlagScale.clear();
	}

	
	public String CF_getStatus(int p_index){
		return arrStatus.get(p_index);
	}
	public Boolean CF_getFlagScale(int p_index){
		return arrFlagScale.get(p_index);
	}
	
	public int CF_getTsNo(int p_index){
		return arrTsNo.get(p_index);
	}
	public int CF_getCurrTimes(int p_index){
		return arrCurrTimes.get(p_index);
	}
	
	/**
	 * Appends rather than replaces, so call CF_clear first to show a fresh set. Each element must
	 * hold every key read below with a usable type, or a JSONException is thrown. If that happens
	 * partway through an entry, the fields already added stay, and the lists end up unequal in
	 * length.
	 */
	public void CF_setData(JSONArray p_jsonArray)throws JSONException{

		for(int i =0; i<p_jsonArray.length();i++){
			JSONObject tmp_jsonObject=p_jsonArray.getJSONObject(i);
			
			arrTsNo.add(tmp_jsonObject.getInt("tsNo"));
			arrProgramName.add(tmp_jsonObject.getString("programName"));
			arrAsscName.add(tmp_jsonObject.getString("asscName"));
			arrCurrTimes.add(tmp_jsonObject.getInt("currTimes"));
			arrStatus.add(tmp_jsonObject.getString("status"));
			arrChangeStatusDate.add(tmp_jsonObject.getString("changeStatusDate"));
			arrTeamName.add(tmp_jsonObject.getString("teamName"));
			arrChangeDate.add(tmp_jsonObject.getString("changeDate"));
			arrStrStatus.add(tmp_jsonObject.getString("str_status"));
			
			arrStatusStep.add(tmp_jsonObject.getInt("status_step"));
			arrStatusStepMax.add(tmp_jsonObject.getInt("status_stepMax"));
			
			arrFlagScale.add(tmp_jsonObject.getBoolean("flagScale"));
	
		}
		
		// Makes the attached list call getCount and getView again for the new rows.
		notifyDataSetChanged();
	}


	class ViewHolder{

		LinearLayout linearLayoutRoot;
		TextView textViewAsscName;
		TextView textViewDate;
		TextView textViewProgramName;
		TextView textViewStatus;
		
		CustomStatusBar statusBar;
	}
}

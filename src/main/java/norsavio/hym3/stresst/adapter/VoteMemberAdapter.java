/*
 * Fills a ListView with one row per member, each showing a name and an id taken from a JSON array.
 * CF_setData refills the two parallel lists and notifies the list; getView then binds row
 * p_position from them. A recycled row's TextViews are found through the ViewHolder kept in its
 * tag, so findViewById runs only once per inflated row.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member rows (name and id) of one vote tab. arrName and arrId share one index, and getCount reads
 * arrName's size.
 */
public class VoteMemberAdapter extends BaseAdapter{


	Context context;
	private int layoutResourceId;
	/**
	 * Reassigned on every getView call; it only carries the holder of the row being bound, not
	 * state shared between rows.
	 */
	private ViewHolder viewHolder;

	private ArrayList<String> arrName;
	private ArrayList<String> arrId;


	public VoteMemberAdapter(Context p_context, int p_layoutResourceId){

		context=p_context;
		layoutResourceId=p_layoutResourceId;

		arrName= new ArrayList<String>();
		arrId= new ArrayList<String>();

	}


	@Override
	public int getCount() {
		return arrName.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders; getView reads rows straight from the lists by
		// position, so nothing here relies on them.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup) {

		// A null convertView means there is no recycled row. The row is inflated with attachToRoot
		// false because the ListView attaches it, and its holder is stored in the tag for reuse.
		if(p_convertView==null){
			LayoutInflater tmp_layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			p_convertView=tmp_layoutInflater.inflate(layoutResourceId, p_viewGroup, false);

			viewHolder = new ViewHolder();

			viewHolder.textName=(TextView)p_convertView.findViewById(R.id.list_voteMember_name);
			viewHolder.textId=(TextView)p_convertView.findViewById(R.id.list_voteMember_id);

			p_convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)p_convertView.getTag();
		}

		viewHolder.textName.setText(arrName.get(p_position));
		viewHolder.textId.setText(arrId.get(p_position));

		return p_convertView;
	}


	/**
	 * Replaces the contents rather than appending. id and name are required; other keys are
	 * ignored.
	 */
	public void CF_setData(JSONArray p_jsonArray)throws JSONException{
		// Both lists are emptied first, so a second call replaces the rows. Id and name are added
		// in the same order, so index i of each belongs to the i-th JSON object.
		arrId.clear();
		arrName.clear();

		for(int i =0; i<p_jsonArray.length();i++){
			JSONObject tmp_jsonObject=p_jsonArray.getJSONObject(i);

			arrId.add(tmp_jsonObject.getString("id"));
			arrName.add(tmp_jsonObject.getString("name"));
		}

		// Makes the ListView ask getCount and getView again, and both now read the refilled lists.
		notifyDataSetChanged();
	}


	class ViewHolder{

		TextView textName;
		TextView textId;

	}

}

/*
 * Supplies a fixed list of twelve entries, each with a title, a light color, a darker color and
 * two drawable ids, kept in parallel lists that share one index. The constructor fills every list
 * in order, and getCount returns the title count, so each list must hold at least that many
 * entries. getView shows only the light color and the title in each row. The darker color, both
 * images and the title are read by index through the CF_ accessors.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

import java.util.ArrayList;

public class DailyAdapter extends BaseAdapter {

	/**
	 * RGB constants named after their hex value; the lighter shades go into arrColor and the
	 * stronger shades into arrColor_2.
	 */
	final int color_fad3e0 = Color.rgb(250, 211, 224);
	final int color_ea346e = Color.rgb(234, 52, 110);
	final int color_fbf05d = Color.rgb(251, 240, 93);
	final int color_f99f28 = Color.rgb(249, 159, 40);
	final int color_f9c854 = Color.rgb(249, 200, 84);
	final int color_ec7224 = Color.rgb(236, 114, 36);
	final int color_d3e05c = Color.rgb(211, 224, 92);
	final int color_74c044 = Color.rgb(116, 192, 68);
	final int color_abdac1 = Color.rgb(171, 218, 193);
	final int color_48ac79 = Color.rgb(72, 172, 121);
	final int color_addded = Color.rgb(173, 221, 237);
	final int color_4b83c1 = Color.rgb(75, 131, 193);
	
	Context context;
	private int layoutResourceId;
	/**
	 * One entry per list position, indexed like arrText.
	 */
	private ArrayList<Integer> arrColor;
	private ArrayList<Integer> arrColor_2;
	private ArrayList<String> arrText;
	/**
	 * Index i maps to daily_(2i+1) here and daily_(2i+2) in arrImgId_2, so index 2 gives daily_005
	 * and daily_006.
	 */
	private ArrayList<Integer> arrImgId_1;
	private ArrayList<Integer> arrImgId_2;
	private ViewHolder viewHolder;

	public DailyAdapter(Context p_context, int p_layoutResourceId) 
	{		
		this.context = p_context;
		this.layoutResourceId = p_layoutResourceId;
	    
		arrColor = new ArrayList<Integer>();
		arrColor_2 = new ArrayList<Integer>();
		arrImgId_1 = new ArrayList<Integer>();
		arrImgId_2 = new ArrayList<Integer>();
		arrText = new ArrayList<String>();
		
		// Each color is added twice so that two neighbouring titles share it: six colors cover
		// twelve positions, and positions 4 and 5 both get f9c854.
		arrColor.add(color_fad3e0);
		arrColor.add(color_fad3e0);
		
		arrColor.add(color_fbf05d);
		arrColor.add(color_fbf05d);
		
		arrColor.add(color_f9c854);
		arrColor.add(color_f9c854);
		
		arrColor.add(color_d3e05c);
		arrColor.add(color_d3e05c);
		
		arrColor.add(color_abdac1);
		arrColor.add(color_abdac1);
		
		arrColor.add(color_addded);
		arrColor.add(color_addded);
		
		arrColor_2.add(color_ea346e);
		arrColor_2.add(color_ea346e);
		
		arrColor_2.add(color_f99f28);
		arrColor_2.add(color_f99f28);
		
		arrColor_2.add(color_ec7224);
		arrColor_2.add(color_ec7224);
		
		arrColor_2.add(color_74c044);
		arrColor_2.add(color_74c044);
		
		arrColor_2.add(color_48ac79);
		arrColor_2.add(color_48ac79);
		
		arrColor_2.add(color_4b83c1);
		arrColor_2.add(color_4b83c1);
		
		// Twelve titles, numbered 1 to 12 in their text, matching positions 0 to 11.
		arrText.add("1. 긍정적으로 바라보기");
		arrText.add("2. 생각을 비워보기");
		
		arrText.add("3. 꿀 잠 자기");
		arrText.add("4. 고마웠던 사람 & 좋았던 일 기억하기");
		
		arrText.add("5. 고래도 춤추게 하는 대화하기");
		arrText.add("6. 윈윈대화 - 상냥하게 'No'하기");
		
		arrText.add("7. 운동으로 활력 되찾기");
		arrText.add("8. 확실하게 놀기");
		
		arrText.add("9. 건강한 음식 먹기");
		arrText.add("10. 많은 일 속에서 긴장 풀기");
		
		arrText.add("11. 화 다스리기");
		arrText.add("12. 스트레스 스스로 다스리기");
		
		arrImgId_1.add(R.drawable.daily_001);
		arrImgId_1.add(R.drawable.daily_003);
		arrImgId_1.add(R.drawable.daily_005);
		arrImgId_1.add(R.drawable.daily_007);
		arrImgId_1.add(R.drawable.daily_009);
		arrImgId_1.add(R.drawable.daily_011);
		arrImgId_1.add(R.drawable.daily_013);
		arrImgId_1.add(R.drawable.daily_015);
		arrImgId_1.add(R.drawable.daily_017);
		arrImgId_1.add(R.drawable.daily_019);
		arrImgId_1.add(R.drawable.daily_021);
		arrImgId_1.add(R.drawable.daily_023);
		
		arrImgId_2.add(R.drawable.daily_002);
		arrImgId_2.add(R.drawable.daily_004);
		arrImgId_2.add(R.drawable.daily_006);
		arrImgId_2.add(R.drawable.daily_008);
		arrImgId_2.add(R.drawable.daily_010);
		arrImgId_2.add(R.drawable.daily_012);
		arrImgId_2.add(R.drawable.daily_014);
		arrImgId_2.add(R.drawable.daily_016);
		arrImgId_2.add(R.drawable.daily_018);
		arrImgId_2.add(R.drawable.daily_020);
		arrImgId_2.add(R.drawable.daily_022);
		arrImgId_2.add(R.drawable.daily_024);
	}

	@Override
	public int getCount() 
	{
		// Only the title list's size is used, so the color and image lists must be at least as
		// long or get would throw.
		return arrText.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;

		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the tag is reused, which skips findViewById on every bind.
		if(row == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(layoutResourceId, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.colorView = row.findViewById(R.id.list_item_daily_color);
			viewHolder.textView = (TextView)row.findViewById(R.id.list_item_daily_text);

			row.setTag(viewHolder);
		}

		else
		{
			viewHolder = (ViewHolder)row.getTag();
		}

		// Only the light color is applied to the row; arrColor_2 and the image ids are only
		// reachable through the accessors below.
		viewHolder.colorView.setBackgroundColor(arrColor.get(position));
		viewHolder.textView.setText(arrText.get(position));
		return row;
	}
	
	/**
	 * No bounds check: an index outside 0 to 11 throws IndexOutOfBoundsException from
	 * ArrayList.get.
	 */
	public Integer CF_getImg_1(int p_index) {
		return arrImgId_1.get(p_index);
	}
	
	public Integer CF_getImg_2(int p_index) {
		return arrImgId_2.get(p_index);
	}
	
	public Integer CF_getColor_1(int p_index) {
		return arrColor.get(p_index);
	}
	
	public Integer CF_getColor_2(int p_index) {
		return arrColor_2.get(p_index);
	}
	
	public String CF_getTitle(int p_index) {
		return arrText.get(p_index);
	}
	
	class ViewHolder
	{
		View colorView;
		TextView textView;
	}
}

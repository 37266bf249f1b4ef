/*
 * Shows a list of members, each row with a name, an ID and a note, filled from a JSON array.
 * CF_setData parses each element into three parallel lists of equal length, and getView reads them
 * at the row's position, with arrName setting the count. Recycled row views keep their ViewHolder
 * as their tag, and the rows have no click handling.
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

public class AfterMemberAdapter extends BaseAdapter
{
    // == 컨텍스트 및 리소스 선언 ==
    Context context;
    private int layoutResourceId;

    // == 뷰홀더 선언 ==
    private ViewHolder viewHolder;
    /**
     * Caches one row's three TextViews; the shared viewHolder field points at whichever row
     * getView bound last.
     */
    class ViewHolder
    {
        TextView textId;
        TextView textName;
        TextView textNote;
    }

    // == 어댑터에서 사용될 변수 선언 ==
    private ArrayList<String> arrName;
    private ArrayList<String> arrId;
    private ArrayList<String> arrNote;

    // == 애니메이션 관련 변수 선언 ==
    private boolean flagAnim = false;
    /**
     * Position from the previous getView call; rows animate only when bound past it.
     */
    private int mLastPosition = 0;

    // == 생성자 ==
    public AfterMemberAdapter(Context p_context, int p_layoutResourceId)
    {
        context = p_context;
        layoutResourceId = p_layoutResourceId;

        arrName = new ArrayList<String>();
        arrId = new ArrayList<String>();
        arrNote = new ArrayList<String>();
    }

    @Override
    public int getCount() { return arrName.size(); }

    @Override
    public Object getItem(int position) { return null; }

    /**
     * Every row reports id 0 and getItem returns null, so list callbacks get no per-row data from
     * these.
     */
    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup)
    {
        // A new row is inflated only when there is no view to recycle; a reused view brings its
        // holder in the tag.
        if(p_convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            p_convertView = layoutInflater.inflate(layoutResourceId,p_viewGroup,false);

            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView)p_convertView.findViewById(R.id.list_afterMember_name);
            viewHolder.textId = (TextView)p_convertView.findViewById(R.id.list_afterMember_id);
            viewHolder.textNote = (TextView)p_convertView.findViewById(R.id.list_afterMember_note);

            p_convertView.setTag(viewHolder);
        }
        else
        {
            flagAnim = false;
            viewHolder = (ViewHolder)p_convertView.getTag();
        }

        // All three texts are set on every bind, so a recycled view keeps nothing from its
        // previous row.
        viewHolder.textName.setText(arrName.get(p_position));
        viewHolder.textId.setText(arrId.get(p_position));
        viewHolder.textNote.setText(arrNote.get(p_position));

        if(flagAnim)
        {
            // The view starts 500 px lower at 80% scale and eases back to full size over 300 ms.
            if(mLastPosition < p_position)
            {
                p_convertView.setTranslationY(500f);
                p_convertView.setScaleX(0.8f);
                p_convertView.setScaleY(0.8f);
                p_convertView.animate()
                        .setInterpolator(new DecelerateInterpolator(1.f))
                        .translationY(0)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .setListener(null);
            }
        }

        mLastPosition = p_position;

        return p_convertView;
    }

    /**
     * Clears without notifying observers; CF_setData notifies after refilling.
     */
    public void CF_clear()
    {
        arrId.clear();
        arrName.clear();
        arrNote.clear();
    }

    /**
     * Each element must be an object with "id" and "name", otherwise JSONException is thrown and
     * the lists are left holding only the elements before the bad one, with no notification. A
     * missing "note" becomes an empty string so the three lists keep the same length.
     */
    public void CF_setData(JSONArray p_jsonArray) throws JSONException
    {
        CF_clear();

        for(int i=0;i<p_jsonArray.length();i++)
        {
            JSONObject tmp_jsonObject = p_jsonArray.getJSONObject(i);
            arrId.add(tmp_jsonObject.getString("id"));
            arrName.add(tmp_jsonObject.getString("name"));

            if(tmp_jsonObject.has("note"))
                arrNote.add(tmp_jsonObject.getString("note"));
            else
                arrNote.add("");
        }
        notifyDataSetChanged();
    }
}

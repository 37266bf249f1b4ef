/*
 * Lists members with their responses: each row shows a name, an ID and, when present, an answer
 * text. CF_setData turns a JSON array into four parallel lists, adding a blank for any missing
 * optional key so the lists keep the same length. getView reads name, ID and answer at the row
 * position, with arrName setting the count. Recycled row views keep their ViewHolder as their tag.
 */
package norsavio.hym3.stresst.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class AnswerIngMemberAdapter extends BaseAdapter
{
    // == 컨텍스트 및 선언 ==
    Context context;
    private int layoutResourceId;

    // == 뷰홀더 선언 ==
    private ViewHolder viewHolder;
    /**
     * Caches one row's three TextViews; the shared viewHolder field is overwritten on every
     * getView call.
     */
    class ViewHolder
    {
        TextView textId;
        TextView textName;
        TextView textAnswer;
    }

    // == 어댑터에서 사용될 변수 선언 ==
    private ArrayList<String> arrName; // 이름
    private ArrayList<String> arrId; // 회원 ID
    private ArrayList<String> arrAnswer; // 응답 답변
    /**
     * Filled from "ansDate", or an empty string when the key is absent.
     */
    private ArrayList<String> arrDate;

    // == 애니메이션 관련 변수 선언 ==
    private boolean flagAnim = false; // 앱 실행이후 처음 뜨는지 여부
    private int mLastPosition = 0; // 현재 리스트 아이템 표시 위치

    // == 생성자 ==
    public AnswerIngMemberAdapter(Context p_context, int p_layoutResourceId)
    {
        context = p_context;
        layoutResourceId = p_layoutResourceId;

        arrName = new ArrayList<String>();
        arrId = new ArrayList<String>();
        arrAnswer = new ArrayList<String>();
        arrDate = new ArrayList<String>();
    }

    @Override
    public int getCount() { return arrName.size(); }

    /**
     * Every position yields null and id 0, so row data is only in the parallel lists.
     */
    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int p_position, View p_convertView, ViewGroup p_viewGroup)
    {
        // A row is inflated only when no recycled view is offered; otherwise the holder comes from
        // the view's tag.
        if(p_convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            p_convertView = layoutInflater.inflate(layoutResourceId,p_viewGroup,false);

            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView)p_convertView.findViewById(R.id.list_item_name);
            viewHolder.textId = (TextView)p_convertView.findViewById(R.id.list_item_id);
            viewHolder.textAnswer = (TextView)p_convertView.findViewById(R.id.list_item_text);

            p_convertView.setTag(viewHolder);
        }
        else
        {
            flagAnim = false;
            viewHolder = (ViewHolder)p_convertView.getTag();
        }

        viewHolder.textName.setText(arrName.get(p_position));
        viewHolder.textId.setText(arrId.get(p_position));

        // TextUtils.isEmpty is true for null and for "", so an element without "answer" (stored as
        // "") hides the answer view with GONE, taking no space. Visibility is set in both branches
        // because a recycled view may have been hidden by its previous row.
        if(TextUtils.isEmpty(arrAnswer.get(p_position)))
        {
            viewHolder.textAnswer.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.textAnswer.setVisibility(View.VISIBLE);
            viewHolder.textAnswer.setText(arrAnswer.get(p_position));
        }

        if(flagAnim)
        {
            // Rows bound past the last position start 500 px lower at 80% scale and ease back to
            // full size over 300 ms.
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
     * Clears all four lists without notifying observers; CF_setData notifies once after refilling.
     */
    public void CF_clear()
    {
        arrId.clear();
        arrName.clear();
        arrAnswer.clear();
        arrDate.clear();
    }

    /**
     * Each element needs "id" and "name", or JSONException is thrown and the lists stay cleared
     * and partly filled with no notification. For example, an element with only "id" "a" and
     * "name" "b" adds "a", "b", "" and "" at the same index.
     */
    public void CF_setData(JSONArray p_jsonArray) throws JSONException
    {
        CF_clear();
        for(int i=0; i<p_jsonArray.length(); i++)
        {
            JSONObject jsonObj = p_jsonArray.getJSONObject(i);
            arrId.add(jsonObj.getString("id"));
            arrName.add(jsonObj.getString("name"));

            if(jsonObj.has("answer"))
            {
                arrAnswer.add(jsonObj.getString("answer"));
            }
            else
            {
                arrAnswer.add("");
            }

            if(jsonObj.has("ansDate"))
            {
                arrDate.add(jsonObj.getString("ansDate"));
            }
            else
            {
                arrDate.add("");
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Backs a list of numbered entries whose rows show a number, a date and a status text chosen from
 * three cases: a sent count, a reservation, or not entered. The row data sits in five parallel
 * lists that CF_setData refills together and getView reads at the same position, with arrNum
 * setting the row count. Recycled row views keep their ViewHolder in their tag, and the rows have
 * no click handling.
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

public class AdapterIngAfter extends BaseAdapter
{
    // == 컨텍스트 및 리소스 선언 ==
    Context context;
    private int layoutResourceId;

    // == 뷰 홀더 선언 ==
    private ViewHolder viewHolder;
    /**
     * Holds a row's three TextViews so they are looked up once per inflated view; the viewHolder
     * field above is overwritten on each getView call.
     */
    class ViewHolder
    {
        TextView textNum;
        TextView textReservation;
        TextView textDate;
    }

    // == 어댑터에서 사용될 변수 선언 ==
    private ArrayList<Integer> arrNum; // 전달 번호
    private ArrayList<String> arrDate; // 날짜
    private ArrayList<Boolean> arrFlagMsg; // 메시지 저장 체크
    /**
     * Number of recipients shown when arrFlagSend is true at the same position.
     */
    private ArrayList<Integer> arrCntSend;
    /**
     * When true, takes priority over arrFlagMsg in choosing the status text.
     */
    private ArrayList<Boolean> arrFlagSend;

    // == 애니메이션 관련 변수 선언 ==
    private boolean flagAnim = false;
    private int mLastPosition = 0;

    // == 생성자 ==
    public AdapterIngAfter(Context p_context, int p_layoutResourceId)
    {
        context = p_context;
        layoutResourceId = p_layoutResourceId;

        arrNum = new ArrayList<Integer>();
        arrFlagMsg = new ArrayList<Boolean>();
        arrDate = new ArrayList<String>();
        arrCntSend = new ArrayList<Integer>();
        arrFlagSend = new ArrayList<Boolean>();
    }

    @Override
    public int getCount () {return arrNum.size();} // 리스트 아이템 갯수 반환

    /**
     * Every position yields null and id 0, so the data can only be read through the parallel
     * lists.
     */
    @Override
    public Object getItem (int position) { return null; }

    @Override
    public long getItemId (int position) { return 0; }

    @Override
    public View getView (int p_position, View p_convertView, ViewGroup p_viewGroup)
    {
        // Inflates only when no recycled view is passed; otherwise the holder is read back from
        // the view's tag.
        if(p_convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            p_convertView = layoutInflater.inflate(layoutResourceId,p_viewGroup,false);

            viewHolder = new ViewHolder();
            viewHolder.textNum = (TextView)p_convertView.findViewById(R.id.list_ingAfter_num);
            viewHolder.textDate = (TextView)p_convertView.findViewById(R.id.list_ingAfter_date);
            viewHolder.textReservation = (TextView)p_convertView.findViewById(R.id.list_ingAfter_reservation);

            p_convertView.setTag(viewHolder);
        }
        else
        {
            flagAnim = false;
            viewHolder = (ViewHolder)p_convertView.getTag();
        }

        viewHolder.textNum.setText(""+String.valueOf(arrNum.get(p_position)));
        viewHolder.textDate.setText(arrDate.get(p_position));

        // Checked in order, sent before reserved before not entered: flagSend true with count 3
        // shows "3명 전송" whatever arrFlagMsg holds, while flagSend false and flagMsg true shows
        // "예약". A null flag throws on unboxing.
        if(arrFlagSend.get(p_position))
        {
            viewHolder.textReservation.setText(String.valueOf(arrCntSend.get(p_position)) + "명 전송");
        }
        else if(arrFlagMsg.get(p_position))
        {
            viewHolder.textReservation.setText("예약");
        }
        else
        {
            viewHolder.textReservation.setText("미입력");
        }

        if(flagAnim)
        {
            // Animates only past the last bound position: the view starts 500 px down at 80% scale
            // and eases back over 300 ms.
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
     * Clears without notifying observers; CF_setData notifies once after refilling.
     */
    public void CF_clear()
    {
        arrDate.clear();
        arrFlagMsg.clear();
        arrNum.clear();
        arrFlagSend.clear();
        arrCntSend.clear();
    }

    /**
     * Parameter order differs from the field order. Elements are copied in, and every list must be
     * at least as long as p_arrNum or getView throws IndexOutOfBoundsException.
     */
    public void CF_setData(ArrayList<Integer> p_arrNum, ArrayList<Integer> p_arrCntSend, ArrayList<Boolean> p_arrFlagSend, ArrayList<Boolean> p_arrFlagMsg, ArrayList<String> p_arrDate)
    {
        CF_clear();
        arrNum.addAll(p_arrNum);
        arrFlagMsg.addAll(p_arrFlagMsg);
        arrDate.addAll(p_arrDate);
        arrCntSend.addAll(p_arrCntSend);
        arrFlagSend.addAll(p_arrFlagSend);
        notifyDataSetChanged();
    }
}

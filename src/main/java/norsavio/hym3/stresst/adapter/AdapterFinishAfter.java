/*
 * Backs a list of numbered entries, each row showing a number, a date and a response message, with
 * rows flagged as ended drawn greyed out and not tappable. The row data lives in four parallel
 * lists that CF_setData replaces together. getView reads all four at the same position, so each
 * must be as long as arrNum, which sets the row count. Tapping an open row passes its position to
 * the listener set through CE_setOnClickItemEventListener. A recycled row view carries its
 * ViewHolder as its tag, and every bind rewrites all texts and styles.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;

import java.util.ArrayList;

public class AdapterFinishAfter extends BaseAdapter
{
    // == 컨텍스트 및 리소스 선언 ==
    Context context;
    /**
     * Layout inflated for each new row; it must contain every view id looked up in getView.
     */
    private int layoutResourceId;

    // == 이벤트 리스너 선언 ==
    private OnClicktedItemEventListener listener;

    // == 뷰 홀더 선언 ==
    private ViewHolder viewHolder;
    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; the
     * shared viewHolder field above is overwritten on every getView call and points at the row
     * being bound.
     */
    class ViewHolder
    {
        LinearLayout linRoot;
        TextView textNum;
        TextView textDate;
        TextView textReservation;

        ImageView imgIcon;
    }

    // == 어댑터에서 사용될 변수 선언 ==
    private ArrayList<Integer> arrNum; // 전달 번호
    private ArrayList<String> arrDate; // 전달 날짜
    private ArrayList<String> arrEndMsg; // 응답 확인
    /**
     * True marks a row as ended: greyed date, no icon, transparent background and not clickable.
     */
    private ArrayList<Boolean> arrFlagEnd; // 플래그 값

    // == 애니메이션 관련 변수 선언 ==
    private boolean flagAnim = false;
    /**
     * Position passed to the previous getView call; a row animates only when its position is
     * greater than this.
     */
    private int mLastPosition = 0;

    // == 생성자 ==
    public AdapterFinishAfter(Context p_context, int p_layoutResourceId)
    {
        context = p_context;
        layoutResourceId = p_layoutResourceId;

        arrNum = new ArrayList<Integer>();
        arrEndMsg = new ArrayList<String>();
        arrDate = new ArrayList<String>();
        arrFlagEnd = new ArrayList<Boolean>();
    }

    @Override
    public int getCount () { return arrNum.size(); } // 리스트 아이템 갯수 반환

    /**
     * Returns null for every position, so row data can only be read from this adapter's parallel
     * lists.
     */
    @Override
    public Object getItem (int position) { return null; }

    @Override
    public long getItemId (int position) { return 0; }

    @Override
    public View getView (int p_position, View p_convertView, ViewGroup p_viewGroup)
    {
        // A row is inflated only when no recycled view is offered; the click listener is attached
        // once here and reads the index from a tag, because the same view later shows other
        // positions.
        if(p_convertView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            p_convertView = layoutInflater.inflate(layoutResourceId,p_viewGroup,false);

            viewHolder = new ViewHolder();
            viewHolder.linRoot = (LinearLayout)p_convertView.findViewById(R.id.list_ingAfter_root);
            viewHolder.textNum = (TextView)p_convertView.findViewById(R.id.list_ingAfter_num);
            viewHolder.textDate = (TextView)p_convertView.findViewById(R.id.list_ingAfter_date);
            viewHolder.textReservation = (TextView)p_convertView.findViewById(R.id.list_ingAfter_reservation);

            viewHolder.imgIcon = (ImageView)p_convertView.findViewById(R.id.activity_ingAfter_icon);

            viewHolder.linRoot.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag holds an Integer set at bind time and unboxed here, so it is the
                    // position the view shows now, not the one it had when created.
                    int tmp_index = (int)v.getTag(R.string.tag_index);
                    if(listener!=null)
                    {
                        listener.onClick(tmp_index);
                    }
                }
            });
            p_convertView.setTag(viewHolder);
        }
        else
        {
            flagAnim = false;
            viewHolder = (ViewHolder)p_convertView.getTag();
        }

        // Rewritten on every bind: a view first built for position 0 and reused for position 12
        // reports 12 when tapped.
        viewHolder.linRoot.setTag(R.string.tag_index,p_position);
        viewHolder.textNum.setText("" + String.valueOf(arrNum.get(p_position)));
        viewHolder.textDate.setText(arrDate.get(p_position));
        viewHolder.textReservation.setText(arrEndMsg.get(p_position));

        // Both branches set clickability, background, padding, date colour and icon visibility,
        // because a recycled view still holds what its previous row set; a null flag throws on
        // unboxing.
        if(arrFlagEnd.get(p_position))
        {
            // A non-clickable view does not turn taps into clicks, so ended rows never reach the
            // listener.
            viewHolder.linRoot.setClickable(false);
            viewHolder.linRoot.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.linRoot.setPadding(CommonFunction.CF_convertDipToPixel(context,10),CommonFunction.CF_convertDipToPixel(context,15),
                    CommonFunction.CF_convertDipToPixel(context,10),CommonFunction.CF_convertDipToPixel(context,15));
            viewHolder.textDate.setTextColor(Color.rgb(0x99,0x99,0x99));

            viewHolder.imgIcon.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.linRoot.setClickable(true);
            viewHolder.linRoot.setBackgroundResource(R.drawable.list_selector);
            // Padding is applied after the background because setting a background can reset a
            // view's padding; the values are 10 horizontal and 15 vertical, each passed through
            // CF_convertDipToPixel.
            viewHolder.linRoot.setPadding(CommonFunction.CF_convertDipToPixel(context,10),CommonFunction.CF_convertDipToPixel(context,15),
                    CommonFunction.CF_convertDipToPixel(context,10),CommonFunction.CF_convertDipToPixel(context,15));
            viewHolder.textDate.setTextColor(Color.rgb(0x21,0x21,0x21));

            viewHolder.imgIcon.setVisibility(View.VISIBLE);
        }

        if(flagAnim)
        {
            // Only rows bound at a higher position than the last call animate: the view starts 500
            // px lower at 80% scale and eases to its place at full size over 300 ms.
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
     * Empties the four lists without notifying observers; CF_setData relies on it and notifies
     * once after refilling.
     */
    public void CF_clear()
    {
        arrDate.clear();
        arrNum.clear();
        arrEndMsg.clear();
        arrFlagEnd.clear();
    }

    /**
     * Copies the given lists' elements, so later changes to the caller's lists are not seen; each
     * list must be at least as long as p_arrNum or getView throws IndexOutOfBoundsException.
     */
    public void CF_setData(ArrayList<Integer> p_arrNum, ArrayList<String> p_arrDate, ArrayList<String> p_arrEndMsg, ArrayList<Boolean> p_arrFlagEnd)
    {
        CF_clear();
        arrNum.addAll(p_arrNum);
        arrDate.addAll(p_arrDate);
        arrEndMsg.addAll(p_arrEndMsg);
        arrFlagEnd.addAll(p_arrFlagEnd);
        notifyDataSetChanged();
    }

    /**
     * Holds a single listener, replacing any earlier one; with null, taps on open rows do nothing.
     */
    public void CE_setOnClickItemEventListener(OnClicktedItemEventListener p_listener)
    {
        listener = p_listener;
    }

    public interface OnClicktedItemEventListener
    {
        void onClick(int index);
    }
}

/*
 * Fragment that lists DailyAdapter's rows. A tap opens Activity_Daily with the tapped row's title,
 * two image ids and two colors as extras. Setup waits for onActivityCreated, after onCreateView
 * has produced the layout, because setUIControl reaches the list through getView().
 */
package norsavio.hym3.stresst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.activity.Activity_Daily;
import norsavio.hym3.stresst.adapter.DailyAdapter;

/**
 * Shows DailyAdapter's fixed list; a row opens Activity_Daily with that row's title, images and
 * colors. No server call.
 */
public class Fragment_Daily extends Fragment
{
////////////////////////////////////////////////////////////////////////////////
// Variable

    // For UI
    private ListView     listView;
    private DailyAdapter adapter;


////////////////////////////////////////////////////////////////////////////////
// Override ( Fragment )

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied; the
        // fragment manager attaches the returned view itself.
        return inflater.inflate( R.layout.fragment_daily, null );
    }

    @Override
    public void onActivityCreated( Bundle p_bundle ) {
        super.onActivityCreated( p_bundle );

        // getView() is non-null only after onCreateView has returned, and onActivityCreated comes
        // after that.
        setUIControl();
    }


////////////////////////////////////////////////////////////////////////////////
// Method ( UI )

    /**
     * UI 컨트롤 설정
     */
    private void setUIControl() {
        listView = (ListView) getView().findViewById( R.id.fragment_daily_listView );

        // The rows come from the adapter itself; the fragment passes in no data and only reads
        // rows back by position.
        adapter = new DailyAdapter( getActivity(), R.layout.list_item_daily );

        listView.setAdapter( adapter );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> p_parent, View p_view, int p_position, long p_id ) {
                // The getters return Integer; intValue() makes them int extras for getInt.
                Intent tmp_intent = new Intent( getActivity(), Activity_Daily.class );
                // These five keys carry everything Activity_Daily gets about the row; the row
                // index itself is not sent.
                tmp_intent.putExtra( "title", adapter.CF_getTitle( p_position ) );
                tmp_intent.putExtra( "img_1", adapter.CF_getImg_1( p_position ).intValue() );
                tmp_intent.putExtra( "img_2", adapter.CF_getImg_2( p_position ).intValue() );
                tmp_intent.putExtra( "color_1", adapter.CF_getColor_1( p_position ).intValue() );
                tmp_intent.putExtra( "color_2", adapter.CF_getColor_2( p_position ).intValue() );
                // With FLAG_ACTIVITY_SINGLE_TOP, an Activity_Daily already on top of the task is
                // reused instead of stacking a second one. That instance receives the new extras
                // through onNewIntent rather than onCreate.
                tmp_intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );

                startActivity( tmp_intent );
            }
        } );
    }

}

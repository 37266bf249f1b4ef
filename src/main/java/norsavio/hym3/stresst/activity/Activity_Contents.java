/*
 * Hosts the main three-page screen: a swipeable pager of the Think, How and Daily fragments, tied
 * to a three-item bottom menu, a title bar and a settings button. onCreate prepares a shared image
 * file cache, restores or creates the fragments, builds the adapter and views, clears
 * notifications and asks the server for the app version. handleMessage stores that version in
 * shared preferences. currentMenu, the pager position, the menu highlight and the title are kept
 * in step through setSelectedMenu and the page change listener. A settings result carrying a
 * logOut extra is passed on to this activity's caller and closes it.
 */
package norsavio.hym3.stresst.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norsavio.hym3.stresst.BackDoubleClickCloseHandler;
import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.MenuAdapter;
import norsavio.hym3.stresst.control.CustomViewPager;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;
import norsavio.hym3.stresst.fragment.Fragment_Daily;
import norsavio.hym3.stresst.fragment.Fragment_How;
import norsavio.hym3.stresst.fragment.Fragment_Think;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Contents extends FragmentActivity implements WeakReferenceHandler.ObjectHandlerMessage {
    private WeakReferenceHandler handler;
    private ProgressDialog		progressDialog;

    private CustomViewPager pager;
    private MenuAdapter adapter;

    private Fragment_Think fragmentThink;
    private Fragment_How fragmentHow;
    private Fragment_Daily fragmentDaily;
    private BackDoubleClickCloseHandler backButtonHandler;

    /**
     * Static, so the reference outlives this instance; it is looked up again by the name
     * hym_imagecache on each onCreate.
     */
    private static FileCache fileCache;

    private ArrayList<ImageView> arrMenuImageView;
    private ArrayList<LinearLayout> arrMenuLayout;
    private ArrayList<TextView> arrMenuTextView;

    private final String subUrl_version = "/android/get_stressDoctorAppVersion.php";
    private final int HANDLERJOB_VERSION = 0;
    private final int HANDLERJOB_ERROR = 1;

    private int currentMenu = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_contents );

        FileCacheFactory.CP_initialize( this );

        // The cache is created with size 2048000 only when no cache of this name exists yet, so
        // later onCreate calls reuse it.
        if( !FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName( "hym_imagecache" ) ) {
            FileCacheFactory.CP_getInstance().CP_create( "hym_imagecache", 2048000 );
        }
        fileCache = FileCacheFactory.CP_getInstance().CP_get( "hym_imagecache" );

        // After a recreation, the fragment manager already holds the old fragments, so they are
        // fetched by the class-name keys written in onSaveInstanceState rather than instantiated
        // again.
        if( savedInstanceState != null ) {
            // restore fragmentThink
            fragmentThink = (Fragment_Think) getSupportFragmentManager().getFragment( savedInstanceState, Fragment_Think.class.getName() );
            // restore fragmentHow
            fragmentHow = (Fragment_How) getSupportFragmentManager().getFragment( savedInstanceState, Fragment_How.class.getName() );
            // restore fragmentDaily
            fragmentDaily = (Fragment_Daily) getSupportFragmentManager().getFragment( savedInstanceState, Fragment_Daily.class.getName() );
        } else {
            fragmentThink = (Fragment_Think) Fragment.instantiate(Activity_Contents.this, Fragment_Think.class.getName() );
            fragmentHow = (Fragment_How) Fragment.instantiate(Activity_Contents.this, Fragment_How.class.getName() );
            fragmentDaily = (Fragment_Daily) Fragment.instantiate(Activity_Contents.this, Fragment_Daily.class.getName() );
        }

        // setInit must run after the fragments exist, because MenuAdapter is built with them. It
        // must also run before setUIControl, which hands that adapter to the pager and fills the
        // menu lists that setInit creates.
        setInit();
        setUIControl();

        NotificationManager nMgr= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted when the screen opens.
        nMgr.cancelAll();

        try {
            requestAppVersion();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState( Bundle p_bundle ) {
        super.onSaveInstanceState( p_bundle );

        // Only fragments attached to the manager can be stored with putFragment, hence the isAdded
        // checks.
        if( fragmentThink != null && fragmentThink.isAdded() )
            getSupportFragmentManager().putFragment( p_bundle, Fragment_Think.class.getName(), fragmentThink );

        if( fragmentHow != null && fragmentHow.isAdded() )
            getSupportFragmentManager().putFragment( p_bundle, Fragment_How.class.getName(), fragmentHow );

        if( fragmentDaily != null && fragmentDaily.isAdded() )
            getSupportFragmentManager().putFragment( p_bundle, Fragment_Daily.class.getName(), fragmentDaily );
    }

    @Override
    protected void onRestoreInstanceState( Bundle p_bundle ) {
        super.onRestoreInstanceState( p_bundle );
    }

    @Override
    public void onBackPressed() {
        // Back presses go to BackDoubleClickCloseHandler instead of the default behaviour.
        backButtonHandler.CF_onBackPressed();
    }

    @Override
    public void onActivityResult( int p_requestCode, int p_resultCode, Intent p_data ) {
        super.onActivityResult( p_requestCode, p_resultCode, p_data );

        //Do not checking resultcode.
        switch( p_requestCode ) {
            // 2 is the request code used by startSettingsActivity. The result code is not checked;
            // only the presence of a logOut extra matters.
            case 2:
                if( p_data != null ) {
                    if (p_data.hasExtra("logOut")) {
                        // logout
                        setResult(RESULT_OK, p_data);
                        finish();
                    }
                }
                break;
        }
    }

    private void setInit() {
        currentMenu = 0;

        arrMenuImageView = new ArrayList<ImageView>();
        arrMenuLayout = new ArrayList<LinearLayout>();
        arrMenuTextView = new ArrayList<TextView>();

        handler = new WeakReferenceHandler( this );
        backButtonHandler = new BackDoubleClickCloseHandler( Activity_Contents.this );

        // The 3 is the page count, passed with the fragments in the order Think, How, Daily. That
        // is the same order setMenuTitle uses for indexes 0 to 2.
        adapter = new MenuAdapter(getSupportFragmentManager(), 3, fragmentThink, fragmentHow, fragmentDaily);
    }

    private void setUIControl() {
        // progressManager
        progressDialog = new ProgressDialog( this, R.style.customDialogTheme );
        progressDialog.setMessage( getResources().getString( R.string.progress_wait ) );
        progressDialog.setCancelable(false);

        setTopBtn();

        pager = (CustomViewPager) findViewById( R.id.activity_contents_viewPager );
        pager.setAdapter(adapter);
        // A limit of 3 with three pages keeps every fragment alive while off screen, so switching
        // pages does not rebuild them.
        pager.setOffscreenPageLimit(3);
        pager.CP_setPagingEnabled(true);
        // 5 dp is converted to pixels for the current screen density.
        pager.setPageMargin( CommonFunction.CF_convertDipToPixel( getApplicationContext(), 5.0f ) );

        pager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged( int state ) { }

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) { }

            @Override
            public void onPageSelected( int p_index ) {
                // Swiping updates the title and menu; setSelectedMenu then finds the pager already
                // at that index and does not move it.
                setMenuTitle( p_index );
                setSelectedMenu( p_index );
            }
        } );

        // Title and highlight start at currentMenu 0.
        setMenuTitle( currentMenu );
        setBottomMenuBar();
    }

    private void setBottomMenuBar() {
        // menu layout
        LinearLayout tmp_menu1 = (LinearLayout) findViewById( R.id.activity_contents_menu1 );
        LinearLayout tmp_menu2 = (LinearLayout) findViewById( R.id.activity_contents_menu2 );
        LinearLayout tmp_menu3 = (LinearLayout) findViewById( R.id.activity_contents_menu3 );

        tmp_menu1.setOnClickListener( onClickListenerMenu );
        tmp_menu2.setOnClickListener( onClickListenerMenu );
        tmp_menu3.setOnClickListener( onClickListenerMenu );

        // The three lists are filled in the same order, so index i names the same menu item in
        // each. The click listener relies on this through indexOf.
        arrMenuLayout.add( tmp_menu1 );
        arrMenuLayout.add( tmp_menu2 );
        arrMenuLayout.add( tmp_menu3 );

        // menu image
        ImageView tmp_menu1Img = (ImageView) findViewById( R.id.activity_contents_menu1Img );
        ImageView tmp_menu2Img = (ImageView) findViewById( R.id.activity_contents_menu2Img );
        ImageView tmp_menu3Img = (ImageView) findViewById( R.id.activity_contents_menu3Img );

        arrMenuImageView.add( tmp_menu1Img );
        arrMenuImageView.add( tmp_menu2Img );
        arrMenuImageView.add( tmp_menu3Img );

        // menu text
        TextView tmp_menu1Text = (TextView) findViewById( R.id.activity_contents_menu1Text );
        TextView tmp_menu2Text = (TextView) findViewById( R.id.activity_contents_menu2Text );
        TextView tmp_menu3Text = (TextView) findViewById( R.id.activity_contents_menu3Text );

        arrMenuTextView.add( tmp_menu1Text );
        arrMenuTextView.add( tmp_menu2Text );
        arrMenuTextView.add( tmp_menu3Text );

        setSelectedMenu( currentMenu );
    }

    private void setSelectedMenu( int p_index ) {
        // The item at p_index is marked selected and the rest cleared; an index outside 0 to 2
        // clears all three.
        for( int i = 0; i < arrMenuLayout.size(); i++ ) {
            if( i == p_index ) {
                arrMenuImageView.get( i ).setSelected(true);
                arrMenuTextView.get( i ).setSelected(true);
            } else {
                arrMenuImageView.get( i ).setSelected( false );
                arrMenuTextView.get( i ).setSelected( false );
            }
        }

        // Only a real change moves the pager, which stops a loop. Tapping menu 2 from 0 sets
        // currentMenu to 2 and calls setCurrentItem(2). onPageSelected(2) then calls back here,
        // finds 2 equal to currentMenu, and stops after the highlight.
        if( p_index != currentMenu ) {
            currentMenu = p_index;

            // pager link
            if( currentMenu != pager.getCurrentItem() )
                pager.setCurrentItem( currentMenu );
            setMenuTitle( currentMenu );
        }
    }

    private void setMenuTitle( int p_currPageIndex ) {
        TextView tmp_title = (TextView) findViewById( R.id.activity_contents_title );
        // Indexes other than 0, 1 and 2 leave the title as it is.
        if( p_currPageIndex == 0 ) {
            tmp_title.setText( getResources().getString( R.string.title_thinking ) );
        } else if( p_currPageIndex == 1 ) {
            tmp_title.setText( getResources().getString( R.string.title_how ) );
        } else if( p_currPageIndex == 2 ) {
            tmp_title.setText( getResources().getString( R.string.title_daily ) );
        }
    }

    private void setTopBtn() {
        // btnSettings
        ImageButton tmp_btnSettings = (ImageButton) findViewById( R.id.activity_contents_btnSettings );
        tmp_btnSettings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startSettingsActivity();
            }
        } );
    }

    private void startSettingsActivity() {
        Intent tmp_intent = new Intent( Activity_Contents.this, Activity_Settings.class );
        // With SINGLE_TOP, a settings instance already at the top of the stack is reused instead
        // of a second one being stacked.
        tmp_intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
        startActivityForResult( tmp_intent, 2 );
    }

    private void requestAppVersion() throws JSONException {
        String tmp_url = "https://stress-app.example/z_app" + subUrl_version;
        // The version request sends an empty JSON object, giving the body &data=%7B%7D.
        JSONObject tmp_jsonData = new JSONObject();

        StringBuffer tmp_strBuffer = new StringBuffer();
        try {
            tmp_strBuffer.append( "&" )
                    .append( "data" )
                    .append( "=" )
                    .append( URLEncoder.encode( tmp_jsonData.toString(), "utf-8" ) );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }

        // No progress dialog is shown for this request.
        HttpConnection.getHttpData( tmp_url, tmp_strBuffer, handler, HANDLERJOB_VERSION, HANDLERJOB_ERROR );
    }

    private View.OnClickListener onClickListenerMenu = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            // indexOf finds the tapped layout among the three menu layouts, giving its 0-based
            // position.
            setSelectedMenu( arrMenuLayout.indexOf( v ) );
        }
    };

    @Override
    public void handleMessage( Message p_message ) {
        switch( p_message.what ) {
            case HANDLERJOB_VERSION:
                // The reply string is stored as-is as the market version. HANDLERJOB_ERROR has no
                // case here, so a failed request is ignored.
                SharedPreferencesFunc.setAppMarketVersion( getApplicationContext(), (String) p_message.obj );
                break;
        }
    }
}

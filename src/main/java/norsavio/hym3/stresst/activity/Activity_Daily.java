/*
 * Shows a title and up to two images, each with an optional background color, all taken from
 * intent extras. Tapping a visible image hides it and shows the other, so repeated taps alternate
 * between them.
 */
package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import norsavio.hym3.stresst.R;

public class Activity_Daily extends Activity implements View.OnClickListener {
    private ImageView imageView_1;
    private ImageView imageView_2;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_daily );

        setInit();
        setUIControl();
        // setIntentData runs after setUIControl because it writes to imageView_1 and imageView_2,
        // which are only assigned there.
        setIntentData();
    }

    @Override
    protected void onSaveInstanceState( Bundle p_bundle ) {
        super.onSaveInstanceState( p_bundle );
    }

    private void setInit() {

    }

    private void setIntentData() {
        if( getIntent() != null ) {
            if( getIntent().hasExtra( "title" ) ) {
                TextView tmp_textViewTitle = (TextView) findViewById( R.id.activity_daily_title );
                tmp_textViewTitle.setText(getIntent().getExtras().getString("title"));
            }

            if( getIntent().hasExtra( "img_1" ) ) {
                // img_1 and img_2 are read as drawable resource ids, and color_1 and color_2 as
                // color ints. A missing extra leaves the layout's default.
                imageView_1.setImageResource( getIntent().getExtras().getInt( "img_1" ) );
            }

            if( getIntent().hasExtra( "img_2" ) ) {
                imageView_2.setImageResource( getIntent().getExtras().getInt( "img_2" ) );
            }

            if( getIntent().hasExtra( "color_1" ) ) {
                imageView_1.setBackgroundColor( getIntent().getExtras().getInt( "color_1" ) );
            }

            if( getIntent().hasExtra( "color_2" ) ) {
                imageView_2.setBackgroundColor( getIntent().getExtras().getInt( "color_2" ) );
            }
        }
    }

    private void setUIControl() {
        imageView_1 = (ImageView) findViewById( R.id.activity_daily_imageView_1 );
        imageView_2 = (ImageView) findViewById( R.id.activity_daily_imageView_2 );
        imageView_1.setOnClickListener(this);
        imageView_2.setOnClickListener(this);
    }

    @Override
    public void onClick( View p_view ) {
        if( p_view.getId() == R.id.activity_daily_imageView_1 ) {
            if( p_view.getVisibility() == View.VISIBLE ) {
                // INVISIBLE keeps the hidden image's space, so the layout does not shift when the
                // images swap.
                imageView_1.setVisibility( View.INVISIBLE );
                imageView_2.setVisibility( View.VISIBLE );
            }
        }
        else if( p_view.getId() == R.id.activity_daily_imageView_2 ) {
            if( p_view.getVisibility() == View.VISIBLE ) {
                imageView_1.setVisibility( View.VISIBLE );
                imageView_2.setVisibility( View.INVISIBLE );
            }
        }
    }
}

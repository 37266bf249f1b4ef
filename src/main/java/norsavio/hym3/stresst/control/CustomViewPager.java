package norsavio.hym3.stresst.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/***************************************
 * 커스텀 뷰페이져 클래스
 *  - 터치에 의한 스크롤 이외에도 명시적으로 페이징 방지를 
 *    가능케 하고, 페이징 방지 밑 페이징방지 해제까지 가능함.
 * 
 ***************************************/

public class CustomViewPager extends ViewPager{

	private boolean flag_isPagingEnabled = true;
	private boolean flag_canScrollcompulsion = false;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/*
	 * 페이징이 비활성화되면 터치 이벤트를 처리하지 않음
	 * 1. onTouchEvent() : 터치 이벤트 처리
	 * 2. onInterceptTouchEvent() : 자식 뷰의 터치 이벤트 가로채기
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return flag_isPagingEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false passes every touch on to the child views instead of the pager.
		return flag_isPagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	/**
	 * Blocks only touch paging, and setCurrentItem still changes pages.
	 */
	public void CP_setPagingEnabled(boolean p_flagIsPagingEnable) {
		flag_isPagingEnabled = p_flagIsPagingEnable;
	}
	/*
	 * true이면 자식 뷰의 스크롤 가능 여부를 무시하고 페이저가 스크롤을 가져감
	 * */
	public void CP_setCanScrollCompulsion(final boolean p_flagCanScrollCompulsion) {
		flag_canScrollcompulsion = p_flagCanScrollCompulsion;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Returning false tells ViewPager no child can scroll by dx, so the pager starts the drag
		// itself. This has no effect while paging is disabled, since interception already returns
		// false.
		return flag_canScrollcompulsion ? false : super.canScroll(v, checkV, dx, x, y);
	}
}

package norsavio.hym3.stresst.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.adapter.VoteMemberAdapter;
import norsavio.hym3.stresst.control.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_VoteMember extends Activity implements
																	WeakReferenceHandler.ObjectHandlerMessage{
																		
	private final String subUrl_List = "/shower/list_voteProcMember.php";
	
	//외부에서 받은 인수
	int tsNo;
	int currTimes;
	
	//전역변수
	private WeakReferenceHandler handler;
	private ProgressDialog progressDialog;
	
	//핸들러 전달 메시지
	private final int HANDLERJOB_LIST = 0;
	private final int HANDLERJOB_ERROR_LIST = 1;
	
	//탭과 프레임 레이아웃
	private FrameLayout frameLayoutTabP;
	private FrameLayout frameLayoutTabNP;
	private FrameLayout frameLayoutP;//찬성 리스트
	private FrameLayout frameLayoutNP;//반대 리스트
	
	//리스트
	private ListView listViewP;
	private ListView listViewNP;
	private VoteMemberAdapter adapterP;
	private VoteMemberAdapter adapterNP;
	

	
	@Override
	public void handleMessage(Message p_message) {
		try{
			switch (p_message.what) {
			case HANDLERJOB_LIST:
				setResultOfVoteMember(new JSONObject((String) p_message.obj));
				break;
			case HANDLERJOB_ERROR_LIST:
				showDlgOfHttpError((String)p_message.obj,true);
				break;
			default:
				break;
			}
		}catch(Exception e){
			showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_member);
		
		setInit();
		setIntentData();
		setUIControl();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		

		//찬성 리스트의 어댑터 사이즈와 반대 리스트의 어댑터 사이즈가 0 일때만
		/*		
		 *		서버에 요청한다.
		 */
		if(adapterP.getCount() == 0 && adapterNP.getCount() == 0){
			
			try {
				requestVoteMember();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	
	} // end of onResume()

	
	
	/**
	 * init variable
	 */
	private void setInit(){
		tsNo = 0;
		currTimes = 0;
		
		//핸들러	
		handler = new WeakReferenceHandler(this); 
	}  // end of setInit()
	
	
	/**
	 * set intent data
	 */
	private void setIntentData(){
		//초기값
		if(getIntent() != null){
			
			//연수생 번호
			if(getIntent().hasExtra("tsNo")){
				tsNo = getIntent().getExtras().getInt("tsNo");
			}
			
			//차수정보
			if(getIntent().hasExtra("currTimes")){
				currTimes = getIntent().getExtras().getInt("currTimes");
				
				//액션바 타이틀 변경
				TextView tmp_textTitle = (TextView)findViewById(R.id.activity_voteMember_title);
				tmp_textTitle.setText(currTimes + getResources().getString(R.string.title_vote_member));
			}
			
		}
	}  // end of setIntentData()
	
	
	

	

	
	/**
	 * 탭UI와 리스트UI를 설정하는 메소드
	 */
	private void setUIControl(){
		
		
		//프로그래스다이얼로그 문구 설정
		progressDialog = new ProgressDialog(this,R.style.customDialogTheme);
		progressDialog.setMessage(this.getResources().getString(R.string.progress_wait));
		progressDialog.setCancelable(false);
					
		//프레임 레이아웃
		frameLayoutP = (FrameLayout)findViewById(R.id.activity_voteMember_frameLayout_P);
		frameLayoutNP = (FrameLayout)findViewById(R.id.activity_voteMember_frameLayout_NP);
		
		
		
		//리스트와 어댑터 설정
		//찬성, 반대 리스트 객체 구하기
		listViewP = (ListView)findViewById(R.id.activity_voteMember_listView_P);
		listViewNP = (ListView)findViewById(R.id.activity_voteMember_listView_NP);
		
		
		
		//탭UI 설정
		setTabUI();
				
				
				
		//찬성 빈 리스트 뷰 객체 구하기
		TextView tmp_textEmptyP = (TextView)findViewById(R.id.activity_voteMember_emptyView_P);
		
		//찬성 어댑터 생성
		adapterP = new VoteMemberAdapter(this,R.layout.list_vote_member);
		
		//리스트에 빈리스트뷰와 어탭터 연결
		listViewP.setEmptyView(tmp_textEmptyP);
		listViewP.setAdapter(adapterP);
		
		
		// 리스트 아이템 클릭 리스너 지정
		listViewP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		
		
		//반대 빈 리스트 뷰 객체 구하기
		TextView tmp_textEmptyNP = (TextView)findViewById(R.id.activity_voteMember_emptyView_NP);
				
		//반대 어댑터 생성
		adapterNP = new VoteMemberAdapter(this,R.layout.list_vote_member);
				
		//리스트에 빈리스트뷰와 어탭터 연결
		listViewNP.setEmptyView(tmp_textEmptyNP);
		listViewNP.setAdapter(adapterNP);
				
				
		// 리스트 아이템 클릭 리스너 지정
		listViewNP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						
			}
		});

				
	}  // end of setUIControl()
	
	
	
	/**
	 * 찬성/반대 탭UI를 설정하는 메소드
	 */
	private void setTabUI(){ 
		
		//해당하는 탭과 프레임 레이아웃 설정
		frameLayoutTabP = (FrameLayout)findViewById(R.id.activity_voteMember_tab_1);
		frameLayoutTabNP = (FrameLayout)findViewById(R.id.activity_voteMember_tab_2);
		
		//첫번째 탭에 대한 온 클릭 리스너
		frameLayoutTabP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				v.setBackgroundColor(Color.WHITE);
				frameLayoutTabNP.setBackgroundResource(R.drawable.tab_grey);
				frameLayoutP.setVisibility(View.VISIBLE);
				frameLayoutNP.setVisibility(View.GONE);
			}
		});
		
		

		//두번째 탭에 대한 온 클릭 리스너
		frameLayoutTabNP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setBackgroundColor(Color.WHITE);
				frameLayoutTabP.setBackgroundResource(R.drawable.tab_grey);
				frameLayoutNP.setVisibility(View.VISIBLE);
				frameLayoutP.setVisibility(View.GONE);
				
				
			}
		});

		
		
	}  // end of setTabUI()
	
	
	
	
	
	
	/**
	 * 찬성 리스트 뷰를 처리하기 위한 메소드
	 * @param p_jsonArray
	 * @throws JSONException 
	 */
	private void setListYes(JSONArray p_jsonArray) throws JSONException{ // 리스트 데이터 호출 성공

		//탭에 표시될 갯수 표시
		TextView tmp_textCount = (TextView)findViewById(R.id.activity_voteMember_tab_1_count);
		tmp_textCount.setText(p_jsonArray.length()+"");
		
		// 리스트에 데이터 설정
		adapterP.CF_setData(p_jsonArray);
		
		
	} // end of setListYes(...)
	

	
	/**
	 * 반대 리스트 뷰를 처리하기 위한 메소드
	 * @param p_jsonArray
	 * @throws JSONException 
	 */
	private void setListNo(JSONArray p_jsonArray) throws JSONException{ // 리스트 데이터 호출 성공
		
		//탭에 표시될 갯수 표시
		TextView tmp_textCount = (TextView)findViewById(R.id.activity_voteMember_tab_2_count);
		tmp_textCount.setText(p_jsonArray.length()+"");
		
		// 리스트에 데이터 설정
		adapterNP.CF_setData(p_jsonArray);
				
				
	} // end of setListNo(...)
	
	
	
	/**
	 * 투표 회원 목록을 서버에 요청하기 위한 메소드
	 * @throws JSONException 
	 */
	private void requestVoteMember() throws JSONException{
		
		//프로그래스다이얼로그 시작
		progressDialog.show();
		
		
		// 목록 액션을 위한 URL
		String tmp_url = "https://hym3.example/z_app" + subUrl_List;
		
		//요청 데이터를 만든다.
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("tsNo",tsNo);
		tmp_jsonData.put("currTimes",currTimes);
			
		
		//퓨처지 쏴주기 위해서 데이터를 합친다.
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=")
				.append(URLEncoder.encode(tmp_jsonData.toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//퓨처지 쏴주고 핸들러로 결과 받는다.
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_LIST, HANDLERJOB_ERROR_LIST);
		
	} // end of requestVoteMember()
	
	
	/**
	 * 투표 회원 리스트의 결과를 처리하기 위한 메소드
	 * @param p_jsonObject
	 * @throws JSONException 
	 */
	private void setResultOfVoteMember(JSONObject p_jsonObject) throws JSONException{
		
		//프로그래스다이얼로그 종료
		progressDialog.dismiss();
		
		//처리 결과가 잘 돼었는지 구분한다.
		boolean tmp_flagOk;
		if(p_jsonObject.has("flagOk")){
			tmp_flagOk = p_jsonObject.getBoolean("flagOk");
		}else{
			return;
		}
		
		
		// 서버에서 제공한 데이터가 있고 처리가 성공된 경우
		if (tmp_flagOk) {
			
			// 받은 data 가 있을 경우
			if (p_jsonObject.has("data")) {
				//json 추출
				JSONObject tmp_jsonData = p_jsonObject.getJSONObject("data");
			
				//찬성 리스트 처리
				setListYes(tmp_jsonData.getJSONArray("list_yes"));
				
				//반대 리스트 처리
				setListNo(tmp_jsonData.getJSONArray("list_no"));

				
				
				
			}
			

		// 실패
		} else {
			//프로그래스다이얼로그 종료
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			//에러메시지 처리
			if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
				String tmp_errorMsg = p_jsonObject.getString("errorMsg");
				String tmp_errorNum = p_jsonObject.getString("errorNum");
				String tmp_errorCode = p_jsonObject.getString("errorCode");
							
				showDlgOfHttpError(tmp_errorMsg, true);
			}
			
			
		}
		

	}  // end of setResultOfVoteMember(...)
	
	
	
	/**
	 * 통신 뒤의 모든 에러 핸들러 처리를 위한 메소드
	 * @param p_message
	 * @param p_flagFinish
	 */
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
		
		//프로그래스다이얼로그 종료
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		
		//커스텀 다이얼로그 생성
		if(p_flagFinish){
			CustomDialog tmp_dialog = new CustomDialog(this);
			tmp_dialog.show();
			tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE); //백키 사용하지 않음
			tmp_dialog.CF_setTextContent(p_message);
			tmp_dialog.CF_setSingleButtonText(this.getResources().getString(R.string.btn_ok));
			tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {

					Activity_VoteMember.this.setResult(RESULT_CANCELED);
					Activity_VoteMember.this.finish();
					
				}
			});
			
		}else{
			
			CommonFunction.CF_showCustomAlertDialog(this,p_message,this.getResources().getString(R.string.btn_ok));
			
		}
		
		
	}  // end of showDlgOfHttpError(...)
	
	
	
	
	
	
}

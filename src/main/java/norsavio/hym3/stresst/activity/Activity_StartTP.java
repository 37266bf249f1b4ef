package norsavio.hym3.stresst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.HttpConnection;
import norsavio.hym3.stresst.R;
import norsavio.hym3.stresst.Regex;
import norsavio.hym3.stresst.SharedPreferencesFunc;
import norsavio.hym3.stresst.WeakReferenceHandler;
import norsavio.hym3.stresst.control.CustomDialog;
import norsavio.hym3.stresst.control.CustomPhotoView;
import norsavio.hym3.stresst.control.CustomRatioPhotoView;
import norsavio.hym3.stresst.filecache.ByteProviderUtil;
import norsavio.hym3.stresst.filecache.FileCache;
import norsavio.hym3.stresst.filecache.FileCacheFactory;
import norsavio.hym3.stresst.filecache.FileEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_StartTP extends Activity implements WeakReferenceHandler.ObjectHandlerMessage {
   
	// URL
	private final String subUrl_start			= "/shower/start_answer.php";
	private final String subUrl_info			= "/shower/get_answerReadyInfo_v2.php";
	private final String subUrl_save			= "/shower/save_answerReady_v3.php";
	
	// 핸들러 잡
	private final int HANDLERJOB_START			= 0;
	private final int HANDLERJOB_ERROR_START	= 1;
	private final int HANDLERJOB_INFO			= 2;
	private final int HANDLERJOB_ERROR_INFO		= 3;
	private final int HANDLERJOB_SAVE			= 4;
	private final int HANDLERJOB_ERROR_SAVE		= 5;
	
	// request code
	private final int REQUEST_PERMISSION_STORAGE	= 99;
	// 핸들러 변수
	private WeakReferenceHandler handler;
	// EditText
	private EditText edtPurpose;
	private EditText edtSituation;
	private EditText edtYoutube;
	// 버튼
	private ImageButton btnAddPhoto;
	private ImageButton btnDelPhoto;
	private Button		btnStart;
	// 커스텀 포토뷰
	private CustomRatioPhotoView photoView;
	private FrameLayout			 fraPhoto;
	// 프로그래스 다이얼로그
	private ProgressDialog progressDialog;
	// 프로그램 번호
	private int tsNo;
	// 회기
	private int currTimes;	
	// 기타 기능들
	private boolean flagHasInfo;
	private boolean flagDelImg;
	private boolean flagHasUploadImg;
	private String  originSituation;
	private String  originEffect;
	private String  originYoutubeId;
	
	// 파일캐시
	private FileCache fileCache;
	
	private Bitmap bitmapUpload;
	
    @Override
    public void handleMessage(Message p_message) {
    	try {
        	switch (p_message.what) {
        	// 회기 시작
			case HANDLERJOB_START:
				// start 결과 처리
				setResultOfStart(new JSONObject((String) p_message.obj));
				break;
	        // 회기 시작 실패
			case HANDLERJOB_ERROR_START:
				showDlgOfHttpError((String) p_message.obj, false);
				break;
			// 프로그램 정보 받기
			case HANDLERJOB_INFO:
				// info 결과 처리
				setResultOfInfo(new JSONObject((String) p_message.obj));
				break;
			// 프로그램 정보 받기 실패
			case HANDLERJOB_ERROR_INFO:
				showDlgOfHttpError((String) p_message.obj, true);
				break;
			// 프로그램 정보 저장 
			case HANDLERJOB_SAVE:
				setResultOfSave(new JSONObject((String) p_message.obj));
				break;
			// 프로그램 정보 저장 실패
			case HANDLERJOB_ERROR_SAVE:
				showDlgOfHttpError((String) p_message.obj, false);
				break;
	        }
        } catch (Exception ex) {
        	showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_INFO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tp);
        
        // 파일 캐시 준비
        FileCacheFactory.CP_initialize(this);
        
        if(!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache")) { 
            FileCacheFactory.CP_getInstance().CP_create("hym_imagecache",2048000);
        }
        
        fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");
        
        // 변수 초기화
        setInit();
        // 전 단계에서 받아온 데이터 처리
        setIntentData();
        // UI 초기 설정
        setUIControl();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// 프로그램 정보가 없다면 서버에 요청한다.
		if(!flagHasInfo) {
			try {
				requestInfo();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 퍼미션 결과에 대한 콜백메서드 구현
 	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// 사진 선택해야 하는 경우
		case REQUEST_PERMISSION_STORAGE:
			// 퍼미션 요청 승인 결과 처리
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
				try {
					// 키보드를 닫고
					CommonFunction.CF_closeVirtualKeyboard(this, this.getWindow().getCurrentFocus().getApplicationWindowToken());
				} catch (Exception ex) {}
				// 사진 선택으로 이동
				pickPhoto();
	        }
			break;
		}
	}
	
    // 다른 Activity에서 받아온 데이터 처리
 	@Override
 	protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
 		super.onActivityResult(p_requestCode, p_resultCode, p_data);
 		// 시작 대기후 (회기 관리)
 		if(p_requestCode == 8) {
 			// 결과 Ok run 설정하고
 			setResult(RESULT_OK);
 			// finish
 			finish();
 		} 
 		// 이미지 선택
 		else if(p_requestCode == 12 && p_resultCode == RESULT_OK) {
 			boolean tmp_flagAllFileOk = true;
 			try {
 				// 경로 Array 얻고
 				JSONArray tmp_jsonArrayPath = new JSONArray(p_data.getExtras().getString("imgPath"));
 				// 섬네일 id Array 얻고
 				JSONArray tmp_jsonArrayId	= new JSONArray(p_data.getExtras().getString("imgThumbId"));
 				// 파일 경로 갯수만큼 loop
				for(int i = 0; i < tmp_jsonArrayPath.length(); i++) {
					// 파일 객체 생성후 파일이 있는지 확인하여
					File tmp_file = new File(tmp_jsonArrayPath.getString(i));
					// 파일이 존재하면
		 			if(tmp_file.exists()) {
		 				// 이미지를 해당 imageview에 설정한다.
		 				setImageFromFile(tmp_jsonArrayPath.getString(i), tmp_jsonArrayId.getString(i), i);
		 			} else {
		 				tmp_flagAllFileOk = false;
		 			}
				}
				// 이미지 설정이 완전이 되지 않았다면 alert 표시
				if(!tmp_flagAllFileOk) {
					CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_not_found_file), 
                			getResources().getString(R.string.btn_ok));
				}
 			} catch (JSONException e) {}
 		}
 	}

 	// 변수 초기화	
 	private void setInit() {
 		handler 		= new WeakReferenceHandler(this);
 		tsNo			= 0;
 		currTimes		= 0;
 		flagHasInfo     = false;
		flagDelImg      = false;
 		flagHasUploadImg= false;
 		originSituation = "";
 		originEffect	= "";
 		originYoutubeId	= "";
 	}

 	// 전단계 엑티비티에서 받아온 데이터 처리
 	private void setIntentData() {
 		// 인텐트가 존재한다면
		if(getIntent() != null) {
			// 프로그램 번호
			if(getIntent().hasExtra("tsNo")) {
				tsNo = getIntent().getExtras().getInt("tsNo");
				
			} if(getIntent().hasExtra("currTimes")) {
				currTimes = getIntent().getExtras().getInt("currTimes");
				// "[회기] 회기 시작 준비" 형식으로 상단의 타이틀 설정
				TextView tmp_textTitle = (TextView) findViewById(R.id.textTitle);
				tmp_textTitle.setText(currTimes + "회기 시작 준비");
			}
		}
 	}

 	// UI 컨트롤 설정
 	private void setUIControl() {
 		// 프로그래스 다이얼로그 생성
 		progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
 		progressDialog.setMessage(getResources().getString(R.string.progress_wait));
 		progressDialog.setCancelable(false);
 		
 		// 나를 돌아 보기 EditText
 		edtSituation = (EditText) findViewById(R.id.activity_StartTP_edtSituation);
 		// 사용자의 목표
 		edtPurpose   = (EditText) findViewById(R.id.activity_StartTP_edtPurpose);
 		// 유투브 주소
 		edtYoutube   = (EditText) findViewById(R.id.edtYoutube);
 		
 		// 회기 관리 버튼
 		ImageButton tmp_btnManageTimes = (ImageButton) findViewById(R.id.btnManageTimes);
 		tmp_btnManageTimes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 회기 관리로 이동
				startManageTimesActivity();
			}
		});

 		// 저장 버튼
 		Button tmp_btnSave = (Button) findViewById(R.id.btnSave);
 		tmp_btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 사용자 입력 확인 
				if(checkUserInput()) {
					// 업로드할 사진이 있다면, 
					ArrayList<String> tmp_arrUploadFilePath = new ArrayList<String>();
					if(!TextUtils.isEmpty((String)photoView.getTag(R.string.tag_file_path))) {
						tmp_arrUploadFilePath.add((String)photoView.getTag(R.string.tag_file_path));
	 				}
					// 업로드할 파일 객체로 생성후 서버에 저장 요청
					CreateUploadFileTask tmp_task = new CreateUploadFileTask(tmp_arrUploadFilePath);
	 				tmp_task.execute("");
				}
			}
		});

 		// 회기 시작 버튼
 		btnStart = (Button) findViewById(R.id.btnStart);
 		btnStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 수정한게 있다면,
				if(checkIsChanged()) {
					// 수정한내용을 저장할지 말지 결정하는 다이얼로그를 표시
					final CustomDialog tmp_dlg = new CustomDialog(Activity_StartTP.this);
					tmp_dlg.show();
					tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
					tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_change_contents));
					tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_save), getResources().getString(R.string.btn_cancel));
					// 다이얼로그가 dismiss 되었을때
					tmp_dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 취소가 아니라면, 저장을 진행
							if(!((CustomDialog)dialog).CF_getCanceled()) {
								// 사용자 입력 확인
								if(checkUserInput()) {
									// 업로드할 사진이 있다면, 
									ArrayList<String> tmp_arrUploadFilePath = new ArrayList<String>();
									if(!TextUtils.isEmpty((String)photoView.getTag(R.string.tag_file_path))) {
										tmp_arrUploadFilePath.add((String)photoView.getTag(R.string.tag_file_path));
						 			}
									// 업로드할 파일 객체로 생성후 서버에 저장 요청
									CreateUploadFileTask tmp_task = new CreateUploadFileTask(tmp_arrUploadFilePath);
					 				tmp_task.execute("");
								}
							}
						}
					});
				} 
				// 수정한내용이 없다면, 바로 회기 시작할 것인가를 물어서 회기 시작 진행
				else {
					// 회기 시작 여부를 물어보는 다이얼로그를 표시
					final CustomDialog tmp_dlg = new CustomDialog(Activity_StartTP.this);
					tmp_dlg.show();
					tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
					tmp_dlg.CF_setTextContent(currTimes + getResources().getString(R.string.dlg_start_tp));
					tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_start), getResources().getString(R.string.btn_cancel));
					// 다아리로그가 dismiss 되었을때
					tmp_dlg.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 취소 눌렀을때가 아니라면,
							if(!((CustomDialog)dialog).CF_getCanceled()) {
								// request 회기 시작
								try {
									requestStartProgram();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				
			}
		});

 		// 이미지 설정 관련
 		// 이미지 설정 프레임 레이아웃
 		fraPhoto = (FrameLayout) findViewById(R.id.activity_startTP_fraPhoto);
 		// 사진 선택 버튼
 		btnAddPhoto = (ImageButton) findViewById(R.id.activity_startTp_btnPhoto);
 		btnAddPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 키보드를 닫고
					CommonFunction.CF_closeVirtualKeyboard(Activity_StartTP.this, Activity_StartTP.this.getWindow().getCurrentFocus().getApplicationWindowToken());
				} catch (Exception ex) {}
				// 퍼미션을 체크해서
				if(CommonFunction.CF_checkPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
					// 사진을 선택하는 엑티비티로 이동
					pickPhoto();
				} else {
					// 권한 신청
					requestREAD_EXTERNAL_STORAGE_Permission();
				}
			}
		});

 		// 사진 삭제 버튼
 		btnDelPhoto = (ImageButton) findViewById(R.id.activity_StartTP_btnDel);
 		// 서버에 있는 파일인지 확인할 Tag
 		btnDelPhoto.setTag(R.string.tag_flag_server_img, false);
 		btnDelPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 이미지 삭제
				clearImage(); 
			}
		});
 		
 		// 포토뷰
 		photoView  	  = (CustomRatioPhotoView) findViewById(R.id.activity_StartTP_photoView);
 		// 프로그램 보기 버튼
 		Button tmp_btnProgramInfo = (Button) findViewById(R.id.btnProgramInfo);
 		tmp_btnProgramInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 프로그램 정보 보기로 이동
				Intent tmp_intent = new Intent(Activity_StartTP.this, Activity_WebviewPost.class);
				tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmp_intent.putExtra("title","프로그램 정보보기");
				tmp_intent.putExtra("url","/shower/webview/program_info.php");
				tmp_intent.putExtra("param", "tsNo=" + tsNo);
				startActivity(tmp_intent);
			}
		});
 		
 		// 상황 보기 버튼
 		Button tmp_btnSituation = (Button) findViewById(R.id.btnSeeSituation);
 		tmp_btnSituation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 상황 보기로 이동
				Intent tmp_intent = new Intent(Activity_StartTP.this, Activity_WebviewPost.class);
				tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tmp_intent.putExtra("title","상황보기");
				tmp_intent.putExtra("url","/shower/webview/situation_info.php");
				tmp_intent.putExtra("param", "tsNo=" + tsNo + "&numTimes=" + currTimes);
				startActivity(tmp_intent);
			}
		});
 	}

 	// 회기 관리로 이동하는 method
 	private void startManageTimesActivity() {
 		Intent tmp_intent = new Intent(this, Activity_ManageTimes.class);
 		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 		tmp_intent.putExtra("tsNo", tsNo);
 		startActivity(tmp_intent);
 	}
 	
 	// 프로그램 히스토리로 이동하는 method
 	private void startHistoryActivity() {
 		Intent tmp_intent = new Intent(this, Activity_History.class);
 		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 		tmp_intent.putExtra("tsNo", tsNo);
 		startActivity(tmp_intent);
 	}
 	
 	// 사진 선택 화면으로 이동하는 method
    private void pickPhoto() {
    	Intent tmp_intent = new Intent(this, Activity_Gallery_2.class);
    	tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	tmp_intent.putExtra("maxSelectCount", 1);
    	startActivityForResult(tmp_intent, 12);
    }
    
    // 이미지를 지정된 파일 경로에서 읽어 들여 화면에 전시한다. 
    private void setImageFromFile(String p_filePath, String p_thumbId, int p_number){
    	// 최초엔 이미지의 크기를 확인 하여 스펙을 제한 한다.
  		BitmapFactory.Options tmp_option = new BitmapFactory.Options();
  		// 이미지의 크기를 읽는다.
  		tmp_option.inJustDecodeBounds = true; 
  		BitmapFactory.decodeFile(p_filePath, tmp_option);
  		
  		// 이미지의 orientation 값을 읽어 온다.
  		int tmp_orientation = CommonFunction.CF_getImageOrientation(p_filePath);

  		// 이미지 가로길이 
  		int tmp_width  	 	   = tmp_option.outWidth;
  		// 이미지 세로길이
  		int tmp_height 		   = tmp_option.outHeight;
  		// 이미지 orientation 이 세로인 이미지이라면 가로/세로 길이 바꿈
  		if(tmp_orientation == 90 || tmp_orientation == 270) {
  			tmp_width  = tmp_option.outHeight;
  	  		tmp_height = tmp_option.outWidth;
  		}
  		// 이미지 사이즈
  		int tmp_sampleSize = 1000;
  		// 이미지의 가로길이와 세로길이 모두 이미지 사이즈 보다 작다면,
  		if (tmp_width <= tmp_sampleSize && tmp_height <= tmp_sampleSize) {
  			// 크기 조절 옵션 제거
  			tmp_option.inJustDecodeBounds = false;

  		} else {
  			tmp_option.inJustDecodeBounds = false;
  			// 호출할 리사이즈 양을 계산한다.
  			int tmp_scale = (int) Math.pow(2, (int) Math.round(Math.log(tmp_sampleSize / (double) Math.max(tmp_width, tmp_height)) / Math.log(0.5)));
  			tmp_option.inSampleSize = tmp_scale;
  		}
  		// 크기 조절 옵션이 설정된 값으로 이미지를 Bitmap형태로 읽는다.
  		Bitmap tmp_bitmap = BitmapFactory.decodeFile(p_filePath, tmp_option);
  		
  		// 호출 했던 이미지를 읽고, 이미지의 orientation 값이 존재 했다면 이미지 회전.
  		if (tmp_bitmap != null) {
  			tmp_bitmap = CommonFunction.CF_rotateBitmap(tmp_bitmap, tmp_orientation);
  			addPhotoView(tmp_bitmap, p_filePath, false);
  		}

    }
    
    // 사진 뷰  추가 
    private void addPhotoView(String p_url, boolean p_flagIsServerImg){
    	// 서버에 이미지가 존재한다면, 이미지를 삭제하는 Flag가 통신전과 후 다르면 서버에 사진을 삭제 요청한다.
    	if((boolean)btnDelPhoto.getTag(R.string.tag_flag_server_img)) {
    		flagDelImg = true;
    	}
    	// 사진 추가
    	btnAddPhoto.setVisibility(View.GONE);
    	fraPhoto.setVisibility(View.VISIBLE);
    	btnDelPhoto.setTag(R.string.tag_flag_server_img, p_flagIsServerImg);
		new FileCacheTask(p_url,photoView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }
    
    // 사진 뷰  추가 
    private void addPhotoView(Bitmap p_bitmap, String p_filePath, boolean p_flagIsServerImg){
    	// 서버에 이미지가 존재한다면, 이미지를 삭제하는 Flag가 통신전과 후 다르면 서버에 사진을 삭제 요청한다.
    	if((boolean)btnDelPhoto.getTag(R.string.tag_flag_server_img)) {
    		flagDelImg = true;
    	}
    	photoView.CF_recycle();
    	// 사진 추가
    	btnAddPhoto.setVisibility(View.GONE);
    	fraPhoto.setVisibility(View.VISIBLE);
    	// 이미지 비율 설정
    	photoView.CF_setRatio(p_bitmap.getWidth(), p_bitmap.getHeight());
    	// 비트 맵 이미지 적용
    	photoView.CF_drawThumb(p_filePath, p_bitmap);
    	// 파일 경로 기록
    	photoView.setTag(R.string.tag_file_path, p_filePath);
    	// 서버에 이미지 있는지 확인 Flag 설정
    	btnDelPhoto.setTag(R.string.tag_flag_server_img, p_flagIsServerImg);
    	// 업로드할 이미지 Flag 설정
    	flagHasUploadImg = true;
    }

    // 이미지 삭제
	private void clearImage() {
		// 이미지 삭제
		btnAddPhoto.setVisibility(View.VISIBLE);
    	fraPhoto.setVisibility(View.GONE);
    	photoView.setTag(R.string.tag_file_path, "");
    	photoView.CF_recycle();
    	// 이미지가 서버에 존재 하면 서버에 삭제 요청
    	if((boolean)btnDelPhoto.getTag(R.string.tag_flag_server_img)) {
    		flagDelImg = true;
    	} 
    	// 업로드할 이미지가 없음 Flag 설정
    	flagHasUploadImg = false;
	}
	
	private void requestREAD_EXTERNAL_STORAGE_Permission() {
    	// 권한 조회
    	// 권한이 없는 경우
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// 퍼미션 받기를 호출
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE); 
			
		} else {
			// 퍼미션을 물어보지 않겠다고한 경우
			if(SharedPreferencesFunc.getReqPermissionStorage(this)) {
				// 퍼미션 관련 팝업 띄우고
				final CustomDialog tmp_dlg = new CustomDialog(this);
				tmp_dlg.show();
				tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
				tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_p_r_storage_denied));
				tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_setting), getResources().getString(R.string.btn_close));
				tmp_dlg.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// 설정 눌렀을때 앱 설정 화면으로 이동
						if(!((CustomDialog)dialogInterface).CF_getCanceled()) {
							try {
								CommonFunction.CF_closeVirtualKeyboard(Activity_StartTP.this, Activity_StartTP.this.getWindow().getCurrentFocus().getApplicationWindowToken());
							} catch (Exception ex) {}
							startAppSettingActivity();
						}
					}
				});
			} 
			// 퍼미션 최초 요청 설정/권한 요청 필요 설정
			else {
				SharedPreferencesFunc.setReqPermissionStorage(getApplicationContext(), true);
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE); 
			}
		}
    }
	
	// 사용자가 입력한 정보를 판단하는 method
	private boolean checkUserInput() {
		boolean tmp_flagOk = true;
		// 사용자의 목표 입력이 필요
		if(edtPurpose.getText().toString().trim().length() == 0) {
			tmp_flagOk = false;
			edtPurpose.setHintTextColor(0xffff0000);
			CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_input_purpose), 
        			getResources().getString(R.string.btn_ok));
		}
		// 나를 돌아보기 내용 입력이 필요
		else if(edtSituation.getText().toString().trim().length() == 0) {
			tmp_flagOk = false;
			edtSituation.setHintTextColor(0xffff0000);
			CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_input_situation), 
        			getResources().getString(R.string.btn_ok));
		}
		else if(!checkIsChanged()) {
			tmp_flagOk = false;
			CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_is_not_changed), 
        			getResources().getString(R.string.btn_ok));
		}
		
		return tmp_flagOk;
	}
	
	// 프로그램 진행 화면으로 이동
	private void showProgramIngActivity() {
		Intent tmp_intent = new Intent(this, Activity_IngProgram.class);
		tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		tmp_intent.putExtra("tsNo", tsNo);
		tmp_intent.putExtra("currTimes", currTimes);
 		startActivityForResult(tmp_intent, 8);
	}

	// 앱 설정 화면으로 이동
	private void startAppSettingActivity() {
		Intent tmp_intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri tmp_uri = Uri.fromParts("package", getPackageName(), null);
		tmp_intent.setData(tmp_uri);
		startActivity(tmp_intent);
	}
	
	// 프로그램 정보 셋팅
	private void setProgramInfo(JSONObject p_jsonObject) throws JSONException {
		// 정보를 받았다는 Flag 설정
		flagHasInfo = true;
		edtSituation = (EditText) findViewById(R.id.activity_StartTP_edtSituation);
 		edtPurpose   = (EditText) findViewById(R.id.activity_StartTP_edtPurpose);
 		// 유투브 ID
 		originYoutubeId = p_jsonObject.getString("youtubeID");
 		if(!TextUtils.isEmpty(originYoutubeId)) {
 			edtYoutube.setText("https://youtu.be/" + p_jsonObject.getString("youtubeID"));
 		}
 		// 나를 돌아보기
 		edtSituation.setText(p_jsonObject.getString("situation"));
 		// 사용자의 목표
 		edtPurpose.setText(p_jsonObject.getString("effect"));
 		// 초기의 내용을 기록한다.
 		originSituation = p_jsonObject.getString("situation");
 		originEffect	= p_jsonObject.getString("effect");
 		// 첨부 이미지 적용
 		String tmp_imgPath   = p_jsonObject.getString("imgPath");
 		// 이미지가 있다면, 이미지를 포토뷰에 적용
 		if(!TextUtils.isEmpty(tmp_imgPath) && !tmp_imgPath.equals("http://img.example")) {
 			int tmp_width  = p_jsonObject.getInt("imageWidth");
 			int tmp_height = p_jsonObject.getInt("imageHeight");
 			photoView.CF_setRatio(tmp_width, tmp_height);
 			addPhotoView(tmp_imgPath, true);
 		}
 		// 회기 시작 버튼을 보여 줄것인지 판단.
 		showStartBtn();
	}
	
	// 수정한 내용이 있는가를 판단하는 method
	private boolean checkIsChanged() {
		boolean tmp_flagIsChange = false;
		if(!edtSituation.getText().toString().trim().equals(originSituation)) {
			tmp_flagIsChange = true;
		} else if(!edtPurpose.getText().toString().trim().equals(originEffect)) {
			tmp_flagIsChange = true;
		} else if(!Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim()).equals(originYoutubeId)) {
			tmp_flagIsChange = true;
		} else if( flagDelImg ){
			tmp_flagIsChange = true;
		} else if( flagHasUploadImg ){
			tmp_flagIsChange = true;
		}
		return tmp_flagIsChange;
	}
	
	// 회기 시작 버튼을 판단하여 보여주는 method
	// 상황, 목표가 모두 작성되어 있으면 회기 버튼 표시, 그렇지 않다면 회기 버튼 제거
	private void showStartBtn() {
		if(TextUtils.isEmpty(originSituation) || TextUtils.isEmpty(originEffect)) {
 			btnStart.setVisibility(View.GONE);
 		} else {
 			btnStart.setVisibility(View.VISIBLE);
 		}
	}
	
	// 서버에 저장 요청하는 method
	private void requestSave(ArrayList<File> p_arrUploadFile) throws JSONException {
		// 프로그래스 다이얼로그 표시
		progressDialog.show();

		// ArrayList<String> 으로 선언
        ArrayList<String> tmp_arrFileKey = new ArrayList<String>();
        // 각각의 파일에 대한 key는 모두 imgfile 로 사용
        for(int i = 0; i < p_arrUploadFile.size(); i++) {
        	tmp_arrFileKey.add("imgfile");
        }
		// 요청 url
		String tmp_url = "https://api.example/z_app" + subUrl_save;
		// 요청에 필요한 데이터
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		tmp_jsonData.put("situation", edtSituation.getText().toString());
		tmp_jsonData.put("effect", edtPurpose.getText().toString());
		tmp_jsonData.put("flagRemoveImg", (flagDelImg) ? 1 : 0);
		tmp_jsonData.put("youtubeID", Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim()));
		
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Http 통신
		if(p_arrUploadFile.size() > 0) {
			// 업로드할 파일이 있다면 
			HttpConnection.uploadMultiFileToServer(tmp_url, tmp_arrFileKey, tmp_jsonData.toString(), p_arrUploadFile, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
			
		} else {
			HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
		}
	}
	
	// 프로그램 정보 저장 요청 결과 처리
	private void setResultOfSave(JSONObject p_jsonObject) throws JSONException {
		progressDialog.dismiss();
		String tmp_imgPath = "";
		// 결과 존재
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			// 결과가 false
			if(!tmp_flagOk) {
				// 오류 메시지가 있다면,
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					// 메시지            
					String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
					// 에러 넘버
					String tmp_errorNum  = p_jsonObject.getString("errorNum");
					// 에러 코드
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} 
			// 결과가 true
			else {
				if(p_jsonObject.has("data")) {
					// 저장하기 성공
					flagHasUploadImg = false;
					flagDelImg       = false;
					originSituation  = edtSituation.getText().toString().trim();
			 		originEffect	 = edtPurpose.getText().toString().trim();
			 		originYoutubeId  = Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim());
			 		CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_saved_2),
							getResources().getString(R.string.btn_ok));
			 		// 회기 시작 버튼을 보여 줄것인지 판단.
			 		showStartBtn();
					
			 		tmp_imgPath= p_jsonObject.getJSONObject("data").getString("imgPath");
			 		if(!TextUtils.isEmpty(tmp_imgPath) && !tmp_imgPath.equals("http://img.example")) {
			 			// 이미지 적용 처리
		 				btnDelPhoto.setTag(R.string.tag_flag_server_img, true);
		 				photoView.setTag(R.string.tag_file_path, tmp_imgPath);
			 		}
				}
			}
		}
		
		if(!TextUtils.isEmpty(tmp_imgPath) && !tmp_imgPath.equals("http://img.example") && bitmapUpload != null) {
			WriteFileCache tmp_task = new WriteFileCache(CommonFunction.CF_getFileCacheName(tmp_imgPath), bitmapUpload, true);
			tmp_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			bitmapUpload = null;
		} else if(bitmapUpload != null) {
			bitmapUpload.recycle();
			bitmapUpload = null;
		}
			
	}
	
	// 프로그램에 대해한 정보 요청 method
	private void requestInfo() throws JSONException {
		// 프로그래스 다이얼로그 표시
		progressDialog.show();
		// 요청 url
		String tmp_url = "https://api.example/z_app" + subUrl_info;
		// 요청에 필요한 데이터
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Http 통신
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_INFO, HANDLERJOB_ERROR_INFO);
	}

	// 프로그램 정보 요청 결과 처리	
	private void setResultOfInfo(JSONObject p_jsonObject) throws JSONException {
		progressDialog.dismiss();
		// 결과 존재
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			// 결과가 false
			if(!tmp_flagOk) {
				// 오류 메시지가 있다면,
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					// 메시지            
					String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
					// 에러 넘버
					String tmp_errorNum  = p_jsonObject.getString("errorNum");
					// 에러 코드
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} 
			// 결과가 true
			else {
				if(p_jsonObject.has("data")) {
					setProgramInfo(p_jsonObject.getJSONObject("data"));
				}
			}
		}
	}

	// 회기 시작 요청 method
	private void requestStartProgram() throws JSONException {
		// 프로그래스 다이얼로그 표시
		progressDialog.show();
		// 요청 url
		String tmp_url = "https://api.example/z_app" + subUrl_start;
		// 요청에 필요한 데이터
		JSONObject tmp_jsonData = new JSONObject();
		tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
		tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));
		tmp_jsonData.put("tsNo", tsNo);
		tmp_jsonData.put("currTimes", currTimes);
		StringBuffer tmp_strBuffer = new StringBuffer();
		try {
			tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Http 통신
		HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_START, HANDLERJOB_ERROR_START);
	}
	
	// 회기 시작 요청 결과 처리
	private void setResultOfStart(JSONObject p_jsonObject) throws JSONException {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// 결과 존재
		if(p_jsonObject.has("flagOk")) {
			boolean tmp_flagOk = p_jsonObject.getBoolean("flagOk");
			// 결과가 false
			if(!tmp_flagOk) {
				// 오류 메시지가 있다면,
				if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")) {
					// 메시지            
					String tmp_errorMsg  = p_jsonObject.getString("errorMsg");
					// 에러 넘버
					String tmp_errorNum  = p_jsonObject.getString("errorNum");
					// 에러 코드
					String tmp_errorCode = p_jsonObject.getString("errorCode");
					
					showDlgOfHttpError(tmp_errorMsg, false);
				}
			} 
			// 결과가 true
			else {
				if(p_jsonObject.has("data")) {
					showProgramIngActivity();
				}
			}
		}

	}

	
	// 통신 오류수 받은 메시지 표서
	private void showDlgOfHttpError(String p_message, boolean p_flagFinish) {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if(p_flagFinish) {
			CustomDialog tmp_dialog = new CustomDialog(Activity_StartTP.this);
			tmp_dialog.show();
			tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
			tmp_dialog.CF_setTextContent(p_message);
			tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
			tmp_dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		} else {
			CommonFunction.CF_showCustomAlertDialog(Activity_StartTP.this, p_message, getResources().getString(R.string.btn_ok));
		}
	}

	private class WriteFileCache extends AsyncTask<String, Integer, Void> {
		private String cacheFilePath;
		private Bitmap bitmap;
		private boolean flagRecycle;
		
		public WriteFileCache(String p_filePath, Bitmap p_bitmap, boolean p_flagRecycle) {
			cacheFilePath = p_filePath;
			bitmap        = p_bitmap;
			flagRecycle   = p_flagRecycle;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void p_void) {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			ByteArrayOutputStream tmp_byteArrayOutputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tmp_byteArrayOutputStream);
			byte[] tmp_bitmapData = tmp_byteArrayOutputStream.toByteArray();
			InputStream tmp_inputStream = new ByteArrayInputStream(tmp_bitmapData);
			try {
				fileCache.CP_put(cacheFilePath, ByteProviderUtil.CP_create(tmp_inputStream));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(flagRecycle) {
				bitmap.recycle();
			}
			return null;
		}
	}
	
	private class FileCacheTask extends AsyncTask<String, Integer, Bitmap> {
		private String imgPath;
		private CustomPhotoView photoView;
		
		public FileCacheTask(String p_imgPath, CustomPhotoView p_photoView) {
			imgPath   = p_imgPath;
			photoView = p_photoView;
		}
		
		@Override
		protected void onPostExecute(Bitmap p_bitmap) {
			if(p_bitmap != null) {
				photoView.CF_drawThumb(imgPath, p_bitmap);
			} else {
				photoView.CF_drawThumb(imgPath);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap tmp_bitmap = null;
			FileEntry tmp_fileEntry = fileCache.CP_get(CommonFunction.CF_getFileCacheName(imgPath));
			if(tmp_fileEntry != null) {
				try {
					tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			return tmp_bitmap;
		}
	}
	
	private class CreateUploadFileTask extends AsyncTask<String, String, ArrayList<File>> {
		private ArrayList<String> arrFilePath;
		
		public CreateUploadFileTask(ArrayList<String> p_arrFilePath) {
			arrFilePath = p_arrFilePath;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("업로드 파일 준비중입니다.("+ 0 + "/" + arrFilePath.size() +")");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(ArrayList<File> p_arrFile) {
			progressDialog.setMessage(getResources().getString(R.string.progress_wait));
			try {
				requestSave(p_arrFile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected ArrayList<File> doInBackground(String... params) {
			ArrayList<File> tmp_arrFile = new ArrayList<File>();
			Bitmap    tmp_bitmap;
			// 1000px 사이즈 설정
			int tmp_standSize = 1000;
				for(int i = 0; i < arrFilePath.size(); i++) {
					publishProgress(new String[]{"progress", (i + 1) + ""});
					// 최초 파일 경로 얻고
					String tmp_photoPath = arrFilePath.get(i);
					BitmapFactory.Options tmp_bitmapOption = new BitmapFactory.Options();
					tmp_bitmapOption.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(tmp_photoPath, tmp_bitmapOption);
					// 이미지의 orientation 값을 읽어 온다.
	 		 		int tmp_orientation = CommonFunction.CF_getImageOrientation(tmp_photoPath);
	 		 		
					int		tmp_width = tmp_bitmapOption.outWidth;
					int		tmp_height= tmp_bitmapOption.outHeight;
					if(tmp_orientation == 90 || tmp_orientation == 270) {
						tmp_width  = tmp_bitmapOption.outHeight;
						tmp_height = tmp_bitmapOption.outWidth;
					}

					if (tmp_width <= tmp_standSize && tmp_height <= tmp_standSize) {
						tmp_bitmapOption.inJustDecodeBounds = false;
					} else {
						tmp_bitmapOption.inJustDecodeBounds = false;
						int tmp_scale = (int) Math.pow(2, (int) Math.round(Math.log(tmp_standSize / (double) Math.max(tmp_width, tmp_height)) / Math.log(0.5)));
						tmp_bitmapOption.inSampleSize = tmp_scale;
					}
					tmp_bitmap = BitmapFactory.decodeFile(tmp_photoPath, tmp_bitmapOption);
					// 이미지를 읽지 못했다면 건너뜀
					if (tmp_bitmap == null) {
						continue;
					}
					
					int tmp_reSizeWidth  = tmp_bitmap.getWidth();
					int tmp_reSizeHeight = tmp_bitmap.getHeight();

					// 1000px보다 길면 조정 작업
					if (tmp_reSizeWidth > tmp_standSize || tmp_reSizeHeight > tmp_standSize) {
						// 정방향 이므로 비율을 적용
						int tmp_convertSize = (int)(Math.min(tmp_reSizeWidth, tmp_reSizeHeight) * ((double)tmp_standSize / (double)Math.max(tmp_reSizeWidth, tmp_reSizeHeight)));
						// 가로 길때
						if (tmp_reSizeWidth > tmp_reSizeHeight) {
							// Title Bitmap의 이미지 비율 조절(가로)
							tmp_bitmap = Bitmap.createScaledBitmap(tmp_bitmap, tmp_standSize, tmp_convertSize, true);
						// 세로 길때
						} else {
							// Title Bitmap의 이미지 비율 조절(세로)
							tmp_bitmap = Bitmap.createScaledBitmap(tmp_bitmap, tmp_convertSize, tmp_standSize, true);
						}
					}
					// 회전한 축소 이미지를 앱의 파일 디렉토리에 저장
					tmp_bitmap = CommonFunction.CF_rotateBitmap(tmp_bitmap, tmp_orientation);
					File tmp_imageFile = new File(getFilesDir(), "tmp_hym_upload_" + i + ".jpg");
					OutputStream outputStream_image;
					try {
						outputStream_image = new FileOutputStream(tmp_imageFile);
						tmp_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream_image);
			            outputStream_image.flush();
			            outputStream_image.close();
					} catch (FileNotFoundException e) {

					} catch (IOException e) {

					}
					// 파일이 정상적으로 생성되었고, 확장자 jpeg,gif,png,jpg 가 일치하면 업로드할 파일에 추가
					if(tmp_imageFile.exists() && tmp_imageFile.isFile() && CommonFunction.CF_checkImageFileExtension(tmp_imageFile)) {
						tmp_arrFile.add(tmp_imageFile);
						bitmapUpload = tmp_bitmap;
					}
				}
			
			return tmp_arrFile;
		}

		@Override
	    protected void onProgressUpdate(String... progress) {
			if(progress[0].equals("progress")) {
				progressDialog.setMessage("업로드 파일 준비중입니다.("+ Integer.parseInt(progress[1]) + "/" + arrFilePath.size() +")");
			}
	    }
	}
}

/*
 * Lets the user pre-register one session's situation and purpose text, an optional video link and
 * one photo, for the tsNo and currTimes passed in the intent. onCreate prepares a named file
 * cache, default state, intent values and the views, and onResume asks the server for existing
 * answers until one load succeeds. Each request goes through HttpConnection with a success/error
 * code pair and comes back to handleMessage, which sends it to the matching setResultOf method.
 * Saving first resizes the chosen photo on a background task and then posts the form with or
 * without that file. The origin fields and the flags flagDelImg and flagHasUploadImg record the
 * last loaded or saved state, so an unchanged form is refused and a replaced server image is
 * marked for removal.
 */
package norsavio.hym3.stresst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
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

/**
 * Implements ObjectHandlerMessage so the handler passed to every HttpConnection call delivers each
 * reply to handleMessage on this activity.
 */
public class Activity_StartTP_Prev extends Activity implements WeakReferenceHandler.ObjectHandlerMessage{

    /**
     * Base address; each request appends one of the sub paths below to it.
     */
    private static final String MAIN_URL = "https://api.example/z_app";

    /**
     * Both default to 0 in setInit, are overwritten from intent extras, and are sent with every
     * request.
     */
    private int tsNo, currTimes;
    /**
     * flagDelImg becomes true when a photo marked as a server image is replaced or cleared; it is
     * sent as flagRemoveImg 1 or 0 and reset only by a successful save.
     */
    private boolean flagHasInfo, flagDelImg;                                // flagDelImg : 원격 서버에 저장되어있는 이미지를 삭제해야할지 판단하기 위함.
    /**
     * True while a newly picked local photo is shown; checkIsChanged counts it as a change, and
     * clearImage and a successful save reset it.
     */
    private boolean flagHasUploadImg;
    private ProgressDialog progressDialog;
    private FrameLayout fraPhoto;
    private CustomRatioPhotoView photoView;
    private ImageButton btnAddPhoto;
    private ImageButton btnDelPhoto;
    private Button btnSave;
    private EditText edtSituation, edtPurpose;
    private WeakReferenceHandler handler;
    private FileCache fileCache;
    private ImageButton btnPreview;
    /**
     * The last resized bitmap written for upload; after a save it is either handed to
     * WriteFileCache, which recycles it, or recycled directly, and then set to null.
     */
    private Bitmap bitmapUpload;

    private final String subUrl_start = "/shower/start_answer.php";
    private final String subUrl_info = "/shower/get_answerReadyInfo_v2.php";
    private final String subUrl_save = "/shower/save_book.php";
    /**
     * Baseline texts from the last load or save, compared with the edit fields in checkIsChanged.
     */
    private String originSituation, originEffect;

    // 프로그래밍 시작
    private final int     HANDLERJOB_START          = 0,
                        HANDLERJOB_ERROR_START    = 1;

    // 제출한 프로그램 정보
    private final int     HANDLERJOB_INFO           = 2,
                        HANDLERJOB_ERROR_INFO     = 3;

    // 프로그램 저장
    private final int     HANDLERJOB_SAVE           = 4,
                        HANDLERJOB_ERROR_SAVE     = 5;

    private EditText edtYoutube;
    /**
     * Video id from the last load or save; empty means no link.
     */
    private String originYoutubeId;

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request.
     */
    private final int REQUEST_PERMISSION_STORAGE = 99;

    public Activity_StartTP_Prev() {
        super();
    }


    /**
     * For success codes obj holds the reply text, which is parsed as JSON; for error codes it
     * holds the message to show.
     */
    @Override
    public void handleMessage(Message p_message) {
        try{
            switch(p_message.what) {
                case HANDLERJOB_START :
                    setResultOfStart(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_START :
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;

                case HANDLERJOB_INFO :
                    setResultOfInfo(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_INFO :
                    // Only a failed info load passes true, so its dialog closes the activity on
                    // dismiss; start and save errors leave the screen open.
                    showDlgOfHttpError((String) p_message.obj, true);
                    break;

                case HANDLERJOB_SAVE :
                    setResultOfSave(new JSONObject((String) p_message.obj));
                    break;
                case HANDLERJOB_ERROR_SAVE :
                    showDlgOfHttpError((String) p_message.obj, false);
                    break;

            }
        } catch(Exception e){
            // Any parse or handling failure shows the generic reply error, and it closes the
            // activity only when the failing job was the info load.
            showDlgOfHttpError(getResources().getString(R.string.dlg_error_reply), p_message.what == HANDLERJOB_INFO);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_tp_prev);

        // The factory must be initialised before CP_getInstance; the cache is created with size
        // 2048000 only when no cache of that name exists yet, so an existing one is reused.
        FileCacheFactory.CP_initialize(this);
        if (!FileCacheFactory.CP_getInstance().CP_getFlaghasCacheName("hym_imagecache"))
        {
            FileCacheFactory.CP_getInstance().CP_create("hym_imagecache", 2048000);
        }
        fileCache = FileCacheFactory.CP_getInstance().CP_get("hym_imagecache");


        // setInit runs first so the handler and defaults exist, then intent values replace tsNo
        // and currTimes, and only then are the views and listeners wired.
        setInit();
        setIntentData();
        setUIControl();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // flagHasInfo turns true only in setProgramInfo, so every resume retries the load until a
        // reply with data arrives; after that, coming back from the gallery or settings keeps the
        // user's edits.
        if(!flagHasInfo){
            try {
                requestInfo();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int p_requestCode, @NonNull String[] p_permissions, @NonNull int[] p_grantResults) {
        super.onRequestPermissionsResult(p_requestCode, p_permissions, p_grantResults);

        if(p_requestCode == REQUEST_PERMISSION_STORAGE){
            // Only the first result is checked because the request asks for a single permission; a
            // denial does nothing further.
            if(p_grantResults.length > 0 && p_grantResults[0] == PackageManager.PERMISSION_GRANTED){
                try{
                    // getCurrentFocus can be null; the empty catch absorbs that so the gallery
                    // still opens.
                    CommonFunction.CF_closeVirtualKeyboard(Activity_StartTP_Prev.this, getWindow().getCurrentFocus().getApplicationWindowToken());
                } catch(Exception e){

                }
                pickPhoto();
            }
        }
    }

    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);

        // 8 is the code used by showProgramIngActivity; whatever that screen returns, this one
        // reports RESULT_OK and closes.
        if(p_requestCode == 8){
            setResult(RESULT_OK);
            finish();
        } else if(p_requestCode == 12 && p_resultCode == RESULT_OK){
            JSONArray jsonArrayPath;
            JSONArray jsonArrayId;
            boolean tmp_flagAllFileOk = true;

            try{
                jsonArrayPath = new JSONArray(p_data.getExtras().getString("imgPath"));
                jsonArrayId = new JSONArray(p_data.getExtras().getString("imgThumbId"));

                for(int i=0; i<jsonArrayPath.length(); i++){
                    File tmp_file = new File(jsonArrayPath.getString(i));

                    // Each existing file replaces the previous one in photoView, so the last
                    // existing path is what remains; missing files are only counted and reported
                    // once after the loop.
                    if(tmp_file.exists()){
                        setImageFromFile(jsonArrayPath.getString(i), jsonArrayId.getString(i), i);
                    } else {
                        tmp_flagAllFileOk = false;
                    }
                }

                if(!tmp_flagAllFileOk){
                    CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_not_found_file), getResources().getString(R.string.btn_ok));
                }

            } catch(JSONException e){

            }
        }
    }

    /**
     * 변수 초기화
     */
    private void setInit(){
        // Passed to every HttpConnection call so replies return through handleMessage.
        handler = new WeakReferenceHandler(this);

        tsNo = 0;
        currTimes = 0;
        flagHasInfo = false;
        flagDelImg = false;

        flagHasUploadImg = false;
        originSituation = "";
        originEffect = "";

        originYoutubeId = "";

    }


    /**
     * 인텐트에서 데이터 받기
     */
    private void setIntentData(){
        // Missing extras leave the 0 defaults from setInit.
        if(getIntent() != null){
            if(getIntent().hasExtra("tsNo")){
                tsNo = getIntent().getExtras().getInt("tsNo");
            }

            if(getIntent().hasExtra("currTimes")){
                currTimes = getIntent().getExtras().getInt("currTimes");
                TextView tmp_textTitle   = (TextView) findViewById(R.id.textTitle);
                // Title is the number followed by a fixed suffix, e.g. currTimes 3 gives "3" plus
                // that suffix.
                tmp_textTitle.setText( currTimes +   "회기 미리등록");

            }
        }
    }

    /**
     * UI 초기화
     */
    private void setUIControl(){
        // One progress dialog shared by all requests and by the upload preparation task; it can't
        // be cancelled, so the screen stays blocked until a reply or error dismisses it.
        progressDialog = new ProgressDialog(this, R.style.customDialogTheme);
        progressDialog.setMessage(getResources().getString(R.string.progress_wait));
        progressDialog.setCancelable(false);

        edtSituation = (EditText) findViewById(R.id.activity_StartTP_edtSituation);
        edtPurpose = (EditText) findViewById(R.id.activity_StartTP_edtPurpose);
        edtYoutube = (EditText) findViewById(R.id.edtYoutube);

        btnPreview = (ImageButton) findViewById(R.id.btnPreview);
        btnPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tmp_intent = new Intent(Activity_StartTP_Prev.this, Activity_WebviewPost.class);
                tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                tmp_intent.putExtra("title", "상황보기");
                tmp_intent.putExtra("url",  "/shower/webview/situation_info.php");
                // With tsNo 5 and currTimes 3 the parameter string is "tsNo=5&numTimes=3".
                tmp_intent.putExtra("param",  "tsNo="+tsNo+"&numTimes="+currTimes);
                startActivity(tmp_intent);
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // checkUserInput shows its own alert when it fails, so nothing else is needed
                // here.
                if(checkUserInput()){
                    ArrayList<String> tmp_arrUploadFilePath = new ArrayList<>();
                    // An empty or null path tag means no photo, so the list stays empty and
                    // requestSave later posts the form without a file.
                    if(TextUtils.isEmpty((String) photoView.getTag(R.string.tag_file_path)));
                    else{
                        tmp_arrUploadFilePath.add((String) photoView.getTag(R.string.tag_file_path));
                    }
                    // A new task per click; it shows progress and calls requestSave when
                    // preparation ends.
                    new CreateUploadFileTask(tmp_arrUploadFilePath).execute();
                }
            }
        });

        fraPhoto = (FrameLayout) findViewById(R.id.activity_startTP_fraPhoto);
        btnAddPhoto = (ImageButton) findViewById(R.id.activity_startTp_btnPhoto);
        btnAddPhoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try{
                    CommonFunction.CF_closeVirtualKeyboard(Activity_StartTP_Prev.this, getWindow().getCurrentFocus().getApplicationWindowToken());
                } catch(Exception e){

                }

                // With the permission the gallery opens at once; otherwise the request flow runs
                // and onRequestPermissionsResult opens it after a grant.
                if(CommonFunction.CF_checkPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
                    pickPhoto();
                } else{
                    requestREAD_EXTERNAL_STORAGE_Permission();
                }
            }
        });

        btnDelPhoto = (ImageButton) findViewById(R.id.activity_StartTP_btnDel);
        // Starts as false, meaning no server image is shown; both addPhotoView overloads and
        // clearImage read this tag.
        btnDelPhoto.setTag(R.string.tag_flag_server_img, false);
        btnDelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                clearImage();
            }
        });

        // Assigned after the listeners, which is fine because those listeners only run after
        // setUIControl returns.
        photoView = (CustomRatioPhotoView) findViewById(R.id.activity_StartTP_photoView);

    }


    private void startHistoryActivity(){
        // Opens the history screen for the current tsNo.
        Intent tmp_intent = new Intent(this, Activity_History.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        startActivity(tmp_intent);
    }

    // picker 실행
    private void pickPhoto(){
        // Gallery limited to one selection; its result arrives in onActivityResult with code 12.
        Intent tmp_intent = new Intent(this, Activity_Gallery_2.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tmp_intent.putExtra("maxSelectCount", 1);
        startActivityForResult(tmp_intent, 12);
    }

    // 선택한 사진을 photoView에 세팅하는 함수(샘플링으로 축소해서 읽음)
    @SuppressWarnings("deprecation")
    private void setImageFromFile(String p_filePath, String p_thumbId, int p_number){
        Bitmap bitmap;

        // Long-side target in pixels; the sample size below is picked so the decoded long side
        // lands near this value.
        final int standSize = 1000;              // 사진의 장축 기준 픽셀 수.

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.decodeFile(p_filePath, option);

        // 샘플 사이즈 계산
        int tmp_orientation = CommonFunction.CF_getImageOrientation(p_filePath);

        int width = option.outWidth;
        int height = option.outHeight;


        // Dimensions are taken upright for a photo stored rotated by 90 or 270 degrees.
        if(tmp_orientation == 90 || tmp_orientation == 270){
            width = option.outHeight;
            height = option.outWidth;
        }

        if(width > standSize || height > standSize){
            option.inJustDecodeBounds = false;

            // Rounds to the nearest power of two: for a 4000 long side, 1000/4000 = 0.25, log
            // ratio 2, sample 4, giving 1000; for 2500, 0.4 gives 1.32, rounded to 1, sample 2,
            // giving 1250, so the result can stay above 1000.
            int scale = (int) Math.pow(2, (int) Math.round(Math.log(standSize / (double) Math.max(width, height)) / Math.log(0.5)));
            option.inSampleSize = scale;
        } else{
            // Images of 1000 or less on both sides decode at full size.
            option.inJustDecodeBounds = false;
        }

        bitmap = BitmapFactory.decodeFile(p_filePath, option);
        // An unreadable file yields null, and then nothing is shown and no state changes.
        if (bitmap != null) {
            bitmap = CommonFunction.CF_rotateBitmap(bitmap, tmp_orientation);

            // false: a photo picked from the device is not a server image.
            addPhotoView(bitmap, p_filePath, false);
        }
    }

    // 원격 서버의 이미지를 불러옴.
    private void addPhotoView(String p_url, boolean p_flagIsServerImg){
        // This check reads the tag before it is overwritten below, so it sees the image being
        // replaced; if that was a server image, the save must ask for its removal.
        if(((boolean) btnDelPhoto.getTag(R.string.tag_flag_server_img))){
            flagDelImg = true;
        }

        // Hides the add button and shows the photo frame; FileCacheTask then draws from the cache
        // or from the URL.
        btnAddPhoto.setVisibility(View.GONE);
        fraPhoto.setVisibility(View.VISIBLE);

        // 서버에 저장된 이미지인지 체크.
        btnDelPhoto.setTag(R.string.tag_flag_server_img, p_flagIsServerImg);

        // 파일캐시에 저장된 비트맵이 있으면 그것을, 없으면 경로로 이미지를 그림.
        new FileCacheTask(p_url, photoView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    // 로컬 이미지를 photoView에 세팅
    private void addPhotoView(Bitmap p_bitmap, String p_filePath, boolean p_flagIsServerImg){
        // Same check as the URL overload, run before the tag is overwritten, so replacing a server
        // image with a local one sets flagDelImg.
        if(((boolean) btnDelPhoto.getTag(R.string.tag_flag_server_img))){
            flagDelImg = true;
        }

        // Releases the previous bitmap before the new one is drawn.
        photoView.CF_recycle();
        btnAddPhoto.setVisibility(View.GONE);
        fraPhoto.setVisibility(View.VISIBLE);

        // 이미지의 width / height 비율을 설정
        photoView.CF_setRatio(p_bitmap.getWidth(), p_bitmap.getHeight());
        // The ratio set just before sizes the view to the new bitmap.
        photoView.CF_drawThumb(p_filePath, p_bitmap);
        // The save button reads this path to choose the file to upload.
        photoView.setTag(R.string.tag_file_path, p_filePath);

        // 서버에 저장된 이미지인지 체크.
        btnDelPhoto.setTag(R.string.tag_flag_server_img, p_flagIsServerImg);

        // A pending local photo counts as a change in checkIsChanged.
        flagHasUploadImg = true;
    }


    // 사진 삭제하면 추가 버튼을 보이도록 한다.
    // 그리고 선택한 사진의 경로도 지운다.
    private void clearImage(){
        // Shows the add button again and hides the photo frame.
        btnAddPhoto.setVisibility(View.VISIBLE);
        fraPhoto.setVisibility(View.GONE);

        // An empty path makes the next save send no file.
        photoView.setTag(R.string.tag_file_path, "");

        photoView.CF_recycle();

        // Clearing a server image sets flagDelImg so the save sends flagRemoveImg 1.
        if((boolean) btnDelPhoto.getTag(R.string.tag_flag_server_img)){
            flagDelImg = true;
        }

        // No local photo is pending after a clear.
        flagHasUploadImg = false;
    }



    /**
     * 권한 설정
     */
    private void requestREAD_EXTERNAL_STORAGE_Permission(){
        // 권한이 거부된 적이 있으면 다시 요청한다.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            // A rationale means the permission was denied before but can still be asked, so the
            // system prompt is shown again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
        else{
            // 이전에 권한을 요청한 적이 있으면 설정 화면으로 이동하도록 안내한다.
            if(SharedPreferencesFunc.getReqPermissionStorage(this)){
                CustomDialog tmp_dlg = new CustomDialog(this);
                tmp_dlg.show();
                // Back cancels the dialog; onDismiss opens settings only when the dialog reports
                // it was not cancelled.
                tmp_dlg.CF_setBackKeyMode(CustomDialog.BackMode.CANCELED);
                tmp_dlg.CF_setTextContent(getResources().getString(R.string.dlg_p_r_storage_denied));
                tmp_dlg.CF_setDoubleButtonText(getResources().getString(R.string.btn_setting), getResources().getString(R.string.btn_close));
                tmp_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface){
                        if(!((CustomDialog) dialogInterface).CF_getCanceled()){
                            try{
                                CommonFunction.CF_closeVirtualKeyboard(Activity_StartTP_Prev.this, getWindow().getCurrentFocus().getApplicationWindowToken());
                            } catch(Exception e){

                            }
                            startAppSettingActivity();
                        }
                    }
                });
            } else{
                // Recorded before the first request so a later call without a rationale takes the
                // settings branch.
                SharedPreferencesFunc.setReqPermissionStorage(getApplicationContext(), true);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        }
    }

    /**
     * 입력 데이터의 유효성 및 초기화값 검증
     * @return 유효하지 않으면 return false;
     */
    private boolean checkUserInput(){
        // Checks run in order purpose, situation, then change; only the first failure shows a
        // dialog, and whitespace-only text counts as empty.
        boolean tmp_flagOk = true;

        if(edtPurpose.getText().toString().trim().length() == 0){
            tmp_flagOk = false;

            // The red hint marks which empty field stopped the save.
            edtPurpose.setHintTextColor(Color.RED);
            CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_input_purpose), getResources().getString(R.string.btn_ok));
        } else if(edtSituation.getText().toString().trim().length() == 0){
            tmp_flagOk = false;

            edtSituation.setHintTextColor(Color.RED);
            CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_input_situation), getResources().getString(R.string.btn_ok));
        } else if(!checkIsChanged()){
            tmp_flagOk = false;

            CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_is_not_changed), getResources().getString(R.string.btn_ok));
        }

        return tmp_flagOk;
    }

    /**
     * 입력데이터의 변화를 검증
     * @return 변화가 없으면 return false;
     */
    private boolean checkIsChanged(){
        // Returns true at the first difference; the link is compared by the id
        // Regex.CF_getYoutubeId extracts, not by its raw text, and either image flag counts as a
        // change.
        boolean tmp_flagIsChange = false;

        if(!edtSituation.getText().toString().trim().equals(originSituation)){
            tmp_flagIsChange = true;
        }else if(!edtPurpose.getText().toString().trim().equals(originEffect)){
            tmp_flagIsChange = true;
        }else if(!Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim()).equals(originYoutubeId)){
            tmp_flagIsChange = true;
        }else if(flagDelImg){
            tmp_flagIsChange = true;
        }else if(flagHasUploadImg){
            tmp_flagIsChange = true;
        }

        return tmp_flagIsChange;
    }

    private void showProgramIngActivity(){
        // Started for result with code 8, so onActivityResult closes this screen when that one
        // returns.
        Intent tmp_intent = new Intent(Activity_StartTP_Prev.this, Activity_IngProgram.class);
        tmp_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tmp_intent.putExtra("tsNo", tsNo);
        tmp_intent.putExtra("currTimes", currTimes);
        startActivityForResult(tmp_intent, 8);
    }

    /**
     * 앱 설정 화면 이동
     */
    private void startAppSettingActivity(){
        // Opens the system details screen for this package so the user can grant storage access by
        // hand.
        Intent tmp_intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        tmp_intent.setData(uri);
        startActivity(tmp_intent);
    }

    /**
     * 서버 통신 관련
     */
    // 받은 프로그램 정보를 화면에 세팅
    private void setProgramInfo(JSONObject p_jsonObject) throws JSONException{
        // Set before the fields are read, so even if a key below is missing the next resume won't
        // reload; that JSONException reaches handleMessage, whose info-error dialog closes the
        // activity.
        flagHasInfo = true;
        edtSituation.setText(p_jsonObject.getString("situation"));
        edtPurpose.setText(p_jsonObject.getString("effect"));
        // getString throws when a key is absent, so situation, effect, youtubeID and imgPath are
        // all required.
        originYoutubeId = p_jsonObject.getString("youtubeID");
        if(!TextUtils.isEmpty(originYoutubeId)){
            // The field shows the id behind a fixed short-link prefix while originYoutubeId keeps
            // the bare id.
            edtYoutube.setText("https://youtu.be/"+p_jsonObject.getString("youtubeID"));
        }

        originSituation = p_jsonObject.getString("situation");
        originEffect = p_jsonObject.getString("effect");

        String tmp_imgPath = p_jsonObject.getString("imgPath");
        // An empty path or the fixed image-host literal means no image is stored.
        if( !(TextUtils.isEmpty(tmp_imgPath) || tmp_imgPath.equals("http://img.example"))){
            int imgWidth = p_jsonObject.getInt("imageWidth");
            int imgHeight = p_jsonObject.getInt("imageHeight");
            // The ratio is set first so the view is sized before the cached or remote bitmap
            // arrives.
            photoView.CF_setRatio(imgWidth, imgHeight);

            // true marks a server image, so replacing or clearing it later sets flagDelImg.
            addPhotoView(tmp_imgPath, true);
        }

    }


    // data
    // tsNo, numTimes, situation, effect, youtubeID

    // flagRemoveImg : 0 - 서버 이미지 삭제X, 1 - 서버 이미지 삭제
    // 저장할 이미지가 있으면 파일과 함께 업로드한다.
    private void requestSave(ArrayList<File>p_arrUploadFile) throws JSONException{
        progressDialog.show();

        // One "imgfile" key per file, kept parallel to p_arrUploadFile.
        ArrayList <String> tmp_arrFileKey = new ArrayList<>();

        for(int i=0; i<p_arrUploadFile.size(); i++){
            tmp_arrFileKey.add("imgfile");
        }

        String tmp_url = MAIN_URL + subUrl_save;

        JSONObject tmp_jsonData = new JSONObject();
        tmp_jsonData.put("companyNo", SharedPreferencesFunc.getCompanyNo(getApplicationContext()));
        tmp_jsonData.put("memberNo", SharedPreferencesFunc.getMemberNo(getApplicationContext()));

        tmp_jsonData.put("tsNo", tsNo);
        tmp_jsonData.put("numTimes", currTimes);
        // Texts are sent as typed, while the saved baseline is stored trimmed.
        tmp_jsonData.put("situation", edtSituation.getText().toString());
        tmp_jsonData.put("effect", edtPurpose.getText().toString());
        tmp_jsonData.put("flagRemoveImg", (flagDelImg?1:0));
        tmp_jsonData.put("youtubeID", Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim()));

        // Form body "&data=" plus the URL-encoded JSON; it is used only on the path without a
        // file, while the multipart upload takes the raw JSON string.
        StringBuffer tmp_strBuffer = new StringBuffer();

        try {
            tmp_strBuffer.append("&").append("data").append("=").append(URLEncoder.encode(tmp_jsonData.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty list, for example when every photo failed to decode, falls back to a plain form
        // post.
        if(p_arrUploadFile.size() > 0){
            HttpConnection.uploadMultiFileToServer(tmp_url, tmp_arrFileKey, tmp_jsonData.toString(), p_arrUploadFile, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
        } else{
            HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_SAVE, HANDLERJOB_ERROR_SAVE);
        }
    }


    private void setResultOfSave(JSONObject p_jsonObject) throws JSONException{
        // Dismissed first so every outcome below leaves the screen usable.
        progressDialog.dismiss();

        boolean tmp_flagOk = true;
        String errMsg = "";
        String tmp_imgPath = "";

        // A reply without flagOk shows nothing, but the bitmap handling at the end still runs.
        if(p_jsonObject.has("flagOk")){
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk){
                // The error dialog appears only when all three keys exist; number and code are
                // read but not used.
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    errMsg = p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(errMsg, false);
                }
            } else if(p_jsonObject.has("data")){
                // The baseline becomes the saved values, so pressing save again without edits is
                // refused as unchanged.
                flagHasUploadImg = false;
                flagDelImg = false;

                originSituation = edtSituation.getText().toString().trim();
                originEffect = edtPurpose.getText().toString().trim();
                originYoutubeId = Regex.CF_getYoutubeId(edtYoutube.getText().toString().trim());

                CommonFunction.CF_showCustomAlertDialog(this, getResources().getString(R.string.dlg_saved_3), getResources().getString(R.string.btn_ok));

                // data must hold imgPath; if it doesn't, the JSONException reaches handleMessage,
                // which shows the generic error without closing.
                tmp_imgPath = p_jsonObject.getJSONObject("data").getString("imgPath");

                if(TextUtils.isEmpty(tmp_imgPath) || tmp_imgPath.equals("http://img.example"));
                else{
                    // A real returned path marks the shown photo as a server image, so a later
                    // replace or clear sets flagDelImg.
                    btnDelPhoto.setTag(R.string.tag_flag_server_img, true);
                    photoView.setTag(R.string.tag_file_path, tmp_imgPath);
                }

            }
        }

        // The uploaded bitmap is cached under the name derived from the returned path, the same
        // name FileCacheTask looks up, and WriteFileCache recycles it after writing.
        if(!TextUtils.isEmpty(tmp_imgPath) && !tmp_imgPath.equals("http://img.example") && bitmapUpload != null){
            new WriteFileCache(CommonFunction.CF_getFileCacheName(tmp_imgPath), bitmapUpload, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            bitmapUpload = null;
        } else if(bitmapUpload != null){
            // With no usable path, including a failed save, the bitmap is released at once.
            bitmapUpload.recycle();
            bitmapUpload = null;
        }
    }

    // 프로그래밍에 대한 정보 요청
    private void requestInfo() throws JSONException{
        // Same form body as the save, with the session sent as currTimes rather than numTimes.
        progressDialog.show();

        String tmp_url = MAIN_URL + subUrl_info;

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

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_INFO, HANDLERJOB_ERROR_INFO);
    }


    // 결과 받기
    private void setResultOfInfo(JSONObject p_jsonObject)throws JSONException{
        // A server-side failure shows a dialog that keeps the activity open, and flagHasInfo stays
        // false, so the next resume retries.
        progressDialog.dismiss();

        boolean tmp_flagOk = true;
        String errMsg = "";

        if(p_jsonObject.has("flagOk")){
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk){
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    errMsg = p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(errMsg, false);
                }
            } else if(p_jsonObject.has("data")){
                setProgramInfo(p_jsonObject.getJSONObject("data"));
            }
        }
    }

    // 프로그래밍 시작
    private void requestStartProgram() throws JSONException{
        // Same payload as requestInfo, sent to the start path with the start codes.
        progressDialog.show();

        String tmp_url = MAIN_URL + subUrl_start;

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

        HttpConnection.getHttpData(tmp_url, tmp_strBuffer, handler, HANDLERJOB_START, HANDLERJOB_ERROR_START);
    }


    // 결과 받기
    private void setResultOfStart(JSONObject p_jsonObject) throws JSONException{
        // Guarded because this reply can arrive when the dialog is not showing.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        boolean tmp_flagOk = true;
        String errMsg = "";

        if(p_jsonObject.has("flagOk")){
            tmp_flagOk = p_jsonObject.getBoolean("flagOk");

            if(!tmp_flagOk){
                if(p_jsonObject.has("errorMsg") && p_jsonObject.has("errorCode") && p_jsonObject.has("errorNum")){
                    errMsg = p_jsonObject.getString("errorMsg");
                    p_jsonObject.getString("errorNum");
                    p_jsonObject.getString("errorCode");

                    showDlgOfHttpError(errMsg, false);
                }
            } else if(p_jsonObject.has("data")){
                // A success with data opens the in-progress screen for result code 8.
                showProgramIngActivity();
            }
        }
    }

    /**
     * 오류 발생시 dlg 출력
     */
    private void showDlgOfHttpError(String p_message, boolean p_flagFinish){
        // Dismisses any pending progress first so the dialog is not hidden behind it.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if(p_flagFinish){
            CustomDialog tmp_dialog = new CustomDialog(this);
            tmp_dialog.show();
            // With NOTUSE the back key is not used, and the single button's dismiss sets
            // RESULT_CANCELED and finishes.
            tmp_dialog.CF_setBackKeyMode(CustomDialog.BackMode.NOTUSE);
            tmp_dialog.CF_setTextContent(p_message);
            tmp_dialog.CF_setSingleButtonText(getResources().getString(R.string.btn_ok));
            tmp_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog){
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        } else{
            CommonFunction.CF_showCustomAlertDialog(this, p_message, getResources().getString(R.string.btn_ok));
        }
    }

    /**
     * 이미지 파일 캐시 저장(AsyncTask).
     * 파라메터 p_flagRecycle -> 저장 후 비트맵을 recycle 할지 표시
     */
    private class WriteFileCache extends AsyncTask<String, Integer, Void> {

        /**
         * When true the bitmap is recycled right after it is compressed, so the caller must not
         * use it afterwards.
         */
        private boolean flagRecycle;
        private Bitmap bitmap;
        private String cacheFilePath;

        public WriteFileCache(String p_filePath, Bitmap p_bitmap, boolean p_flagRecycle){
            this.cacheFilePath = p_filePath;
            this.bitmap = p_bitmap;
            flagRecycle = p_flagRecycle;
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
            // Quality 100 JPEG into memory; the bytes are then wrapped in a stream for the cache.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tmp_byteArrayOutputStream);
            byte[] tmp_bitmapData = tmp_byteArrayOutputStream.toByteArray();


            InputStream tmp_inputStream =  new ByteArrayInputStream(tmp_bitmapData);
            try {
                // Stored under the given name; an IOException is only logged and the bitmap is
                // still recycled.
                fileCache.CP_put(cacheFilePath, ByteProviderUtil.CP_create(tmp_inputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(flagRecycle){
                bitmap.recycle();
            }
            return null;
        }
    }

    /**
     * 파일 캐시 불러오기(AsyncTask)
     */
    private class FileCacheTask extends AsyncTask<String, Integer, Bitmap>{

        private String imgPath;
        /**
         * Shadows the activity's photoView; drawing goes to the instance passed in.
         */
        private CustomPhotoView photoView;

        public FileCacheTask(String p_imgPath, CustomPhotoView p_photoView){
            imgPath = p_imgPath;
            photoView = p_photoView;
        }

        @Override
        protected void onPostExecute(Bitmap p_bitmap) {
            // A cache hit draws the decoded bitmap; otherwise the single-argument call is given
            // the path instead.
            if(p_bitmap != null){
                photoView.CF_drawThumb(imgPath, p_bitmap);
            } else{
                photoView.CF_drawThumb(imgPath);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap tmp_bitmap = null;
            // Key built by CF_getFileCacheName, the same derivation setResultOfSave uses, so a
            // freshly uploaded image is found here.
            FileEntry tmp_fileEntry = fileCache.CP_get(CommonFunction.CF_getFileCacheName(imgPath));

            if(tmp_fileEntry != null){
                try{
                    // decodeStream returns null for undecodable data, which also falls back to the
                    // path.
                    tmp_bitmap = BitmapFactory.decodeStream(tmp_fileEntry.CP_getInputStream());
                } catch(IOException e){
                    e.printStackTrace();
                }
            }

            return tmp_bitmap;
        }
    }

    // 전달한 사진들을 리사이즈해서 서버에 업로드할 파일로 만들고 리턴.
    private class CreateUploadFileTask extends AsyncTask<String, String, ArrayList<File>>{

        private ArrayList<String> arrFilePath;

        public CreateUploadFileTask(ArrayList<String> p_arrFilePath){
            arrFilePath = p_arrFilePath;
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // Starts at 0 of n; onProgressUpdate moves the count as each file is prepared.
            progressDialog.setMessage("업로드 파일 준비중입니다.(0/"+arrFilePath.size()+")");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(ArrayList<File> p_arrFile){
            progressDialog.setMessage(getResources().getString(R.string.progress_wait));
            try{
                // Runs on the UI thread after preparation; requestSave shows the already visible
                // dialog again with the normal message.
                requestSave(p_arrFile);
            } catch(JSONException e){
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<File> doInBackground(String... params){
            ArrayList<File> tmp_arrFile = new ArrayList<>();
            for(int i=0; i<arrFilePath.size(); i++){
                // Reports the one-based index, e.g. the first file shows 1 of 1.
                publishProgress("progress", (i+1)+"");

                Bitmap reSizeBitmap;
                int reSizeWidth;
                int reSizeHeight;
                final int standSize = 1000;              // 사진의 장축 기준 픽셀 수.
                int convertSize;

                String tmp_photoPath = arrFilePath.get(i);

                BitmapFactory.Options tmp_bitmapOption = new BitmapFactory.Options();
                tmp_bitmapOption.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(tmp_photoPath, tmp_bitmapOption);

                int tmp_orientation = CommonFunction.CF_getImageOrientation(tmp_photoPath);

                int tmp_width = tmp_bitmapOption.outWidth;
                int tmp_height = tmp_bitmapOption.outHeight;

                if(tmp_orientation == 90 || tmp_orientation == 270){
                    tmp_width = tmp_bitmapOption.outHeight;
                    tmp_height = tmp_bitmapOption.outWidth;
                }

                if(tmp_width > standSize || tmp_height > standSize){
                    tmp_bitmapOption.inJustDecodeBounds = false;

                    // Same power-of-two sampling as setImageFromFile: a 2500x1875 photo gets
                    // sample 2 and decodes at 1250x938.
                    int scale = (int) Math.pow(2, (int) Math.round(Math.log(standSize / (double) Math.max(tmp_width, tmp_height)) / Math.log(0.5)));
                    tmp_bitmapOption.inSampleSize = scale;
                } else{
                    tmp_bitmapOption.inJustDecodeBounds = false;
                }

                reSizeBitmap = BitmapFactory.decodeFile(tmp_photoPath, tmp_bitmapOption);
                // 이미지를 읽지 못했다면 건너뜀
                if (reSizeBitmap == null) {
                    // Unreadable paths are skipped, so the returned list can be shorter than the
                    // input or empty.
                    continue;
                }

                // 장축이 standSize를 넘어가는 사진만 장축을 standSize에 맞춰 축소함.
                reSizeWidth = reSizeBitmap.getWidth();
                reSizeHeight = reSizeBitmap.getHeight();

                if(reSizeWidth > standSize || reSizeHeight > standSize) {
                    // The short side is scaled by the same factor: 938 times 1000/1250 is 750.4,
                    // truncated to 750, so 1250x938 becomes 1000x750.
                    convertSize = (int) (Math.min(reSizeWidth, reSizeHeight) * ((double) standSize / Math.max(reSizeWidth, reSizeHeight)));

                    if(reSizeWidth > reSizeHeight) {
                        reSizeBitmap = Bitmap.createScaledBitmap(reSizeBitmap, standSize, convertSize, true);
                    } else{
                        reSizeBitmap = Bitmap.createScaledBitmap(reSizeBitmap, convertSize, standSize, true);
                    }
                }

                // Rotation comes after scaling, so the size checks above use the bitmap as stored.
                reSizeBitmap = CommonFunction.CF_rotateBitmap(reSizeBitmap, tmp_orientation);

                // The name depends only on the index, so each save overwrites the file left by the
                // previous one in the app's files directory.
                File tmp_imageFile = new File(getFilesDir(), "tmp_hym_upload_" + i + ".jpg");
                try {
                    OutputStream outputStream_image = new FileOutputStream(tmp_imageFile);
                    // Write failures are swallowed; the existence and extension check below
                    // decides whether the file is kept.
                    reSizeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream_image);
                    outputStream_image.flush();
                    outputStream_image.close();
                } catch (FileNotFoundException e) {

                } catch (IOException e) {

                }

                if(tmp_imageFile.exists() && tmp_imageFile.isFile() && CommonFunction.CF_checkImageFileExtension(tmp_imageFile)){
                    tmp_arrFile.add(tmp_imageFile);

                    // Holds the last kept bitmap, set on the background thread and read in
                    // setResultOfSave after the reply.
                    bitmapUpload = reSizeBitmap;
                }
            }

            return tmp_arrFile;
        }

        @Override
        protected void onProgressUpdate(String... progress){
            // Only the "progress" tag is handled; its second value is the one-based count shown
            // out of the list size.
            if(progress[0].equals("progress")){
                progressDialog.setMessage("업로드 파일 준비중입니다.("+Integer.parseInt(progress[1])+"/"+arrFilePath.size()+")");
            }
        }
    }
}

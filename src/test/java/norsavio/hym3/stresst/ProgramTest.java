/*
 * Robolectric tests of a program's life on the counsellor's screens, from registration through
 * session preparation and answering to ending a session and the program's web pages. The @Before
 * step signs in, and each test seeds a program with program(team, status, currTimes, scales) and
 * withSessions, then opens a screen with the tsNo and currTimes extras. Views are driven through
 * small helpers, and click idles the main looper so that posted work has run before anything is
 * checked. Results are read from dialog texts (press), from started intents (started) and from the
 * backend's program and session records (status, session). brokenReply wraps a step whose reply is
 * not JSON, to check each screen's error path.
 */
package norsavio.hym3.stresst;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import backend.Backend;
import device.MediaLibraryProvider;
import norsavio.hym3.stresst.activity.Activity_AnswerIngMember;
import norsavio.hym3.stresst.activity.Activity_Gallery_2;
import norsavio.hym3.stresst.activity.Activity_History;
import norsavio.hym3.stresst.activity.Activity_IngProgram;
import norsavio.hym3.stresst.activity.Activity_ManageTimes;
import norsavio.hym3.stresst.activity.Activity_NextStep;
import norsavio.hym3.stresst.activity.Activity_Contents;
import norsavio.hym3.stresst.activity.Activity_SaveThinkP;
import norsavio.hym3.stresst.activity.Activity_StartScale;
import norsavio.hym3.stresst.activity.Activity_StartTP;
import norsavio.hym3.stresst.activity.Activity_StartTP_Prev;
import norsavio.hym3.stresst.activity.Activity_StartVote;
import norsavio.hym3.stresst.activity.Activity_WebviewPost;
import norsavio.hym3.stresst.control.CustomPhotoView;
import norsavio.hym3.stresst.control.CustomThumbNailItem;

// Programs and sessions: register, start, prepare a session (with a photo), watch answers, ask again, end
// answering, manage sessions, program pages. Team 3 (data file) gives the members' replies: 강하늘 answered
// sessions 1-2, 윤바다 (not signed in) none, 임가람 none; team 4 is left free for the registration.
public class ProgramTest extends BackendTest {

    /**
     * Base of the program web pages; the page tests compare the posted url and body against it.
     */
    private static final String PAGES = "https://server.example/z_app/shower/webview/";

    @Before
    public void login() {
        signIn();
        // as on a device, a path that holds no image decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** Gives the program of the stand-in its sessions, one per situation; returns its tsNo. */
    private static int withSessions(JSONObject p_program, String... p_situations) throws Exception {
        // Each situation becomes one session with effect "-" and no video or image; with no
        // situations the program starts with an empty session array.
        JSONArray tmp_sessions = new JSONArray();
        for (String tmp_situation : p_situations) {
            tmp_sessions.put(new JSONObject().put("situation", tmp_situation).put("effect", "-").put("youtubeID", "").put("imgPath", ""));
        }
        // Returns tsNo so that a seed and its use fit in one expression.
        return p_program.put("sessions", tmp_sessions).getInt("tsNo");
    }

    private static <T extends Activity> T open(Class<T> p_class, int p_tsNo, int p_currTimes) throws Exception {
        return start(p_class, new Intent().putExtra("tsNo", p_tsNo).putExtra("currTimes", p_currTimes)).get();
    }

    private static void click(Activity p_activity, int p_id) {
        // Idling the main looper runs the handler posts and dialog showing that the click started,
        // so the next assertion sees their result.
        p_activity.findViewById(p_id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(Activity p_activity, int p_id, String p_text) {
        ((EditText) p_activity.findViewById(p_id)).setText(p_text);
    }

    /**
     * Selects each item whose label starts with the prefix, so the last match wins; with no match
     * the selection stays as it was.
     */
    private static void select(Spinner p_spinner, String p_prefix) {
        for (int i = 0; i < p_spinner.getAdapter().getCount(); i++) {
            if (((String) p_spinner.getAdapter().getItem(i)).startsWith(p_prefix)) {
                p_spinner.setSelection(i);
            }
        }
        // Idling runs the spinner's selection listener, where the screens do their checks and show
        // dialogs.
        shadowOf(getMainLooper()).idle();
    }

    private static JSONObject session(int p_tsNo, int p_times) throws Exception {
        // times is 1-based, so session 1 is index 0 of the program's array.
        return Backend.CF_program(p_tsNo).getJSONArray("sessions").getJSONObject(p_times - 1);
    }

    /** Opens the WebView screen p_from started: "url?body" it posted, and the stand-in's page for them. */
    private static String[] web(Activity p_from, Class<? extends Activity> p_class) throws Exception {
        // The web screen posts instead of loading; ShadowPostWebView keeps only the last posted
        // url and body, so this must run right after the screen starts.
        start(p_class, started(p_from, p_class));
        return new String[]{ShadowPostWebView.postedUrl + "?" + ShadowPostWebView.postedBody, page(ShadowPostWebView.postedUrl, ShadowPostWebView.postedBody)};
    }

    /** IngProgram's circles: 0 all, 2 done (1 is the gap). */
    private static View circle(Activity p_ing, int p_index) {
        // Index 1 of the counting layout is the gap between the two circles, so index 0 is the
        // member total and index 2 the number who answered.
        return ((ViewGroup) ((ViewGroup) p_ing.findViewById(R.id.activity_ingProgram_frameLayout_counting)).getChildAt(0)).getChildAt(p_index);
    }

    private static String count(Activity p_ing, int p_index) {
        // Child 1 of a circle holds its number as text.
        return text(((ViewGroup) circle(p_ing, p_index)).getChildAt(1));
    }

    @Test
    public void registerProgram() throws Exception {
        // A running program of team 3 occupies 햇살팀, so the registration must refuse that team.
        withSessions(program(3, "answer_ing", 1));
        Activity_SaveThinkP tmp_stp = start(Activity_SaveThinkP.class, new Intent()).get();
        Spinner tmp_team = tmp_stp.findViewById(R.id.activity_savethink_spinner_team);
        Spinner tmp_scale2 = tmp_stp.findViewById(R.id.activity_savethink_spinner_scale_2);
        select(tmp_team, "햇살팀");
        assertEquals("이미 진행중인팀은 선택하실 수 없습니다.", press(SINGLE));
        assertEquals(tmp_team.getAdapter().getCount(), tmp_team.getSelectedItemPosition());

        type(tmp_stp, R.id.activity_savethink_edit_programName, "줄이기");
        type(tmp_stp, R.id.activity_saveThink_edit_asscName, "모임");
        // 새봄팀 is team 4, which the data file leaves free.
        select(tmp_team, "새봄팀");
        select(tmp_stp.findViewById(R.id.activity_savethink_spinner_scale_1), "스트레스 지각 척도");
        // Choosing the same scale for both slots must be refused on save.
        select(tmp_scale2, "스트레스 지각 척도");
        click(tmp_stp, R.id.activity_saveThink_save);
        assertEquals(context.getString(R.string.dlg_select_error_scale), press(SINGLE));
        select(tmp_scale2, "우울 척도");
        // A third scale row appears once the second scale is chosen.
        assertEquals(View.VISIBLE, tmp_stp.findViewById(R.id.activity_saveThink_linearLayout_scale_3).getVisibility());
        click(tmp_stp, R.id.activity_saveThink_save);
        assertEquals(context.getString(R.string.dlg_saved), press(SINGLE));
        assertEquals(View.VISIBLE, tmp_stp.findViewById(R.id.activity_saveThink_btnStart).getVisibility());
        // The new program is the last one added; its spinner labels are stored as scale codes, so
        // PSS and BDI, and it starts with status start.
        JSONObject tmp_saved = Backend.programs.get(Backend.programs.size() - 1);
        assertEquals("줄이기 4 [\"PSS\",\"BDI\"] start", tmp_saved.getString("programName") + " " + tmp_saved.getInt("teamNo")
                + " " + tmp_saved.getJSONArray("scales") + " " + tmp_saved.getString("status"));
        // Back after saving returns RESULT_OK, which tells the caller to reload its list.
        tmp_stp.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_stp).getResultCode());

        ListView tmp_list = start(Activity_Contents.class, new Intent()).get().findViewById(R.id.fragment_think_listView);
        waitFor(() -> tmp_list.getAdapter() != null && tmp_list.getAdapter().getCount() > 0);
        // The new program is on the list's first row, shown as "meeting : program".
        assertEquals("모임 : 줄이기", text(row(tmp_list, 0).findViewById(R.id.list_item_think_company)));
    }

    @Test
    public void editAndStartProgram() throws Exception {
        int tmp_plain = withSessions(program(3, "start", 0));
        ActivityController<Activity_SaveThinkP> tmp_controller = start(Activity_SaveThinkP.class, new Intent().putExtra("tsNo", tmp_plain).putExtra("status", "start"));
        // the device is turned once the program is loaded: the screen is made again from its saved state
        Activity_SaveThinkP tmp_stp = tmp_controller.recreate().get();
        assertEquals("프로그램 " + tmp_plain, text(tmp_stp.findViewById(R.id.activity_savethink_edit_programName)));
        Spinner tmp_team = tmp_stp.findViewById(R.id.activity_savethink_spinner_team);
        assertTrue(((String) tmp_team.getSelectedItem()).startsWith("햇살팀"));
        // An existing program's team is shown but cannot be changed.
        assertFalse(tmp_team.isEnabled());
        click(tmp_stp, R.id.activity_saveThink_btnStart);
        assertEquals(context.getString(R.string.dlg_start_program), press(OK));
        // A program with no scale goes straight to answer_ready and session 1.
        assertEquals(1, started(tmp_stp, Activity_StartTP.class, 7).getIntExtra("currTimes", 0));
        assertEquals("answer_ready", status(tmp_plain));

        // With a scale, starting goes to the pre-scale test instead: the scale codes go as
        // arr_code, and the status becomes pre_scale_ready.
        int tmp_scaled = withSessions(program(3, "start", 0, "STAI"));
        tmp_stp = start(Activity_SaveThinkP.class, new Intent().putExtra("tsNo", tmp_scaled).putExtra("status", "start")).get();
        assertEquals("상태 불안 척도", ((Spinner) tmp_stp.findViewById(R.id.activity_savethink_spinner_scale_1)).getSelectedItem());
        click(tmp_stp, R.id.activity_saveThink_btnStart);
        press(OK);
        assertEquals(Arrays.asList("STAI"), started(tmp_stp, Activity_StartScale.class, 4).getStringArrayListExtra("arr_code"));
        assertEquals("pre_scale_ready", status(tmp_scaled));
    }

    @Test
    public void prepareSession() throws Exception {
        int tmp_tsNo = withSessions(program(3, "answer_ready", 1));
        Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 1);
        // The start button stays hidden until the session has been saved once.
        assertEquals(View.GONE, tmp_tp.findViewById(R.id.btnStart).getVisibility());
        type(tmp_tp, R.id.activity_StartTP_edtSituation, "마감 주간");
        type(tmp_tp, R.id.activity_StartTP_edtPurpose, "나눠 끝내기");
        type(tmp_tp, R.id.edtYoutube, "https://www.youtube.com/watch?v=abcDEF12345");
        click(tmp_tp, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_saved_2), press(SINGLE));
        assertEquals(View.VISIBLE, tmp_tp.findViewById(R.id.btnStart).getVisibility());
        // Only the video id is kept from the watch url, here abcDEF12345.
        assertEquals("마감 주간 abcDEF12345", session(tmp_tsNo, 1).getString("situation") + " " + session(tmp_tsNo, 1).getString("youtubeID"));
        click(tmp_tp, R.id.btnSave);
        // Saving again with no change is refused with its own message.
        assertEquals(context.getString(R.string.dlg_is_not_changed), press(SINGLE));
    }

    @Test
    public void sessionReplyNotJson() throws Exception {
        int tmp_tsNo = withSessions(program(3, "answer_ready", 1), "발표");
        // If the session info cannot be read, the screen shows the error and closes, since it has
        // nothing to edit.
        brokenReply("/z_app/shower/get_answerReadyInfo_v2.php", () -> {
            Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 1);
            assertEquals(replyError(), press(SINGLE));
            assertTrue(tmp_tp.isFinishing());
        });
        Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 1);
        type(tmp_tp, R.id.activity_StartTP_edtPurpose, "차분히");
        // A failed save only shows the error; the screen stays open.
        brokenReply("/z_app/shower/save_answerReady_v3.php", () -> {
            click(tmp_tp, R.id.btnSave);
            assertEquals(replyError(), press(SINGLE));
        });
    }

    @Test
    public void attachPhoto() throws Exception {
        // The gallery needs storage permission and a media provider under "media" to list folders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
        int tmp_tsNo = withSessions(program(3, "answer_ready", 1), "발표");
        Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 1);
        click(tmp_tp, R.id.activity_startTp_btnPhoto);
        Intent tmp_pick = started(tmp_tp, Activity_Gallery_2.class, 12);
        // A session takes one photo, so the gallery allows one selection.
        assertEquals(1, tmp_pick.getIntExtra("maxSelectCount", 0));
        Activity_Gallery_2 tmp_gallery = start(Activity_Gallery_2.class, tmp_pick).get();
        ListView tmp_folders = tmp_gallery.findViewById(R.id.activity_gallery_listView_list);
        shadowOf(getMainLooper()).idle();
        // Three folders come from the media provider; the test opens the one named Camera.
        assertEquals(3, tmp_folders.getChildCount());
        for (int i = 0; i < 3; i++) {
            if (text(tmp_folders.getChildAt(i).findViewById(R.id.list_photo_folder_textView)).equals("Camera")) {
                tmp_folders.performItemClick(tmp_folders.getChildAt(i), i, 0);
            }
        }
        ListView tmp_grid = tmp_gallery.findViewById(R.id.activity_gallery_listView);
        shadowOf(getMainLooper()).idle();
        CustomThumbNailItem tmp_cell = (CustomThumbNailItem) ((ViewGroup) tmp_grid.getChildAt(0)).getChildAt(0);
        // The cell is clicked only after its thumbnail is shown.
        waitFor(tmp_cell::CF_flagShowingImage);
        tmp_cell.performClick();
        click(tmp_gallery, R.id.activity_gallery_btnOk);
        Intent tmp_picked = shadowOf(tmp_gallery).getResultIntent();
        // The gallery returns a JSON array of chosen file paths.
        assertTrue(new JSONArray(tmp_picked.getStringExtra("imgPath")).getString(0).contains("/Camera/"));

        shadowOf(tmp_tp).receiveResult(tmp_pick, Activity.RESULT_OK, tmp_picked);
        assertEquals(View.VISIBLE, tmp_tp.findViewById(R.id.activity_startTP_fraPhoto).getVisibility());
        type(tmp_tp, R.id.activity_StartTP_edtPurpose, "차분히");
        click(tmp_tp, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_saved_2), press(SINGLE));
        String tmp_imgPath = session(tmp_tsNo, 1).getString("imgPath");
        // Saving uploads the photo; the session keeps the server path under /upload/.
        assertTrue(tmp_imgPath, tmp_imgPath.startsWith("/upload/"));
        // the cache task recycles the uploaded bitmap: the screen holds it no more, and saves again
        assertNull(ReflectionHelpers.getField(tmp_tp, "bitmapUpload"));
        type(tmp_tp, R.id.activity_StartTP_edtSituation, "발표 준비");
        click(tmp_tp, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_saved_2), press(SINGLE));

        // On reopening, the session's photo is shown and the add-photo button is hidden.
        Activity_StartTP tmp_again = open(Activity_StartTP.class, tmp_tsNo, 1);
        assertEquals(View.VISIBLE, tmp_again.findViewById(R.id.activity_startTP_fraPhoto).getVisibility());
        assertEquals(View.GONE, tmp_again.findViewById(R.id.activity_startTp_btnPhoto).getVisibility());
        // The bytes served from the image host equal those the backend stored for the upload.
        assertArrayEquals(Backend.files.get(tmp_imgPath), new URL("https://images.example" + tmp_imgPath).openStream().readAllBytes());
    }

    @Test
    public void replacePhotoWhileDownloading() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the session's photo is slow to come and then missing on the server
        Backend.CF_route("/upload/slow_gone.jpg", p_req -> {
            Thread.sleep(1000);
            return null;
        });
        int tmp_tsNo = withSessions(program(3, "answer_ready", 1), "발표");
        session(tmp_tsNo, 1).put("imgPath", "/upload/slow_gone.jpg").put("imageWidth", 64).put("imageHeight", 48);
        Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 1);
        CustomPhotoView tmp_photo = tmp_tp.findViewById(R.id.activity_StartTP_photoView);
        waitFor(() -> tmp_photo.CF_getPath().equals("/upload/slow_gone.jpg"));
        // while it downloads, the user deletes it and picks a photo of the device
        tmp_tp.findViewById(R.id.activity_StartTP_btnDel).performClick();
        tmp_tp.findViewById(R.id.activity_startTp_btnPhoto).performClick();
        // The picked device photo replaces the server photo while that download is still running.
        shadowOf(tmp_tp).receiveResult(started(tmp_tp, Activity_Gallery_2.class, 12), Activity.RESULT_OK, new Intent()
                .putExtra("imgPath", new JSONArray().put(new File("stubs/images/Screenshots/screen_1.png").getAbsolutePath()).toString())
                .putExtra("imgThumbId", "[\"1\"]"));
        AsyncTask<?, ?, ?> tmp_download = ReflectionHelpers.getField(tmp_photo, "imageDownLoadTask");
        // Child 1 is the displayed image, so when the late download fails it must not take the
        // picked photo's place.
        waitFor(() -> tmp_download.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, tmp_photo.getDisplayedChild());
    }

    @Test
    public void startSessionAndWatchAnswers() throws Exception {
        int tmp_tsNo = withSessions(program(3, "answer_ready", 2), "발표", "야근");
        Activity_StartTP tmp_tp = open(Activity_StartTP.class, tmp_tsNo, 2);
        click(tmp_tp, R.id.btnStart);
        // The dialog prefixes the session number, here 2.
        assertEquals("2" + context.getString(R.string.dlg_start_tp), press(OK));
        Activity_IngProgram tmp_ing = start(Activity_IngProgram.class, started(tmp_tp, Activity_IngProgram.class, 8)).get();
        assertEquals("answer_ing", status(tmp_tsNo));
        // Three members, one answered: 강하늘 had answered session 2 already.
        assertEquals("3 1", count(tmp_ing, 0) + " " + count(tmp_ing, 2));

        // 윤바다's phone sends an answer for session 2
        Backend.CF_team(3).getJSONArray("members").getJSONObject(1).getJSONArray("answers").put(1, "산책하며 마음을 정리했다");
        circle(tmp_ing, 2).performClick();
        Intent tmp_open = started(tmp_ing, Activity_AnswerIngMember.class, 20);
        Activity_AnswerIngMember tmp_aim = start(Activity_AnswerIngMember.class, tmp_open).get();
        View tmp_root = tmp_aim.getWindow().getDecorView();
        // The tabs count answered and not answered: 2 and 1 after 윤바다's answer.
        assertEquals("2 1", text(tmp_root.findViewById(R.id.activity_answerIngMember_tab_1_count)) + " " + text(tmp_root.findViewById(R.id.activity_answerIngMember_tab_2_count)));
        ListView tmp_yes = tmp_aim.findViewById(R.id.activity_answerIngMember_listView_P);
        View tmp_row = row(tmp_yes, 1);
        assertEquals("윤바다: 산책하며 마음을 정리했다", text(tmp_row.findViewById(R.id.list_item_name)) + ": " + text(tmp_row.findViewById(R.id.list_item_text)));
        ListView tmp_no = tmp_aim.findViewById(R.id.activity_answerIngMember_listView_NP);
        assertEquals("member23", text(row(tmp_no, 0).findViewById(R.id.list_item_id)));

        shadowOf(tmp_ing).receiveResult(tmp_open, Activity.RESULT_CANCELED, null);
        // Returning from the answer list makes the screen reload; the answered count rises to 2.
        waitFor(() -> count(tmp_ing, 2).equals("2"));
    }

    @Test
    public void askAgain() throws Exception {
        Activity_IngProgram tmp_ing = open(Activity_IngProgram.class, withSessions(program(3, "answer_ing", 1), "발표"), 1);
        click(tmp_ing, R.id.activity_ingProgram_btnPush);
        // Only members without an answer are asked: 임가람 gets the request, 윤바다 is listed as not
        // signed in, and 강하늘, who answered session 1, is in neither line.
        assertEquals("1명 회원에게 응답요청 메시지를 전송했습니다.\r\n(임가람)\r\n\r\n"
                + "1명 회원은 현재 'HYM 상담'앱을 로그인하지 않아 요청메시지를 전송할 수 없습니다.\r\n(윤바다)", press(SINGLE));
    }

    @Test
    public void pauseAndResumeKeepOnePollingTimer() throws Exception {
        Intent tmp_intent = new Intent().putExtra("tsNo", withSessions(program(3, "answer_ing", 1), "발표")).putExtra("currTimes", 1);
        ActivityController<Activity_IngProgram> tmp_controller = start(Activity_IngProgram.class, tmp_intent);
        Timer tmp_first = ReflectionHelpers.getField(tmp_controller.get(), "timer");
        // paused and resumed without being stopped (a dialog-themed screen above it): the resume starts a new timer
        tmp_controller.pause().resume();
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
        // the pause cancelled the first timer and only the new one polls.
        assertThrows(IllegalStateException.class, () -> tmp_first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60000));
        // Stopping ends polling, so no timer is left running after the test.
        tmp_controller.pause().stop();
    }

    @Test
    public void replyNotJsonEndsTheWait() throws Exception {
        int tmp_tsNo = withSessions(program(3, "answer_ing", 1), "발표");
        // The IngProgram screen's load shows the error; its timer is stopped before the next case.
        brokenReply("/z_app/shower/get_answerProcDetail_v2.php", () -> {
            open(Activity_IngProgram.class, tmp_tsNo, 1);
            assertEquals(replyError(), press(SINGLE));
        });
        ActivityController<Activity_IngProgram> tmp_controller = start(Activity_IngProgram.class, new Intent().putExtra("tsNo", tmp_tsNo).putExtra("currTimes", 1));
        brokenReply("/z_app/shower/request_answer_again.php", () -> {
            click(tmp_controller.get(), R.id.activity_ingProgram_btnPush);
            assertEquals(replyError(), press(SINGLE));
        });
        tmp_controller.pause().stop();
        brokenReply("/z_app/shower/list_answerProcMember.php", () -> {
            // The answer list and the session list have nothing to show without their reply, so
            // they close.
            Activity tmp_aim = open(Activity_AnswerIngMember.class, tmp_tsNo, 1);
            assertEquals(replyError(), press(SINGLE));
            assertTrue(tmp_aim.isFinishing());
        });
        brokenReply("/z_app/shower/list_timesInfo.php", () -> {
            Activity tmp_mt = open(Activity_ManageTimes.class, tmp_tsNo, 0);
            assertEquals(replyError(), press(SINGLE));
            assertTrue(tmp_mt.isFinishing());
        });
    }

    @Test
    public void endAnswering() throws Exception {
        // Session 1 has 강하늘's answer, so ending it goes to the vote.
        int tmp_answered = withSessions(program(3, "answer_ing", 1), "발표");
        Activity_IngProgram tmp_ing = open(Activity_IngProgram.class, tmp_answered, 1);
        click(tmp_ing, R.id.activity_ingProgram_btnEnd);
        assertEquals("1" + context.getString(R.string.dlg_end_answer), press(OK));
        assertEquals(1, started(tmp_ing, Activity_StartVote.class, 9).getIntExtra("currTimes", 0));
        assertEquals("vote_ready", status(tmp_answered));

        // Nobody answered session 3, so ending it skips the vote and sets vote_ok.
        int tmp_none = withSessions(program(3, "answer_ing", 3, "PSS"), "발표", "야근", "주말");
        tmp_ing = open(Activity_IngProgram.class, tmp_none, 3);
        assertEquals("0", count(tmp_ing, 2));
        click(tmp_ing, R.id.activity_ingProgram_btnEnd);
        assertTrue(press(OK).endsWith("(3회기가 투표없이 바로 종료됩니다.)"));
        // The program has a scale, so the next step is told to run the post-scale test.
        assertTrue(started(tmp_ing, Activity_NextStep.class, 6).getBooleanExtra("flagPostScale", false));
        assertEquals("vote_ok", status(tmp_none));
    }

    @Test
    public void manageSessions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        int tmp_tsNo = withSessions(program(3, "answer_ing", 2), "발표", "야근");
        Activity_ManageTimes tmp_mt = open(Activity_ManageTimes.class, tmp_tsNo, 0);
        ViewGroup tmp_list = tmp_mt.findViewById(R.id.linPrograms);
        // Two sessions give four rows; the adding below brings it to six.
        assertEquals(4, tmp_list.getChildCount());
        // Session 2 is the current one and is marked as in progress.
        assertEquals("진행중", text(((ViewGroup) ((ViewGroup) tmp_list.getChildAt(2)).getChildAt(1)).getChildAt(0)));

        click(tmp_mt, R.id.btnAdd);
        press(OK);
        waitFor(() -> tmp_list.getChildCount() == 6);
        // Index 4 opens the new session 3, which is edited on the form for earlier or planned
        // sessions.
        tmp_list.getChildAt(4).performClick();
        Activity_StartTP_Prev tmp_prev = start(Activity_StartTP_Prev.class, started(tmp_mt, Activity_StartTP_Prev.class)).get();
        type(tmp_prev, R.id.activity_StartTP_edtSituation, "긴 회의");
        type(tmp_prev, R.id.activity_StartTP_edtPurpose, "짧게");
        type(tmp_prev, R.id.edtYoutube, "https://youtu.be/xyz987");
        click(tmp_prev, R.id.activity_startTp_btnPhoto);
        shadowOf(tmp_prev).receiveResult(started(tmp_prev, Activity_Gallery_2.class, 12), Activity.RESULT_OK, new Intent()
                .putExtra("imgPath", new JSONArray().put(new File("stubs/images/Screenshots/screen_1.png").getAbsolutePath()).toString())
                .putExtra("imgThumbId", "[\"1\"]"));
        click(tmp_prev, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_saved_3), press(SINGLE));
        // the cache task recycles the uploaded bitmap: the screen holds it no more
        assertNull(ReflectionHelpers.getField(tmp_prev, "bitmapUpload"));
        click(tmp_prev, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_is_not_changed), press(SINGLE));
        type(tmp_prev, R.id.activity_StartTP_edtPurpose, "하나씩");
        click(tmp_prev, R.id.btnSave);
        assertEquals(context.getString(R.string.dlg_saved_3), press(SINGLE));
        // The purpose field is stored as the session's effect.
        assertEquals("하나씩", session(tmp_tsNo, 3).getString("effect"));
        assertTrue(session(tmp_tsNo, 3).getString("imgPath").startsWith("/upload/"));

        tmp_list.getChildAt(0).performClick();
        String[] tmp_result = web(tmp_mt, Activity_WebviewPost.class);
        // Row 0 opens session 1's results, posted with its tsNo and numTimes.
        assertEquals(PAGES + "result_info.php?tsNo=" + tmp_tsNo + "&numTimes=1", tmp_result[0]);
        assertTrue(tmp_result[1], tmp_result[1].contains("강하늘: 동료와 점심을 먹으며 이야기를 나눴다"));
    }

    @Test
    public void programPages() throws Exception {
        int tmp_tsNo = withSessions(program(3, "answer_ing", 2), "발표", "야근");
        Activity_IngProgram tmp_ing = open(Activity_IngProgram.class, tmp_tsNo, 2);
        click(tmp_ing, R.id.btnProgramInfo);
        String[] tmp_info = web(tmp_ing, Activity_WebviewPost.class);
        assertEquals(PAGES + "program_info.php?tsNo=" + tmp_tsNo, tmp_info[0]);
        // The program page names the program and its team with its member count.
        assertTrue(tmp_info[1], tmp_info[1].contains("프로그램 " + tmp_tsNo) && tmp_info[1].contains("햇살팀 (3명)"));

        click(tmp_ing, R.id.btnSeeSituation);
        String[] tmp_situation = web(tmp_ing, Activity_WebviewPost.class);
        // numTimes is the current session, so the page shows session 2's situation.
        assertEquals(PAGES + "situation_info.php?tsNo=" + tmp_tsNo + "&numTimes=2", tmp_situation[0]);
        assertTrue(tmp_situation[1], tmp_situation[1].contains("야근"));

        // the page screen, still open, handed the next page's intent shows that page
        click(tmp_ing, R.id.btnProgramInfo);
        ActivityController<Activity_WebviewPost> tmp_open = start(Activity_WebviewPost.class, started(tmp_ing, Activity_WebviewPost.class));
        click(tmp_ing, R.id.btnSeeSituation);
        // The still-open screen posts again on the new intent; the last post must be the situation
        // page.
        tmp_open.newIntent(started(tmp_ing, Activity_WebviewPost.class));
        assertEquals(tmp_situation[0], ShadowPostWebView.postedUrl + "?" + ShadowPostWebView.postedBody);

        click(tmp_ing, R.id.activity_ingProgram_btnhistory);
        String[] tmp_history = web(tmp_ing, Activity_History.class);
        assertEquals("https://webserver.example/admin/menu_thinking_mobile/beforeResult_list_onlyAndroid.php?tsNo=" + tmp_tsNo, tmp_history[0]);
        // History lists earlier sessions only: session 1's 발표, not the current 야근.
        assertTrue(tmp_history[1], tmp_history[1].contains("발표") && !tmp_history[1].contains("야근"));
    }
}

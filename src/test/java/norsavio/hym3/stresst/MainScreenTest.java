/*
 * Robolectric tests that drive the screen reached after login: its three pages, the settings
 * screen with its web pages and version check, and logout. Each test starts with startContents,
 * which logs in through the launcher and starts Contents from the intent Main asked for; the
 * settings tests then call openSettings on top of that. Robolectric records started activities
 * without running them, so each test starts the next screen from the recorded intent and hands
 * results back itself with receiveResult. The fields main, contentsIntent and settingsIntent are
 * set by those helpers and must be set before a test forwards a result to Main or Contents.
 */
package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import norsavio.hym3.stresst.activity.Activity_AfterFinish;
import norsavio.hym3.stresst.activity.Activity_Contents;
import norsavio.hym3.stresst.activity.Activity_Daily;
import norsavio.hym3.stresst.activity.Activity_IngScale;
import norsavio.hym3.stresst.activity.Activity_IngVote;
import norsavio.hym3.stresst.activity.Activity_SaveThinkP;
import norsavio.hym3.stresst.activity.Activity_Settings;
import norsavio.hym3.stresst.activity.Activity_StartTP;
import norsavio.hym3.stresst.activity.Activity_Version;
import norsavio.hym3.stresst.activity.Activity_Webview;
import norsavio.hym3.stresst.control.CustomPhotoView;

// The main screen after login: the three pages (programs, how-to videos, daily cards), settings, version, logout.
public class MainScreenTest extends BackendTest {

    /**
     * The launcher activity from the last startContents call; the back and logout tests hand
     * Contents' result to it to see whether the app closes or returns to the intro.
     */
    private Activity main;
    /**
     * The request Main made for Contents; receiveResult needs this same intent so that Main's
     * result handling matches its own request.
     */
    private Intent contentsIntent;
    private Intent settingsIntent;

    /** Logs in from the launcher with the data file's good account and starts the Contents screen Main asked for. */
    private Activity_Contents startContents() throws Exception {
        main = launcher(true);
        typeLogin(main, "doctor01", "pass1234");
        // Takes the request Main made after a good login; if Main started nothing for a result,
        // this is null and the test fails here.
        contentsIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        return start(Activity_Contents.class, contentsIntent).get();
    }

    @Test
    public void browsePagesAndLeaveWithBackTwice() throws Exception {
        Activity_Contents tmp_contents = startContents();
        ViewPager tmp_pager = tmp_contents.findViewById(R.id.activity_contents_viewPager);
        assertEquals(3, tmp_pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.title_thinking), text(tmp_contents.findViewById(R.id.activity_contents_title)));
        // Menus are clicked in the order 2, 3, 1, so the expected page is (i + 1) % 3: i=0 gives
        // 1, i=1 gives 2, i=2 gives 0, which also checks the return to the first page.
        int[] tmp_menus = {R.id.activity_contents_menu2Text, R.id.activity_contents_menu3Text, R.id.activity_contents_menu1Text};
        int[] tmp_titles = {R.string.title_how, R.string.title_daily, R.string.title_thinking};
        for (int i = 0; i < 3; i++) {
            ((View) tmp_contents.findViewById(tmp_menus[i]).getParent()).performClick();
            assertEquals((i + 1) % 3, tmp_pager.getCurrentItem());
            assertEquals(context.getString(tmp_titles[i]), text(tmp_contents.findViewById(R.id.activity_contents_title)));
            assertTrue(tmp_contents.findViewById(tmp_menus[i]).isSelected());
        }

        // The first back press only warns with a toast and leaves the screen open; the second one
        // finishes it.
        tmp_contents.onBackPressed();
        assertEquals(context.getString(R.string.toast_back_close), ShadowToast.getTextOfLatestToast());
        assertFalse(tmp_contents.isFinishing());
        tmp_contents.onBackPressed();
        assertTrue(tmp_contents.isFinishing());
        // Passing Contents' result to Main by hand has Main finish as well, so leaving Contents
        // with back closes the app.
        shadowOf(main).receiveResult(contentsIntent, shadowOf(tmp_contents).getResultCode(), shadowOf(tmp_contents).getResultIntent());
        assertTrue(main.isFinishing());
    }

    /** A program of team 1 for p_memberNo, with a meeting name and a change date of its own. */
    private static JSONObject seed(int p_memberNo, String p_status, int p_currTimes, String... p_scales) throws Exception {
        // The last digit of changeDate is currTimes, so every case below gets its own date text; a
        // currTimes above 9 would give a two-digit day.
        return program(1, p_status, p_currTimes, p_scales).put("memberNo", p_memberNo).put("asscName", "회의 " + p_status).put("changeDate", "2024-03-0" + p_currTimes);
    }

    @Test
    public void programListRoutesEachRowByItsStatus() throws Exception {
        // Belongs to member 2; the loop checks that no row shows its program name, so the list
        // holds only the signed-in member's programs.
        JSONObject tmp_other = seed(2, "answer_ready", 1);
        // Each case is a seeded program, the text its row must show, and the screen a click on
        // that row must start.
        Object[][] tmp_cases = {
                {seed(1, "start", 0), "프로그램 등록", Activity_SaveThinkP.class},
                {seed(1, "pre_scale_ing", 0, "PSS", "BDI"), "사전 스케일 검사 진행중", Activity_IngScale.class},
                {seed(1, "answer_ready", 2, "PSS"), "2회기 답변 준비", Activity_StartTP.class},
                {seed(1, "vote_ing", 1), "1회기 투표 진행중", Activity_IngVote.class},
                {seed(1, "after_ok", 3), "사후관리 완료", Activity_AfterFinish.class}};
        Activity_Contents tmp_contents = startContents();
        ListView tmp_list = tmp_contents.findViewById(R.id.fragment_think_listView);
        // The list loads in the background; the wait uses >= because the data file can add
        // programs of its own, and rows matching no case are skipped below.
        waitFor(() -> tmp_list.getAdapter().getCount() >= tmp_cases.length);

        int tmp_found = 0;
        for (int i = 0; i < tmp_list.getAdapter().getCount(); i++) {
            View tmp_row = row(tmp_list, i);
            assertFalse(text(tmp_row.findViewById(R.id.list_item_think_program)).equals(tmp_other.getString("programName")));
            for (Object[] tmp_case : tmp_cases) {
                JSONObject tmp_program = (JSONObject) tmp_case[0];
                if (!text(tmp_row.findViewById(R.id.list_item_think_program)).equals(tmp_program.getString("programName"))) {
                    continue;
                }
                tmp_found++;
                assertEquals(tmp_program.getString("asscName") + " : " + tmp_program.getString("programName"), text(tmp_row.findViewById(R.id.list_item_think_company)));
                assertEquals(tmp_program.getString("changeDate"), text(tmp_row.findViewById(R.id.list_item_think_date)));
                // The count text is built from status and session: answer_ready with currTimes 2
                // gives "2회기 답변 준비", while start, pre_scale_ing and after_ok show no session
                // number.
                assertEquals(tmp_case[1], text(tmp_row.findViewById(R.id.list_item_think_count)));
                assertEquals(View.VISIBLE, tmp_row.findViewById(R.id.list_item_my_think_statusBar).getVisibility());
                tmp_list.performItemClick(tmp_row, i, 0);
                Intent tmp_started = started(tmp_contents, (Class<?>) tmp_case[2]);
                assertEquals(tmp_program.getInt("tsNo"), tmp_started.getIntExtra("tsNo", 0));
                // The default equals the expected value, so a screen started without currTimes
                // still passes; only a wrong currTimes fails.
                assertEquals(tmp_program.getInt("currTimes"), tmp_started.getIntExtra("currTimes", tmp_program.getInt("currTimes")));
            }
        }
        // Each matched row adds one, so the total must equal the number of cases.
        assertEquals(tmp_cases.length, tmp_found);

        tmp_contents.findViewById(R.id.fragment_think_btnAdd).performClick();
        // The add button opens registration without tsNo, which is how a new program differs from
        // editing a listed one.
        assertFalse(started(tmp_contents, Activity_SaveThinkP.class).hasExtra("tsNo"));
    }

    @Test
    public void howToVideosUnderTheirCategoriesOpenTheirUrl() throws Exception {
        Activity_Contents tmp_contents = startContents();
        ListView tmp_list = tmp_contents.findViewById(R.id.fragment_how_listView);
        // The list is compared position by position with the data file's videos, so their order
        // must be the order the screen shows.
        JSONArray tmp_videos = Backend.data.getJSONArray("videos");
        waitFor(() -> tmp_list.getAdapter().getCount() == tmp_videos.length());

        for (int i = 0; i < tmp_videos.length(); i++) {
            JSONObject tmp_video = tmp_videos.getJSONObject(i);
            View tmp_row = row(tmp_list, i);
            // A header shows only on the first row of a run of one category: with categories A, A,
            // B, rows 0 and 2 get a header and row 1 does not.
            boolean tmp_first = i == 0 || !tmp_video.getString("category").equals(tmp_videos.getJSONObject(i - 1).getString("category"));
            assertEquals(tmp_first ? View.VISIBLE : View.GONE, tmp_row.findViewById(R.id.list_item_how_title).getVisibility());
            if (tmp_first) {
                int tmp_count = 0;
                for (int k = 0; k < tmp_videos.length(); k++) {
                    // The header's count counts every video of that category in the whole array,
                    // not only those in the run.
                    tmp_count += tmp_videos.getJSONObject(k).getString("category").equals(tmp_video.getString("category")) ? 1 : 0;
                }
                assertEquals(tmp_video.getString("category"), text(tmp_row.findViewById(R.id.list_item_how_title_text)));
                assertEquals(String.valueOf(tmp_count), text(tmp_row.findViewById(R.id.list_item_how_data_count)));
            }
            assertEquals(tmp_video.getString("title"), text(tmp_row.findViewById(R.id.list_item_how_contents_title)));
            assertEquals(tmp_video.getString("writer"), text(tmp_row.findViewById(R.id.list_item_how_contents_writer)));
            CustomPhotoView tmp_photo = tmp_row.findViewById(R.id.list_item_how_photo);
            if (!tmp_video.getString("img").isEmpty()) {
                // The photo view loads in the background; child 1 is displayed once the image has
                // arrived, and its path is the image host plus img. Videos with an empty img are
                // not checked.
                waitFor(() -> tmp_photo.getDisplayedChild() == 1);
                assertEquals("https://images.example" + tmp_video.getString("img"), tmp_photo.CF_getPath());
            }

            tmp_row.findViewById(R.id.list_how_item_linearLayout_clicked).performClick();
            // A row click hands the video to another app through ACTION_VIEW with the video's url
            // as data.
            Intent tmp_view = shadowOf(tmp_contents).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tmp_view.getAction());
            assertEquals(tmp_video.getString("url"), tmp_view.getDataString());
        }
    }

    @Test
    public void dailyCardOpensAndFlipsItsImages() throws Exception {
        Activity_Contents tmp_contents = startContents();
        ListView tmp_list = tmp_contents.findViewById(R.id.fragment_daily_listView);
        assertEquals(12, tmp_list.getAdapter().getCount());
        assertEquals("4. 고마웠던 사람 & 좋았던 일 기억하기", text(row(tmp_list, 3).findViewById(R.id.list_item_daily_text)));

        tmp_list.performItemClick(row(tmp_list, 3), 3, 0);
        Activity tmp_daily = start(Activity_Daily.class, started(tmp_contents, Activity_Daily.class)).get();
        assertEquals("4. 고마웠던 사람 & 좋았던 일 기억하기", text(tmp_daily.findViewById(R.id.activity_daily_title)));
        ImageView tmp_img1 = tmp_daily.findViewById(R.id.activity_daily_imageView_1);
        ImageView tmp_img2 = tmp_daily.findViewById(R.id.activity_daily_imageView_2);
        // Each card's two images are checked by the drawable resource they were made from, through
        // the shadow.
        assertEquals(R.drawable.daily_007, shadowOf(tmp_img1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.daily_008, shadowOf(tmp_img2.getDrawable()).getCreatedFromResId());
        assertEquals(Color.rgb(251, 240, 93), ((ColorDrawable) tmp_img1.getBackground()).getColor());
        assertEquals(Color.rgb(249, 159, 40), ((ColorDrawable) tmp_img2.getBackground()).getColor());

        // Only one of the two images is visible at a time; a click on the visible one hides it and
        // shows the other, and clicking again turns them back.
        assertEquals(View.INVISIBLE, tmp_img2.getVisibility());
        tmp_img1.performClick();
        assertEquals(View.INVISIBLE, tmp_img1.getVisibility());
        assertEquals(View.VISIBLE, tmp_img2.getVisibility());
        tmp_img2.performClick();
        assertEquals(View.VISIBLE, tmp_img1.getVisibility());
        assertEquals(View.INVISIBLE, tmp_img2.getVisibility());
    }

    @Test
    public void failedListsEndTheSpinnerWithAnError() throws Exception {
        // The requests behind the program list and the video list, tested one at a time with the
        // spinner that each list shows while it loads.
        String[] tmp_paths = {"/z_app/shower/list_thinkingShower_v2.php", "/z_app/shower/list_howShowerVideo.php"};
        int[] tmp_progress = {R.id.fragment_think_progress, R.id.fragment_how_progress};
        for (int i = 0; i < 2; i++) {
            int tmp_id = tmp_progress[i];
            // no page at the path: the request fails with 404
            withRoute(tmp_paths[i], p_req -> null, () -> {
                Activity_Contents tmp_contents = startContents();
                // The error dialog must appear and the spinner must be hidden, so a failed load
                // never leaves the page spinning.
                assertEquals("서버에 연결할 수 없습니다.( code: 404)", press(SINGLE));
                assertEquals(View.GONE, tmp_contents.findViewById(tmp_id).getVisibility());
            });
        }
        // A reply that is not JSON is tested on the video list only; it shows the parse error text
        // and also ends the spinner.
        brokenReply(tmp_paths[1], () -> {
            Activity_Contents tmp_contents = startContents();
            assertEquals(replyError(), press(SINGLE));
            assertEquals(View.GONE, tmp_contents.findViewById(R.id.fragment_how_progress).getVisibility());
        });
    }

    /** Settings as Contents' settings button starts it. */
    private Activity openSettings(Activity_Contents p_contents) throws Exception {
        p_contents.findViewById(R.id.activity_contents_btnSettings).performClick();
        // Kept so that the logout test can pass Settings' result back to Contents under the same
        // request.
        settingsIntent = shadowOf(p_contents).getNextStartedActivityForResult().intent;
        return start(Activity_Settings.class, settingsIntent).get();
    }

    @Test
    public void settingsShowAccountAndOpenEachPage() throws Exception {
        Activity tmp_settings = openSettings(startContents());
        // The account line is the member's name followed by the login id in parentheses.
        assertEquals("김상담(doctor01)", text(tmp_settings.findViewById(R.id.activity_settings_account)));
        assertEquals("1.0.0", text(tmp_settings.findViewById(R.id.activity_settings_textVersion)));

        String tmp_company = Backend.data.getJSONObject("company").getString("name");
        // Each row holds the button, the title string, the path under /z_app that the web screen
        // must load, and a text the served page must contain.
        Object[][] tmp_pages = {
                {R.id.activity_settings_appInfo, R.string.title_app_info, "/webview_appinfo/hym_stressShowerT.php?companyNo=1", tmp_company},
                {R.id.activity_settings_terms, R.string.title_terms_service, "/m_term/agree.php", tmp_company},
                {R.id.activity_settings_privacy, R.string.title_terms_privacy, "/m_term/personal_info.php", tmp_company},
                {R.id.activity_settings_license, R.string.title_license, "/webview_openSC/opensource.php", "Apache License 2.0"}};
        for (Object[] tmp_page : tmp_pages) {
            tmp_settings.findViewById((Integer) tmp_page[0]).performClick();
            Activity tmp_web = start(Activity_Webview.class, started(tmp_settings, Activity_Webview.class)).get();
            String tmp_title = context.getString((Integer) tmp_page[1]);
            assertEquals(tmp_title, text(tmp_web.findViewById(R.id.activity_webview_textView_title)));
            String tmp_url = shadowOf((WebView) tmp_web.findViewById(R.id.activity_webview_webView)).getLastLoadedUrl();
            assertEquals("https://server.example/z_app" + tmp_page[2], tmp_url);

            // Fetches the loaded url from the backend and checks that the page carries the
            // screen's title as its heading together with the expected company name or license.
            String tmp_html = page(tmp_url, null);
            assertTrue(tmp_html, tmp_html.contains("<h1>" + tmp_title + "</h1>") && tmp_html.contains((String) tmp_page[3]));
        }
    }

    @Test
    public void versionShowsLatestOrUpdateFromMarketVersion() throws Exception {
        // The installed version is 1.0.0; an equal market version must show "latest", and a higher
        // one must offer the update.
        for (String tmp_market : new String[] {"1.0.0", "1.1.0"}) {
            Backend.data.put("marketVersion", tmp_market);
            Activity_Contents tmp_contents = startContents();
            // Contents stores the fetched market version in shared preferences under "version";
            // the wait makes sure it is there before the version screen reads it.
            waitFor(() -> tmp_market.equals(context.getSharedPreferences("hym_stressu", Context.MODE_PRIVATE).getString("version", "")));
            Activity tmp_settings = openSettings(tmp_contents);
            tmp_settings.findViewById(R.id.activity_settings_version).performClick();
            Activity tmp_version = start(Activity_Version.class, started(tmp_settings, Activity_Version.class)).get();
            assertEquals("v1.0.0", text(tmp_version.findViewById(R.id.activity_version_CurrentVersion)));
            assertEquals("v" + tmp_market, text(tmp_version.findViewById(R.id.activity_version_recentVersion)));
            if (tmp_market.equals("1.0.0")) {
                assertEquals("최신 버전입니다.", text(tmp_version.findViewById(R.id.activity_version_btn)));
                // With nothing to update, the button gets no click listener at all.
                assertFalse(tmp_version.findViewById(R.id.activity_version_btn).hasOnClickListeners());
            } else {
                assertEquals("업데이트 하기", text(tmp_version.findViewById(R.id.activity_version_btn)));
                tmp_version.findViewById(R.id.activity_version_btn).performClick();
                // The update button opens the market page for this app's own package name.
                assertEquals("market://details?id=" + context.getPackageName(), shadowOf(tmp_version).getNextStartedActivity().getDataString());
            }
        }
        // Puts back the data file's market version, so the value set by this loop does not reach
        // later tests.
        Backend.data.put("marketVersion", Backend.CF_readData().getString("marketVersion"));
    }

    @Test
    public void logoutAsksThenClearsLoginAndReturnsToIntro() throws Exception {
        Activity_Contents tmp_contents = startContents();
        Activity tmp_settings = openSettings(tmp_contents);

        // The first logout is declined with the dialog's negative button: Settings stays open and
        // the stored login remains.
        tmp_settings.findViewById(R.id.activity_settings_btn).performClick();
        assertEquals("로그아웃 하시겠습니까?", press(R.id.dialog_custom_btnNegative));
        assertFalse(tmp_settings.isFinishing());
        assertEquals("doctor01", SharedPreferencesFunc.getUserId(context));

        tmp_settings.findViewById(R.id.activity_settings_btn).performClick();
        // Confirming clears the stored login: member number 0, empty id and empty password.
        press(OK);
        assertTrue(tmp_settings.isFinishing());
        assertEquals(0, SharedPreferencesFunc.getMemberNo(context));
        assertEquals("", SharedPreferencesFunc.getUserId(context));
        assertEquals("", SharedPreferencesFunc.getUserPw(context));

        // Settings' result reaches Contents, which finishes with RESULT_OK; Main then gets
        // RESULT_OK and shows the intro with an empty id field rather than finishing, as it does
        // after back.
        shadowOf(tmp_contents).receiveResult(settingsIntent, shadowOf(tmp_settings).getResultCode(), shadowOf(tmp_settings).getResultIntent());
        assertTrue(tmp_contents.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_contents).getResultCode());
        shadowOf(main).receiveResult(contentsIntent, Activity.RESULT_OK, shadowOf(tmp_contents).getResultIntent());
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_linearLayout_intro).getVisibility());
        assertEquals("", ((EditText) main.findViewById(R.id.activity_main_edittext_id)).getText().toString());
    }
}

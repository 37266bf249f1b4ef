/*
 * Drives the scale screens against the test backend. Each test builds a program of team 1 with
 * program(...), opens StartScale, IngScale, ScaleMember or NextStep with the extras the app would
 * send, and checks titles, counts, follow-on intents and the program status the backend reports
 * through status(tsNo). The scale type is an int index into TYPES, so the expected statuses are
 * built as TYPES[type] + "_scale_ing" or "_scale_ok". The ingScale helper waits for the scale list
 * to fill before any test reads rows from it. Every test that opens IngScale pauses and stops its
 * controller when done.
 */
package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import norsavio.hym3.stresst.activity.Activity_GlobalWebView;
import norsavio.hym3.stresst.activity.Activity_IngScale;
import norsavio.hym3.stresst.activity.Activity_NextStep;
import norsavio.hym3.stresst.activity.Activity_SaveThinkP;
import norsavio.hym3.stresst.activity.Activity_ScaleMember;
import norsavio.hym3.stresst.activity.Activity_StartScale;
import norsavio.hym3.stresst.activity.Activity_StartTP;

// Scale jobs (pre 0, post 1, after 2): start, watch the done counts and the members' results, resend, end;
// each on a program of team 1 (4 members) with the scales PSS and BDI.
public class ScaleTest extends BackendTest {

    /**
     * Indexed by the scaleType extra (0, 1, 2), so a status name such as "post_scale_ing" always
     * matches the type under test.
     */
    private static final String[] TYPES = {"pre", "post", "after"};

    @Before
    public void login() {
        // Runs before each test, so every screen below opens with a signed-in session.
        signIn();
    }

    /** IngScale as Fragment_Think opens it for *_scale_ing, its scale list loaded. */
    private ActivityController<Activity_IngScale> ingScale(int p_tsNo, int p_type) throws Exception {
        // Carries tsNo and scaleType, the same two extras the start test reads back from
        // StartScale's intent to IngScale.
        Intent tmp_intent = new Intent(context, Activity_IngScale.class).putExtra("tsNo", p_tsNo).putExtra("scaleType", p_type);
        ActivityController<Activity_IngScale> tmp_controller = start(Activity_IngScale.class, tmp_intent);
        ViewGroup tmp_list = tmp_controller.get().findViewById(R.id.activity_ingScale_linearLayout_scaleList);
        // Waiting for at least one row means the list is loaded before callers look rows up by
        // tag; without it findViewWithTag would find nothing.
        waitFor(() -> tmp_list.getChildCount() > 0);
        return tmp_controller;
    }

    /** StartScale's intent as the app makes it: the Think list's row at pre_scale_ready (0), NextStep's post (1) or after (2) scale button. */
    private static Intent startScale(JSONObject p_program, int p_type) throws Exception {
        // The pre-scale is reached straight from the program list row, so only types 1 and 2 go
        // through NextStep.
        if (p_type == 0) {
            return fromList(p_program, Activity_StartScale.class);
        }
        // Four NextStep flags built from the type: type 1 gives {true, false, false, false} and
        // type 2 gives {false, false, true, true}, the same arrays VoteTest's nextStep test uses
        // for the post and after scale buttons.
        boolean[] tmp_flags = {p_type == 1, false, p_type == 2, p_type == 2};
        // The button clicked matches the type, and the StartScale intent that click launches is
        // what this method returns.
        return started(nextStep(p_program.getInt("tsNo"), tmp_flags, p_type == 1 ? R.id.activity_nextStep_btnPostScale : R.id.activity_nextStep_btnAfterScale),
                Activity_StartScale.class, 4);
    }

    @Test
    public void startScaleOpensIngScale() throws Exception {
        // Expected title per type: the pre title is a literal, while the post and after titles
        // come from string resources.
        String[] tmp_titles = {"사전측정 시작", context.getString(R.string.title_start_after_scale), context.getString(R.string.title_start_after_manage_Scale)};
        // The status each type starts from, so that StartScale is reached the way the app reaches
        // it.
        String[] tmp_from = {"pre_scale_ready", "vote_ok", "after_ok"};
        for (int tmp_type = 0; tmp_type < 3; tmp_type++) {
            JSONObject tmp_program = program(1, tmp_from[tmp_type], 1, "PSS", "BDI");
            int tmp_tsNo = tmp_program.getInt("tsNo");
            Activity tmp_start = start(Activity_StartScale.class, startScale(tmp_program, tmp_type)).get();
            assertEquals(tmp_titles[tmp_type], text(tmp_start.findViewById(R.id.activity_StartScale_title)));
            ViewGroup tmp_list = tmp_start.findViewById(R.id.activity_startScale_linearLayout_scaleList);
            // Waits for more than one child because the assertion below reads the child at index
            // 1.
            waitFor(() -> tmp_list.getChildCount() > 1);
            assertEquals("우울 척도", text(tmp_list.getChildAt(1)));

            // Starting must open IngScale with the same tsNo and type, and must move the backend
            // status to the type's "_scale_ing" value.
            confirm(tmp_start, R.id.activity_startScale_btnStart);
            Intent tmp_ing = started(tmp_start, Activity_IngScale.class, 5);
            assertEquals(tmp_type, tmp_ing.getIntExtra("scaleType", -1));
            assertEquals(tmp_tsNo, tmp_ing.getIntExtra("tsNo", -1));
            assertEquals(TYPES[tmp_type] + "_scale_ing", status(tmp_tsNo));
        }
    }

    @Test
    public void firstSessionFollowsThePreScale() throws Exception {
        JSONObject tmp_program = program(1, "start", 0, "PSS");
        // The saved plan at status start must lead to StartScale, so the pre-scale comes before
        // the first session.
        Activity tmp_stp = start(Activity_SaveThinkP.class, new Intent().putExtra("tsNo", tmp_program.getInt("tsNo")).putExtra("status", "start")).get();
        confirm(tmp_stp, R.id.activity_saveThink_btnStart);
        started(tmp_stp, Activity_StartScale.class, 4);
        tmp_program.put("status", "pre_scale_ok"); // the members did the pre-scale and it ended
        Activity tmp_next = start(Activity_NextStep.class, fromList(tmp_program, Activity_NextStep.class)).get();
        // With the pre-scale ended, NextStep's start button offers session 1 and then opens
        // StartTP with currTimes 1.
        assertEquals("1회기\n계속 진행하기", text(tmp_next.findViewById(R.id.activity_nextStep_btnStart)));
        confirm(tmp_next, R.id.activity_nextStep_btnStart);
        assertEquals(1, started(tmp_next, Activity_StartTP.class, 7).getIntExtra("currTimes", 0));
    }

    @Test
    public void watchScaleCountsMembersAndResults() throws Exception {
        // post scale: PSS done by member01 (18) only, BDI by member01 and member03
        int tmp_tsNo = program(1, "post_scale_ing", 0, "PSS", "BDI").getInt("tsNo");
        // Type 1 is the post scale, which matches the post_scale_ing status of the program.
        ActivityController<Activity_IngScale> tmp_controller = ingScale(tmp_tsNo, 1);
        Activity_IngScale tmp_ing = tmp_controller.get();
        TextView tmp_donePss = tmp_ing.findViewById(R.id.activity_ingScale_linearLayout_scaleList).findViewWithTag("PSS");
        // The total is reached by going up two parents from the done count, then into the first
        // child's second child; any change to the scale row layout breaks this path.
        TextView tmp_allPss = (TextView) ((ViewGroup) ((ViewGroup) tmp_donePss.getParent().getParent()).getChildAt(0)).getChildAt(1);
        // 4 is team 1's member count; the done counts of 1 for PSS and 2 for BDI follow from the
        // fixture described above.
        assertEquals("4", text(tmp_allPss));
        assertEquals("1", text(tmp_donePss));
        assertEquals("2", text(tmp_ing.findViewById(R.id.activity_ingScale_linearLayout_scaleList).findViewWithTag("BDI")));

        ((View) tmp_donePss.getParent()).performClick();
        Intent tmp_members = started(tmp_ing, Activity_ScaleMember.class);
        assertEquals("PSS", tmp_members.getStringExtra("scaleCode"));

        // member02 does the PSS on their phone
        JSONArray tmp_score = Backend.CF_team(1).getJSONArray("members").getJSONObject(1).getJSONObject("scores").getJSONArray("PSS");
        // Writes 21 into slot 1 of the second member's PSS scores in the shared backend data; the
        // finally block puts JSON null back so later tests see the fixture unchanged.
        tmp_score.put(1, 21);
        try {
            Activity tmp_member = start(Activity_ScaleMember.class, tmp_members).get();
            waitFor(() -> ((ListView) tmp_member.findViewById(R.id.activity_ScaleMember_listView_P)).getCount() > 0);
            // After the added score, the four members split two and two between the tabs.
            assertEquals("2", text(tmp_member.findViewById(R.id.activity_scaleMember_tab_1_count)));
            assertEquals("2", text(tmp_member.findViewById(R.id.activity_scaleMember_tab_2_count)));
            ListView tmp_listP = tmp_member.findViewById(R.id.activity_ScaleMember_listView_P);
            // Row 1 is the member whose score was just set.
            View tmp_row = row(tmp_listP, 1);
            assertEquals("21", text(tmp_row.findViewById(R.id.list_scaleMember_score)));

            // Clicking a row opens the result page; its pk extra must appear in the posted body
            // checked below.
            tmp_listP.performItemClick(tmp_row, 1, 1);
            Intent tmp_result = shadowOf(tmp_member).getNextStartedActivity();
            assertEquals("스트레스 지각 척도 검사 결과", tmp_result.getStringExtra("title"));
            start(Activity_GlobalWebView.class, tmp_result);
            assertEquals("https://webserver.example/admin/menu_myMember_mobile/global_mobile.php", ShadowPostWebView.postedUrl);
            // The body is form-encoded, and the name value is compared in its percent-encoded
            // form.
            assertEquals("code=US&pk=" + tmp_result.getIntExtra("pk", 0) + "&mid=doctor01&mno=1&mn=%EA%B9%80%EC%83%81%EB%8B%B4", ShadowPostWebView.postedBody);
            // Fetches the page from the backend with the same URL and body, then checks that it
            // shows the member, the post label and the score.
            String tmp_page = page(ShadowPostWebView.postedUrl, ShadowPostWebView.postedBody);
            assertTrue(tmp_page, tmp_page.contains("박두리 (member02)") && tmp_page.contains("사후") && tmp_page.contains("점수: 21"));

            // back from the member list, the done count follows the reply
            shadowOf(tmp_ing).receiveResult(tmp_members, Activity.RESULT_OK, null);
            // Returning from the member list makes IngScale reload, so the PSS done count goes
            // from 1 to 2.
            waitFor(() -> text(tmp_donePss).equals("2"));
        } finally {
            // Restores the shared fixture even when an assertion above fails.
            tmp_score.put(1, JSONObject.NULL);
            tmp_controller.pause().stop();
        }
    }

    @Test
    public void resendNamesMembersAsked() throws Exception {
        // pre scale, PSS and BDI: member02 not done but signed out; member03 and member04 not done
        ActivityController<Activity_IngScale> tmp_controller = ingScale(program(1, "pre_scale_ing", 0, "PSS", "BDI").getInt("tsNo"), 0);
        // After OK, the dialog reports two members asked, so the signed-out member is left out of
        // the resend.
        tmp_controller.get().findViewById(R.id.activity_ingScale_btnReSend).performClick();
        press(OK);
        waitFor(() -> dialogText() != null);
        assertEquals("2명 회원에게 스케일 재요청 메시지를 전송했습니다.\n( 요청한 회원 : 최세찬, 정네모)", dialogText());
        tmp_controller.pause().stop();
    }

    @Test
    public void endScaleOpensNextStep() throws Exception {
        // The row index is the scale type: ending the pre scale allows only the next session, the
        // post scale allows end and after, and the after scale allows only end.
        boolean[][] tmp_flags = {{true, false, false}, {false, true, true}, {false, true, false}}; // flagNext, flagEnd, flagAfter
        for (int tmp_type = 0; tmp_type < 3; tmp_type++) {
            int tmp_tsNo = program(1, TYPES[tmp_type] + "_scale_ing", 0, "PSS", "BDI").getInt("tsNo");
            ActivityController<Activity_IngScale> tmp_controller = ingScale(tmp_tsNo, tmp_type);
            tmp_controller.get().findViewById(R.id.activity_ingScale_btnEnd).performClick();
            press(OK);
            Intent tmp_next = started(tmp_controller.get(), Activity_NextStep.class, 6);
            tmp_controller.pause().stop();
            assertEquals(tmp_type, tmp_next.getIntExtra("scaleType", -1));
            // Each default is the opposite of the expected value, so a missing extra fails instead
            // of passing by default.
            assertEquals(tmp_flags[tmp_type][0], tmp_next.getBooleanExtra("flagNext", !tmp_flags[tmp_type][0]));
            assertEquals(tmp_flags[tmp_type][1], tmp_next.getBooleanExtra("flagEnd", !tmp_flags[tmp_type][1]));
            assertEquals(tmp_flags[tmp_type][2], tmp_next.getBooleanExtra("flagAfter", !tmp_flags[tmp_type][2]));
            // Both defaults are true, so this passes only when both scale flags are present and
            // set to false.
            assertFalse(tmp_next.getBooleanExtra("flagPostScale", true) || tmp_next.getBooleanExtra("flagAfterScale", true));
            assertEquals(TYPES[tmp_type] + "_scale_ok", status(tmp_tsNo));
        }
    }

    @Test
    public void replyNotJsonEndsTheWait() throws Exception {
        int tmp_tsNo = program(1, "pre_scale_ing", 0, "PSS", "BDI").getInt("tsNo");
        // Shared extras for the screens below; the member-list intent adds scaleCode and scaleName
        // on top of them.
        Intent tmp_start = new Intent().putExtra("tsNo", tmp_tsNo).putExtra("scaleType", 0);
        Intent tmp_members = new Intent(tmp_start).putExtra("scaleCode", "PSS").putExtra("scaleName", "스트레스 지각 척도");
        // Each pair is an endpoint and the screen that loads from it; a non-JSON reply there must
        // show replyError and close that screen.
        Object[][] tmp_closing = {{"/z_app/shower/get_scaleProcDetail_v2.php", Activity_IngScale.class}, {"/z_app/shower/get_thinkDetail.php", Activity_StartScale.class},
                {"/z_app/shower/list_scaleProcMember_v2.php", Activity_ScaleMember.class}};
        for (Object[] tmp_case : tmp_closing) {
            brokenReply((String) tmp_case[0], () -> {
                @SuppressWarnings("unchecked")
                Activity tmp_screen = start((Class<? extends Activity>) tmp_case[1], new Intent(tmp_members)).get();
                assertEquals(replyError(), press(SINGLE));
                assertTrue(tmp_screen.isFinishing());
            });
        }

        // Step calls come next: a broken reply must show the same error dialog after the step is
        // confirmed.
        ActivityController<Activity_IngScale> tmp_controller = ingScale(tmp_tsNo, 0);
        brokenReply("/z_app/shower/end_preScale.php", () -> {
            confirm(tmp_controller.get(), R.id.activity_ingScale_btnEnd);
            assertEquals(replyError(), press(SINGLE));
        });
        tmp_controller.pause().stop();
        // StartScale gets an arr_code list of one scale next to scaleType 0, so its start button
        // reaches start_preScale.
        Activity tmp_startScale = start(Activity_StartScale.class, new Intent(tmp_start).putStringArrayListExtra("arr_code", new ArrayList<>(Arrays.asList("PSS")))).get();
        brokenReply("/z_app/shower/start_preScale.php", () -> {
            confirm(tmp_startScale, R.id.activity_startScale_btnStart);
            assertEquals(replyError(), press(SINGLE));
        });
        brokenReply("/z_app/shower/ready_postScale.php", () -> {
            // These are the post-scale flags from startScale; a broken ready reply must leave
            // NextStep open.
            Activity tmp_next = nextStep(tmp_tsNo, new boolean[]{true, false, false, false}, R.id.activity_nextStep_btnPostScale);
            assertEquals(replyError(), press(SINGLE));
            assertFalse(tmp_next.isFinishing());
        });
    }

}

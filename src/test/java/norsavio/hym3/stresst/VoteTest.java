/*
 * Exercises the vote of a session and the step after it. The tests cover choosing candidates on
 * StartVote, saving the ballot text, starting and watching a vote, ending it, sharing thoughts or
 * skipping instead, broken replies, and each NextStep choice. Each test makes its own program on
 * team 1, or on a copy of it, at a given status. It opens screens with intent(), which sets tsNo
 * and currTimes 1, and checks views, follow-on intents and the status the backend then reports.
 * The one edit to member data goes to a copied team, so vote counts in the other tests stay as the
 * data file gives them.
 */
package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import norsavio.hym3.stresst.activity.Activity_After;
import norsavio.hym3.stresst.activity.Activity_IngVote;
import norsavio.hym3.stresst.activity.Activity_NextStep;
import norsavio.hym3.stresst.activity.Activity_StartScale;
import norsavio.hym3.stresst.activity.Activity_StartTP;
import norsavio.hym3.stresst.activity.Activity_StartVote;
import norsavio.hym3.stresst.activity.Activity_VoteAnswerDetail;
import norsavio.hym3.stresst.activity.Activity_VoteMember;
import norsavio.hym3.stresst.activity.Activity_VoteResult;
import norsavio.hym3.stresst.activity.Activity_VoteText;
import norsavio.hym3.stresst.adapter.VoteAdapter;

// The vote of a session and the step after it: team 1's members answered and voted in session 1 (data file);
// member01's answer has 2 votes, member02's 1, member03 and member04 gave no answer, member04 has not voted.
public class VoteTest extends BackendTest {

    /**
     * Built on the application context, so an intent can be made before any screen exists;
     * currTimes is 1, the session the data file voted in.
     */
    private static Intent intent(Class<?> p_class, int p_tsNo) {
        return new Intent(RuntimeEnvironment.getApplication(), p_class).putExtra("tsNo", p_tsNo).putExtra("currTimes", 1);
    }

    /** The "N표" label of candidate row p_row on IngVote / VoteResult. */
    private static TextView count(Activity p_activity, int p_listId, int p_row) {
        // Candidate rows sit at even child indexes, so row p_row is child p_row * 2, and the label
        // is that row's second child; for example, p_row 1 reads child 2.
        return (TextView) ((ViewGroup) ((ViewGroup) p_activity.findViewById(p_listId)).getChildAt(p_row * 2)).getChildAt(1);
    }

    @Test
    public void chooseCandidates() throws Exception {
        Activity tmp_sv = start(Activity_StartVote.class, intent(Activity_StartVote.class, program(1, "vote_ready", 1).getInt("tsNo"))).get();
        ListView tmp_all = tmp_sv.findViewById(R.id.activity_startVote_listView_P);
        ListView tmp_candidates = tmp_sv.findViewById(R.id.activity_startVote_listView_NP);
        VoteAdapter tmp_adapter = (VoteAdapter) tmp_candidates.getAdapter();
        // Two answers exist, and both start as candidates.
        assertEquals("2", text(tmp_sv.findViewById(R.id.activity_startVote_tab_1_count)));
        assertEquals("2", text(tmp_sv.findViewById(R.id.activity_startVote_tab_2_count)));
        int tmp_first = tmp_adapter.CF_getAnsNo(0);

        // Clicking the first answer in the full list toggles it: the first click drops it from the
        // candidates and the second puts it back.
        tmp_all.performItemClick(null, 0, 0);
        assertEquals("1", text(tmp_sv.findViewById(R.id.activity_startVote_tab_2_count)));
        assertEquals(-1, tmp_adapter.CF_indexOfAnsNo(tmp_first));
        tmp_all.performItemClick(null, 0, 0);
        assertEquals("2", text(tmp_sv.findViewById(R.id.activity_startVote_tab_2_count)));
        assertTrue(tmp_adapter.CF_indexOfAnsNo(tmp_first) >= 0);

        // Removing the item at index 0 twice empties the two-item candidate list, and the full
        // list then shows the first answer unselected.
        tmp_candidates.performItemClick(null, 0, 0);
        tmp_candidates.performItemClick(null, 0, 0);
        assertEquals("0", text(tmp_sv.findViewById(R.id.activity_startVote_tab_2_count)));
        assertTrue(!((VoteAdapter) tmp_all.getAdapter()).CF_getFlagSelect(0));
        // With no candidates, both starting and sharing are refused with the same error dialog;
        // dismissing it each time lets the next click open a fresh one.
        for (int tmp_id : new int[] {R.id.activity_startVote_linStart, R.id.activity_startVote_linShare}) {
            tmp_sv.findViewById(tmp_id).performClick();
            assertEquals(context.getString(R.string.dlg_error_no_candidate), dialogText());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Neither refused click launched an activity.
        assertNull(shadowOf(tmp_sv).peekNextStartedActivityForResult());
    }

    @Test
    public void ballotText() throws Exception {
        int tmp_tsNo = program(1, "vote_ready", 1).getInt("tsNo");
        Activity tmp_vt = start(Activity_VoteText.class, intent(Activity_VoteText.class, tmp_tsNo)).get();
        EditText tmp_edt = tmp_vt.findViewById(R.id.activity_voteText_edt);
        tmp_edt.setText("가장 도움이 된 방법은?");
        tmp_vt.findViewById(R.id.activity_voteText_btnSave).performClick();
        // Saving shows a confirmation dialog, and pressing its single button closes the screen.
        waitFor(() -> context.getString(R.string.dlg_change_vote_text).equals(dialogText()));
        press(SINGLE);
        waitFor(tmp_vt::isFinishing);

        // Reopening loads the saved text from the backend, which shows that the save reached it.
        Activity tmp_again = start(Activity_VoteText.class, intent(Activity_VoteText.class, tmp_tsNo)).get();
        EditText tmp_loaded = tmp_again.findViewById(R.id.activity_voteText_edt);
        assertEquals("가장 도움이 된 방법은?", tmp_loaded.getText().toString());
        tmp_loaded.setText("");
        // Counts the dialogs before saving empty text; an unchanged count afterwards means the
        // guide text is shown instead of a dialog.
        int tmp_shown = ShadowDialog.getShownDialogs().size();
        tmp_again.findViewById(R.id.activity_voteText_btnSave).performClick();
        assertEquals(View.VISIBLE, tmp_again.findViewById(R.id.activity_voteText_txtGuide).getVisibility());
        assertEquals(tmp_shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startVoteAndWatchIt() throws Exception {
        // A copy of team 1, so that the vote added below stays in this test.
        JSONObject tmp_team = new JSONObject(Backend.CF_team(1).toString()).put("teamNo", Backend.CF_newNo()).put("memberNo", 0);
        Backend.data.getJSONArray("teams").put(tmp_team);
        int tmp_tsNo = program(tmp_team.getInt("teamNo"), "vote_ready", 1).getInt("tsNo");
        Activity tmp_sv = start(Activity_StartVote.class, intent(Activity_StartVote.class, tmp_tsNo)).get();
        // Starting opens IngVote and moves the status to vote_ing.
        confirm(tmp_sv, R.id.activity_startVote_linStart);
        Intent tmp_started = started(tmp_sv, Activity_IngVote.class, 10);
        assertEquals("vote_ing", status(tmp_tsNo));

        ActivityController<Activity_IngVote> tmp_controller = start(Activity_IngVote.class, tmp_started);
        Activity tmp_iv = tmp_controller.get();
        // The counting area's first child holds the circles: circle 0 shows the member total and
        // circle 2 the number who voted.
        ViewGroup tmp_circles = (ViewGroup) ((ViewGroup) tmp_iv.findViewById(R.id.activity_ingVote_frameLayout_counting)).getChildAt(0);
        assertEquals("4", text(((ViewGroup) tmp_circles.getChildAt(0)).getChildAt(1)));
        TextView tmp_cntOk = (TextView) ((ViewGroup) tmp_circles.getChildAt(2)).getChildAt(1);
        // 3 of 4 have voted, since member04 has not.
        assertEquals("3", text(tmp_cntOk));
        // Rows 0 and 1 are the answers with 2 and 1 votes.
        assertEquals("2표", text(count(tmp_iv, R.id.activity_ingVote_linearLayout_candidate, 0)));
        assertEquals("1표", text(count(tmp_iv, R.id.activity_ingVote_linearLayout_candidate, 1)));

        tmp_circles.getChildAt(2).performClick();
        ShadowActivity.IntentForResult tmp_vmIntent = shadowOf(tmp_iv).getNextStartedActivityForResult();
        // IngVote opens the member list for a result with request code 22, which the receiveResult
        // below answers.
        assertEquals(22, tmp_vmIntent.requestCode);
        Activity tmp_vm = start(Activity_VoteMember.class, tmp_vmIntent.intent).get();
        // The counts 3 and 1 split the four members between the two tabs.
        assertEquals("3", text(tmp_vm.findViewById(R.id.activity_voteMember_tab_1_count)));
        assertEquals("1", text(tmp_vm.findViewById(R.id.activity_voteMember_tab_2_count)));

        // member04's phone sends a vote for member02's answer; coming back from the member list polls at once.
        tmp_team.getJSONArray("members").getJSONObject(3).put("votes", new JSONArray().put("member02"));
        // Even a cancelled result makes IngVote poll, so the voted count reaches 4 and the second
        // answer reaches 2 votes.
        shadowOf(tmp_iv).receiveResult(tmp_vmIntent.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> "4".equals(text(tmp_cntOk)));
        assertEquals("2표", text(count(tmp_iv, R.id.activity_ingVote_linearLayout_candidate, 1)));

        ((View) count(tmp_iv, R.id.activity_ingVote_linearLayout_candidate, 1).getParent()).performClick();
        Intent tmp_detail = shadowOf(tmp_iv).getNextStartedActivity();
        assertEquals("member02", tmp_detail.getStringExtra("id"));
        assertEquals(2, tmp_detail.getIntExtra("cnt", 0));
        Activity tmp_vad = start(Activity_VoteAnswerDetail.class, tmp_detail).get();
        assertEquals("박두리(2표)", text(tmp_vad.findViewById(R.id.activity_voteAnswerMember_title)));
        // The first row lists both voters of that answer, one per child.
        ViewGroup tmp_row = (ViewGroup) ((ViewGroup) tmp_vad.findViewById(R.id.activity_voteAnswerMember_linearLayoutMember)).getChildAt(0);
        assertEquals("이하나", text(((ViewGroup) tmp_row.getChildAt(0)).getChildAt(0)));
        assertEquals("정네모", text(((ViewGroup) tmp_row.getChildAt(1)).getChildAt(0)));
        tmp_controller.pause().stop();
    }

    @Test
    public void endVoteShowsTallies() throws Exception {
        int tmp_tsNo = program(1, "vote_ing", 1).getInt("tsNo");
        ActivityController<Activity_IngVote> tmp_controller = start(Activity_IngVote.class, intent(Activity_IngVote.class, tmp_tsNo));
        // Ending from vote_ing opens VoteResult and moves the status to vote_ok.
        confirm(tmp_controller.get(), R.id.activity_ingVote_btnEnd);
        Intent tmp_started = started(tmp_controller.get(), Activity_VoteResult.class, 11);
        tmp_controller.pause().stop();
        assertEquals("vote_ok", status(tmp_tsNo));

        Activity tmp_vr = start(Activity_VoteResult.class, tmp_started).get();
        assertEquals("1회기 투표결과", text(tmp_vr.findViewById(R.id.activity_resultVote_title)));
        assertEquals("2표", text(count(tmp_vr, R.id.activity_resultVote_linearLayout_candidate, 0)));
        assertEquals("1표", text(count(tmp_vr, R.id.activity_resultVote_linearLayout_candidate, 1)));
        // A vote result shows the vote labels, unlike the shared-thoughts result below.
        assertEquals(View.VISIBLE, count(tmp_vr, R.id.activity_resultVote_linearLayout_candidate, 0).getVisibility());
        tmp_vr.findViewById(R.id.btnNext).performClick();
        Intent tmp_next = started(tmp_vr, Activity_NextStep.class, 6);
        // Both flags set lets NextStep offer both the next session and the end.
        assertTrue(tmp_next.getBooleanExtra("flagNext", false) && tmp_next.getBooleanExtra("flagEnd", false));
    }

    @Test
    public void shareThoughtsOrSkip() throws Exception {
        int tmp_share = program(1, "vote_ready", 1).getInt("tsNo");
        Activity tmp_sv = start(Activity_StartVote.class, intent(Activity_StartVote.class, tmp_share)).get();
        ((ListView) tmp_sv.findViewById(R.id.activity_startVote_listView_NP)).performItemClick(null, 1, 0);
        confirm(tmp_sv, R.id.activity_startVote_linShare);
        Intent tmp_started = started(tmp_sv, Activity_VoteResult.class);
        assertEquals("vote_ok", status(tmp_share));
        Activity tmp_vr = start(Activity_VoteResult.class, tmp_started).get();
        assertEquals("1회기 생각공유", text(tmp_vr.findViewById(R.id.activity_resultVote_title)));
        ViewGroup tmp_list = tmp_vr.findViewById(R.id.activity_resultVote_linearLayout_candidate);
        assertEquals(2, tmp_list.getChildCount());
        // Sharing thoughts hides the vote label but keeps it in the layout, so count() still finds
        // it.
        assertEquals(View.INVISIBLE, count(tmp_vr, R.id.activity_resultVote_linearLayout_candidate, 0).getVisibility());

        // With PSS on the program, skipping the vote opens NextStep with flagPostScale set.
        int tmp_skip = program(1, "vote_ready", 1, "PSS").getInt("tsNo");
        Activity tmp_sv2 = start(Activity_StartVote.class, intent(Activity_StartVote.class, tmp_skip)).get();
        confirm(tmp_sv2, R.id.activity_startVote_linJump);
        assertTrue(started(tmp_sv2, Activity_NextStep.class, 6).getBooleanExtra("flagPostScale", false));
        assertEquals("vote_ok", status(tmp_skip));
    }

    @Test
    public void replyNotJson() throws Exception {
        int tmp_tsNo = program(1, "vote_ing", 1).getInt("tsNo");
        // A screen whose load gets a page that is not JSON shows the error and closes.
        Object[][] tmp_loads = {{"/z_app/shower/list_answerAll.php", Activity_StartVote.class}, {"/z_app/shower/get_voteText.php", Activity_VoteText.class},
                {"/z_app/shower/get_voteProcDetail_v2.php", Activity_IngVote.class}, {"/z_app/shower/list_voteProcMember.php", Activity_VoteMember.class},
                {"/z_app/shower/get_voteAnswerDetail.php", Activity_VoteAnswerDetail.class}, {"/z_app/shower/get_voteOkDetail_v2.php", Activity_VoteResult.class}};
        for (Object[] tmp_load : tmp_loads) {
            // The cast is unchecked because the table holds its classes as Object.
            Class<? extends Activity> tmp_class = (Class<? extends Activity>) tmp_load[1];
            brokenReply((String) tmp_load[0], () -> {
                Activity tmp_activity = start(tmp_class, intent(tmp_class, tmp_tsNo)).get();
                assertEquals(replyError(), press(SINGLE));
                // A broken load reply closes the screen.
                assertTrue(tmp_activity.isFinishing());
            });
        }
        // A step whose reply is not JSON shows the error; the screen stays.
        Activity tmp_sv = start(Activity_StartVote.class, intent(Activity_StartVote.class, tmp_tsNo)).get();
        brokenReply("/z_app/shower/start_vote.php", () -> {
            confirm(tmp_sv, R.id.activity_startVote_linStart);
            assertEquals(replyError(), press(SINGLE));
        });
        Activity tmp_vt = start(Activity_VoteText.class, intent(Activity_VoteText.class, tmp_tsNo)).get();
        ((EditText) tmp_vt.findViewById(R.id.activity_voteText_edt)).setText("질문");
        brokenReply("/z_app/shower/save_voteText.php", () -> {
            tmp_vt.findViewById(R.id.activity_voteText_btnSave).performClick();
            assertEquals(replyError(), press(SINGLE));
        });
        ActivityController<Activity_IngVote> tmp_controller = start(Activity_IngVote.class, intent(Activity_IngVote.class, tmp_tsNo));
        brokenReply("/z_app/shower/end_vote.php", () -> {
            confirm(tmp_controller.get(), R.id.activity_ingVote_btnEnd);
            assertEquals(replyError(), press(SINGLE));
        });
        tmp_controller.pause().stop();
        // Only the screens' isFinishing is checked here: none of the three whose step failed is
        // closing.
        assertTrue(!tmp_sv.isFinishing() && !tmp_vt.isFinishing() && !tmp_controller.get().isFinishing());
    }

    @Test
    public void nextStep() throws Exception {
        int tmp_tsNo = program(1, "vote_ok", 1).getInt("tsNo");
        // Each call makes a fresh NextStep with four flags and clicks one button; the next-session
        // button raises currTimes from 1 to 2 and sets answer_ready.
        Intent tmp_started = started(nextStep(tmp_tsNo, new boolean[] {false, true, true, false}, R.id.activity_nextStep_btnStart), Activity_StartTP.class);
        assertEquals(2, tmp_started.getIntExtra("currTimes", 0));
        assertEquals("answer_ready", status(tmp_tsNo));
        assertEquals(2, Backend.CF_program(tmp_tsNo).getInt("currTimes"));

        // The post scale button opens StartScale with scaleType 1 and sets post_scale_ready.
        tmp_started = started(nextStep(tmp_tsNo, new boolean[] {true, false, false, false}, R.id.activity_nextStep_btnPostScale), Activity_StartScale.class);
        assertEquals(1, tmp_started.getIntExtra("scaleType", -1));
        assertEquals("post_scale_ready", status(tmp_tsNo));

        // The after scale button opens StartScale with scaleType 2 and sets after_scale_ready.
        tmp_started = started(nextStep(tmp_tsNo, new boolean[] {false, false, true, true}, R.id.activity_nextStep_btnAfterScale), Activity_StartScale.class);
        assertEquals(2, tmp_started.getIntExtra("scaleType", -1));
        assertEquals("after_scale_ready", status(tmp_tsNo));

        // The after button opens After for the same program and sets after_ready.
        tmp_started = started(nextStep(tmp_tsNo, new boolean[] {false, true, true, false}, R.id.activity_nextStep_btnAfter), Activity_After.class);
        assertEquals(tmp_tsNo, tmp_started.getIntExtra("tsNo", 0));
        assertEquals("after_ready", status(tmp_tsNo));

        // Finish starts nothing, closes NextStep with RESULT_OK, and sets the status to end.
        Activity tmp_ns = nextStep(tmp_tsNo, new boolean[] {false, true, true, false}, R.id.activity_nextStep_btnFinish);
        waitFor(tmp_ns::isFinishing);
        assertNull(shadowOf(tmp_ns).getNextStartedActivityForResult());
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_ns).getResultCode());
        assertEquals("end", status(tmp_tsNo));
    }
}

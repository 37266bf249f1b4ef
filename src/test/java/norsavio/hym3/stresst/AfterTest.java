/*
 * Robolectric tests that drive the after-care screens end to end against the Backend data. Each
 * test builds a program in Backend with afterCare, opens an activity with its tsNo and waits for
 * the list to load. It then clicks views and checks texts, launched intents, dialog texts and
 * result codes. A return from one screen to another is simulated by passing the child's result
 * intent to the parent through receiveResult. signIn runs before every test, and the afterNow
 * override is removed after each one.
 */
package norsavio.hym3.stresst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import backend.Backend;
import norsavio.hym3.stresst.activity.*;
import norsavio.hym3.stresst.adapter.ProgramAdapter;

// After-care through its screens (schedule, send time, messages, reuse, team, recipients, finish); replies come from the stand-in.
public class AfterTest extends BackendTest {

    @Before
    public void login() {
        signIn();
    }

    @After
    public void resetClock() {
        // Only sendTimeShowsOnTimeButton sets afterNow; removing it after every test keeps the
        // override out of later tests.
        Backend.data.remove("afterNow");
    }

    /** doctor01's program for a team at a status, with one after-care row per (days from today, message or null) pair. */
    private static JSONObject afterCare(String p_status, int p_teamNo, Object... p_rows) throws Exception {
        JSONArray tmp_afters = new JSONArray();
        // p_rows is read in pairs: an Integer day offset from today, then a message or null. For
        // example, rows (-1, null, 1, "m") give num 1 dated yesterday with no message and num 2
        // dated tomorrow with "m". putOpt skips a null value, so a missing message leaves the key
        // out.
        for (int i = 0; i < p_rows.length; i += 2) {
            tmp_afters.put(new JSONObject().put("afterNo", Backend.CF_newNo()).put("num", i / 2 + 1)
                    .put("sendDate", LocalDate.now().plusDays((Integer) p_rows[i]).toString()).putOpt("message", p_rows[i + 1]));
        }
        // The returned object is the one the screens' requests update, which is why tests later
        // read status straight from it.
        return program(p_teamNo, p_status, 2, "PSS").put("afters", tmp_afters);
    }

    /** "Y.M.D" of today plus some days, with " X요일" when asked. */
    private static String day(int p_days, boolean p_weekday) {
        LocalDate tmp_date = LocalDate.now().plusDays(p_days);
        // Months and days are not zero-padded, so month 3, day 7 prints as 3.7. With p_weekday the
        // short Korean weekday name and 요일 follow after a space.
        return tmp_date.getYear() + "." + tmp_date.getMonthValue() + "." + tmp_date.getDayOfMonth()
                + (p_weekday ? " " + tmp_date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN) + "요일" : "");
    }

    /** The text of view p_id in the list's row p_pos. */
    private static String cell(ListView p_list, int p_pos, int p_id) {
        return text(row(p_list, p_pos).findViewById(p_id));
    }

    private static Activity_IngAfter ingAfter(JSONObject p_program) throws Exception {
        Activity_IngAfter tmp_ing = start(Activity_IngAfter.class, new Intent().putExtra("tsNo", p_program.getInt("tsNo"))).get();
        ListView tmp_list = tmp_ing.findViewById(R.id.activity_ingAfter_listView);
        // Returns only once the first load has produced rows, so callers can read cells at once.
        // Every program passed here therefore needs at least one after row.
        waitFor(() -> tmp_list.getAdapter().getCount() > 0);
        return tmp_ing;
    }

    @Test
    public void scheduleAfterCare() throws Exception {
        // The program has no after rows yet; saving the schedule creates them.
        JSONObject tmp_program = afterCare("after_ready", 1);
        Activity_After tmp_after = start(Activity_After.class, new Intent().putExtra("tsNo", tmp_program.getInt("tsNo"))).get();
        assertEquals("매주 월,수,금요일 반복. 4주동안", text(tmp_after.findViewById(R.id.activity_after_txtGuide)));
        // The guide shows Mon, Wed and Fri preselected, so these clicks clear all three. Saving
        // with no day then gives the choose-a-day dialog, and the next-date label stays hidden.
        for (int tmp_id : new int[] {R.id.activity_after_monday, R.id.activity_after_wednesday, R.id.activity_after_friday}) {
            tmp_after.findViewById(tmp_id).performClick();
        }
        assertEquals(View.INVISIBLE, tmp_after.findViewById(R.id.activity_After_nextReservation).getVisibility());
        tmp_after.findViewById(R.id.activity_after_save).performClick();
        assertEquals("요일을 선택해주세요.", press(SINGLE));

        tmp_after.findViewById(R.id.activity_after_tuesday).performClick();
        tmp_after.findViewById(R.id.activity_after_thursday).performClick();
        tmp_after.findViewById(R.id.activity_after_2week).performClick();
        assertEquals("매주 화,목요일 반복. 2주동안", text(tmp_after.findViewById(R.id.activity_after_txtGuide)));
        // Days until the next Tuesday strictly after today, from 1 to 7, because
        // TemporalAdjusters.next never returns today.
        int tmp_days = (int) (LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)).toEpochDay() - LocalDate.now().toEpochDay());
        assertEquals("다음 예약 진행일 : " + day(tmp_days, false) + "(화)", text(tmp_after.findViewById(R.id.activity_After_nextReservation)));
        tmp_after.findViewById(R.id.activity_after_save).performClick();
        Intent tmp_intent = started(tmp_after, Activity_IngAfter.class, 14);
        assertEquals("after_ing", tmp_program.getString("status"));

        ListView tmp_list = start(Activity_IngAfter.class, tmp_intent).get().findViewById(R.id.activity_ingAfter_listView);
        waitFor(() -> tmp_list.getAdapter().getCount() > 0);
        assertEquals(4, tmp_list.getAdapter().getCount());
        // Tuesday and Thursday for 2 weeks give 4 rows: the first Tuesday, Thursday 2 days later,
        // then Tuesday and Thursday of the next week at 7 and 9 days.
        int[] tmp_offsets = {0, 2, 7, 9};
        for (int i = 0; i < 4; i++) {
            assertEquals(day(tmp_days + tmp_offsets[i], true), cell(tmp_list, i, R.id.list_ingAfter_date));
            assertEquals("미입력", cell(tmp_list, i, R.id.list_ingAfter_reservation));
        }
    }

    @Test
    public void sendTimeShowsOnTimeButton() throws Exception {
        // Sets the current time to 16:00 today, while the program's send time is 18:00, so today's
        // row is still waiting when the hour is changed.
        Backend.data.put("afterNow", LocalDate.now() + " 16:00:00");
        JSONObject tmp_program = afterCare("after_ing", 1, 0, null, 1, null).put("afterSendTime", "18:00:00");
        Activity_IngAfter tmp_ing = ingAfter(tmp_program);
        // two changes to hours the clock has passed: today's row keeps 6 PM both times
        int[] tmp_hours = {R.id.activity_alarmTime_6oc, R.id.activity_alarmTime_3oc, R.id.activity_alarmTime_1oc};
        String[] tmp_names = {"오후 6시", "오후 3시", "오후 1시"};
        // In each pass the button shows the current hour, and the time screen opens with that hour
        // and PM selected. The next earlier hour is then saved and the result handed back to
        // tmp_ing, so the next pass starts from the new hour.
        for (int i = 0; i < 2; i++) {
            assertEquals(tmp_names[i], text(tmp_ing.findViewById(R.id.activity_ingAfter_btnTime)));
            tmp_ing.findViewById(R.id.activity_ingAfter_btnTime).performClick();
            Intent tmp_intent = started(tmp_ing, Activity_AlarmTime.class, 15);

            Activity_AlarmTime tmp_time = start(Activity_AlarmTime.class, tmp_intent).get();
            assertTrue(tmp_time.findViewById(tmp_hours[i]).isSelected());
            assertTrue(tmp_time.findViewById(R.id.activity_alarmTime_textPm).isSelected());
            tmp_time.findViewById(tmp_hours[i + 1]).performClick();
            tmp_time.findViewById(R.id.activity_alarmTime_save).performClick();
            assertEquals("메시지 전송 예약시간을 변경하였습니다\r\n\r\n단, 오늘 예약된 메시지는 이전 시각(오후 6시)으로 전송되며, "
                    + "오늘 이후 예약된 메시지는 변경 시각(" + tmp_names[i + 1] + ")으로 전송됩니다.", press(SINGLE));
            assertEquals(Activity.RESULT_OK, shadowOf(tmp_time).getResultCode());
            shadowOf(tmp_ing).receiveResult(tmp_intent, Activity.RESULT_OK, shadowOf(tmp_time).getResultIntent());
        }
        assertEquals("오후 1시", text(tmp_ing.findViewById(R.id.activity_ingAfter_btnTime)));
        // A freshly opened screen for the same program also shows 1 PM, so the change reached the
        // program and not only tmp_ing.
        assertEquals("오후 1시", text(ingAfter(tmp_program).findViewById(R.id.activity_ingAfter_btnTime)));
    }

    @Test
    public void writeMessageForRow() throws Exception {
        // Rows dated yesterday, tomorrow and the day after, none with a message.
        Activity_IngAfter tmp_ing = ingAfter(afterCare("after_ing", 1, -1, null, 1, null, 2, null));
        ListView tmp_list = tmp_ing.findViewById(R.id.activity_ingAfter_listView);
        // yesterday's row went by without a message: one written now is refused, never reported as sent
        tmp_list.performItemClick(null, 0, 0);
        Activity_AlarmMessage tmp_late = start(Activity_AlarmMessage.class, started(tmp_ing, Activity_AlarmMessage.class, 16)).get();
        ((EditText) tmp_late.findViewById(R.id.activity_alarmMessage_edt)).setText("늦은 메시지");
        tmp_late.findViewById(R.id.activity_alarmMessage_save).performClick();
        assertEquals("전송 시각이 지난 메시지는 저장할 수 없습니다.", press(SINGLE));

        // Row 1 is tomorrow. Its intent carries sendDate already formatted with the weekday, and
        // the message screen repeats it in its guide.
        tmp_list.performItemClick(null, 1, 1);
        Intent tmp_intent = started(tmp_ing, Activity_AlarmMessage.class, 16);
        assertEquals(day(1, true), tmp_intent.getStringExtra("sendDate"));

        Activity_AlarmMessage tmp_msg = start(Activity_AlarmMessage.class, tmp_intent).get();
        assertEquals(day(1, true) + "에 전송할 메시지를 입력해주세요.", text(tmp_msg.findViewById(R.id.activity_alarmMessage_txtGuide)));
        // The empty-text check is asserted at once; the success text needs waitFor because it
        // appears only after the save reply.
        tmp_msg.findViewById(R.id.activity_alarmMessage_save).performClick();
        assertEquals("메시지를 먼저 작성해주세요.", dialogText());
        ((EditText) tmp_msg.findViewById(R.id.activity_alarmMessage_edt)).setText("오늘도 천천히 숨을 고르세요.");
        tmp_msg.findViewById(R.id.activity_alarmMessage_save).performClick();
        waitFor(() -> "저장하였습니다.".equals(dialogText()));
        press(SINGLE);
        assertEquals(Activity.RESULT_OK, shadowOf(tmp_msg).getResultCode());

        // Handing RESULT_OK back makes the list reload: only row 1 turns to reserved, and rows 0
        // and 2 stay unfilled.
        shadowOf(tmp_ing).receiveResult(tmp_intent, Activity.RESULT_OK, null);
        waitFor(() -> cell(tmp_list, 1, R.id.list_ingAfter_reservation).equals("예약"));
        assertEquals("미입력", cell(tmp_list, 0, R.id.list_ingAfter_reservation));
        assertEquals("미입력", cell(tmp_list, 2, R.id.list_ingAfter_reservation));
    }

    @Test
    public void reuseMessageOfAnotherProgram() throws Exception {
        // There are three programs: the current one with one empty row, a finished one for team 2
        // with two sent messages, and the latest other program for team 2 with one sent message
        // and one empty row.
        JSONObject tmp_current = afterCare("after_ing", 1, 1, null);
        JSONObject tmp_older = afterCare("after_ok", 2, -20, "지난 메시지 하나", -18, "지난 메시지 둘").put("afterEnd", true);
        JSONObject tmp_latest = afterCare("after_ing", 2, -2, "최근 메시지", 3, null);
        Activity_AlarmMessage tmp_msg = start(Activity_AlarmMessage.class, new Intent().putExtra("tsNo", tmp_current.getInt("tsNo"))
                .putExtra("afterNo", tmp_current.getJSONArray("afters").getJSONObject(0).getInt("afterNo"))).get();
        tmp_msg.findViewById(R.id.activity_alarmMessage_btnMsg).performClick();
        Intent tmp_prevIntent = started(tmp_msg, Activity_PrevMsg.class, 17);

        Activity_PrevMsg tmp_prev = start(Activity_PrevMsg.class, tmp_prevIntent).get();
        // The previous-message screen opens on the latest other program, not the current one. It
        // shows that program's start date with an ongoing marker.
        waitFor(() -> text(tmp_prev.findViewById(R.id.activity_prevMsg_txtProgramName)).equals(tmp_latest.optString("programName")));
        assertEquals(day(-2, false) + "~진행중", text(tmp_prev.findViewById(R.id.activity_prevMsg_date)));
        LinearLayout tmp_contents = tmp_prev.findViewById(R.id.activity_prevMsg_linContents);
        assertEquals(2, tmp_contents.getChildCount());

        tmp_prev.findViewById(R.id.activity_prevMsg_linProgramInfo).performClick();
        Intent tmp_selectIntent = started(tmp_prev, Activity_SelectProgram.class, 18);
        // The picker is told through chooseTsNo which program is shown now.
        assertEquals(tmp_latest.getInt("tsNo"), tmp_selectIntent.getIntExtra("chooseTsNo", 0));
        Activity_SelectProgram tmp_select = start(Activity_SelectProgram.class, tmp_selectIntent).get();
        ListView tmp_list = tmp_select.findViewById(R.id.activity_selectProgram_listView);
        waitFor(() -> tmp_list.getAdapter().getCount() >= 2);
        // The list order is not assumed; the older program's row is found by its tsNo.
        for (int i = 0; i < tmp_list.getAdapter().getCount(); i++) {
            if (((ProgramAdapter) tmp_list.getAdapter()).CF_getTsNo(i) == tmp_older.getInt("tsNo")) {
                tmp_list.performItemClick(null, i, 0);
            }
        }
        shadowOf(tmp_prev).receiveResult(tmp_selectIntent, Activity.RESULT_OK, shadowOf(tmp_select).getResultIntent());
        waitFor(() -> text(tmp_prev.findViewById(R.id.activity_prevMsg_txtProgramName)).equals(tmp_older.optString("programName")));
        assertEquals(day(-20, false) + "~" + day(-18, false), text(tmp_prev.findViewById(R.id.activity_prevMsg_date)));
        // The child count grows from 2 for the one-message program to 4 for the two-message one.
        assertEquals(4, tmp_contents.getChildCount());

        // Child 2 opens the block of the second message. Tapping it sets the result, which carries
        // that message back into the editor.
        tmp_contents.getChildAt(2).performClick();
        shadowOf(tmp_msg).receiveResult(tmp_prevIntent, Activity.RESULT_OK, shadowOf(tmp_prev).getResultIntent());
        assertEquals("지난 메시지 둘", text(tmp_msg.findViewById(R.id.activity_alarmMessage_edt)));
    }

    @Test
    public void selectProgramReplyNotJsonEndsTheWait() throws Exception {
        // Only this path answers with a non-JSON page inside the block; the picker shows the
        // shared reply error.
        brokenReply("/z_app/shower/list_loadAfterProgram.php", () -> {
            start(Activity_SelectProgram.class, new Intent().putExtra("chooseTsNo", 0));
            assertEquals(replyError(), press(SINGLE));
        });
    }

    @Test
    public void teamButtonShowsMembers() throws Exception {
        Activity_IngAfter tmp_ing = ingAfter(afterCare("after_ing", 1, 1, null));
        tmp_ing.findViewById(R.id.activity_ingAfter_btnTeam).performClick();
        Intent tmp_intent = started(tmp_ing, Activity_TeamMember.class, -1);
        // The team screen gets the program's teamNo, which is 1 here.
        assertEquals(1, tmp_intent.getIntExtra("teamNo", 0));

        Activity_TeamMember tmp_team = start(Activity_TeamMember.class, tmp_intent).get();
        // A count of 4 with 2 row views means members are laid out two per row, so the second cell
        // of row 1 is the fourth member.
        waitFor(() -> text(tmp_team.findViewById(R.id.activity_teamMember_count)).equals("4"));
        LinearLayout tmp_rows = tmp_team.findViewById(R.id.activity_teamMember_linearLayout_list);
        assertEquals(2, tmp_rows.getChildCount());
        LinearLayout tmp_last = (LinearLayout) ((LinearLayout) tmp_rows.getChildAt(1)).getChildAt(1);
        assertEquals("정네모", text(tmp_last.getChildAt(0)));
        assertEquals("member04", text(tmp_last.getChildAt(1)));
    }

    @Test
    public void sentRowShowsWhoReceivedIt() throws Exception {
        // Team 2 with a message sent yesterday at 15:00, so the list reports one recipient.
        Activity_IngAfter tmp_ing = ingAfter(afterCare("after_ing", 2, -1, "어제 메시지", 1, null).put("afterSendTime", "15:00:00"));
        ListView tmp_list = tmp_ing.findViewById(R.id.activity_ingAfter_listView);
        assertEquals("1명 전송", cell(tmp_list, 0, R.id.list_ingAfter_reservation));
        JSONObject tmp_late = Backend.CF_team(2).getJSONArray("members").getJSONObject(1);
        // Turning on flagPush for team 2's second member puts one member in each tab. The finally
        // resets it because CF_team returns Backend's shared data.
        tmp_late.put("flagPush", true);
        try {
            tmp_list.performItemClick(null, 0, 0);
            Activity_AfterAlarmMember tmp_aam = start(Activity_AfterAlarmMember.class, started(tmp_ing, Activity_AfterAlarmMember.class, -1)).get();
            waitFor(() -> text(tmp_aam.findViewById(R.id.activity_afterMember_tab_2_count)).equals("1"));
            assertEquals("1", text(tmp_aam.findViewById(R.id.activity_afterMember_tab_1_count)));
            LocalDate tmp_date = LocalDate.now().minusDays(1);
            // The title is the date without weekday, the short weekday in parentheses, then the
            // hour from afterSendTime.
            assertEquals(day(-1, false) + "(" + tmp_date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN) + ") 오후 3시",
                    text(tmp_aam.findViewById(R.id.activity_afterMember_title)));
            assertEquals("한다섯", cell(tmp_aam.findViewById(R.id.activity_afterMember_listView_P), 0, R.id.list_afterMember_name));
            assertEquals("오여섯", cell(tmp_aam.findViewById(R.id.activity_afterMember_listView_NP), 0, R.id.list_afterMember_name));
        } finally {
            tmp_late.put("flagPush", false);
        }
    }

    @Test
    public void finishAfterCareListsEveryRow() throws Exception {
        // Rows: sent yesterday, reserved for tomorrow, and empty the day after. Ending early
        // labels them sent, force-ended and unregistered, in that order.
        JSONObject tmp_program = afterCare("after_ing", 2, -1, "보낸 메시지", 1, "예약 메시지", 2, null).put("afterSendTime", "15:00:00");
        Activity_IngAfter tmp_ing = ingAfter(tmp_program);
        tmp_ing.findViewById(R.id.activity_ingAfter_btnEnd).performClick();
        // press(OK) confirms the end dialog; the status is already after_ok when the finish screen
        // is launched.
        assertTrue(press(OK).startsWith("사후관리를 종료하시겠습니까?"));
        Intent tmp_intent = started(tmp_ing, Activity_AfterFinish.class, 19);
        assertEquals("after_ok", tmp_program.getString("status"));

        Activity_AfterFinish tmp_finish = start(Activity_AfterFinish.class, tmp_intent).get();
        ListView tmp_list = tmp_finish.findViewById(R.id.activity_finishAfter_listView);
        waitFor(() -> tmp_list.getAdapter().getCount() > 0);
        assertEquals(day(-1, true) + " 오후 3시", cell(tmp_list, 0, R.id.list_ingAfter_date));
        assertEquals("1명 전송", cell(tmp_list, 0, R.id.list_ingAfter_reservation));
        assertEquals("강제종료", cell(tmp_list, 1, R.id.list_ingAfter_reservation));
        assertEquals("메시지 미등록", cell(tmp_list, 2, R.id.list_ingAfter_reservation));
        // Clicking row 0 opens the member detail with that row's afterNo.
        row(tmp_list, 0).findViewById(R.id.list_ingAfter_root).performClick();
        assertEquals(tmp_program.getJSONArray("afters").getJSONObject(0).getInt("afterNo"),
                started(tmp_finish, Activity_AfterAlarmMember.class, -1).getIntExtra("afterNo", 0));

        // After a finish, the next step offers finish and after-scale but not another after-care
        // round.
        tmp_finish.findViewById(R.id.activity_finishAfter_next).performClick();
        Activity_NextStep tmp_next = start(Activity_NextStep.class, started(tmp_finish, Activity_NextStep.class, 6)).get();
        assertEquals(View.VISIBLE, tmp_next.findViewById(R.id.activity_nextStep_btnFinish).getVisibility());
        assertEquals(View.VISIBLE, tmp_next.findViewById(R.id.activity_nextStep_btnAfterScale).getVisibility());
        assertEquals(View.GONE, tmp_next.findViewById(R.id.activity_nextStep_btnAfter).getVisibility());
    }

    @Test
    public void replyNotJson() throws Exception {
        JSONObject tmp_program = afterCare("after_ing", 1, 1, null);
        Intent tmp_intent = new Intent().putExtra("tsNo", tmp_program.getInt("tsNo")).putExtra("teamNo", 1)
                .putExtra("afterNo", tmp_program.getJSONArray("afters").getJSONObject(0).getInt("afterNo"));
        // A screen whose load gets a page that is not JSON shows the error and closes, or stays open as on its HTTP error (the two lists).
        Object[][] tmp_loads = {{"/z_app/shower/list_afterDetailMember.php", Activity_AfterAlarmMember.class, true},
                {"/z_app/shower/list_loadAfterMessage.php", Activity_PrevMsg.class, true}, {"/z_app/shower/list_teamMember.php", Activity_TeamMember.class, true},
                {"/z_app/shower/list_afterInfo.php", Activity_IngAfter.class, false}, {"/z_app/shower/list_afterInfo_forOk.php", Activity_AfterFinish.class, false}};
        // Each entry holds a request path, the screen whose load uses it, and whether that screen
        // should finish after the error.
        for (Object[] tmp_load : tmp_loads) {
            brokenReply((String) tmp_load[0], () -> {
                // The array stores classes as Object, so the cast is unchecked.
                Activity tmp_activity = start((Class<? extends Activity>) tmp_load[1], tmp_intent).get();
                assertEquals(replyError(), press(SINGLE));
                assertEquals(tmp_load[2], tmp_activity.isFinishing());
            });
        }
        // A save whose reply is not JSON shows the error; the screen stays.
        Activity_AlarmMessage tmp_msg = start(Activity_AlarmMessage.class, tmp_intent).get();
        ((EditText) tmp_msg.findViewById(R.id.activity_alarmMessage_edt)).setText("메시지");
        // The screens start before any reply is broken, so only the save request gets the non-JSON
        // page. The message text was filled first so that the save gets past the empty check.
        Object[][] tmp_saves = {{"/z_app/shower/save_afterInfo.php", start(Activity_After.class, tmp_intent).get(), R.id.activity_after_save},
                {"/z_app/shower/save_afterMessage.php", tmp_msg, R.id.activity_alarmMessage_save},
                {"/z_app/shower/save_afterSendTime.php", start(Activity_AlarmTime.class, tmp_intent).get(), R.id.activity_alarmTime_save}};
        for (Object[] tmp_save : tmp_saves) {
            brokenReply((String) tmp_save[0], () -> {
                ((Activity) tmp_save[1]).findViewById((Integer) tmp_save[2]).performClick();
                assertEquals(replyError(), press(SINGLE));
                assertTrue(!((Activity) tmp_save[1]).isFinishing());
            });
        }
    }

    @Test
    public void listsKeptOnRecreation() throws Exception {
        JSONObject tmp_program = afterCare("after_ing", 2, -1, "보낸 메시지", 1, null).put("afterSendTime", "15:00:00");
        Intent tmp_intent = new Intent().putExtra("tsNo", tmp_program.getInt("tsNo"));
        ActivityController<Activity_IngAfter> tmp_ingController = start(Activity_IngAfter.class, tmp_intent);
        ListView tmp_ingList = tmp_ingController.get().findViewById(R.id.activity_ingAfter_listView);
        waitFor(() -> tmp_ingList.getAdapter().getCount() > 0);
        // recreate destroys and rebuilds the activity. The asserts run without a further waitFor,
        // so the rows, send time and team number have to survive through the saved instance state.
        Activity_IngAfter tmp_ing = tmp_ingController.recreate().get();
        assertEquals(2, ((ListView) tmp_ing.findViewById(R.id.activity_ingAfter_listView)).getAdapter().getCount());
        assertEquals("오후 3시", text(tmp_ing.findViewById(R.id.activity_ingAfter_btnTime)));
        tmp_ing.findViewById(R.id.activity_ingAfter_btnTime).performClick();
        assertEquals("15:00:00", started(tmp_ing, Activity_AlarmTime.class, 15).getStringExtra("time"));
        tmp_ing.findViewById(R.id.activity_ingAfter_btnTeam).performClick();
        assertEquals(2, started(tmp_ing, Activity_TeamMember.class).getIntExtra("teamNo", 0));

        ActivityController<Activity_AfterFinish> tmp_finishController = start(Activity_AfterFinish.class, tmp_intent);
        ListView tmp_finishList = tmp_finishController.get().findViewById(R.id.activity_finishAfter_listView);
        waitFor(() -> tmp_finishList.getAdapter().getCount() > 0);
        Activity_AfterFinish tmp_finish = tmp_finishController.recreate().get();
        assertEquals(2, ((ListView) tmp_finish.findViewById(R.id.activity_finishAfter_listView)).getAdapter().getCount());
        tmp_finish.findViewById(R.id.activity_finishAfter_next).performClick();
        // The rebuilt finish screen still passes flagAfterScale true to the next step.
        assertTrue(started(tmp_finish, Activity_NextStep.class, 6).getBooleanExtra("flagAfterScale", false));
    }
}

/*
 * Sends comments through CommentSystemActivity to a test server and reads what the server
 * received. It covers a hymn report and a day suggestion opened from the viewer's options dialog,
 * a general comment from the info tab, and the empty, refused and offline cases. Each test
 * inspects server.comments(), so the JSON the screen builds is checked field by field.
 */
package com.norlaria.hymnallite;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.norlaria.hymnallite.activity.common.CommentSystemActivity;
import com.norlaria.hymnallite.activity.common.MainActivity;
import com.norlaria.hymnallite.activity.hymnal.HymnalViewerActivity;
import com.norlaria.hymnallite.model.common.Option;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends ServerTestCase {

    /**
     * Opens the viewer on hymn 102, taps the options icon and picks the dialog row at the given
     * index. Row 0 leads to a hymn report and row 1 to a day suggestion, as the types asserted
     * below show.
     */
    private CommentSystemActivity fromViewerOptions(int option) {
        HymnalViewerActivity viewer = ViewerTest.openInHymnal("102");
        viewer.findViewById(R.id.iv_options).performClick();
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(option);
        return startNext(viewer, CommentSystemActivity.class);
    }

    /**
     * Sets the message, taps send, and idles so the background send and its toast finish before
     * the caller asserts.
     */
    private static void send(CommentSystemActivity screen, String message) {
        ((EditText) screen.findViewById(R.id.et_message)).setText(message);
        screen.findViewById(R.id.b_send).performClick();
        idle();
    }

    /**
     * Both comments opened from the viewer must carry hymn 102's id and name under
     * reference.hymnal.
     */
    private static void assertHymn102(JSONObject comment) throws JSONException {
        JSONObject hymnal = comment.getJSONObject("reference").getJSONObject("hymnal");
        assertEquals("102", hymnal.getString("_id"));
        assertEquals("Canto de la mañana", hymnal.getString("name"));
    }

    @Test
    public void aHymnReportSendsTheChosenSubTypeAndTheHymnThenCloses() throws JSONException {
        CommentSystemActivity screen = fromViewerOptions(0);
        screen.findViewById(R.id.rb_suggestion).performClick();
        send(screen, "Falta una estrofa");

        // The success toast and a finishing screen together show that the send completed.
        assertEquals(screen.getString(R.string.system_comment_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JSONObject comment = server.comments().get(0);
        assertEquals(Option.TYPE_HYMNAL, comment.getString("type"));
        assertEquals("SUGGESTION", comment.getString("subType"));
        assertEquals("Falta una estrofa", comment.getString("message"));
        assertHymn102(comment);
    }

    @Test
    public void aDaySuggestionSendsThePickedDay() throws JSONException {
        CommentSystemActivity screen = fromViewerOptions(1);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        ((DatePicker) screen.findViewById(R.id.dp_subsuggestion_day))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        send(screen, "Para el domingo");

        JSONObject comment = server.comments().get(0);
        assertEquals(Option.TYPE_HYMNAL_DAY, comment.getString("type"));
        assertEquals("SUGGESTION", comment.getString("subType"));
        // The expected value is the picked day at local midnight, written by Date.toString with Z
        // appended. It therefore depends on the test machine's time zone and locale.
        assertEquals(new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH)).getTime().toString() + "Z", comment.getString("suggestionDay"));
        assertHymn102(comment);
    }

    @Test
    public void theInfoTabsGeneralCommentSendsNoReference() throws JSONException {
        MainActivity activity = startMain(null).get();
        select(activity, R.id.navigation_info);
        activity.findViewById(R.id.b_comment).performClick();
        send(startNext(activity, CommentSystemActivity.class), "Muy buena app");

        JSONObject comment = server.comments().get(0);
        assertEquals(Option.TYPE_GENNERAL, comment.getString("type"));
        // No sub-type was picked on this screen, yet the comment arrives with subType ERROR.
        assertEquals("ERROR", comment.getString("subType"));
        assertFalse(comment.has("reference"));
    }

    @Test
    public void emptyRefusedAndOfflineSendsAreToldAndNothingIsKept() {
        Intent intent = new Intent(context, CommentSystemActivity.class).putExtra("type", Option.TYPE_GENNERAL);
        CommentSystemActivity screen = Robolectric.buildActivity(CommentSystemActivity.class, intent).setup().get();

        // An empty message is stopped on the screen with the no-description toast.
        send(screen, "");
        assertEquals(screen.getString(R.string.system_comment_no_description), ShadowToast.getTextOfLatestToast());

        // Spaces pass that check but end with the error toast. The button and field are enabled
        // again and the screen stays open.
        send(screen, "   ");
        assertEquals(screen.getString(R.string.system_comment_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.b_send).isEnabled());
        assertTrue(screen.findViewById(R.id.et_message).isEnabled());
        assertFalse(screen.isFinishing());

        // With no active network, isNetworkAvailable returns false and the send stops with the
        // no-internet toast.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(screen, "Hola");
        assertEquals(screen.getString(R.string.common_no_internet), ShadowToast.getTextOfLatestToast());
        // Still empty after all three attempts, so the server kept none of them.
        assertTrue(server.comments().isEmpty());
    }
}

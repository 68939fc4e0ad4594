/*
 * Lets the user send an error report or suggestion to a remote endpoint, in one of three modes
 * chosen by the "type" intent extra: about a hymnal song, a suggestion for a hymnal-of-the-day
 * date, or general. onCreate reads the extras and shows or hides the radio buttons, date picker
 * and labels for that mode, and onClick updates subType or starts a send. SendAsync builds a JSON
 * body from the shared fields type, subType, idHymnal, nameHymnal and the message text, posts it,
 * and on success closes the screen.
 */
package com.norlaria.hymnallite.activity.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norlaria.hymnallite.R;
import com.norlaria.hymnallite.model.common.Option;
import com.norlaria.hymnallite.utils.HttpJsonPaser;
import com.norlaria.hymnallite.utils.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSystemActivity extends AppCompatActivity implements View.OnClickListener {
    private HttpJsonPaser httpJsonPaser;

    private TextView tvTitle;
    private TextView tvReference;
    private TextView tvSubsuggestionDay;
    private RadioButton rbError;
    private RadioButton rbSuggestion;
    private DatePicker dpSubsuggestionDay;
    private EditText etMessage;
    private ProgressBar progressBar;
    private Button bSend;

    private Utils utils;

    /**
     * Set once in onCreate from the intent and read again in the background task to decide which
     * reference fields go into the request.
     */
    private String type;
    private String idHymnal;
    private String nameHymnal;
    /**
     * Sent as "subType"; changed only by the radio-button clicks or forced to "SUGGESTION" in the
     * hymnal-day mode.
     */
    private String subType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_system);
        httpJsonPaser = new HttpJsonPaser();
        utils = new Utils(this);

        // Default used when the user never taps a radio button, and the value sent in general or
        // hymnal mode without a choice.
        subType = "ERROR";
        tvTitle = findViewById(R.id.tv_title);
        tvReference = findViewById(R.id.tv_reference);
        tvSubsuggestionDay = findViewById(R.id.tv_subsuggestion_day);
        rbError = findViewById(R.id.rb_error);
        rbSuggestion = findViewById(R.id.rb_suggestion);
        dpSubsuggestionDay = findViewById(R.id.dp_subsuggestion_day);
        etMessage = findViewById(R.id.et_message);
        progressBar = findViewById(R.id.pb_comment_system);
        bSend = findViewById(R.id.b_send);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a "type" string; getExtras() returns null when there
        // are none, and a null type makes the equals calls below throw.
        type = extras.getString("type");

        // If type matches none of the three constants, every view keeps its layout visibility and
        // the radio buttons get no listener, so subType stays "ERROR".
        if (type.equals(Option.TYPE_HYMNAL)) {
            idHymnal = extras.getString("id");
            nameHymnal = extras.getString("name");
            tvReference.setText(getResources().getString(R.string.hymnal_song) + ": " + nameHymnal);
            tvTitle.setText(getResources().getString(R.string.system_comment_title));
            dpSubsuggestionDay.setVisibility(View.GONE);
            tvSubsuggestionDay.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_hint));

            rbError.setOnClickListener(this);
            rbSuggestion.setOnClickListener(this);
        } else if(type.equals(Option.TYPE_HYMNAL_DAY)) {
            idHymnal = extras.getString("id");
            nameHymnal = extras.getString("name");
            tvReference.setText(getResources().getString(R.string.system_comment_subsuggestion_day_title) + ": " + nameHymnal);
            tvSubsuggestionDay.setVisibility(View.VISIBLE);
            rbError.setVisibility(View.GONE);
            rbSuggestion.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_subsuggestion_day_hint));
            tvTitle.setVisibility(View.GONE);
            // Radio buttons are hidden in this mode, so the subtype is fixed here instead of by a
            // click.
            subType = "SUGGESTION";

            // Earliest selectable day is today; default selection is tomorrow
            Calendar calendar = Calendar.getInstance();
            // The minimum is set ten seconds before now so the current moment sits inside the
            // allowed range.
            dpSubsuggestionDay.setMinDate(calendar.getTimeInMillis() - 10000L);
            // Adds 86,400,000 ms (24 × 60 × 60 × 1000, one day) before reading the date fields.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
            dpSubsuggestionDay.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        } else if(type.equals(Option.TYPE_GENNERAL)) {
            tvReference.setVisibility(View.GONE);
            tvTitle.setText(getResources().getString(R.string.system_comment_title));
            dpSubsuggestionDay.setVisibility(View.GONE);
            tvSubsuggestionDay.setVisibility(View.GONE);
            etMessage.setHint(getResources().getString(R.string.system_comment_hint));

            rbError.setOnClickListener(this);
            rbSuggestion.setOnClickListener(this);
        }
        progressBar.setVisibility(View.INVISIBLE);
        bSend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_error) {
            subType = "ERROR";
        } else if (id == R.id.rb_suggestion) {
            subType = "SUGGESTION";
        } else if (id == R.id.b_send) {
            if (utils.isNetworkAvailable()) {
                // Only an exactly empty message is rejected; whitespace-only text still sends.
                if (!etMessage.getText().toString().equals("")) {
                    new SendAsync().execute();
                } else {
                    etMessage.requestFocus();
                    utils.toas(getResources().getString(R.string.system_comment_no_description));
                }
            } else {
                utils.toas(getResources().getString(R.string.common_no_internet));
                utils.openKeyboard();
            }
        }
    }

    private class SendAsync extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabling the button and input while the request runs stops a second send;
            // onPostExecute re-enables them only on failure.
            bSend.setEnabled(false);
            etMessage.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            JSONObject jsonObjectSend = new JSONObject();
            try {
                jsonObjectSend.put("app", "LLDM");
                jsonObjectSend.put("type", type);
                jsonObjectSend.put("subType", subType);
                jsonObjectSend.put("message", etMessage.getText());

                // Hymnal and hymnal-day requests nest the id and name as reference.hymnal; general
                // requests send no reference.
                if(type.equals(Option.TYPE_HYMNAL)) {
                    JSONObject jsonObjectHymnal = new JSONObject();
                    jsonObjectHymnal.put("_id", idHymnal);
                    jsonObjectHymnal.put("name", nameHymnal);
                    jsonObjectSend.put("reference", new JSONObject().put("hymnal", jsonObjectHymnal));
                }
                else if(type.equals(Option.TYPE_HYMNAL_DAY)) {
                    JSONObject jsonObjectHymnal = new JSONObject();
                    jsonObjectHymnal.put("_id", idHymnal);
                    jsonObjectHymnal.put("name", nameHymnal);
                    jsonObjectSend.put("reference", new JSONObject().put("hymnal", jsonObjectHymnal));
                    // The suggested day is the string form of whatever Utils returns for the
                    // picker, with "Z" appended.
                    jsonObjectSend.put("suggestionDay", utils.getDateFromDatePicker(dpSubsuggestionDay).toString() + "Z");
                }

                JSONObject jsonObjectResponse = httpJsonPaser.POST(jsonObjectSend, "app/system-comment/save");
                // Success needs a non-null response whose "success" key is present and true; any
                // other response falls through to false.
                if(jsonObjectResponse != null && jsonObjectResponse.has("success") && jsonObjectResponse.getBoolean("success")) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // result is never null here, since doInBackground returns only true or false.
            if(result) {
                utils.toas(getResources().getString(R.string.system_comment_success), Toast.LENGTH_LONG);
                // Closing the activity on success means the restored enabled state is needed only
                // on the failure path.
                finish();
            }
            else {
                utils.toas(getResources().getString(R.string.system_comment_error), Toast.LENGTH_LONG);
                bSend.setEnabled(true);
                etMessage.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

}

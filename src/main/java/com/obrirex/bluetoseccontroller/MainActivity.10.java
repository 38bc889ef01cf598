package com.obrirex.bluetoseccontroller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.client.ClientProtocolException;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener,
        SwipeRefreshLayout.OnRefreshListener {

    private Button ButtonArm1, ButtonArm2, ButtonArm3, ButtonArm4, ButtonArm5, ButtonArm6, ButtonArm7, ButtonArm8, ButtonArm9, ButtonArm10, ButtonArm11, ButtonArm12, ButtonDisarm, ButtonCamera, ButtonAudioRecord;
    private LinearLayout ActionArmingContainer, ActionDisarmingContainer, ActionCameraButton, ActionAudioRecordButton, StatusSmartHomeContent;

    private RelativeLayout LoadingActionAudioRecord, LoadingActionCamera, LoadingActionSmartHome, LoadingArming, LoadingDisarming;

    private String AlarmtabServerAddress = "";
    private int CommandType = 0;
    private String CommandObject = "";
    private String CommandMsg = "";

    /**
     * -1 means no command is awaiting confirmation, and sending a command sets it to 0.
     */
    private int confirmCount = -1;

    private String jsonResultCommand;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String ShowCode = "none";
        if (intent.hasExtra("ShowCode"))
            ShowCode = intent.getStringExtra("ShowCode");

        Log.e("SHOWCode", "true");
        // An empty code or the "none" default means the intent named no central, and the stored
        // selection is left as it was.
        if (!ShowCode.equals("") && !ShowCode.equals("none")) {
            String alarmTabChanged;
            // A code that matches none of the three alarm constants is still stored as the current
            // code, and the central number falls back to 1.
            int centralNo = 1;
            if (ShowCode.equals(GlobalVars.PHONE_ALARM1)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM1;
                centralNo = 1;
            } else if (ShowCode.equals(GlobalVars.PHONE_ALARM2)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM2;
                centralNo = 2;
            } else if (ShowCode.equals(GlobalVars.PHONE_ALARM3)) {
                alarmTabChanged = GlobalVars.PHONE_ALARM3;
                centralNo = 3;
            }
            // commit() writes synchronously, so checkSync below reads the new code and central.
            GlobalVars.prefs.edit().putString("currCode", ShowCode).commit();
            GlobalVars.prefs.edit().putInt("currCentral", centralNo).commit();
        }
        checkSync(false);
    }

    private void checkLoadingButtons(String curTabTag){
        long tsLong = System.currentTimeMillis();
        // All wait flags and times are stored per tab, so each central keeps its own pending
        // state.
        boolean ActionArmingWaiting = GlobalVars.prefs.getBoolean("ActionArmingWaiting" + curTabTag, false);
        boolean ActionDisarmingWaiting = GlobalVars.prefs.getBoolean("ActionDisarmingWaiting" + curTabTag, false);
        boolean ActionCameraWaiting = GlobalVars.prefs.getBoolean("ActionCameraWaiting" + curTabTag, false);
        boolean ActionAudioRecordWaiting = GlobalVars.prefs.getBoolean("ActionAudioRecordWaiting" + curTabTag, false);
        boolean ActionSwitchWaiting = GlobalVars.prefs.getBoolean("ActionSwitchWaiting" + curTabTag, false);

        long ActionArmingWaitingTime = GlobalVars.prefs.getLong("ActionArmingWaitingTime" + curTabTag, 0);
        long ActionDisarmingWaitingTime = GlobalVars.prefs.getLong("ActionDisarmingWaitingTime" + curTabTag, 0);
        long ActionCameraWaitingTime = GlobalVars.prefs.getLong("ActionCameraWaitingTime" + curTabTag, 0);
        long ActionAudioRecordWaitingTime = GlobalVars.prefs.getLong("ActionAudioRecordWaitingTime" + curTabTag, 0);
        long ActionSwitchWaitingTime = GlobalVars.prefs.getLong("ActionSwitchWaitingTime" + curTabTag, 0);

        // Elapsed time since each action began. If no start time is stored it defaults to 0, so
        // the elapsed time is the whole clock value and the timeout check always treats the action
        // as expired.
        ActionArmingWaitingTime = tsLong - ActionArmingWaitingTime;
        ActionDisarmingWaitingTime = tsLong - ActionDisarmingWaitingTime;
        ActionCameraWaitingTime = tsLong - ActionCameraWaitingTime;
        ActionAudioRecordWaitingTime = tsLong - ActionAudioRecordWaitingTime;
        ActionSwitchWaitingTime = tsLong - ActionSwitchWaitingTime;

        // A pending action only holds its buttons disabled for 180000 ms (3 minutes) after it was
        // stored. After that the controls are enabled again even if the flag was never cleared.
        // Example: stored at 1000000 and checked at 1200000 gives 200000, so the flag is ignored.
        if (ActionArmingWaiting && (ActionArmingWaitingTime < 180000)) {
            ActionArmingContainer.setAlpha(0.3f);
            LoadingArming.setVisibility(View.VISIBLE);

            ButtonArm1.setEnabled(false);
            ButtonArm2.setEnabled(false);
            ButtonArm3.setEnabled(false);
            ButtonArm4.setEnabled(false);
            ButtonArm5.setEnabled(false);
            ButtonArm6.setEnabled(false);
            ButtonArm7.setEnabled(false);
            ButtonArm8.setEnabled(false);
            ButtonArm9.setEnabled(false);
            ButtonArm10.setEnabled(false);
            ButtonArm11.setEnabled(false);
            ButtonArm12.setEnabled(false);
        } else {
            ActionArmingContainer.setAlpha(1);
            LoadingArming.setVisibility(View.GONE);

            ButtonArm1.setEnabled(true);
            ButtonArm2.setEnabled(true);
            ButtonArm3.setEnabled(true);
            ButtonArm4.setEnabled(true);
            ButtonArm5.setEnabled(true);
            ButtonArm6.setEnabled(true);
            ButtonArm7.setEnabled(true);
            ButtonArm8.setEnabled(true);
            ButtonArm9.setEnabled(true);
            ButtonArm10.setEnabled(true);
            ButtonArm11.setEnabled(true);
            ButtonArm12.setEnabled(true);
        }

        if (ActionDisarmingWaiting && (ActionDisarmingWaitingTime < 180000)) {
            ActionDisarmingContainer.setAlpha(0.3f);
            LoadingDisarming.setVisibility(View.VISIBLE);

            ButtonDisarm.setEnabled(false);
        } else {
            ActionDisarmingContainer.setAlpha(1);
            LoadingDisarming.setVisibility(View.GONE);

            ButtonDisarm.setEnabled(true);
        }

        if (ActionCameraWaiting && (ActionCameraWaitingTime < 180000)) {
            ActionCameraButton.setAlpha(0.3f);
            LoadingActionCamera.setVisibility(View.VISIBLE);

            ButtonCamera.setEnabled(false);
        } else {
            ActionCameraButton.setAlpha(1);
            LoadingActionCamera.setVisibility(View.GONE);

            ButtonCamera.setEnabled(true);
        }

        if (ActionAudioRecordWaiting && (ActionAudioRecordWaitingTime < 180000)) {
            ActionAudioRecordButton.setAlpha(0.3f);
            LoadingActionAudioRecord.setVisibility(View.VISIBLE);

            ButtonAudioRecord.setEnabled(false);
        } else {
            ActionAudioRecordButton.setAlpha(1);
            LoadingActionAudioRecord.setVisibility(View.GONE);

            ButtonAudioRecord.setEnabled(true);
        }

        // The smart-home area is only dimmed and given a spinner here. It has no buttons in this
        // method, so nothing is disabled.
        if (ActionSwitchWaiting && (ActionSwitchWaitingTime < 180000)) {
            StatusSmartHomeContent.setAlpha(0.3f);
            LoadingActionSmartHome.setVisibility(View.VISIBLE);
        } else {
            StatusSmartHomeContent.setAlpha(1);
            LoadingActionSmartHome.setVisibility(View.GONE);
        }
    }

    private void checkInstalledVersion(String curTabTag){
        String InstalledVersion = GlobalVars.prefs.getString("InstalledVersion"+curTabTag,"");
        int InstalledVersionInt = 0;
        if(!InstalledVersion.equals(""))
            InstalledVersionInt = Integer.parseInt(InstalledVersion);
        int RequiredMinVersion = 1001440;
        // A missing stored version counts as 0, so a central that never reported its version is
        // also told to update. Integer.parseInt throws on any value that is not a whole number.
        if(InstalledVersionInt < RequiredMinVersion) {
            showInfo(getString(R.string.central_update_required_headline), getString(R.string.central_update_required_text));
        }
    }

    private boolean checkBatteryOptimized(){
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isBatteryOptimized = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks that the permission is not denied. It does not require it to be granted.
            if (checkSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) != PackageManager.PERMISSION_DENIED) {
                // Returns false when the app is still battery-optimized and opens the system
                // exemption request. The request is delayed 1500 ms, so the value returns before
                // the settings screen appears.
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    isBatteryOptimized = false;
                    try {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                                // The exemption request must name this app's package in the form
                                // "package:<name>".
                                intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                                startActivity(intent);
                            }
                        }, 1500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isBatteryOptimized;
    }

    private boolean checkDefaultPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ACCESS_COARSE_LOCATION = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int ACCESS_NETWORK_STATE = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            int ACCESS_FINE_LOCATION = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            // The result for the battery permission is not used, so it never adds to the request
            // list below.
            checkSelfPermission(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            int FOREGROUND_SERVICE = checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE);

            List<String> permissions = new ArrayList<>();
            if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if(ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
            }
            if(ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(FOREGROUND_SERVICE != PackageManager.PERMISSION_GRANTED){
                permissions.add(Manifest.permission.FOREGROUND_SERVICE);
            }

            // Returns false whenever a request was started, and the result only arrives later
            // through the permission callback. On versions before M, install-time permissions
            // apply and the method always returns true.
            if (!permissions.isEmpty()) {
                // Request code 1 identifies this permission batch in onRequestPermissionsResult.
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
                for(int i = 0; i < permissions.size(); i++){
                    Log.e("PermNeeded", permissions.get(i));
                }
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    public void showAskTurnOff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        String TitleText = getString(R.string.turn_off);
        String msgText = "\n" + getString(R.string.turn_off_ask_text) + "\n";
        builder.setTitle(TitleText);
        builder.setMessage(msgText);
        builder.setPositiveButton(R.string.yes_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                final Handler handler = new Handler();
                // turnOffApp is posted 50 ms later so the dialog's click handler can return and
                // dismiss the dialog first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        turnOffApp();
                    }
                }, 50);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    private void turnOffApp() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long tsLong = System.currentTimeMillis();
        // The time of the manual shutdown is stored before the kill flags, so the time is already
        // saved when code reacting to those flags runs.
        prefs.edit().putLong("manualOffTime", tsLong).commit();
        prefs.edit().putBoolean("killApp", false).commit();
        // Each flag is written false and then true in separate commits, so the stored value always
        // changes and anything watching these keys sees a change even when the flag was already
        // true.
        prefs.edit().putBoolean("killApp", true).commit();
        prefs.edit().putBoolean("killService", false).commit();
        prefs.edit().putBoolean("killService", true).commit();
        final Handler handler = new Handler();
        // finish() waits 100 ms so the preference writes above are done and observers have a
        // moment to react before the activity closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);

    }

    public void checkShowImg(){

    }

    /**
     * Builds an application/x-www-form-urlencoded body such as "a=1&b=x%26y". HashMap gives no
     * fixed order of the pairs. A null value makes URLEncoder.encode throw.
     */
    private String postDataStr(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void showAutoActivateDialog() {

    }

    private class writeTaskCommand extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            Log.e("Write Command", "Started");
        }

        @Override
        protected Integer doInBackground(Void... unused) {
            URL url;
            int response = 0;
            String urlString = "https://" + AlarmtabServerAddress + "/i/writecommand.php";

            HashMap<String, String> postData = new HashMap<>();
            long tsLong = System.currentTimeMillis();
            // The send time is sent in epoch milliseconds.
            String time = "" + tsLong;
            // Any CommandType other than 1 is sent as "disarm".
            String Command = CommandType == 1 ? "arm" : "disarm";

            // The code is lowercased before sending. An unset code is sent as an empty string.
            postData.put("code", GlobalVars.prefs.getString("currCode","").toLowerCase());
            postData.put("time", time);
            postData.put("msgid", CommandMsg);
            postData.put("command", Command);
            postData.put("object", CommandObject);
            try {
                url = new URL(urlString);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                // Only the connect step has a 3-second limit. The read has no timeout set.
                httpsURLConnection.setConnectTimeout(3000);
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);

                OutputStream os = httpsURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataStr(postData));

                writer.flush();
                writer.close();
                os.close();

                response = httpsURLConnection.getResponseCode();
                httpsURLConnection.disconnect();
                // Maps the HTTP status to 0 when it is 200 and 1 for any other status. If an
                // exception is thrown, the value stays at its initial 0.
                if (response == HttpsURLConnection.HTTP_OK) {
                    response = 0;
                } else {
                    response = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Write Command", "Error\n" + e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(Integer intreturned) {
            // The returned status is not inspected here, so the notice and polling happen whatever
            // the server replied.
            Log.e("Write Command", "Success");
            setNotify("info", getString(R.string.command_sent_text));
            // Resetting the counter to 0 starts the confirmation polling for the command just
            // sent.
            confirmCount = 0;
            checkCommandConfirm();
        }

    }

    private class JsonReadCommandConfirmTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.e("Read Commands", "Started");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setConnectTimeout(3000);
                httpsURLConnection.setRequestMethod("GET");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.connect();

                InputStream inputStream = httpsURLConnection.getInputStream();
                if (inputStream != null) {
                    // The response body is stored in the shared field for ListCommands to read on
                    // the UI thread. On failure the field keeps its previous value.
                    jsonResultCommand = inputStreamToString(inputStream).toString();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            }
            return null;
        }

        private StringBuilder inputStreamToString(InputStream is) {
            String rLine = "";
            StringBuilder answer = new StringBuilder();
            // Decodes with the platform default charset. readLine drops line breaks, so a
            // multi-line reply is joined into one line.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            try {
                while ((rLine = rd.readLine()) != null) {
                    answer.append(rLine);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Read Commands", "Error");
            }
            return answer;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("Read Commands", "Finished");
            // ListCommands runs on the UI thread after the read, whether or not the read
            // succeeded.
            ListCommands();
        }
    }
}

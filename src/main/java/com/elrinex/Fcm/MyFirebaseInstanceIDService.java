/*
 * Posts the messaging token with the signed-in user id to the messaging endpoint on a background
 * thread. onNewToken passes a refreshed token to the superclass and logs it.
 * sendRegistrationToServer wraps a token in ParameterTask, whose doInBackground builds a JSON body
 * with User_ID and Register_ID and stores the server reply in the service field ret_Value.
 * onPostExecute reads that field after the request ends.
 */
package com.elrinex.Fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.elrinex.Model.FcmParameterModel;
import com.elrinex.Static.modStatic;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * Holds the reply from the last registration request. Every ParameterTask of this service
     * instance shares it, and it stays empty if a request throws before any reply arrives.
     */
    String ret_Value = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    private void sendRegistrationToServer(String token) {
        ParameterTask parameterTask = new ParameterTask(token);
        parameterTask.execute();
    }

    public class ParameterTask extends AsyncTask<Void, Void, Void> {
        String mJson = "";
        private final String mToken;

        ParameterTask(String token) {
            mToken = token;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            FcmParameterModel item = new FcmParameterModel();
            try {
                JSONObject param = new JSONObject();

                try {
                    // String.valueOf turns user_id into text, so the body carries it as a JSON
                    // string.
                    item.User_ID =String.valueOf(modStatic.user_id);
                    item.Register_ID =mToken;
                    param.put("User_ID", item.User_ID);
                    param.put("Register_ID", item.Register_ID);
                    // The JSON object is serialized and passed to makeRequest. Its reply replaces
                    // ret_Value, which onPostExecute then reads on the main thread.
                    ret_Value = modStatic.makeRequest(modStatic.urlFcmApi, param.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage(), ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {
            if (!ret_Value.equals("0"))
            {
            }
            else if (ret_Value.equals("1"))
            {

            }
        }
    }
}

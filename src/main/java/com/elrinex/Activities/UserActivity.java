/*
 * Fetches the user list for the current station from the server and shows it as a swipeable
 * expandable list, with one group per user name and that user's role as its only child row.
 * onCreate starts GetData only when modStatic reports a connection. GetData downloads the JSON on
 * a background thread into resultData, and its onPostExecute, on the main thread, passes the text
 * to SetData. SetData rebuilds list_parent and list_child, attaches the swipe menu creator, and
 * sets a new AppAdapter. The adapter reads those two collections directly for every count and row,
 * so they must be filled before it is set.
 */
package com.elrinex.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinex.Activities.Swipe.BaseSwipeMenuExpandableListAdapter;
import com.elrinex.Activities.Swipe.ContentViewWrapper;
import com.elrinex.Activities.Swipe.SwipeMenu;
import com.elrinex.Activities.Swipe.SwipeMenuExpandableCreator;
import com.elrinex.Activities.Swipe.SwipeMenuExpandableListView;
import com.elrinex.Activities.Swipe.SwipeMenuItem;
import com.elrinex.Model.UserModel;
import com.elrinex.R;
import com.elrinex.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivity extends AppCompatActivity {

    //----------------------------New Swip List------------------------------------//
    TextView txt_Child;
    SwipeMenuExpandableListView expandlist_view;
    public LayoutInflater inflater;
    public List<String> list_parent;
    /**
     * Maps each user name to its child rows; AppAdapter finds a group's children by looking up the
     * group's name here.
     */
    public HashMap<String, List<String>> list_child;
    AppAdapter mAppAdapter;
    private List<ApplicationInfo> mAppList;

    //----------------------------------------------------------------------------//

    //----------------------------Json Models--------------------------------------//
    private String resultData = "";
    /**
     * Parsed users kept beside the display collections; SetData clears it at the start of each
     * call.
     */
    ArrayList<UserModel> lstUser = new ArrayList<UserModel>();
    //---------------------------------------------------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        getActionBar();

        // Without a connection nothing is requested, so the list stays empty and no message is
        // shown.
        if (modStatic.isInternetAvailable(this)) {
            GetData re = new GetData("", "");
            re.execute();
        }
    }

    //==========================Json Parsing Methods====================================//
    public class GetData extends AsyncTask<Void, Void, Void> {
        private final String mC_CODE;
        private final String mH_CODE;

        GetData(String C,String H) {
            mC_CODE = C;
            mH_CODE = H;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // ClientName is appended straight onto the base URL, so that URL has to end in a
                // query separator such as '?' for the parameter to parse.
                URL url = new URL(modStatic.urlGetUserList + "ClientName=" + modStatic.EspID);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Any HTTP error status makes getInputStream below throw, which ends up in the
                // outer catch.
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);

                // The same modStatic.timeout limits both the connect and each read, so a silent
                // server ends the task with an exception instead of blocking it.
                httpURLConnection.setConnectTimeout(modStatic.timeout);
                httpURLConnection.setReadTimeout(modStatic.timeout);



                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder content = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which does no harm for JSON because
                    // line breaks there are only whitespace between tokens.
                    while ((line = reader.readLine()) != null) {
                        content.append(line);
                    }
                    reader.close();
                    resultData = content.toString();
                }
                finally {
                    // disconnect runs in finally, so the connection is released even when reading
                    // fails partway.
                    httpURLConnection.disconnect();
                }
            } catch (Exception ex) {
                // On any failure resultData keeps its previous value, initially empty; SetData
                // then fails to parse it and only logs, and onPostExecute shows a toast.
                Log.e("ERROR", ex.getMessage(), ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty body covers both a failed request and a server that sent nothing back.
            if (resultData.equals("")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
            }
            SetData(resultData);
        }
    }
    //===========================Json Parsing Methods====================================//

    public void SetData(String retval) {
        try {
            // Every call starts from fresh collections, so a repeated load replaces the users
            // instead of adding to them.
            lstUser.clear();
            list_parent = new ArrayList<>();
            list_child = new HashMap<>();
            JSONArray jArray = new JSONArray(retval);
            // An empty array skips the setup below, so no adapter is attached and no rows appear.
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {

                    UserModel userModel = new UserModel();
                    JSONObject obj = jArray.getJSONObject(i);
                    // getString throws when Name or RoleName is missing, which aborts the whole
                    // parse before the list is set up.
                    userModel.NameSurname = obj.getString("Name");
                    userModel.UserRoles = obj.getString("RoleName");
                    lstUser.add(userModel);
                    // Each user is a group, and its role is the group's one child row.
                    list_parent.add(userModel.NameSurname);
                    // A repeated name overwrites the earlier entry: with users A/admin and
                    // A/viewer, list_parent holds A twice and both groups show viewer.
                    list_child.put(userModel.NameSurname, Arrays.asList(userModel.UserRoles));
                }

                //----------------------List Config-----------------------//
                SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {

                    @Override
                    public void createGroup(SwipeMenu menu) {
                    }

                    @Override
                    public void createChild(SwipeMenu menu) {
                        createMenu(menu);
                    }

                    private void createMenu(SwipeMenu menu) {
                        // Green edit item first, then red delete item, each 150 wide, so a child's
                        // revealed menu is 300 wide in total.
                        SwipeMenuItem item = new SwipeMenuItem(
                                UserActivity.this.getApplicationContext());
                        item.setBackground(new ColorDrawable(Color.GREEN));
                        item.setWidth(150);
                        item.setIcon(R.drawable.listedit);
                        menu.addMenuItem(item);
                        item = new SwipeMenuItem(
                                UserActivity.this.getApplicationContext());
                        item.setBackground(new ColorDrawable(Color.RED));
                        item.setWidth(150);
                        item.setIcon(R.drawable.listdelete);
                        menu.addMenuItem(item);
                    }
                };
                expandlist_view = findViewById(R.id.userExpandlist);
                expandlist_view.setMenuCreator(creator);

                Intent intent = getIntent();
                // set stick menu mode by boolean (1 sticks the menu to children)
                if(intent.getBooleanExtra("stick_mode", false)) {
                    expandlist_view.setmMenuStickTo(1);
                }

                mAppAdapter = new AppAdapter();
                expandlist_view.setAdapter(mAppAdapter);
                expandlist_view.setClickable(true);
                // Passing null removes the default expand arrow from the group rows.
                expandlist_view.setGroupIndicator(null);

            }

        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());

        }
    }

    /**
     * Adapter over list_parent and list_child: group position i is list_parent[i], and child
     * positions index that name's role list.
     */
    class AppAdapter extends BaseSwipeMenuExpandableListAdapter {
        public ArrayList<Integer> days = new ArrayList<Integer>();

        @Override
        public int getGroupCount() {
            return list_parent.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each value in list_child is a one-element list, so every group here reports exactly
            // one child.
            return list_child.get(list_parent.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list_parent.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return list_child.get(list_parent.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids restart at 0 in each group, so they repeat across groups, which fits
            // hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Types repeat in cycles of three: group 4 gets 4 % 3 = 1, so recycled views pass only
            // among groups 1, 4, 7 and so on.
            return groupPosition % 3;
        }

        @Override
        public int getChildTypeCount() {
            return 3;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // With one child per group, childPosition is always 0, so every child gets type 0.
            return childPosition % 3;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public ArrayList<Integer> getCurrentEditTextContent() {
            return days;
        }

        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // isReUsable tells ContentViewWrapper whether convertView was recycled or freshly
            // inflated.
            boolean isReUsable = false;
            if (convertView == null) {
                // Fresh group rows come from lst_usersparent, whose txtuser view receives the user
                // name below.
                convertView = View.inflate(getApplicationContext(), R.layout.lst_usersparent, null);
                convertView.setTag(new ViewHolder(convertView));
            } else {
                isReUsable = true;
            }
            final String item = (String) getGroup(groupPosition);
            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            TextView item_list_parent = convertView
                    .findViewById(R.id.txtuser);
            item_list_parent.setText(item);
            return new ContentViewWrapper(convertView, isReUsable);
        }

        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return true;
        }

        @Override
        public ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            boolean isReUsable = false;
            if (convertView == null) {
                // Child rows use listview_child and show the role text in txtChild.
                convertView = View.inflate(getApplicationContext(), R.layout.listview_child, null);
            } else {
                isReUsable = true;
            }

            final String item = (String) getChild(groupPosition, childPosition);

            if (convertView == null) {
                inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_child, null);
            }

            ((TextView) convertView.findViewById(R.id.txtChild)).setText(item);
            return new ContentViewWrapper(convertView, isReUsable);
        }

        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class ViewHolder {
            ImageView iv_icon;
            TextView tv_name;

            public ViewHolder(View view) {
                view.setTag(this);
            }
        }


    }
}

/*
 * Shows a station's current temperature and set point, and lets the user change its mode or manual
 * set point through server requests. onCreate wires the views, the drawer and the fab that opens
 * the mode sheet. The sheet's buttons pick a mode and send it with PostUpdateController. onResume
 * builds dataTimer, which polls the initial and station bundles, and timerManual, which sends
 * manual set points after up and down presses. Each AsyncTask hands its JSON reply, on the UI
 * thread, to setInitialBundle, setStationBundle or setupdateController; these fill the model lists
 * and modStatic fields, then call SetProgressBar and SetModeSettings to redraw the dial, colours
 * and title. Location mode registers broadcastReceiver and starts GoogleService, and the other
 * mode buttons stop both first when receiver is 1.
 */
package com.elrinex.Main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.elrinex.Activities.HomesActivity;
import com.elrinex.Activities.Login.LoginActivity;
import com.elrinex.Activities.ModesActivity;
import com.elrinex.Activities.ProgramDays2Activity;
import com.elrinex.Activities.SettingsActivity;
import com.elrinex.Activities.WeatherActivity;
import com.elrinex.Adaptors.MainPageAdaptor;
import com.elrinex.Database.Database;
import com.elrinex.Gps.GoogleService;
import com.elrinex.Help.HelpActivity;
import com.elrinex.Model.Datas;
import com.elrinex.Model.MainPageModel;
import com.elrinex.Model.ModelInitialBundle;
import com.elrinex.Model.ModelStationBundle;
import com.elrinex.Model.SetDegreeModel;
import com.elrinex.R;
import com.elrinex.Reports.NewReportsActivity;
import com.elrinex.Static.modStatic;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity {
    /**
     * Polling timer. onResume replaces it with a new object each time, so the mode buttons, drawer
     * actions, onPause and onStop all act on the one built by the latest resume.
     */
    private CountDownTimer dataTimer;
    /**
     * Built with the activity on the main thread. The runnables that SetProgressBar's worker and
     * SetPhotosDevice post through it therefore run on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    Button fab;
    Button btnDown;
    Button btnUp;
    Button btnModesDown;
    TextView txtUserName;
    private TextView txtNavHeaderMail;
    TextView txtProgress;
    TextView txtOndalik;
    TextView txtHomeImg;
    private ImageView imgDeviceState;
    private ImageView imgProfilPhoto;
    /**
     * Written by PostPowerOn and PostPowerOff. The other request tasks declare their own
     * serverResult, which hides this one inside them, so their replies never land here.
     */
    private String serverResult = "";
    private Menu mMenu;
    private TextView txtSetDegree;
    ImageView imgFire;
    BottomSheetDialog bottomSheetDialogFragment;
    BottomSheetDialog bottomSheetDialogFragmentMan;
    private LinearLayout parentView;
    ArrayList<HashMap<String, String>> user;
    Toolbar toolbar;
    Object controlMain;
    /**
     * pbMain's current position, 0 to 100. It carries over between readings, so each animation in
     * SetProgressBar starts where the last one stopped. Worker threads change it inside
     * stepProgress, and the UI thread reads it through posted runnables.
     */
    int progressStatus = 0;
    ProgressBar pbMain;
    NavigationView navigationView;

    int progress = 0;
    /**
     * Target position for pbMain: three units per whole degree, capped at 100. SetProgressBar sets
     * it before starting a worker, and any worker still running reads the new value on its next
     * step.
     */
    int prg = 0;
    /**
     * Whole-degree change from tTemp to the current reading, set by SetProgressBar.
     */
    int diff = 0;

    /**
     * Rows parsed by SetData; onResume clears it when there is no connection.
     */
    ArrayList<Datas> lstData = new ArrayList<>();
    MainPageAdaptor mainPageAdaptor;
    ListView listmainpage;
    MainPageModel mainpagemodel = new MainPageModel();
    /**
     * Rows for the list at the bottom of the screen. Each parsed reply clears it, adds four
     * entries and hands it to a new MainPageAdaptor.
     */
    ArrayList<MainPageModel> lst_main = null;
    private CountDownTimer scanTimer;
    String sendValue;
    private MenuItem nav_login = null;
    SharedPreferences.Editor medit;
    SharedPreferences mPref;
    /**
     * Whole-degree part of the reading last animated. stepProgress writes it under the activity
     * lock, and SetProgressBar subtracts it from the next reading to get diff.
     */
    private int tTemp = 0;
    String havaIcon;
    String maxTemp;
    /**
     * Set-point text. String.format uses the default locale, so it can carry a comma as the
     * decimal separator, as in 21,5; every display of it swaps the comma for a dot. The default
     * branch of SetModeSettings can also store two raw characters from a mode code here.
     */
    String set = "00";
    SetDegreeModel setdegree = new SetDegreeModel();
    /**
     * Request code sent with the coarse location request in OpenLocation.
     */
    private final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    boolean GpsStatus = false;
    /**
     * Last coordinates from broadcastReceiver. OpenLocation reads 0.0 in either one as no fix yet,
     * and only then checks the location permissions before starting GoogleService.
     */
    Double lat = 0.0;
    Double longitute = 0.0;
    private broadcastReceiver broreceive;
    Geocoder geocoder;
    protected LocationManager locationManager;
    /**
     * 1 while location mode has broreceive registered and GoogleService started, or after
     * broadcastReceiver has delivered a fix; 0 otherwise. Each mode change checks it, then
     * unregisters the receiver and stops the service before switching.
     */
    int receiver = 0;
    /**
     * Set point in degrees. btnUp and btnDown step it by modStatic.sensitivity, and
     * PostUpdateController sends it in manual mode. The reply parsers overwrite it with the
     * controller's temperature.
     */
    private double degree = 5;
    /**
     * Becomes 1 on the first up or down press and stays 1 afterwards.
     */
    int subControl = 0;
    /**
     * "1" or "0". Only MqttTimerStop sets "1"; onResume and the end of a scanTimer window set "0".
     * The fab reads it through DeviceState and opens the mode sheet only while it is "0".
     */
    private String deviceResponse = "0";
    /**
     * Set to true by SetData when a row's mode contains "G"; SetData never sets it back to false.
     */
    Boolean openLoc = false;
    private String deviceOnOff = "0";
    /**
     * Runs the chosen drawer action after a delay. Its queue is cleared on each selection, so two
     * quick taps run only the later action.
     */
    private final Handler mDrawerHandler = new Handler();
    /**
     * The station's connectionProblem flag. setInitialBundle and setStationBundle replace it
     * before they call SetModeSettings. SetModeSettings reads it together with dialogCheck to
     * decide whether to skip a redraw.
     */
    private boolean connectionProblem = true;
    /**
     * "0" or "1": whether SetModeSettings has already skipped its one call for the current
     * connection problem.
     */
    private String dialogCheck = "0";
    /**
     * Mode name sent by the next PostUpdateController. The task reads it on its background thread,
     * so a value set after execute but before the task runs is the one that goes out.
     */
    private String newModeSection = "home";
    /**
     * Parsed from the initial bundle by setInitialBundle. Each list is cleared before a parse and
     * gets at most one entry from it.
     */
    private ArrayList<ModelInitialBundle.outsideTemperature> lstOutSideTemp = new ArrayList<>();
    private ArrayList<ModelInitialBundle.controller> lstController = new ArrayList<>();
    private ArrayList<ModelInitialBundle.ResponseTag> lstResponseTag = new ArrayList<>();
    private ArrayList<ModelInitialBundle.SettingsTag> lstSettingsTag = new ArrayList<>();
    private ArrayList<ModelInitialBundle.StationCoordinatesTag> lstStationCoordinatesTag = new ArrayList<>();
    private ArrayList<ModelInitialBundle.StationTag> lstStationTag = new ArrayList<>();

    /**
     * Same shapes, filled by setStationBundle. SetModeSettings runs its second pass from these
     * when they hold an entry, so their values win.
     */
    private ArrayList<ModelStationBundle.outsideTemperature> lstOutSideTempStation = new ArrayList<>();
    private ArrayList<ModelStationBundle.controller> lstControllerStation = new ArrayList<>();
    private ArrayList<ModelStationBundle.ResponseTag> lstResponseTagStation = new ArrayList<>();
    private ArrayList<ModelStationBundle.SettingsTag> lstSettingsTagStation = new ArrayList<>();
    private ArrayList<ModelStationBundle.StationCoordinatesTag> lstStationCoordinatesTagStation = new ArrayList<>();
    private ArrayList<ModelStationBundle.StationTag> lstStationTagStation = new ArrayList<>();
    AlertDialog.Builder msg = null;
    AlertDialog alert = null;
    /**
     * The station's status from the latest bundle. The drawer's TurnOff item sends PostPowerOff
     * when it is true and PostPowerOn when it is false, and the parsers force mode "C" while it is
     * false.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intentHome = getIntent();

        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        medit = mPref.edit();
        geocoder = new Geocoder(this, Locale.getDefault());

        //region DB
        Database db = new Database(getApplicationContext());
        // Only the first stored client row is read; an empty table or an empty userID leaves
        // modStatic.user_id as it was.
        user = db.ListClient();
        if (user.size() > 0) {
            String userID = user.get(0).get("userID");
            if (!userID.equals("")) {
                modStatic.user_id = userID;
            }
        }
        //endregion

        msg = new AlertDialog.Builder(this, R.style.my_dialog);
        imgFire = findViewById(R.id.imageFire);
        listmainpage = findViewById(R.id.lstbottom);
        txtSetDegree = findViewById(R.id.txtSetDegree);

        lst_main = new ArrayList<>();

        txtHomeImg = findViewById(R.id.txtHomeImg);
        txtHomeImg.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
        btnDown = findViewById(R.id.btndown);
        btnUp = findViewById(R.id.btnUp);

        txtTimerRemaing = findViewById(R.id.txtTimerRemaing);
        txtTimerRemaing.setText("");
        txtTimerRemaing.setVisibility(View.INVISIBLE);

        // The up and down arrows start hidden; manual mode and the manual branches of
        // SetModeSettings show them.
        UpDownInVisible();
        bottomSheetDialogFragment = new BottomSheetDialog(this, R.style.AppTheme_PopupOverlay);
        // A transparent window background lets the sheet's own drawables show through.
        bottomSheetDialogFragment.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        parentView = findViewById(R.id.viewbottom);
        // parentView is the mode sheet that slides up over the fab; it stays hidden until the
        // first tap.
        parentView.setVisibility(View.INVISIBLE);

        //region NavigationView
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created here because onStart, which runs after onCreate, registers this object.
        broreceive = new broadcastReceiver();
        //endregion
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        mMenu = navigationView.getMenu();
        // This item's title flips between TurnOn and TurnOff to follow isRunning.
        nav_login = mMenu.findItem(R.id.TurnOff);

        View header = navigationView.getHeaderView(0);
        txtUserName = header.findViewById(R.id.txtNavHeader);
        txtNavHeaderMail = header.findViewById(R.id.txtNavHeaderMail);
        txtNavHeaderMail.setText(modStatic.username);


        btnModesDown = parentView.findViewById(R.id.btnModesDown);
        btnModesDown.setTypeface(modStatic.getTypeface(getApplicationContext(), "fontawesomewebfont.ttf"));
        txtProgress = findViewById(R.id.txtProgress);
        txtOndalik = findViewById(R.id.txtOndalik);
        pbMain = findViewById(R.id.pbMain);
        pbMain.setVisibility(View.VISIBLE);
        fab = findViewById(R.id.fab);



        toolbar.setTitle(R.string.Homes);
        controlMain = intentHome.getStringExtra("resultData");
        // When the cached modStatic.initialData contains "success", setInitialBundle draws from it
        // straight away, so the screen fills in before the first poll. PostgetInitialBundle and
        // PostgetInitialBundleUpdate store each reply there.
        if (modStatic.initialData.contains("success")) {
            setInitialBundle(modStatic.initialData);
        }
        fab.setTypeface(modStatic.getTypeface(this, "fontawesomewebfont.ttf"));
        fab.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While DeviceState reports "1", the tap leaves the sheet closed and the fab
                // visible.
                if (DeviceState().equals("0")) {
                    parentView.setVisibility(View.VISIBLE);


                    // Slides the sheet from one sheet height below its place up to it over 400 ms.
                    // setFillAfter keeps the end position once the animation stops.
                    TranslateAnimation animate = new TranslateAnimation(
                            0, 0, parentView.getHeight(), 0);
                    animate.setDuration(400);
                    animate.setFillAfter(true);
                    parentView.startAnimation(animate);
                    fab.setVisibility(View.INVISIBLE);
                }


                    //Modes Down Button
                    btnModesDown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the sheet, slides it down by its own height and brings the fab
                            // back.
                            parentView.setVisibility(View.INVISIBLE);
                            TranslateAnimation animate = new TranslateAnimation(
                                    0, 0, 0, parentView.getHeight());
                            animate.setDuration(400);
                            animate.setFillAfter(true);
                            parentView.startAnimation(animate);
                            fab.setVisibility(View.VISIBLE);
                        }
                    });

                    //region Manuel Page
                    Button btnManuel = parentView.findViewById(R.id.btnManuel);
                    // Like the other sheet buttons, this listener is attached inside the fab
                    // handler. Each fab tap sets it again, even a tap that leaves the sheet
                    // closed. Before the first tap, these buttons carry no listener from this
                    // class.
                    btnManuel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Offline, only a warning is shown and nothing about the mode changes.
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                //region View
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                UpDownVisible();
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                // Restarting dataTimer moves its next onFinish, and with it the
                                // next station fetch, to a full 8 s after this tap.
                                dataTimer.cancel();
                                dataTimer.start();

                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                toolbar.setTitle(R.string.msgManual);
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                //endregion

                                if (receiver == 1) {
                                    //region Unregister
                                    if (broreceive != null) {
                                        // Leaving location mode: the receiver is unregistered and
                                        // dropped, and GoogleService is stopped, so OpenLocation
                                        // later registers a fresh receiver. The other mode buttons
                                        // below repeat these steps.
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                    //endregion
                                }

                                // With "manualA", PostUpdateController sends temperature -1 with
                                // mode "manual" and then stores "manual", so later up or down
                                // sends carry degree.
                                newModeSection = "manualA";
                                new PostUpdateController().execute();
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                            }
                        }
                    });
                    //endregion

                    //region Ev Page
                    Button btnEv = parentView.findViewById(R.id.btnEv);
                    btnEv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                //region Timer
                                dataTimer.cancel();
                                dataTimer.start();
                                //endregion

                                txtHomeImg.setTextColor(getResources().getColor(R.color.evmodu));
                                // The set text comes from lstController.get(0) once the initial
                                // bundle has loaded; before that, set keeps its last value.
                                if (lstController.size() > 0) set = String.format("%.1f", lstController.get(0).temperature);
                                if (modStatic.isInternetAvailable(MainActivity.this)) {
                                    //region View
                                    UpDownInVisible();
                                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));

                                    if (receiver == 1) {
                                        //region Unregister
                                        if (broreceive != null) {
                                            unregisterReceiver(broreceive);
                                            broreceive = null;

                                        }
                                        stopService(new Intent(MainActivity.this, GoogleService.class));
                                        receiver = 0;
                                        //endregion

                                    }
                                    toolbar.setTitle(R.string.msgHome);
                                    pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                                    txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                                    //endregion

                                    newModeSection = "home";
                                    // Sends mode "home" with temperature -1. The reply goes
                                    // through setupdateController, which redraws the screen from
                                    // the server's view of the controller.
                                    new PostUpdateController().execute();
                                } else {
                                    modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                                }
                            } catch (Exception ex) {
                                Log.e("Error==>", ex.getMessage());
                            }
                        }
                    });
                    //endregion

                    //region Disari Page
                    Button btnDisari = parentView.findViewById(R.id.btnDisari);
                    btnDisari.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads lstController.get(0) only once the initial bundle has loaded.
                            if (lstController.size() > 0) set = String.format("%.1f", lstController.get(0).temperature);

                            //region Timer
                            dataTimer.cancel();
                            dataTimer.start();
                            //endregion

                            txtHomeImg.setTextColor(getResources().getColor(R.color.disarimodu));

                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                //region View
                                UpDownInVisible();
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));


                                if (receiver == 1) {
                                    //region Unregister
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                    //endregion
                                }
                                toolbar.setTitle(R.string.msgOutside);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                                txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                                //endregion

                                newModeSection = "outside";
                                // Sends mode "outside" in the same way, with temperature -1.
                                new PostUpdateController().execute();
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                            }
                        }
                    });
                    //endregion

                    //region Uyku Page
                    Button btnUyku = parentView.findViewById(R.id.btnUyku);
                    btnUyku.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (lstController.size() > 0) set = String.format("%.1f", lstController.get(0).temperature);

                            //region Timer
                            dataTimer.cancel();
                            dataTimer.start();
                            //endregion

                            txtHomeImg.setTextColor(getResources().getColor(R.color.uykumodu));
                            // Unlike the other mode buttons, this one changes the fab and
                            // btnModesDown colours before the connection check, so they change
                            // even when the warning is shown.
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));

                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                //region View
                                UpDownInVisible();

                                if (receiver == 1) {
                                    //region Unregister
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                    //endregion
                                }


                                sendValue = "SET$0$0$U";

                                toolbar.setTitle(R.string.msgSleep);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                                txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                                //endregion

                                newModeSection = "night";
                                // Sends mode "night"; the title and colours come from msgSleep and
                                // the sleep drawables.
                                new PostUpdateController().execute();
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                            }
                        }
                    });
                    //endregion

                    //region Program Page
                    Button btnProgram = parentView.findViewById(R.id.btnProgram);
                    btnProgram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            //region Timer
                            dataTimer.cancel();
                            dataTimer.start();
                            //endregion

                            txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            if (modStatic.isInternetAvailable(MainActivity.this)) {
                                //region View
                                UpDownInVisible();
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));


                                if (receiver == 1) {
                                    //region Unregister
                                    if (broreceive != null) {
                                        unregisterReceiver(broreceive);
                                        broreceive = null;
                                    }
                                    stopService(new Intent(MainActivity.this, GoogleService.class));
                                    receiver = 0;
                                    //endregion
                                }
                                toolbar.setTitle(R.string.msgProgram);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                                txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                                //endregion

                                newModeSection = "calendar";
                                // Sends mode "calendar" with temperature -1.
                                new PostUpdateController().execute();
                            } else {
                                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
                            }
                        }
                    });
                    //endregion

                    //region Konum Page
                    Button btnKonum = parentView.findViewById(R.id.btnKonum);
                    btnKonum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //region Timer Konum
                            if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // With neither fine nor coarse location granted, a dialog offers
                                // the app's settings page and the handler returns, leaving the
                                // mode, timer and receiver as they were.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                                dialog.setTitle(R.string.locationDialogTitle);
                                dialog.setMessage(R.string.locationDialogTitleDetails);
                                dialog.setNegativeButton(R.string.btncancel, null);
                                dialog.setPositiveButton(R.string.msgGotoSettings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A package URI naming this app makes the settings screen
                                        // open on its details page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                                dialog.show();
                                return;
                            }
                            dataTimer.cancel();
                            dataTimer.start();
                            //endregion
                            if (receiver == 1) {
                                //region Unregister
                                if (broreceive != null) {
                                    unregisterReceiver(broreceive);
                                    broreceive = null;
                                }
                                stopService(new Intent(MainActivity.this, GoogleService.class));
                                receiver = 0;
                                //endregion

                            }
                            // OpenLocation does the rest: styling, receiver, provider checks,
                            // GoogleService and the mode request.
                            OpenLocation();
                        }
                    });
                    //endregion

            }
        });

        // Acts on finger release only. Returning true consumes every touch event, so the button's
        // own click handling never runs.
        btnUp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    //region Timer
                    dataTimer.cancel();
                    dataTimer.start();
                    //endregion

                    //region TimerCall
                    timerManual.cancel();
                    timerManual.start();
                    //endregion

                    //region Manuel
                    try {
                        // Pauses the UI thread for 100 ms on each release.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }

                    if (subControl == 0) {
                        subControl++;
                    }

                    // Example with sensitivity 0.5: degree 21.0 becomes 21.5 and shows "21.5°". A
                    // degree below 5 is first raised to 5, and once degree reaches 30, a press
                    // sets it to exactly 30.
                    if (degree < 5) {
                        degree = 5;
                    }
                    if (degree < 30) {
                        degree = degree + modStatic.sensitivity;
                        txtSetDegree.setText((String.format("%.1f", degree) + "\u00B0").replace(',', '.'));
                    } else {
                        degree = 30;
                        txtSetDegree.setText((String.format("%.1f", degree) + "\u00B0").replace(',', '.'));
                    }
                    //endregion

                    newModeSection = "manual";
                }
                return true;
            }
        });
        btnDown.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    //region Timer
                    dataTimer.cancel();
                    dataTimer.start();
                    //endregion

                    //region TimerCall
                    timerManual.cancel();
                    timerManual.start();

                    //endregion

                    //region Manuel
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }

                    if (subControl == 0) {
                        subControl++;
                    }


                    if (degree < 5) {
                        degree = 5;
                    }
                    // Example with sensitivity 0.5: degree 21.0 becomes 20.5 and shows "20.5°". At
                    // 5 or below, degree becomes 5 and is only redisplayed.
                    if (degree > 5) {

                        degree = degree - modStatic.sensitivity;

                        txtSetDegree.setText((String.format("%.1f", degree) + "\u00B0").replace(',', '.'));
                    } else {
                        txtSetDegree.setText((String.format("%.1f", degree) + "\u00B0").replace(',', '.'));

                    }
                    //endregion

                    newModeSection = "manual";
                }
                return true;
            }
        });

        //region logout or settings or modes
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // Captured as final so the delayed runnable can read it.
                        final int id = menuItem.getItemId();
                        mDrawerHandler.removeCallbacksAndMessages(null);
                        // The action runs 250 ms later; by then closeDrawer below has already
                        // started the drawer's closing animation.
                        mDrawerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (id == R.id.MainPage) {
                                    // already on the main page
                                } else if (id == R.id.Homes) {
                                    Intent intentHomes = new Intent(getApplicationContext(), HomesActivity.class);
                                    startActivity(intentHomes);
                                    // finishActivity(0) ends only an activity this one started for
                                    // result with request code 0, so MainActivity itself stays in
                                    // the back stack. Cancelling dataTimer stops polling, and
                                    // onResume builds a new timer when the user comes back.
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Modes) {
                                    Intent intentModes = new Intent(getApplicationContext(), ModesActivity.class);
                                    startActivity(intentModes);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.ProgramMode) {
                                    Intent intentProgram = new Intent(getApplicationContext(), ProgramDays2Activity.class);
                                    startActivity(intentProgram);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Reports) {
                                    Intent intentReports = new Intent(getApplicationContext(), NewReportsActivity.class);
                                    startActivity(intentReports);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Weather) {
                                    Intent intentWeather = new Intent(getApplicationContext(), WeatherActivity.class);
                                    startActivity(intentWeather);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Settings) {
                                    Intent intentSettings = new Intent(getApplicationContext(), SettingsActivity.class);
                                    startActivity(intentSettings);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.Help) {
                                    Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
                                    startActivity(intentHelp);
                                    dataTimer.cancel();
                                    finishActivity(0);
                                } else if (id == R.id.TurnOff) {
                                    // The title flips at once, before any reply; the next bundle
                                    // sets it again from the station's status.
                                    if (isRunning) {
                                        new PostPowerOff().execute();
                                        nav_login.setTitle(getResources().getString(R.string.TurnOn));
                                    } else {
                                        new PostPowerOn().execute();
                                        nav_login.setTitle(getResources().getString(R.string.TurnOff));

                                    }
                                } else if (id == R.id.Logout) {
                                    //region Logout
                                    if (receiver == 1) {
                                        //region Unregister
                                        if (broreceive != null) {
                                            // Logout stops location updates and polling, and calls
                                            // deleteClient on the database. It then opens
                                            // LoginActivity and finishes this screen.
                                            unregisterReceiver(broreceive);
                                        }
                                        stopService(new Intent(MainActivity.this, GoogleService.class));
                                        receiver = 0;
                                        //endregion
                                    }
                                    dataTimer.cancel();
                                    Database db = new Database(getApplicationContext());
                                    db.deleteClient();
                                    Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intentLogin);
                                    finish();
                                    //endregion
                                }
                            }
                        }, 250);
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        // Closes the drawer at once; the chosen action follows from the delayed
                        // runnable.
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

        //endregion
    }

    /**
     * Switches to location mode. It restyles the controls and registers broreceive, then checks
     * that GPS or network location is on. GoogleService starts when a location permission is held
     * or a fix is already known, and mode "location" is sent. btnKonum calls it after its own
     * permission check, and setInitialBundle calls it whenever the controller reports location
     * mode. Offline, only a warning is shown.
     */
    public void OpenLocation() {
        try {
            //region View
            txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
            if (modStatic.isInternetAvailable(MainActivity.this)) {
                UpDownInVisible();
                fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));

                //region Register
                // Leaving location mode cleared the receiver; a new one takes its place.
                if (broreceive == null) broreceive = new broadcastReceiver();
                // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this
                // app, such as GoogleService's.
                ContextCompat.registerReceiver(this, broreceive, new IntentFilter(GoogleService.str_receiver), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiver = 1;
                //endregion

                //region Location GPS Network
                locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // GPS is checked first, and the network provider only when GPS is off; either one
                // counts as enabled.
                GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!GpsStatus) {
                    GpsStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if (!GpsStatus) {

                        // With both providers off, this dialog asks the user to turn one on. The
                        // mode request at the end of the method still goes out. Cancel then sends
                        // "home", and OK opens the system location settings with the mode left as
                        // location.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.locationDialogTitle);
                        builder.setMessage(R.string.locationDialogTitleDetails);
                        builder.setNegativeButton(R.string.btncancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                newModeSection = "home";
                                new PostUpdateController().execute();
                            }
                        });
                        builder.setPositiveButton(R.string.btnok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        if (lat == 0.0 || longitute == 0.0) {
                            // Either location permission is enough, as for GoogleService; with
                            // neither, coarse location is requested.
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // Android 8.0 (O) and later start the service with
                                // startForegroundService; earlier versions use startService.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(new Intent(this, GoogleService.class));
                                } else {
                                    startService(new Intent(getApplicationContext(), GoogleService.class));
                                }
                                // Resets both to 0.0 if either boxed value is null.
                                if (lat == null || longitute == null) {
                                    lat = 0.0;
                                    longitute = 0.0;
                                }
                            } else {
                                // Asks for coarse location under REQUEST_ID_MULTIPLE_PERMISSIONS;
                                // GoogleService is not started on this pass.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
                            }
                        } else {
                            // A fix is already known, so the service starts without a permission
                            // check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(new Intent(this, GoogleService.class));
                            } else {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                        }
                    }
                } else {
                    // Same steps as the branch above, reached when GPS is on.
                    if (lat == 0.0 || longitute == 0.0) {
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                startForegroundService(new Intent(this, GoogleService.class));
                            } else {
                                startService(new Intent(getApplicationContext(), GoogleService.class));
                            }
                            if (lat == null || longitute == null) {
                                lat = 0.0;
                                longitute = 0.0;
                            }
                        } else {
                            // Same either-granted rule as the GPS-off branch above. The request
                            // asks for coarse location only.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ID_MULTIPLE_PERMISSIONS);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(new Intent(this, GoogleService.class));
                        } else {
                            startService(new Intent(getApplicationContext(), GoogleService.class));
                        }
                    }

                }
                //endregion

                if (deviceResponse.equals("1")) {
                }

                toolbar.setTitle(R.string.msgKonum);
                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                //endregion

                newModeSection = "location";
                // Sent whatever the provider and permission checks above decided, so the server
                // switches to location even while a dialog or permission request is still open.
                new PostUpdateController().execute();
            } else {
                modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registers broreceive each time the screen becomes visible; onStop unregisters it when
        // the screen stops being visible.
        ContextCompat.registerReceiver(this, broreceive, new IntentFilter(GoogleService.str_receiver), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters only when a receiver object exists; the mode buttons set it to null when
        // they leave location mode.
        if (broreceive != null) {
            unregisterReceiver(broreceive);
        }
        // Polling stops here as well, after onPause has already cancelled it.
        dataTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets deviceResponse so DeviceState lets the fab open the mode sheet again.
        this.deviceResponse = "0";
        // Polls the server while this screen is in front. The timer runs 8 s per round with a
        // tick every second and restarts itself in onFinish, so the station bundle is fetched
        // about every 8 s. subCountTimer belongs to this one timer object and is never reset,
        // including by the cancel()/start() calls in the button handlers. As a result, the
        // initial bundle (at tick 4) and the extra station fetch (at tick 6) happen only in
        // the first round after onResume. Every later round fetches only in onFinish. The timer
        // is created on every resume, online or not, so pausing and the handlers always find one;
        // only an online resume starts it.
        dataTimer = new CountDownTimer(8000, 1000) {
            int subCountTimer = 0;

            @Override
            public void onTick(long l) {
                if (subCountTimer == 4) {
                    new PostgetInitialBundle().execute();
                }
                if (subCountTimer == 6) {
                    new PostgetStationBundle().execute();
                }
                subCountTimer++;
            }

            @Override
            public void onFinish() {
                new PostgetStationBundle().execute();
                this.start();
            }
        };

        // Sends the manual set point about 3 s after the last up/down press. Each press calls
        // cancel() and start(), so a burst of presses sends one request. onFinish sends the
        // update and starts the timer again, and the loop only stops when setupdateController
        // cancels it on the response. If no response arrives, the same update is resent every
        // 3 s. The timer is created stopped, and only once for this screen, so a loop that runs
        // on through a pause keeps its reference and the response still ends it; only btnUp
        // and btnDown start it.
        if (timerManual == null) {
            timerManual = new CountDownTimer(3000, 1000) {
                int subCountTimer = 0;

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    new PostUpdateController().execute();
                    this.start();
                }
            };
            timerManual.cancel();
        }
        if (modStatic.isInternetAvailable(getApplicationContext())) {

            tTemp = 0;
            dataTimer.start();
        } else {
            // Without a connection, polling doesn't start and cached rows are dropped. Only a
            // warning is shown.
            lstData.clear();
            modStatic.ShowInfo(getResources().getString(R.string.Warning), getResources().getString(R.string.checkConnection), MainActivity.this);
        }
    }

    public void AskDeviceManuel(String result) {
        // Opens MqttTimerStart's 10 s window; the result argument plays no part.
        MqttTimerStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in front. When online, the next onResume builds
        // and starts a fresh timer.
        dataTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; with the drawer closed, it asks before finishing.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.Warning)
                    .setMessage(R.string.msgExit)
                    .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create().show();
        }
    }

    //region Button Control

    public void UpDownVisible() {
        // VISIBLE and INVISIBLE keep the arrows' space in the layout, so showing or hiding them
        // doesn't move other views.
        btnUp.setVisibility(View.VISIBLE);
        btnDown.setVisibility(View.VISIBLE);
    }

    public void UpDownInVisible() {
        btnUp.setVisibility(View.INVISIBLE);
        btnDown.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, in which only the part of bitmap inside a
     * rounded rectangle shows; the rest is transparent. The corner radius is roundPx, 100 pixels.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // The shape spans (10, 10) to (height, height), a square based on the height. For a 200 by
        // 150 bitmap, it covers x and y from 10 to 150.
        final Rect rect = new Rect(10, 10, bitmap.getHeight(), bitmap
                .getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 100;

        paint.setAntiAlias(true);
        // Clears the output to fully transparent before the shape is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the source pixels only where the opaque shape was drawn, which cuts the
        // bitmap to that shape. The same rect serves as source and destination, so nothing is
        // scaled.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    //endregion

    public class PostgetInitialBundle extends AsyncTask<Void, Void, Void> {
        // Each task that reads its reply keeps it in its own serverResult, so a task that runs
        // before this one's onPostExecute can't replace it.
        private String serverResult = "";

        /**
         * The reply is read back on the UI thread in onPostExecute. Errors are only logged, and
         * an empty result then goes to the parser, which skips it.
         */
        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cached in modStatic.initialData, which onCreate checks when the screen is next
            // built, and then parsed. An empty reply is cached too.
            modStatic.initialData = serverResult;
            setInitialBundle(serverResult);
        }
    }

    /**
     * Asks the server to power the station on for modStatic.EspID. The reply is not parsed, so the
     * screen learns the result from the next bundle.
     */
    public class PostPowerOn extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                jsonParam.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostPowerOnApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Power-off counterpart of PostPowerOn: the same request fields, and no parsing of the reply.
     */
    public class PostPowerOff extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                jsonParam.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostPowerOffApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Sends the mode in newModeSection for modStatic.EspID, with degree in manual mode, and passes
     * the reply to setupdateController on the UI thread. The mode buttons, OpenLocation, the
     * location dialog and timerManual start it.
     */
    public class PostUpdateController extends AsyncTask<Void, Void, Void> {
        private String serverResult = "";

        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                jsonParam.put("stationID", modStatic.EspID);

                JSONObject jsonParamCoordinates = new JSONObject();
                if (newModeSection.equals("location")) {
                }
                jsonParam.put("coordinates", jsonParamCoordinates.toString());

                if (newModeSection.equals("manual")) {
                    // Manual mode sends degree with one decimal and a dot, e.g. "21.5"; every
                    // other mode sends -1 as the temperature.
                    jsonParam.put("temperature", String.format("%.1f", degree).replace(',', '.'));
                } else {
                    if (newModeSection.equals("manualA")) {
                        newModeSection = "manual";
                    }
                    jsonParam.put("temperature", -1);
                }
                jsonParam.put("mode", newModeSection);

                serverResult = modStatic.makeRequest(modStatic.urlPostUpdateControllerApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty serverResult from a failed request still reaches setupdateController, which
            // stops timerManual before it checks the reply.
            setupdateController(serverResult);
        }
    }

    /**
     * Fetches the station bundle for modStatic.EspID. dataTimer starts it each round, and
     * setupdateController starts it after each update.
     */
    public class PostgetStationBundle extends AsyncTask<Void, Void, Void> {
        private String serverResult = "";

        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                jsonParam.put("stationID", modStatic.EspID);
                serverResult = modStatic.makeRequest(modStatic.urlPostStationApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setStationBundle(serverResult);
        }
    }

    /**
     * Refreshes modStatic.initialData only, without parsing or redrawing. setupdateController
     * starts it after each update, so the cache that onCreate reads stays current.
     */
    public class PostgetInitialBundleUpdate extends AsyncTask<Void, Void, Void> {
        private String serverResult = "";

        protected Void doInBackground(Void... params) {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("token", modStatic.access_token);
                serverResult = modStatic.makeRequest(modStatic.urlGetDeviceApi, jsonParam.toString());
            } catch (Exception ex) {
                Log.e("Error==>", ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stored even when empty, which then stops onCreate from drawing from the cache.
            modStatic.initialData = serverResult;
        }
    }

    /**
     * Receives GoogleService's location broadcasts; OpenLocation and onStart register it under
     * GoogleService.str_receiver.
     */
    public class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            receiver = 1;
            // Reads the coordinates as text extras under the keys "latutide" and "longitude" and
            // parses them with Double.valueOf.
            lat = Double.valueOf(intent.getStringExtra("latutide"));
            longitute = Double.valueOf(intent.getStringExtra("longitude"));
        }
    }

    /**
     * Parses a JSON array of station rows and draws each in turn. It sets modStatic.EspID from
     * ClientName, applies SetModeSettings, rebuilds the bottom list, flips the TurnOff title and
     * animates pbMain. An empty array leaves lstData empty with nothing redrawn, and a
     * JSONException is swallowed, keeping what was already shown.
     */
    public void SetData(String result) {
        try {
            Datas datas = new Datas();
            JSONArray jsonArray = new JSONArray(result);
            lstData = new ArrayList<>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    datas.LocationName = jsonObject.getString("LocationName");
                    datas.ClientName = jsonObject.getString("ClientName");
                    datas.ESP_ID = jsonObject.getString("ESP_ID");
                    datas.Mode = jsonObject.getString("Mode");
                    datas.Temperature = jsonObject.getDouble("Temperature");
                    datas.InsertTime = jsonObject.getString("InsertTime");
                    // Here EspID comes from ClientName, while the bundle parsers take it from
                    // stationID.
                    modStatic.EspID = datas.ClientName;
                    havaIcon = jsonObject.getString("Icon");
                    maxTemp = jsonObject.getString("MaxTemp");
                    lstData.add(datas);
                    if (datas.Mode.contains("G")) {
                        openLoc = true;
                    }
                    SetModeSettings(datas.Mode);
                    // All four entries are the one mainpagemodel object, updated in place before
                    // each add.
                    lst_main.clear();
                    for (int ct = 0; ct < 4; ct++) {
                        mainpagemodel.Location = lstData.get(0).LocationName;
                        mainpagemodel.Weather = "b";
                        mainpagemodel.User = modStatic.nameUser;
                        mainpagemodel.rssi = "connecting";
                        mainpagemodel.maxTemp = maxTemp.replace(',', '.');
                        mainpagemodel.havaIcon = havaIcon;
                        mainpagemodel.manuelModeChange = "0";
                        lst_main.add(mainpagemodel);
                    }
                    mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                    listmainpage.setAdapter(mainPageAdaptor);


                    deviceOnOff = datas.Mode;
                    MenuItem nav_manager = navigationView.getMenu().findItem(R.id.TurnOff);
                    // Mode "C" offers TurnOn, and any other mode offers TurnOff; deviceOnOff then
                    // holds the opposite letter, "E" or "C".
                    if (deviceOnOff.equals("C")) {
                        deviceOnOff = "E";
                        nav_manager.setTitle(R.string.TurnOn);
                    } else {
                        deviceOnOff = "C";
                        nav_manager.setTitle(R.string.TurnOff);
                    }

                    SetProgressBar(lstData.get(0).Temperature);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Crops a region 1/cropFactor of the bitmap's size, centred at the given percentages, and
     * returns it at that cropped size without scaling; null input gives null. Example: a 400 by
     * 300 bitmap with factor 2 and centre 50 and 50 gives a 200 by 150 crop at left 100, top 75.
     */
    private Bitmap getZoomedBitmap(float cropFactor, Bitmap originalbitmap, float cropCenterXInPercent, float cropCenterYInPercent) {

        if (originalbitmap != null) {
            // DENSITY_NONE stops the bitmap from being scaled for screen density when drawn.
            originalbitmap.setDensity(Bitmap.DENSITY_NONE);
            float cropPercent = cropFactor;

            // A factor outside 0 to 10 falls back to 2.
            if (cropFactor < 0 || cropFactor > 10) {
                cropPercent = 2;
            }

            float offsetPercentageX;
            float offsetPercentageY;

            // A centre outside 0 to 100 percent falls back to 50, the middle.
            if (cropCenterXInPercent < 0 || cropCenterXInPercent > 100) {
                offsetPercentageX = 50;
            } else {
                offsetPercentageX = cropCenterXInPercent;
            }

            if (cropCenterYInPercent < 0 || cropCenterYInPercent > 100) {
                offsetPercentageY = 50;
            } else {
                offsetPercentageY = cropCenterYInPercent;
            }

            float originalWidth = originalbitmap.getWidth();
            float originalHeight = originalbitmap.getHeight();

            float croppedWidth = originalWidth / cropPercent;
            float croppedHeight = originalHeight / cropPercent;

            float centerPixelX = originalWidth * offsetPercentageX / 100;
            float centerPixelY = originalHeight * offsetPercentageY / 100;

            // Left and top place the crop's centre on the chosen point, before the edge checks
            // below.
            float left = centerPixelX - croppedWidth / 2;
            float top = centerPixelY - croppedHeight / 2;
            //cropping should not cross left and top boundary
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }

            //cropping should not cross right and bottom boundary
            while (left + croppedWidth > originalWidth) {
                // Pulls the crop back 2 pixels at a time until it fits. With width 400, crop 200
                // and centre 95 percent, left starts at 280 and ends at 200.
                left -= 2;
            }

            while (top + croppedHeight > originalHeight) {
                top -= 2;
            }
            // Math.round turns the float bounds into the pixel rectangle that createBitmap copies.
            return Bitmap.createBitmap(originalbitmap, Math.round(left), Math.round(top),
                    Math.round(croppedWidth), Math.round(croppedHeight));

        }
        return null;
    }

    /**
     * Shows a reading as its whole part in txtProgress and its first decimal in txtOndalik, and
     * animates pbMain toward three units per whole degree. Example: 19.86 shows "19" and ".8 °",
     * with a target of 57.
     */
    public void SetProgressBar(Double temp1) {
        // tam is the integer part of the reading. For example, 21.47 gives 21.
        int tam = temp1.intValue();

        // Multiplying by 100 and taking the remainder keeps two decimals, and dividing by ten
        // drops the second, so the decimal is truncated: 19.86 gives 86, then 8.
        Double value = temp1 * 100;
        value = value % 100;
        int tam1 = value.intValue() / 10;
        txtProgress.setText(String.valueOf(tam));
        txtOndalik.setText("." + tam1 + " \u00B0");

        // setRotation sets an absolute angle, so calling it for every reading keeps the bar at -90
        // degrees rather than turning it further.
        pbMain.setRotation(-90);
        // diff is the whole-degree change since the previous reading. tTemp is reset to 0 in
        // onResume, so the first reading after resuming always counts as a rise.
        diff = tam - tTemp;

        // Readings of 34 degrees and above fill the bar, since 34 × 3 = 102 is capped at 100.
        prg = tam * 3;
        if (prg > 100) { // check for last value.
            prg = 100;
        }
        // Each reading starts another worker thread. A worker still running from an earlier
        // reading reads the shared prg on each step, so it follows the new target.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The direction is chosen once, from the current position, and each loop ends when
                // progressStatus reaches prg.
                if (progressStatus < prg) {
                    while (progressStatus < prg) {
                        progressStatus = stepProgress();
                        // The runnable reads the field when it runs, so it shows the position at
                        // that moment, not a copy taken when it was posted.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                pbMain.setProgress(progressStatus);
                            }
                        });
                    }
                } else {
                    if (prg < progressStatus) {
                        while (prg < progressStatus) {
                            progressStatus = stepProgress();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pbMain.setProgress(progressStatus);
                                }
                            });
                        }
                    }
                }
                // Shows pbMain once the animation ends, or at once when the position already
                // matches.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pbMain.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Steps progressStatus one unit towards prg, kept within 0..100. It also records tam in
            // tTemp so the next reading compares against this one.
            private int stepProgress() {
                try {
                    // one step each 10 ms paces the animation
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                // steps the progress one unit towards the target; one worker at a time, so
                // overlapping calls don't lose or double a step
                synchronized (MainActivity.this) {
                    // tTemp takes this reading's whole part on every step, so the next diff is
                    // measured against it.
                    tTemp = tam;
                    if (progressStatus < prg) {
                        progressStatus++;
                        if (progressStatus >= 100) {
                            progressStatus = 100;
                        }
                    } else {
                        if (progressStatus > prg) {
                            progressStatus--;
                            if (progressStatus <= 0) {
                                progressStatus = 0;
                            }
                        } else {
                            // Only reached at the target, where tam * 3 equals prg below 34 °C.
                            progressStatus = tTemp * 3;
                        }
                    }
                    return progressStatus;
                }
            }
        }).start();
    }

    /**
     * Restyles the screen for a mode: the set-point text, title, up and down arrows, flame image,
     * and the colours of pbMain, fab, btnModesDown and txtHomeImg. It works from lstController
     * first and, when the station list holds an entry, again from lstControllerStation, so station
     * values win. The named modes are manual, home, outside, night, K, C, calendar and location;
     * any other string is read as a code. Any exception, such as a code that is too short, is
     * logged and ends the method partway.
     */
    public void SetModeSettings(String mode) {
        try {
            // Skips one redraw when a connection problem is first seen: dialogCheck moves to "1"
            // and the method returns. Later calls redraw while the problem lasts, and once it
            // clears, dialogCheck goes back to "0".
            if (connectionProblem && dialogCheck.equals("0")) {
                dialogCheck = "1";
                return;
            } else if (!connectionProblem && dialogCheck.equals("1")) {
                dialogCheck = "0";
            }
            // The flame is shown and the timer text hidden before any branch runs.
            imgFire.setVisibility(View.VISIBLE);
            txtTimerRemaing.setVisibility(View.INVISIBLE);
            if (lstController.size() > 0) {
                // degree takes the controller's set point, so the arrows step from the server's
                // value.
                degree = lstController.get(0).temperature;
                if (lstResponseTagStation.size() > 0) {
                    modStatic.nameUser = lstResponseTagStation.get(0).name;
                } else {
                    if (lstController.size() == 1) {
                        modStatic.nameUser = lstController.get(0).name;
                    } else {
                        modStatic.nameUser = lstController.get(0).name;
                    }
                }
                if (!modStatic.controllername.equals(modStatic.name)) {
                    // another user is controlling the station
                    UpDownInVisible();
                    set = String.format("%.1f", lstController.get(0).temperature);
                    txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                    pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                    txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));

                    // Station values, when present, replace the initial list's set point.
                    if (lstController.size() > 0) {
                        set = String.format("%.1f", lstController.get(0).temperature);
                    }
                    if (lstControllerStation.size() > 0) {
                        set = String.format("%.1f", lstControllerStation.get(0).temperature);
                    }
                    // lstResponseTag has an entry whenever lstController does, since
                    // setInitialBundle adds both from one reply.
                    if (lstResponseTag.get(0).status.equals(true)) {
                        imgFire.setImageResource(R.drawable.js_images_aktificon);
                    } else {
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                    }

                    // These cases read lstControllerStation.get(0). Before a station bundle has
                    // loaded, that call throws, and the catch ends the method.
                    switch (mode) {
                        case "manual":
                            UpDownVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgManual);
                            break;
                        case "home":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgHome);
                            break;
                        case "outside":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgOutside);
                            break;
                        case "night":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgSleep);
                            break;
                        case "K":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            // K and C use String.valueOf rather than one-decimal formatting, so
                            // 21.25 shows as "21.25°" and 21 as "21.0°".
                            set = String.valueOf(lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgClose);
                            break;
                        case "C":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            set = String.valueOf(lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.stationOff);
                            break;
                        case "calendar":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgProgram);
                            break;
                        case "location":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.locationMode);
                            break;
                        default:
                            UpDownVisible();
                            // Takes characters 1 and 2 of the mode: for "a23b", set becomes "23".
                            // When those characters are "CL", "00°" is shown instead. A mode
                            // shorter than three characters throws here.
                            String result1 = mode.substring(1, 3);
                            if (result1.equals("CL")) {
                                imgFire.setVisibility(View.VISIBLE);
                                txtSetDegree.setText("00\u00B0");
                            } else {
                                set = result1;
                                toolbar.setTitle(R.string.msgManual);
                            }

                    }
                    // Returns here, so while another user controls the station, the station pass
                    // below doesn't run.
                    return;

                } else {
                    // This user controls the station, so the own-controller styling follows, with
                    // colours chosen per mode.
                    UpDownInVisible();
                    if (lstController.size() > 0) {
                        set = String.format("%.1f", lstController.get(0).temperature);
                    }
                    if (lstControllerStation.size() > 0) {
                        set = String.format("%.1f", lstControllerStation.get(0).temperature);
                    }
                    txtSetDegree.setText(set.replace(',', '.') + "\u00B0");

                    if (lstResponseTag.get(0).status.equals(true)) {
                        imgFire.setImageResource(R.drawable.js_images_aktificon);
                    } else {
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                    }
                    // These cases read lstController, which the enclosing check has shown holds an
                    // entry.
                    switch (mode) {
                        case "manual":
                            UpDownVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                            break;
                        case "home":
                            UpDownInVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.evmodu));
                            break;
                        case "outside":
                            UpDownInVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.disarimodu));
                            break;
                        case "night":
                            UpDownInVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.uykumodu));
                            break;
                        case "K":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();

                            set = String.valueOf(lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgClose);
                            // The stopped modes K and C share the circular_progress_bar drawable
                            // and the manual button colours.
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            break;
                        case "C":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);

                            UpDownInVisible();
                            set = String.valueOf(lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.stationOff);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            break;
                        case "calendar":
                            UpDownInVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgProgram);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            break;
                        case "location":
                            UpDownInVisible();
                            set = String.format("%.1f", lstController.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.locationMode);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            break;
                        default:
                            UpDownVisible();
                            String result1 = mode.substring(1, 3);
                            if (result1.equals("CL")) {
                                imgFire.setVisibility(View.VISIBLE);
                                txtSetDegree.setText("00\u00B0");
                            } else {
                                set = result1;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                            }
                    }
                }
            }

            // Second pass, from the station bundle. It runs after the first pass and overwrites
            // degree, set, the title and the colours.
            if (lstControllerStation.size() > 0) {
                degree = lstControllerStation.get(0).temperature;
                if (lstControllerStation.size() == 1) {
                    modStatic.nameUser = lstControllerStation.get(0).name;
                } else {
                    modStatic.nameUser = lstControllerStation.get(0).name;
                }
                // A controller name equal to this fixed text gets the purple style and the home
                // title, without the mode switch below.
                if (modStatic.nameUser.equals("HT500 SET")) {
                    UpDownInVisible();
                    set = String.format("%.1f", lstControllerStation.get(0).temperature);
                    txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                    toolbar.setTitle(R.string.msgHome);
                    pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barpurple));
                    fab.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                    btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottompurple));
                    txtHomeImg.setTextColor(getResources().getColor(R.color.violetsquare));


                } else {
                    UpDownInVisible();
                    set = String.format("%.1f", lstControllerStation.get(0).temperature);
                    txtSetDegree.setText(set.replace(',', '.') + "\u00B0");

                    // lstResponseTagStation has an entry whenever lstControllerStation does, since
                    // setStationBundle adds both from one reply.
                    if (lstResponseTagStation.get(0).status.equals(true)) {
                        imgFire.setImageResource(R.drawable.js_images_aktificon);
                    } else {
                        imgFire.setImageResource(R.drawable.js_images_pasificon);
                    }

                    switch (mode) {
                        case "manual":
                            UpDownVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgManual);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                            break;
                        case "home":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgHome);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barhome));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomhome));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.evmodu));
                            break;
                        case "outside":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgOutside);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.bardisari));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomoutside));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.disarimodu));
                            break;
                        case "night":
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgSleep);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barsleep));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomsleep));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.uykumodu));
                            break;
                        case "K":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            set = String.format("%.1f", lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgClose);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            break;
                        case "C":
                            imgFire.setVisibility(View.VISIBLE);
                            imgFire.setImageResource(R.drawable.js_images_pasificon);
                            UpDownInVisible();
                            set = String.valueOf(lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.stationOff);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.circular_progress_bar));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.colorAccent));
                            break;
                        case "calendar":
                            UpDownInVisible();
                            // In this pass, calendar and location also use String.valueOf, so
                            // their set point can show more than one decimal.
                            set = String.valueOf(lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.msgProgram);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barprogram));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomprogram));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.programmodu));
                            break;
                        case "location":
                            UpDownInVisible();
                            set = String.valueOf(lstControllerStation.get(0).temperature);
                            txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                            toolbar.setTitle(R.string.locationMode);
                            pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barkonum));
                            fab.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                            btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottomlocation));
                            txtHomeImg.setTextColor(getResources().getColor(R.color.konummodu));
                            break;
                        default:
                            UpDownVisible();
                            String result1 = mode.substring(1, 3);
                            if (result1.equals("CL")) {
                                imgFire.setVisibility(View.VISIBLE);
                                txtSetDegree.setText("00\u00B0");
                            } else {
                                set = result1;
                                toolbar.setTitle(R.string.msgManual);
                                pbMain.setProgressDrawable(getResources().getDrawable(R.drawable.barmanuel));
                                fab.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                btnModesDown.setBackground(getResources().getDrawable(R.drawable.btnbottommanuel));
                                txtHomeImg.setTextColor(getResources().getColor(R.color.gray));
                            }
                    }

                }
            }
        } catch (Exception ex) {
            // An error ends the method with only what was drawn so far; nothing is rolled back.
            Log.e("error0=>", ex.getMessage());
        }
    }

    //region Mqtt
    public void MqttTimerStart() {
        // Each call makes a new 10 s timer and keeps only the latest in scanTimer. An earlier
        // timer still running can still finish and reset deviceResponse.
        scanTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // Ends the window; DeviceState then reports "0" again.
            public void onFinish() {
                deviceResponse = "0";
            }
        }.start();
    }

    public void MqttTimerStop() {
        // scanTimer must already hold a timer from MqttTimerStart. The window is cancelled and
        // deviceResponse set to "1", which keeps the mode sheet closed until onResume runs or a
        // running scanTimer finishes.
        scanTimer.cancel();
        deviceResponse = "1";
    }

    public String DeviceState() {
        try {
            // Any value other than "1" gives "0".
            if (this.deviceResponse.equals("1")) {
                return "1";
            } else {
                return "0";
            }
        } catch (Exception e) {
            return "0";
        }
    }

    //endregion

    private CountDownTimer timerManual;
    /**
     * Hidden by onCreate and by every SetModeSettings call that gets past its connection check.
     */
    TextView txtTimerRemaing;

    //region Services

    public void setInitialBundle(String initialBundleResponse) {
        // Parses the initial bundle on the UI thread, from onCreate's cache or from
        // PostgetInitialBundle. It reads the response, settings, station, coordinates, users,
        // controller and outside temperature in that order. SetProgressBar, SetModeSettings, the
        // bottom list and the photos follow. A missing key throws JSONException and stops the
        // parse where it is, leaving the later lists empty. A null or empty reply changes nothing.
        try {
            if (initialBundleResponse != null && !initialBundleResponse.equals("")) {
                //region Initial Bundle
                lstOutSideTemp.clear();
                // The lists are emptied first. Without a "success" result they stay empty, and the
                // mode buttons keep their last set text.
                lstResponseTag.clear();
                lstController.clear();
                lstSettingsTag.clear();
                lstStationCoordinatesTag.clear();

                lstStationTag.clear();
                JSONObject jsonobject = new JSONObject(initialBundleResponse);
                if (jsonobject.getString("result").equals("success")) {
                    //region Response
                    String response = jsonobject.getString("response");
                    JSONObject jsonobjectResponse = new JSONObject(response);
                    ModelInitialBundle.ResponseTag item = new ModelInitialBundle.ResponseTag();
                    item.code = jsonobjectResponse.getInt("code");
                    item.name = jsonobjectResponse.getString("name");
                    item.profilePhotoURL = jsonobjectResponse.getString("profilePhotoURL");
                    item.isUserControlling = jsonobjectResponse.getBoolean("isUserControlling");
                    item.intervalDuration = jsonobjectResponse.getInt("intervalDuration");
                    item.status = jsonobjectResponse.getBoolean("status");
                    //endregion

                    String settings = jsonobjectResponse.getString("settings");
                    JSONObject jsonobjectSettings = new JSONObject(settings);

                    // sensitivity is the step that btnUp and btnDown add to or take off degree.
                    modStatic.sensitivity = jsonobjectSettings.getDouble("sensitivity");
                    modStatic.profileImageUrl = item.profilePhotoURL;
                    modStatic.name = item.name;
                    txtUserName.setText(modStatic.name);

                    //region Station
                    String Station = jsonobjectResponse.getString("station");
                    ModelInitialBundle.StationTag stationTag = new ModelInitialBundle.StationTag();
                    JSONObject jsonobjectStation = new JSONObject(Station);
                    stationTag.stationID = jsonobjectStation.getString("stationID");
                    // Later requests send this as stationID.
                    modStatic.EspID = stationTag.stationID;
                    stationTag.stationRFID = jsonobjectStation.getString("stationRFID");
                    stationTag.imageURL = jsonobjectStation.getString("imageURL");

                    // Looked up here because SetPhotos, at the end of this method, loads into it.
                    imgProfilPhoto = navigationView.getHeaderView(0).findViewById(R.id.imgProfilPhoto);


                    stationTag.temperature = jsonobjectStation.getDouble("temperature");
                    stationTag.initialized = jsonobjectStation.getBoolean("initialized");
                    stationTag.status = jsonobjectStation.getBoolean("status");
                    // isRunning is set before the controller is read, so a stopped station's mode
                    // is forced to "C" below.
                    isRunning = stationTag.status;
                    stationTag.locationTitle = jsonobjectStation.getString("locationTitle");
                    stationTag.locationName = jsonobjectStation.getString("locationName");
                    stationTag.timezone = jsonobjectStation.getString("timezone");
                    stationTag.lastNTSTime = jsonobjectStation.getString("lastNTSTime");
                    stationTag.connectionProblem = jsonobjectStation.getBoolean("connectionProblem");
                    // Read by SetModeSettings later in this method to decide whether to skip its
                    // redraw.
                    connectionProblem = stationTag.connectionProblem;
                    lstStationTag.add(stationTag);
                    //endregion

                    //region StationCoordinates
                    String StationCoordinates = jsonobjectStation.getString("coordinates");
                    ModelInitialBundle.StationCoordinatesTag stationCoordinatesTag = new ModelInitialBundle.StationCoordinatesTag();
                    JSONObject jsonobjectStationCoordinates = new JSONObject(StationCoordinates);
                    stationCoordinatesTag.latitude = jsonobjectStationCoordinates.getDouble("latitude");
                    stationCoordinatesTag.longitude = jsonobjectStationCoordinates.getDouble("longitude");
                    modStatic.latitude = stationCoordinatesTag.latitude;
                    modStatic.longitute = stationCoordinatesTag.longitude;
                    lstStationCoordinatesTag.add(stationCoordinatesTag);
                    //endregion

                    //region User
                    JSONArray users;
                    users = jsonobjectStation.getJSONArray("users");
                    // An empty array leaves users unset on item, and likewise invitedUsers below.
                    if (users.length() > 0) {
                        String[] users_list = new String[users.length()];
                        for (int ix = 0; ix < users.length(); ix++) {
                            String user = users.getString(ix);
                            users_list[ix] = user;
                        }
                        item.users = users_list;
                    }

                    JSONArray invited;
                    invited = jsonobjectStation.getJSONArray("invitedUsers");
                    if (invited.length() > 0) {
                        String[] invited_list = new String[invited.length()];
                        for (int ix = 0; ix < invited.length(); ix++) {
                            String user = invited.getString(ix);
                            invited_list[ix] = user;
                        }
                        item.invitedUsers = invited_list;
                    }
                    //endregion
                    lstResponseTag.add(item);

                    //region Controller
                    String Controller = jsonobjectStation.getString("controller");
                    ModelInitialBundle.controller controller = new ModelInitialBundle.controller();
                    JSONObject jsonobjectController = new JSONObject(Controller);
                    controller.email = jsonobjectController.getString("email");
                    controller.name = jsonobjectController.getString("name");
                    // SetModeSettings compares this with modStatic.name, set above, to choose
                    // between the own-controller and other-user styling.
                    modStatic.controllername = controller.name;
                    controller.mode = jsonobjectController.getString("mode");
                    if (!isRunning) {
                        controller.mode = "C";
                        nav_login.setTitle(getResources().getString(R.string.TurnOn));
                    } else {
                        nav_login.setTitle(getResources().getString(R.string.TurnOff));
                    }
                    controller.temperature = jsonobjectController.getDouble("temperature");
                    txtNavHeaderMail.setText(stationTag.locationName);
                    lstController.add(controller);
                    //endregion

                    if (controller.mode.equals("location")) {
                        // A controller already in location mode re-enters OpenLocation. The
                        // receiver and service are stopped and started again, and mode "location"
                        // is sent to the server once more. This happens on every initial bundle
                        // that reports it.
                        if (receiver == 1) {
                            //region Unregister
                            if (broreceive != null) {
                                unregisterReceiver(broreceive);
                                broreceive = null;
                            }
                            stopService(new Intent(MainActivity.this, GoogleService.class));
                            receiver = 0;
                            //endregion
                        }
                        OpenLocation();
                    }

                    //region OutsideTemp
                    String OutsideTemp = jsonobjectStation.getString("outsideTemperature");
                    ModelInitialBundle.outsideTemperature outsideTemperature = new ModelInitialBundle.outsideTemperature();
                    JSONObject jsonobjectOutsideTemp = new JSONObject(OutsideTemp);
                    outsideTemperature.date = jsonobjectOutsideTemp.getString("date");
                    outsideTemperature.temperature = jsonobjectOutsideTemp.getDouble("temperature");
                    outsideTemperature.icon = jsonobjectOutsideTemp.getString("icon");
                    lstOutSideTemp.add(outsideTemperature);
                    //endregion

                    SetProgressBar(stationTag.temperature);

                    // The dial is drawn before the mode styling, which reads the lists filled
                    // above.
                    SetModeSettings(controller.mode);


                    lst_main.clear();
                    // As in SetData, the four entries are the one mainpagemodel object; rssi
                    // becomes "noconnection" when the station reports a connection problem.
                    for (int ct = 0; ct < 4; ct++) {
                        mainpagemodel.Location = stationTag.locationName;
                        mainpagemodel.Weather = "b";
                        mainpagemodel.User = modStatic.nameUser;
                        if (stationTag.connectionProblem) {
                            mainpagemodel.rssi = "noconnection";
                        } else {
                            mainpagemodel.rssi = "";
                        }
                        mainpagemodel.maxTemp = String.format("%.1f", outsideTemperature.temperature).replace(',', '.');
                        mainpagemodel.havaIcon = outsideTemperature.icon;
                        mainpagemodel.manuelModeChange = "0";
                        lst_main.add(mainpagemodel);
                    }
                    // A new adapter is built on every reply instead of updating the old one.
                    mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                    listmainpage.setAdapter(mainPageAdaptor);
                    mainPageAdaptor.notifyDataSetChanged();

                    // Both photos load only while a connection is reported. The station picture
                    // is fetched on a thread of its own, off the main thread.
                    if (modStatic.isInternetAvailable(getApplicationContext())) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on its own thread because SetPhotosDevice blocks on the
                                // network.
                                SetPhotosDevice(stationTag.imageURL);
                            }
                        }).start();
                        SetPhotos();
                    }
                }
                //endregion
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    public void SetPhotos() {
        // Picasso loads modStatic.profileImageUrl into imgProfilPhoto in the background, showing
        // profilarkaplan until the image arrives.
        Picasso.get().load(modStatic.profileImageUrl).placeholder(R.drawable.profilarkaplan).into(imgProfilPhoto);
    }

    /**
     * Blocks on the network, so it runs off the main thread; the header is set on the main thread.
     */
    public void SetPhotosDevice(String url) {
        try {
            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            // Connecting and reading each give up after 3 s by throwing; the empty catch at the
            // end then leaves the header as it was.
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            int responseCode = connection.getResponseCode();
            Bitmap bmp = null;
            try (BufferedInputStream in = new BufferedInputStream(connection.getInputStream())) {
                // decodeStream gives null for data it can't decode; the header background is then
                // set from a drawable with no bitmap.
                bmp = BitmapFactory.decodeStream(in);
            }
            connection.disconnect();

            View headerLayout = navigationView.getHeaderView(0);
            final BitmapDrawable b = new BitmapDrawable(bmp);
            LinearLayout navHeaderMain;
            navHeaderMain = headerLayout.findViewById(R.id.navHeaderMain);
            // The header view is changed on the UI thread through handler, since this method runs
            // on its own thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    navHeaderMain.setBackground(b);
                }
            });
        } catch (Exception ex) {
        }
    }

    public void setStationBundle(String stationResponse) {
        // Parses a station bundle into the *Station lists, in the same order as setInitialBundle,
        // and then redraws. It also copies the status and controller temperature into the initial
        // lists, so both passes of SetModeSettings agree. PostgetStationBundle calls it from
        // onPostExecute, on the UI thread.
        try {
            // A null or empty reply leaves every list and view as it was.
            if (stationResponse != null && !stationResponse.equals("")) {
                //region Station Bundle
                lstOutSideTempStation.clear();
                lstResponseTagStation.clear();
                lstControllerStation.clear();
                lstSettingsTagStation.clear();
                lstStationCoordinatesTagStation.clear();

                lstStationTagStation.clear();
                JSONObject jsonobject = new JSONObject(stationResponse);
                if (jsonobject.getString("result").equals("success")) {
                    //region ResponseTag
                    String response = jsonobject.getString("response");
                    JSONObject jsonobjectResponse = new JSONObject(response);
                    ModelStationBundle.ResponseTag item = new ModelStationBundle.ResponseTag();
                    item.code = jsonobjectResponse.getInt("code");
                    item.name = jsonobjectResponse.getString("name");
                    item.isUserControlling = jsonobjectResponse.getBoolean("isUserControlling");
                    item.status = jsonobjectResponse.getBoolean("status");
                    // The server's flame status is copied into the initial list too, once the
                    // initial bundle has loaded, so SetModeSettings reads the same value from
                    // either list.
                    if (lstResponseTag.size() > 0) lstResponseTag.get(0).status = item.status;
                    //endregion

                    //region Station
                    String Station = jsonobjectResponse.getString("station");
                    ModelStationBundle.StationTag stationTag = new ModelStationBundle.StationTag();
                    JSONObject jsonobjectStation = new JSONObject(Station);
                    stationTag.stationID = jsonobjectStation.getString("stationID");
                    // Later requests target this station id.
                    modStatic.EspID = stationTag.stationID;
                    stationTag.stationRFID = jsonobjectStation.getString("stationRFID");
                    stationTag.imageURL = jsonobjectStation.getString("imageURL");
                    stationTag.temperature = jsonobjectStation.getDouble("temperature");
                    stationTag.initialized = jsonobjectStation.getBoolean("initialized");
                    stationTag.status = jsonobjectStation.getBoolean("status");
                    // As in setInitialBundle, this is set before the controller is read, so a
                    // stopped station's mode becomes "C".
                    isRunning = stationTag.status;
                    stationTag.locationTitle = jsonobjectStation.getString("locationTitle");
                    stationTag.locationName = jsonobjectStation.getString("locationName");
                    modStatic.locationTitle = stationTag.locationTitle;
                    stationTag.lastNTSTime = jsonobjectStation.getString("lastNTSTime");
                    stationTag.connectionProblem = jsonobjectStation.getBoolean("connectionProblem");
                    connectionProblem = stationTag.connectionProblem;
                    stationTag.imageURL = jsonobjectStation.getString("imageURL");
                    lstStationTagStation.add(stationTag);
                    //endregion

                    //region StationCoordinates
                    String StationCoordinates = jsonobjectStation.getString("coordinates");
                    ModelStationBundle.StationCoordinatesTag stationCoordinatesTag = new ModelStationBundle.StationCoordinatesTag();
                    JSONObject jsonobjectStationCoordinates = new JSONObject(StationCoordinates);
                    stationCoordinatesTag.latitude = jsonobjectStationCoordinates.getDouble("latitude");
                    stationCoordinatesTag.longitude = jsonobjectStationCoordinates.getDouble("longitude");
                    lstStationCoordinatesTagStation.add(stationCoordinatesTag);
                    //endregion

                    //region User
                    JSONArray users;
                    users = jsonobjectStation.getJSONArray("users");
                    if (users.length() > 0) {
                        String[] users_list = new String[users.length()];
                        for (int ix = 0; ix < users.length(); ix++) {
                            String user = users.getString(ix);
                            users_list[ix] = user;
                        }
                        item.users = users_list;
                    }
                    lstResponseTagStation.add(item);
                    //endregion

                    //region Controller
                    String Controller = jsonobjectStation.getString("controller");
                    ModelStationBundle.controller controller = new ModelStationBundle.controller();
                    JSONObject jsonobjectController = new JSONObject(Controller);
                    controller.email = jsonobjectController.getString("email");
                    controller.name = jsonobjectController.getString("name");
                    // Updated on every poll, so SetModeSettings switches between own-controller
                    // and other-user styling as control changes hands.
                    modStatic.controllername = controller.name;
                    controller.mode = jsonobjectController.getString("mode");
                    if (!isRunning) {
                        controller.mode = "C";
                        nav_login.setTitle(getResources().getString(R.string.TurnOn));
                    } else {
                        nav_login.setTitle(getResources().getString(R.string.TurnOff));
                    }
                    controller.temperature = jsonobjectController.getDouble("temperature");
                    // degree follows the server's set point, and the initial list's copy is kept
                    // equal to it.
                    degree = controller.temperature;
                    if (lstController.size() > 0) lstController.get(0).temperature = degree;
                    lstControllerStation.add(controller);
                    //endregion

                    //region OutsideTemp
                    String OutsideTemp = jsonobjectStation.getString("outsideTemperature");
                    ModelStationBundle.outsideTemperature outsideTemperature = new ModelStationBundle.outsideTemperature();
                    JSONObject jsonobjectOutsideTemp = new JSONObject(OutsideTemp);
                    outsideTemperature.date = jsonobjectOutsideTemp.getString("date");
                    outsideTemperature.temperature = jsonobjectOutsideTemp.getDouble("temperature");
                    // set holds the outside temperature only briefly; most SetModeSettings
                    // branches replace it with the controller's set point.
                    set = String.format("%.1f", outsideTemperature.temperature);
                    outsideTemperature.icon = jsonobjectOutsideTemp.getString("icon");
                    lstOutSideTempStation.add(outsideTemperature);
                    //endregion

                    SetProgressBar(stationTag.temperature);

                    SetModeSettings(controller.mode);

                    lst_main.clear();
                    for (int ct = 0; ct < 4; ct++) {
                        mainpagemodel.Location = stationTag.locationName;
                        mainpagemodel.Weather = "b";
                        // The rows show the controller's name here, while setInitialBundle uses
                        // modStatic.nameUser.
                        mainpagemodel.User = modStatic.controllername;
                        if (stationTag.connectionProblem) {
                            mainpagemodel.rssi = "noconnection";
                        } else {
                            mainpagemodel.rssi = "";
                        }
                        mainpagemodel.maxTemp = String.format("%.1f", outsideTemperature.temperature).replace(',', '.');
                        mainpagemodel.havaIcon = outsideTemperature.icon;
                        mainpagemodel.manuelModeChange = "0";
                        lst_main.add(mainpagemodel);
                    }
                    mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                    listmainpage.setAdapter(mainPageAdaptor);
                }
                //endregion
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }

    public void setupdateController(String updateResponse) {
        // Handles the reply to a mode or set-point update. It stops timerManual and takes the
        // controller's mode, name and temperature from the reply. It then updates both lists,
        // redraws the screen, sets the flame by comparing the set point with the station
        // temperature, and rebuilds the rows. Finally it asks for a fresh station bundle and
        // refreshes the cached initial bundle.
        try {
            // Cancelled before the reply is checked, so an empty reply from a failed request also
            // ends timerManual's resend loop.
            timerManual.cancel();
            if (updateResponse != null && !updateResponse.equals("")) {
                JSONObject jsonobject = new JSONObject(updateResponse);
                // A reply missing "result", "response" or "controller" throws here, and the catch
                // skips the rest.
                String result = jsonobject.getString("result");
                String message = jsonobject.getString("response");
                JSONObject jObject = new JSONObject(message);
                String code = jObject.getString("code");
                String controller = jObject.getString("controller");
                String status = jObject.getString("status");

                JSONObject controllerobj = new JSONObject(controller);
                String email = controllerobj.getString("email");
                String name = controllerobj.getString("name");
                String mode = controllerobj.getString("mode");
                modStatic.controllername = name;
                // A stopped station forces mode "C", whatever the server's controller says.
                if (!isRunning) {
                    mode = "C";
                    nav_login.setTitle(getResources().getString(R.string.TurnOn));
                } else {
                    nav_login.setTitle(getResources().getString(R.string.TurnOff));
                }
                degree = controllerobj.getDouble("temperature");
                // This needs the station lists to hold an entry. Before the first station bundle
                // has loaded, get(0) throws here and the rest of the update is skipped by the
                // catch. The initial lists are kept in step once that bundle has loaded.
                lstControllerStation.get(0).temperature = degree;
                if (lstController.size() > 0) lstController.get(0).temperature = degree;
                set = String.format("%.1f", degree);
                txtSetDegree.setText(set.replace(',', '.') + "\u00B0");
                // The dial uses the reading from the last station bundle.
                SetProgressBar(lstStationTagStation.get(0).temperature);

                SetModeSettings(mode);
                // Example: a set point of 21.5 against a station reading of 20.9 turns the flame
                // on. A set point of 20.9 or lower turns it off, since equal counts as off. Both
                // lists get the same status.
                if (degree <= lstStationTagStation.get(0).temperature) {
                    if (lstResponseTag.size() > 0) lstResponseTag.get(0).status = false;
                    lstResponseTagStation.get(0).status = false;
                    imgFire.setImageResource(R.drawable.js_images_pasificon);
                } else {
                    if (lstResponseTag.size() > 0) lstResponseTag.get(0).status = true;
                    lstResponseTagStation.get(0).status = true;
                    imgFire.setImageResource(R.drawable.js_images_aktificon);

                }


                lst_main.clear();
                for (int ct = 0; ct < 4; ct++) {
                    mainpagemodel.Location = lstStationTagStation.get(0).locationName;
                    mainpagemodel.Weather = "b";
                    // nameUser takes the controller's name from this reply for the rows.
                    modStatic.nameUser = name;
                    mainpagemodel.User = modStatic.nameUser;
                    if (connectionProblem) {
                        mainpagemodel.rssi = "noconnection";
                    } else {
                        mainpagemodel.rssi = "";
                    }
                    // The outside temperature and icon come from the last station bundle.
                    mainpagemodel.maxTemp = String.format("%.1f", lstOutSideTempStation.get(0).temperature).replace(',', '.');
                    mainpagemodel.havaIcon = lstOutSideTempStation.get(0).icon;
                    mainpagemodel.manuelModeChange = "0";
                    lst_main.add(mainpagemodel);
                }
                mainPageAdaptor = new MainPageAdaptor(this, lst_main);
                listmainpage.setAdapter(mainPageAdaptor);
                mainPageAdaptor.notifyDataSetChanged();

                // A fresh station bundle follows each update, and the cached initial bundle is
                // refreshed for the next onCreate.
                new PostgetStationBundle().execute();
                new PostgetInitialBundleUpdate().execute();
            }
        } catch (Exception ex) {
            Log.e("Error==>", ex.getMessage());
        }
    }
    //endregion

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Downloads the image at urls[0] on a background thread and sets it on bmImage on the UI
         * thread. A failed download is logged and sets null, which leaves the view empty.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new URL(urldisplay).openStream());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}

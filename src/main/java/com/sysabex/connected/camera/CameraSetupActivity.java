/*
 * Collects a camera name, a Wi-Fi network picked from a scan and its password, and passes them to
 * CameraSetupQrActivity. A scan starts in onCreate, and a receiver that unregisters itself after
 * each batch fills the network spinner; the spinner's last row starts a new scan. When the intent
 * asks for help, a ViewPager of step fragments shows wired or wireless instructions. The chooser
 * fragment picks the path through the ActionCallback methods, and onRefresh then either closes the
 * screen (wired) or hides the pager (wireless). The fields currentStep and helpPending record
 * which path is active and whether extra pages still stand between the QR button and the QR
 * screen.
 */
package com.sysabex.connected.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sysabex.connected.camera.model.Camera;
import com.sysabex.connected.camera.util.AppLog;
import com.sysabex.connected.camera.util.AppPreferences;
import com.sysabex.connected.camera.util.Analytics;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CameraSetupActivity extends BaseActivity implements
View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, ActionCallback, RefreshCallback {

  private CirclePageIndicator pageIndicator;

  private EditText cameraNameInput;
  private EditText wifiPasswordInput;
  private Spinner wifiSpinner;
  private TextView makeQrButton;

  private BroadcastReceiver scanResultReceiver;
  /**
   * Results of the last scan, in the same order as the network rows in the spinner, so a spinner
   * position indexes them directly.
   */
  private List<ScanResult> scanResults = new ArrayList<ScanResult>();
  private WifiManager wifiManager;
  private boolean openedFromSettings;
  private String selectedSsid, selectedCapabilities;
  private ArrayAdapter<String> wifiAdapter;
  private ArrayList<String> wifiNames = new ArrayList<String>();
  /**
   * Counter shared by the receiver and refreshWifiList: set to the result count, then walked down
   * to -1 while the names are copied.
   */
  int scanCount = 0;
  /**
   * Keeps registration and unregistration paired, since unregistering a receiver that is not
   * registered throws IllegalArgumentException.
   */
  private boolean receiverRegistered = false;
  private Camera camera;
  private ViewPager viewPager;
  /**
   * True until onClick has shown the extra wireless pages; onRefresh sets it back after opening
   * the QR screen.
   */
  private boolean helpPending = true;
  /**
   * 0 on the wired path, 1 on the wireless one; onRefresh branches on it.
   */
  private int currentStep;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_camera_setup);
    Analytics.startActivityTracking(this,
        "Camera Setup First Step", "/CameraSetup");

    // Without this extra the flag stays false and the screen runs as a first setup.
    if (getIntent().hasExtra("extra.open.from.settings")) {
      openedFromSettings = getIntent().getBooleanExtra(
          "extra.open.from.settings", false);
    }

    if (!openedFromSettings) {
      setTitle(R.string.camera_setup_act_title1);
    } else {
      setTitle(R.string.camera_setup_act_title2);
    }

    // Needed when opened from settings, where its name fills the field, and whenever step pages
    // are built, since they read its detailed model.
    camera = getIntent().getParcelableExtra("extra.camera");
    cameraNameInput = (EditText) findViewById(R.id.input_camera_name);
    if (openedFromSettings) {
      cameraNameInput.setText(camera.getName());
      cameraNameInput.setInputType(InputType.TYPE_NULL);// name is not editable here
    }
    wifiSpinner = (Spinner) findViewById(R.id.spinner_wifi_name);
    wifiPasswordInput = (EditText) findViewById(R.id.input_wifi_password);

    makeQrButton = (TextView) findViewById(R.id.btn_make_qr_code);

    cameraNameInput.setOnEditorActionListener(CameraSetupActivity.this);
    wifiPasswordInput.setOnEditorActionListener(CameraSetupActivity.this);
    makeQrButton.setOnClickListener(CameraSetupActivity.this);

    // The list starts as a placeholder row plus a retry row; the retry row is last, which is the
    // position onItemSelected checks to start a rescan.
    wifiNames
    .add(getResources().getString(R.string.camera_setup_act_scanningwifi));
    wifiNames.add(wifiNames.size(), getResources().getString(
        R.string.camera_setup_act_scanretry));
    wifiAdapter = new DropDownStyledAdapter<String>(getApplicationContext(),
        R.layout.spinner_item_black, wifiNames);
    wifiSpinner.setAdapter(wifiAdapter);

    wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    if (!wifiManager.isWifiEnabled()) {
      wifiManager.setWifiEnabled(true);
    }

    wifiManager.startScan();
    // Handles one batch of results: copies them, unregisters itself, then rebuilds the list.
    // Choosing the spinner's last row registers it again.
    scanResultReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        scanResults = wifiManager.getScanResults();
        scanCount = scanResults.size();
        if (receiverRegistered) {
          unregisterReceiver(scanResultReceiver);
          receiverRegistered = false;
        }
        refreshWifiList();

      }
    };

    wifiSpinner.setOnItemSelectedListener(this);

    registerReceiver(scanResultReceiver, new IntentFilter(
        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    receiverRegistered = true;

    // Set at creation, so a caller that started this screen for a result receives RESULT_OK unless
    // a later setResult changes it.
    setResult(RESULT_OK);

    viewPager = (ViewPager) findViewById(R.id.viewpager_camerasetup);
    pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

    // getExtras() must not be null here. With help on, the pager opens on the chooser page;
    // otherwise it stays hidden and the re-setup info may be shown.
    if (getIntent().getExtras().getBoolean("extra.show.help", false)) {
      showPager(false);
    } else {
      hidePager();
      disablePermanentMenuKey();
    }

  }

  /**
   * Shows the re-setup info dialog when both conditions below hold and does nothing else; onCreate
   * calls it when help is off.
   */
  protected void disablePermanentMenuKey() {
    // only when opened from settings and the info is still pending
    if (openedFromSettings && AppPreferences.getInstance(getApplicationContext()).isSetupWifiAgainPending()) {
      String message = getResources().getString(
          R.string.camera_setup_act_showinfo);
      showInfoDialog(message, 16);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Prevents a leaked receiver if no scan result arrived before the screen closed. A rescan
    // started before the screen stopped still fills the list.
    if (receiverRegistered) {
      unregisterReceiver(scanResultReceiver);
      receiverRegistered = false;
    }
  }

  @Override
  public void onClick(View v) {
    // Needs a chosen network and a non-empty name; the password may be empty.
    if (v.getId() == makeQrButton.getId()) {
      if (isInputIncomplete()) {
        showToast(R.string.camera_setup_act_fillall);
      } else {
        // With help requested, the first press shows extra pages and the QR screen opens later
        // from onRefresh. Without help, or once helpPending is false, the press opens it directly.
        if (helpPending) {
          if (getIntent().getExtras().getBoolean("extra.show.help", false)) {
            // remaining wireless steps first; like the wireless choice, they end on the QR screen
            showPager(true);
            currentStep = 1;
            helpPending = false;
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(v.getWindowToken(), 0);
          } else {
            openQrScreen();
          }
        } else {
          openQrScreen();
        }
      }
    }
  }

  /**
   * Rebuilds the spinner list from scanResults in scan order: the counter runs from the last index
   * down to 0 and each SSID is inserted at the front. For results A, B, C, scanCount goes 2, 1, 0
   * and the list becomes A, B, C; then a fixed text is appended as the last row, which
   * onItemSelected treats as the rescan entry.
   */
  protected void refreshWifiList() {
    wifiNames.clear();
    wifiAdapter.clear();
    try {
      scanCount--;
      while (scanCount >= 0) {
        wifiNames.add(0, scanResults.get(scanCount).SSID);
        scanCount--;
      }
      wifiNames.add(wifiNames.size(), "Yeniden Tara");
      wifiAdapter.notifyDataSetChanged();
      // Runs the selection logic for row 0 directly, so the first network becomes selectedSsid
      // without a user touch. With no results, row 0 is also the last row, so this starts another
      // scan.
      onItemSelected(null, null, 0, 0);

    } catch (Exception e) {
      AppLog.logException(e);
    }
  }

  /**
   * selectedCapabilities is set and cleared together with selectedSsid, so a non-empty value means
   * a network is chosen.
   */
  private boolean isInputIncomplete() {
    return TextUtils.isEmpty(selectedCapabilities)
        || TextUtils.isEmpty(cameraNameInput.getText());
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Next moves focus to the view named by the field's next-focus-down id, and Done on the
    // password field presses the QR button. Returning false leaves the event unconsumed.
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      CameraSetupActivity.this.findViewById(v.getNextFocusDownId())
      .requestFocus();
    } else if (actionId == EditorInfo.IME_ACTION_DONE
        && v.getId() == wifiPasswordInput.getId()) {
      makeQrButton.performClick();
    }
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position,
      long id) {
    // The last row is the rescan entry in the lists built here; choosing it clears the choice and
    // scans again.
    if (position == wifiAdapter.getCount() - 1) {
      // last item rescans
      wifiNames.clear();
      wifiNames.add(wifiNames.size(), getResources().getString(
          R.string.camera_setup_act_scanretrying));
      wifiAdapter.notifyDataSetChanged();

      if (!receiverRegistered) {
        registerReceiver(scanResultReceiver, new IntentFilter(
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        receiverRegistered = true;
      }
      if (!wifiManager.isWifiEnabled()) {
        wifiManager.setWifiEnabled(true);
      }
      wifiManager.startScan();
      // No network is chosen until the next scan result.
      selectedSsid = null;
      selectedCapabilities = null;
    } else if (scanResults.size() > 0) {
      String capabilities = scanResults.get(position).capabilities;
      AppLog.logInfo("selected " + scanResults.get(position).SSID
          + " has capabilities " + capabilities);
      selectedSsid = scanResults.get(position).SSID;
      selectedCapabilities = scanResults.get(position).capabilities;
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {
  }

  @Override
  public void onConfirm() {// wired
    // Builds the chooser page plus the five wired pages and moves to page 1, the first wired step,
    // so the chooser stays one swipe back.
    currentStep = 0;
    StepPagerAdapter stepAdapter = new StepPagerAdapter(
        getSupportFragmentManager(), buildStepFragments(0, camera,1));
    viewPager.setAdapter(stepAdapter);
    viewPager.setCurrentItem(1, true);
  }

  @Override
  public void onCancel() {// wireless
    // Chooser page plus the first three wireless pages; page 1 is the first of them.
    currentStep = 1;
    StepPagerAdapter stepAdapter = new StepPagerAdapter(
        getSupportFragmentManager(), buildStepFragments(1, camera,1));
    viewPager.setAdapter(stepAdapter);
    viewPager.setCurrentItem(1, true);
  }

  /**
   * Builds the pages for one path: itemPosition 0 is wired and 1 wireless. Step 1 puts the chooser
   * page first and adds the wired pages or the first three wireless pages. Step 2 adds only the
   * last two wireless pages, and the wired pages do not depend on step. For example, wireless with
   * step 1 gives four pages in all.
   */
  private List<Fragment> buildStepFragments(int itemPosition, Camera camera, int step) {
    ArrayList<Fragment> arrayList = new ArrayList<Fragment>();
    if (step == 1) {
      // common page 1
      arrayList.add(new CameraSetupChooserFragment());
    }

    // isT10 is true for every detailed model except the one compared here, ignoring case; that
    // model gets the t20 pages.
    boolean isT10 = !camera.getDetailedModel().equalsIgnoreCase(
        "Edimax-IC7110W");

    switch (itemPosition) {
    case 0:// wired
      if (isT10) {
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t10_wired_step1,
            R.drawable.step01_t10_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t10_wired_step2,
            R.drawable.step02_t10_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t10_wired_step3,
            R.drawable.step03_t10_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t10_wired_step4,
            R.drawable.step04_t10_wired));
        arrayList.add(CameraSetupItemFragment
            .newInstance(R.string.camera_setup_t10_wired_step5,
                R.drawable.step05_t10_wired, true));// last page
      } else {
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t20_wired_step1,
            R.drawable.step01_t20_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t20_wired_step2,
            R.drawable.step02_t20_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t20_wired_step3,
            R.drawable.step03_t20_wired));
        arrayList.add(CameraSetupItemFragment.newInstance(
            R.string.camera_setup_t20_wired_step4,
            R.drawable.step04_t20_wired));
        arrayList.add(CameraSetupItemFragment
            .newInstance(R.string.camera_setup_t20_wired_step5,
                R.drawable.step05_t20_wired, true));// last page
      }
      break;
    case 1: // wireless
      if (isT10) {
        if (step == 1) {
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t10_wireless_step1,
              R.drawable.step01_t10_wireless));
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t10_wireless_step2,
              R.drawable.step02_t10_wireless));
          arrayList.add(CameraSetupItemFragment
              .newInstance(R.string.camera_setup_t10_wireless_step3,
                  R.drawable.step03, true));// last page
        } else if (step ==2 ){
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t10_wireless_step4,
              R.drawable.step04_t10_wireless));
          arrayList.add(CameraSetupItemFragment
              .newInstance(R.string.camera_setup_t10_wireless_step5,
                  R.drawable.step05_t10_wireless, true));// last page
        }
      } else {
        if (step == 1) {
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t20_wireless_step1,
              R.drawable.step01_t20_wireless));
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t20_wireless_step2,
              R.drawable.step02_t20_wireless));
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t20_wireless_step3,
              R.drawable.step03, true)); // last page
        } else if(step == 2){
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t20_wireless_step4,
              R.drawable.step04_t20_wireless));
          arrayList.add(CameraSetupItemFragment.newInstance(
              R.string.camera_setup_t20_wireless_step5,
              R.drawable.step05_t20_wireless, true)); // last page
        }
      }
      break;
    }
    return arrayList;
  }

  @Override
  public void onRefresh() {
    if (currentStep == 0) {
      finish();
      MyApplication.pendingRefresh = 1;
    } else if (currentStep == 1) {
      // wireless
      hidePager();
      // helpPending is still true after the step 1 pages, so that onRefresh only hides the pager.
      // Once onClick has shown the step 2 pages it is false, and this call opens the QR screen and
      // sets it back.
      if (!helpPending) {
        openQrScreen();
        helpPending = true;
      }
    }
  }

  /**
   * Passes the name, chosen network and password as entered; extra.resetup carries
   * openedFromSettings.
   */
  private void openQrScreen() {
    Intent intent = new Intent(getApplicationContext(),
        CameraSetupQrActivity.class);
    intent.putExtra("camera.name",
        cameraNameInput.getText().toString());
    intent.putExtra("wifi.ssid", selectedSsid);
    intent.putExtra("wifi.capabilities",
        selectedCapabilities);
    intent.putExtra("wifi.pass", wifiPasswordInput
        .getText().toString());
    intent.putExtra("extra.resetup", openedFromSettings);
    startActivity(intent);
  }

  /**
   * INVISIBLE keeps the pager's space in the layout, unlike GONE.
   */
  protected void hidePager() {
    viewPager.setVisibility(View.INVISIBLE);
    pageIndicator.setVisibility(View.INVISIBLE);
  }

  /**
   * false shows only the chooser page, and true shows the last two wireless pages without the
   * chooser. Each call sets a new adapter and binds the indicator to it again.
   */
  private void showPager(boolean isJoin) {
    viewPager.setVisibility(View.VISIBLE);
    pageIndicator.setVisibility(View.VISIBLE);

    if (!isJoin) {
      ArrayList<Fragment> arrayList = new ArrayList<Fragment>(1);
      arrayList.add(new CameraSetupChooserFragment());
      StepPagerAdapter adapter = new StepPagerAdapter(
          getSupportFragmentManager(), arrayList);
      viewPager.setAdapter(adapter);
      pageIndicator.setViewPager(viewPager);
    } else {
      StepPagerAdapter adapter = new StepPagerAdapter(
          getSupportFragmentManager(), buildStepFragments(1, camera,2));
      viewPager.setAdapter(adapter);
      pageIndicator.setViewPager(viewPager);
    }
  }

  /**
   * Fragment pager over a fixed list; the page titles are 1-based.
   */
  private class StepPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public StepPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
      super(fm);
      this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    /**
     * The pager finds a page's fragment again by this id, so the pages of a new adapter need ids
     * of their own, or the last adapter's fragments come back in their place.
     */
    @Override
    public long getItemId(int position) {
      return System.identityHashCode(fragments.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return String.valueOf(position + 1);
    }

  }

}

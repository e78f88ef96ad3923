/*
 * Test screen that drives a wearable through the device SDK's singletons. onCreate initialises
 * SmartDeviceManager and registers MessageManager, then listener() wires one button per command
 * and getBack() installs the callbacks that receive the device's replies, mostly logging them.
 * Firmware update runs in stages: the file chooser returns a file, onActivityResult sends it with
 * sendRestart, and five seconds later mHandler starts a BLE scan. Unbinding also spans calls,
 * since the isUnbind flag set by the button is consumed when a matching order reply arrives and
 * the link is dropped. getBtdata builds a filtered, shared stream of serial lines and shows parsed
 * ECG samples, and onDestroy undoes the registration and connection made earlier.
 */
package com.prinoro.smart.activity.oblavex.test;

import com.prinoro.common.utils.FileUtils;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.oblavex.smartdevice.api.BleManager;
import com.oblavex.smartdevice.api.BtManager;
import com.oblavex.smartdevice.api.MessageManager;
import com.oblavex.smartdevice.api.bean.BLEDevice;
import com.oblavex.smartdevice.api.bean.BatteryFirmwareVersionResponse;
import com.oblavex.smartdevice.api.bean.BpResponse;
import com.oblavex.smartdevice.api.bean.GoalResponse;
import com.oblavex.smartdevice.api.bean.HistoryEndResponse;
import com.oblavex.smartdevice.api.bean.HrvResponse;
import com.oblavex.smartdevice.api.bean.NotificationResponse;
import com.oblavex.smartdevice.api.bean.OrderResponse;
import com.oblavex.smartdevice.api.bean.ProfileBean;
import com.oblavex.smartdevice.api.bean.StepResponse;
import com.oblavex.smartdevice.api.bean.TotalResponse;
import com.oblavex.smartdevice.init.MacUtils;
import com.oblavex.smartdevice.init.SmartDeviceManager;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnConnectListener;
import com.oblavex.smartdevice.interfaces.OnFotaCallbackListener;
import com.oblavex.smartdevice.interfaces.OnScannerListener;
import com.oblavex.smartdevice.interfaces.Progress;

import java.io.File;
import java.net.URISyntaxException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends Activity {
  /**
   * Fixed BLE address used by the connect button; no scan result is used to choose the device.
   */
  private static final String mac = "C3:07:05:EB:74:11";
  private static final String btmac = "C3:07:05:14:AC:21";
  Button btn_connect,
      btn_verification,
      btn_synctime,
      btn_bind,
      btn_unbind,
      btn_getDeviceInfo,
      btn_profile,
      btn_getHistoryStep,
      btn_bp,
      btn_fota,
      btn_bt;
  TextView logView;

  /**
   * Set by the unbind button and read in the order-reply callback. Only a reply with order "D2"
   * and status "00" clears it and disconnects; any other reply leaves it set.
   */
  boolean isUnbind = false;

  private static final String TAG = "oblavexBleDevice";

  /**
   * Request code that onActivityResult matches to recognise the file chooser's result.
   */
  private static final int FILE_SELECT_CODE = 0;

  private File file;

    /**
     * Filtered serial-line stream built in getBtdata and shared through share(), so that
     * parserData and any other subscriber read the same upstream.
     */
    private Observable<String> mBtData;
    private Subscription mShowDataSubscription;

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gt_demo);

    // The SDK is initialised with this context before MessageManager registers and before any
    // command or listener call below uses the managers.
    SmartDeviceManager.getInstance().init(this);
    MessageManager.getInstance().register();
    btn_connect = (Button) findViewById(R.id.btn_connect);
    btn_verification = (Button) findViewById(R.id.btn_verification);
    btn_synctime = (Button) findViewById(R.id.btn_synctime);
    btn_bind = (Button) findViewById(R.id.btn_bind);
    btn_unbind = (Button) findViewById(R.id.btn_unbind);
    btn_getDeviceInfo = (Button) findViewById(R.id.btn_getDeviceInfo);
    btn_profile = (Button) findViewById(R.id.btn_profile);
    btn_getHistoryStep = (Button) findViewById(R.id.btn_getHistoryStep);
    btn_bp = (Button) findViewById(R.id.btn_bp);
    btn_fota = (Button) findViewById(R.id.btn_fota);
    btn_bt = (Button) findViewById(R.id.btn_bt);
    logView = (TextView) findViewById(R.id.txt);
    // Commands and reply callbacks are set up once per activity creation, and both rely on the
    // registration done above.
    listener();
    getBack();
  }

  public void listener() {
    btn_connect.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        // Connects straight to the fixed address. Success, failure and timeout each show a toast
        // and add a line to logView.
        BleManager.getInstance().connect(mac, new OnConnectListener() {
          @Override public void onSuccess() {
            ToastUtils.showShortToast(MainActivity.this, "已连接上");
            refreshLogView("已连接上");
          }

          @Override public void onFailure(Throwable throwable) {
            ToastUtils.showShortToast(MainActivity.this, "连接失败");
            refreshLogView("连接断开");
          }

          @Override public void onTimeout() {
            ToastUtils.showShortToast(MainActivity.this, "连接超时");
            refreshLogView("连接超时");
          }
        });
      }
    });

    btn_bind.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Bind, unbind and validation all send this phone's MAC as returned by MacUtils.
        MessageManager.getInstance().sendBind(MacUtils.getMac(MainActivity.this));
      }
    });

    btn_unbind.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The flag is set before sending, so that the reply callback in getBack already sees it
        // when the unbind answer comes back.
        isUnbind = true;
        MessageManager.getInstance().sendUnbind(MacUtils.getMac(MainActivity.this));
      }
    });

    btn_verification.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageManager.getInstance().sendValidation(MacUtils.getMac(MainActivity.this));
      }
    });

    btn_synctime.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageManager.getInstance().sendTime();
      }
    });

    btn_getDeviceInfo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageManager.getInstance().sendSystemInfo();
      }
    });

    btn_profile.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Profile fields are passed as strings. These are fixed sample values, not user input.
        ProfileBean person = new ProfileBean();
        person.setAge("30");
        person.setGender("1");
        person.setHeight("170");
        person.setWeight("58");
        person.setArmLength("73");
        MessageManager.getInstance().sendPersonInfo(person);
      }
    });

    btn_getHistoryStep.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageManager.getInstance().sendHistoryStep();
      }
    });

    btn_bp.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MessageManager.getInstance().sendTriggerMeasurement(5, 1);
      }
    });

    btn_fota.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showFileChooser();
      }
    });

    btn_bt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends the same trigger command as the bp button but with first argument 4. It does not
        // subscribe to getBtdata, so no serial data is shown by this click alone.
        MessageManager.getInstance().sendTriggerMeasurement(4,1);
      }
    });
  }

  /**
   * Registers one callback per reply type on the MessageManager singleton. Most of them only write
   * to Logcat; the order-reply callback also appends to logView and finishes the unbind flow.
   */
  public void getBack() {
    MessageManager.getInstance().orderResponse(new OnCallbackListener<OrderResponse>() {
      @Override public void onCallback(OrderResponse bean) {
        // Disconnects only when a successful "D2" order reply arrives while an unbind is pending,
        // so other order replies never drop the link.
        if (bean.order.equals("D2") && bean.status.equals("00")) {
          if (isUnbind) {
            isUnbind = false;
            BleManager.getInstance().disconnect();
          }
        }
        Log.d(TAG, "握手回复 ： order = " + bean.order + ", status = " + bean.status);
        refreshLogView("握手回复 ： order = " + bean.order + ", status = " + bean.status);
      }
    });
    MessageManager.getInstance()
        .setBatteryAndFirmwareVersionListener(new OnCallbackListener<BatteryFirmwareVersionResponse>() {
          @Override public void onCallback(BatteryFirmwareVersionResponse bean) {
            Log.d(TAG, "Battery = " + bean.getBattery()
                + ", FirmwareVersion = "
                + bean.getFirmwareVersion());
          }
        });
    MessageManager.getInstance().setTotalStepListener(new OnCallbackListener<TotalResponse>() {
      @Override public void onCallback(TotalResponse bean) {
        Log.d(TAG, "TotalStep = " + bean.getTotalStep() + ", TotalCalories = " + bean.getTotalCalories());
      }
    });
    MessageManager.getInstance().setNotificationListener(new OnCallbackListener<NotificationResponse>() {
      @Override public void onCallback(NotificationResponse bean) {
        Log.d(TAG, "daily = "
            + bean.daily
            + ", sedentary = "
            + bean.sedentary
            + ",wearingLoose = "
            + bean.wearingLoose
            + ", phoneRang = "
            + bean.phoneRang
            + ",exercise = "
            + bean.exercise);
      }
    });
    MessageManager.getInstance().setGoalListener(new OnCallbackListener<GoalResponse>() {
      @Override public void onCallback(GoalResponse goalBean) {
        Log.d(TAG, "stepCountGoal = "
            + goalBean.getStepCountGoal()
            + ", heartRateGoal = "
            + goalBean.getHeartRateGoal()
            + ",continue_Time = "
            + goalBean.getContinue_Time()
            + ", duration = "
            + goalBean.getDuration()
            + ",calorie = "
            + goalBean.getCalorie());
      }
    });
    MessageManager.getInstance().setProfileListener(new OnCallbackListener<ProfileBean>() {
      @Override public void onCallback(ProfileBean person) {
        Log.d(TAG, "age = "
            + person.getAge()
            + ", gender = "
            + person.getGender()
            + ",height = "
            + person.getHeight()
            + ", weight = "
            + person.getWeight()
            + ",armLength = "
            + person.getArmLength());
      }
    });
    MessageManager.getInstance().setStepListener(new OnCallbackListener<StepResponse>() {
      @Override public void onCallback(StepResponse stepBean) {
        Log.d(TAG, "step = "
            + stepBean.getTotalStepCount()
            + ", runStep = "
            + stepBean.getRunStepCount()
            + ",walkDuration = "
            + stepBean.getTotalWalkDuration()
            + ", RunDuration = "
            + stepBean.getTotalRunDuration()
            + ",calorie = "
            + stepBean.getCalorie());
      }
    });
    MessageManager.getInstance().setBpListener(new OnCallbackListener<BpResponse>() {
      @Override public void onCallback(BpResponse bean) {
        Log.d(TAG, "systolic = "
            + bean.getSystolic()
            + ", diastolic = "
            + bean.getDiastolic()
            + ",hr = "
            + bean.getHr()
            + ", pwtt = "
            + bean.getPwtt());
      }
    });
    MessageManager.getInstance().setHrvListener(new OnCallbackListener<HrvResponse>() {
      @Override public void onCallback(HrvResponse bean) {
        Log.d(TAG, bean.HF + "  : " + bean.hr + "   : ");

      }
    });
    MessageManager.getInstance().setHistoryEndListener(new OnCallbackListener<HistoryEndResponse>() {
      @Override public void onCallback(HistoryEndResponse bean) {
        Log.d(TAG, "command = "
            + bean.getCommand()
            + ", featureID = "
            + bean.getFeatureID()
            + ",response = "
            + bean.getResponse());
      }
    });
    // Firmware update progress, completion and errors are only logged, never shown on screen.
    MessageManager.getInstance().setFotaListener(new OnFotaCallbackListener() {
      @Override public void onCompleted() {
        Log.d(TAG, "Fota Completed ");
      }

      @Override public void onError(Throwable e) {
        Log.d(TAG, "Fota error = " + e.getMessage());
      }

      @Override public void onNext(Progress progress) {
        Log.d(TAG, "Fota progress = " + progress.percent);
      }
    });
  }

  /**
   * Appends a separator and the message, then scrolls so the last line is visible. Example: 30
   * lines of 40 px give offset 1200, and in an 800 px view it scrolls to 400; while the text still
   * fits, no scroll happens.
   */
  public void refreshLogView(String s) {
    logView.append("\n-----------------------------");
    logView.append("\n" + s);
    int offset = logView.getLineCount() * logView.getLineHeight();
    if (offset > logView.getHeight()) {
      logView.scrollTo(0, offset - logView.getHeight());
    }
  }

  /**
   * Asks for any openable file of any MIME type and delivers the result under FILE_SELECT_CODE. If
   * no app can handle the request, only a toast is shown.
   */
  private void showFileChooser() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("*/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    try {
      startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"),
          FILE_SELECT_CODE);
    } catch (ActivityNotFoundException ex) {
      // Potentially direct the user to the Market with a Dialog
      Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Acts only on the file chooser with RESULT_OK. The URI is resolved to a path by
   * FileUtils.getPath and the file is sent with sendRestart, and a scan is then scheduled 5000 ms
   * later through mHandler. A URISyntaxException is logged and toasted and schedules no scan.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case FILE_SELECT_CODE:
        if (resultCode == RESULT_OK) {
          try {

            String path = FileUtils.getPath(MainActivity.this, data.getData());
            Log.d(TAG, "File Path: " + path);
            file = new File(path);
            MessageManager.getInstance().sendRestart(file);
            mHandler.sendEmptyMessageDelayed(0, 5000);
          } catch (URISyntaxException e) {
            Log.e(TAG, "File Path error", e);
            ToastUtils.showShortToast(MainActivity.this, "File Path error");
          }
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Created while the activity is constructed on the main thread, so messages run on the main
   * looper and may touch logView. Any message, whatever its what, shows a wait notice and starts
   * fota().
   */
  private Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      refreshLogView("请稍候...");
      fota();
    }
  };

  /**
   * Starts a 10000 ms BLE scan and logs each device found plus completion or error. No device is
   * connected or chosen here.
   */
  private void fota() {
    BleManager.getInstance().scan(10000, new OnScannerListener() {
      @Override public void onComplete() {
        Log.d(TAG, "搜索完成");
      }

      @Override public void onError(Throwable throwable) {
        Log.d(TAG, "搜索 error = " + throwable.getMessage());
      }

      @Override public void onNext(BLEDevice bleDevice) {
        Log.d(TAG, "正在搜索..." + bleDevice.getMacAddress() + " name: " + bleDevice.getName());
      }
    });
  }

  /**
   * Builds the serial data pipeline. Lines are observed on the io scheduler, and only non-empty
   * lines beginning with the magic prefix plus a comma pass. The stream is then parsed by
   * BtUtils.parserData and delivered on the main thread, and the subscription is kept in
   * mShowDataSubscription.
   */
  public  void getBtdata() {
    mBtData = BtManager.getInstance()
        .getBtData()
        .observeOn(Schedulers.io())
        .filter(new Func1<String, Boolean>() { //filter data
          @Override
          public Boolean call(String s) {
            if (s.isEmpty()) {
              return false;
            }
            String magic = BtUtils.SENSOR_SPP_DATA_MAGIC + ",";
            return s.startsWith(magic);
          }
        }).share();
    mShowDataSubscription = BtUtils.parserData(mBtData)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<android.util.Pair<Integer, String>>() {
          @Override
          public void call(android.util.Pair<Integer, String> btData) {
            // Only type 5 (TYPE_ECG) pairs are shown. Their second field is "filtered,timestamp"
            // as built in BtUtils, so it is split on the comma into a float and a long.
            if (btData.first == 5){ //ECG
              String[] valArr = btData.second.split(",");
              float mv = Float.parseFloat(valArr[0]);
              long time = Long.parseLong(valArr[1]);
              refreshLogView("hrv"+" timeStamp = " + time + ", mv = " + mv);
            }
          }
        });
  }

    /**
     * Removes pending handler messages so that a delayed scan cannot fire after destruction. It
     * then disconnects and unregisters, undoing what onCreate set up.
     */
    @Override protected void onDestroy() {
    super.onDestroy();
    mHandler.removeCallbacksAndMessages(null);
    BleManager.getInstance().disconnect();
    MessageManager.getInstance().unRegister();
  }
}

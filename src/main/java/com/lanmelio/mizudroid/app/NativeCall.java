/*
 * Asks the user how to place an outgoing call to the number passed in the "callednumber" extra:
 * through the app's own routing or through the phone's native dialer. onCreate reads the number,
 * fills the labels and wires two buttons. It skips the choice entirely when the
 * "dialerintegration" setting is "2" (routeCall) or "3" (startNativeCall). routeCall picks a path
 * from AppInfo.dialMode, network state and configured numbers. startNativeCall fires ACTION_CALL
 * with OutgoingCallReceiver.enabled cleared, and finishRunnable sets it again and closes the
 * screen 1.5 s later. Lifecycle callbacks keep AppConfig.nativeCallActive true after create,
 * resume and restart, and false after pause, stop and destroy.
 */
package com.lanmelio.mizudroid.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import opus.AppInfo;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;
import app.log.DialpadFragment;

public class NativeCall extends MyBaseActivity {
  /**
   * Set to this in onCreate; startCallActivity uses it as the Intent's context.
   */
  public NativeCall context=null;
  /**
   * Filled from the "callednumber" extra and reset to "" after each button action or automatic
   * dispatch.
   */
  public String calledNumber="";
  /**
   * Created lazily in startNativeCall on the calling thread's looper.
   */
  public Handler handler=null;

  /**
   * Set in onCreate and cleared in onDestroy only while it still points at this instance, so a
   * newer instance created before the old one is destroyed keeps its reference.
   */
  public static NativeCall activeInstance;

  @Override
  public final void onConfigurationChanged(final Configuration newConfig) {
    try {
      super.onConfigurationChanged(newConfig);
    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall onConfigurationChanged",e);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    try 
    {
      super.onCreate(savedInstanceState);
      activeInstance = this;
      // elapsedRealtime is monotonic since boot, so this stamp is unaffected by wall-clock
      // changes; onResume refreshes it.
      PhoneService.createdTime = SystemClock.elapsedRealtime();
      
      // Window features must be requested before setContentView, otherwise Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      AppCore.getInstance().attachActivity(this,"");
      setContentView(R.layout.native_call);

      AppCore.setupActivity(this);

      // Full width, with a height that follows the content instead of filling the screen.
      getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
 
      context = this;
      
      AppCore.getInstance().logEvent("EVENT, nativecall created",5);
      AppConfig.nativeCallActive=true;

      final LinearLayout btn_android = (LinearLayout) findViewById(R.id.layout_call_android);
      AppCore.getInstance().applyLayout(this,btn_android,0);
      
      final LinearLayout btn_native = (LinearLayout) findViewById(R.id.layout_call_native);
      AppCore.getInstance().applyLayout(this,btn_native,0);
      
      TextView txt_android_caller = (TextView) findViewById(R.id.android_caller);
      TextView txt_android_number = (TextView) findViewById(R.id.android_number);
      TextView txt_native_caller = (TextView) findViewById(R.id.native_caller);
      TextView txt_native_number = (TextView) findViewById(R.id.native_number);
      final CheckBox wifionly = (CheckBox) findViewById(R.id.wifi_only);
      
      Bundle extras = getIntent().getExtras();
      // Extras are null when the intent carries none, leaving calledNumber at its initial "".
      if (extras != null) {
        calledNumber = extras.getString("callednumber");
      }

      // getString returns null when the key is absent, hence the null check. finish() does not
      // stop this method, so the return is what skips the button wiring.
      if (calledNumber==null || calledNumber.length()<=0) {
        NativeCall.this.finish();
        AppCore.getInstance().logEvent("ERROR, nativecall no calledNumber",3);
        return;
      }
      
      txt_android_caller.setText(getResources().getString(R.string.nativecall_text1)+' '+AppInfo.callerName);
      txt_android_number.setText(getResources().getString(R.string.nativecall_text2)+' '+calledNumber);
      txt_native_caller.setText(getResources().getString(R.string.nativecall_text3));
      txt_native_number.setText(getResources().getString(R.string.nativecall_text2)+' '+calledNumber);
      
      if(AppInfo.integrateWifiOnly.equals("true")) wifionly.setChecked (true);

      // Routes through the app, saves the wifi-only choice and closes the screen at once.
      btn_android.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v)
          {
            AppCore.getInstance().log(5,"EVENT, nativecall onCreate android onclick");
  
            // Stamped before routing starts.
            PhoneService.lastSuppressTime = SystemClock.elapsedRealtime();

            routeCall(calledNumber);

            calledNumber = "";
            
            // Saved as the string "true" or "false" on every click, whether or not the box
            // changed.
            if(wifionly.isChecked()) AppCore.getInstance().saveSetting("integrateifwifionly","true"); 
                else AppCore.getInstance().saveSetting("integrateifwifionly","false");
          
            NativeCall.this.finish();
          }
      });
      
      // Unlike the other button, this does not finish here; the screen closes through
      // finishRunnable, posted by startNativeCall.
      btn_native.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View v)
          {
            AppCore.getInstance().log(5,"EVENT, nativecall onCreate native onclick");

            startNativeCall(calledNumber);

            if(wifionly.isChecked()) AppCore.getInstance().saveSetting("integrateifwifionly","true"); 
                else AppCore.getInstance().saveSetting("integrateifwifionly","false");
          
            calledNumber = "";
          }
      });

      // "2" routes automatically and "3" hands off to the native dialer, each finishing at once.
      // Any other value leaves the two buttons for the user to choose.
      String dialerintegration = AppCore.getInstance().getSetting("dialerintegration",false);
      if( dialerintegration.equals("2") ) 
      {
        routeCall(calledNumber);
        calledNumber="";
        NativeCall.this.finish();
      }
      else if( dialerintegration.equals("3") ) 
      {
        startNativeCall(calledNumber);
        calledNumber="";
        NativeCall.this.finish();
      }
    } 
    catch (Throwable e) {
      AppCore.getInstance().logError(2,"create nativecall",e);
    }    
  }

  public final void startNativeCall(String callednumber) {
    try {
      // the phone's dialer gets this number without handing it back here
      OutgoingCallReceiver.enabled = false;
      
      // Example: "12345" becomes "tel:12345".
      String number="tel:"+callednumber;
      // ACTION_CALL needs the CALL_PHONE permission; without it startActivity throws
      // SecurityException, which the outer catch handles.
      Intent callIntent = new Intent(Intent.ACTION_CALL);
      callIntent.setData(Uri.parse(number));
      startActivity(callIntent);
      
      // close this screen shortly after the native dialer was started
      try {
        if(handler==null) handler = new Handler();
        // Removing before posting keeps only one pending finish and restarts the 1500 ms delay on
        // repeated calls.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable,1500);
      } catch (Throwable e) {
        AppCore.getInstance().logError(3,"nativecall StartEnableReceiverTimer",e);
      }
      
    } 
    catch (Throwable e) {
      // The intent failed before finishRunnable was posted, so the flag is restored here instead.
      OutgoingCallReceiver.enabled = true;
      AppCore.getInstance().logError(2,"nativecall InitiateNativeCall",e);
    }
  }
  
      
  @Override
  public final void onUserInteraction(){
    try {
      // Any touch or key on this screen refreshes the shared idle timestamp.
      PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
    } catch (Throwable e) {
      AppCore.getInstance().logError(3,"nativecall onUserInteraction",e);
    }
  }
  
  @Override
  public final void onTrimMemory(int level) {
    super.onTrimMemory(level);
    // Forwarded only while the service instance exists, tagged with this screen's name.
    if( PhoneService.instance!= null ) PhoneService.instance.onTrimMemoryRestart(level,"nativecall");
  }

   
  @Override
  public final void onResume() {
    try {
      super.onResume(); 
      // Refreshed on each return to the foreground, not only on create.
      PhoneService.createdTime = SystemClock.elapsedRealtime();
      
      AppConfig.nativeCallActive=true;

      AppCore.getInstance().logEvent("EVENT, nativecall resumed",5);

    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall resume",e);
    }    
  }

  @Override
  public final void onPause() {
    try {
      super.onPause();

      // Cleared on pause, stop and destroy; set again on resume and restart.
      AppConfig.nativeCallActive=false;
      
      AppCore.getInstance().logEvent("EVENT, nativecall paused",5);
    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall pause",e);
    }    
  }

  @Override
  public final void onDestroy() {
    try {
      super.onDestroy();
      // The guard keeps a newer instance's reference intact.
      if(activeInstance==this) activeInstance = null;

      AppCore.getInstance().logEvent("EVENT, nativecall destroyed",5);

      AppConfig.nativeCallActive=false;
    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall destroy",e);
    }    
  }

  @Override
  public final void onStop() {
    try {
      super.onStop();        

      AppConfig.nativeCallActive=false;
      
      AppCore.getInstance().logEvent("EVENT, nativecall stopped",5);
    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall stop",e);
    }    
  }

  @Override
  public final void onRestart() {
    try {
      super.onRestart();
      
      AppConfig.nativeCallActive=true;

      AppCore.getInstance().logEvent("EVENT, nativecall restarted",5);
    } catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall restart",e);
    }    
  }
  
  /**
   * A dialMode of 0 or less dials the given number through AppCore. Modes 1 to 4 share one
   * fallback chain: first the mode's own VoIP test, then dialing the number when offline, then
   * dialing activeNumber if it is non-empty, then the phone2phone dialog if phone2PhoneName is
   * set, and finally a callback. Both of the last two steps do nothing when
   * DialpadFragment.current is null.
   */
  public final void routeCall(String number) {
    try {
      AppCore.getInstance().log(5,"EVENT, nativecall HandleUsevoip number: "+number+"; usevoip: "+Integer.toString(AppInfo.dialMode) );

      if(AppInfo.dialMode>0)
      {
        // Mode 1 tests only AppCore.isNativeCallAllowed, not network state.
        if(AppInfo.dialMode==1) {
          if( AppCore.isNativeCallAllowed(this) ) {startCallActivity(number); return;}

          if(!PhoneService.isOnline()) { AppCore.getInstance().dialNumber(number,this); return; }

          if(AppInfo.activeNumber!=null && AppInfo.activeNumber.length()>0) { AppCore.getInstance().dialNumber(AppInfo.activeNumber,this); return; }

          if(AppInfo.phone2PhoneName!=null && AppInfo.phone2PhoneName.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.showPhone2PhoneDialog(number);
            return;
          }

          DialpadFragment current = DialpadFragment.current;
          if(current==null) return;
          current.startCallback(number,this);
        }
        else if(AppInfo.dialMode==2) {
          // Mode 2 needs quality above 1. Example: online with quality 1 fails this test and also
          // skips the offline branch, so activeNumber is dialed if set.
          if(PhoneService.isOnline() && PhoneService.getNetworkQuality()>1) { startCallActivity(number); return; }

          if(!PhoneService.isOnline()) { AppCore.getInstance().dialNumber(number,this); return; }

          if(AppInfo.activeNumber!=null && AppInfo.activeNumber.length()>0) { AppCore.getInstance().dialNumber(AppInfo.activeNumber,this); return; }

          if(AppInfo.phone2PhoneName!=null && AppInfo.phone2PhoneName.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.showPhone2PhoneDialog(number);
            return;
          }

          DialpadFragment current = DialpadFragment.current;
          if(current==null) return;
          current.startCallback(number,this);
        }
        else if(AppInfo.dialMode==3) {
          // Mode 3 accepts quality 1 or more.
          if(PhoneService.isOnline() && PhoneService.getNetworkQuality()>0) { startCallActivity(number); return; }
          
          if(!PhoneService.isOnline()) { AppCore.getInstance().dialNumber(number,this); return; }
          
          if(AppInfo.activeNumber!=null && AppInfo.activeNumber.length()>0) { AppCore.getInstance().dialNumber(AppInfo.activeNumber,this); return; }
          
          if(AppInfo.phone2PhoneName!=null && AppInfo.phone2PhoneName.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.showPhone2PhoneDialog(number);
            return;
          }
          
          DialpadFragment current = DialpadFragment.current;
          if(current==null) return;
          current.startCallback(number,this);
        }
        else if(AppInfo.dialMode==4) {
          // Mode 4 accepts any quality of 0 or more while online.
          if(PhoneService.isOnline() && PhoneService.getNetworkQuality()>=0) { startCallActivity(number); return; }

          if(!PhoneService.isOnline()) { AppCore.getInstance().dialNumber(number,this); return; }

          if(AppInfo.activeNumber!=null && AppInfo.activeNumber.length()>0) { AppCore.getInstance().dialNumber(AppInfo.activeNumber,this); return; }

          if(AppInfo.phone2PhoneName!=null && AppInfo.phone2PhoneName.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.showPhone2PhoneDialog(number);
            return;
          }

          DialpadFragment current = DialpadFragment.current;
          if(current==null) return;
          current.startCallback(number,this);
        }
        else if(AppInfo.dialMode==5) {
          // Mode 5 needs only a connection for VoIP and has no offline branch. After activeNumber
          // and phone2PhoneName, it starts a callback only when fallbackNumber is set, still
          // passing the dialed number; otherwise it falls back to dialNumber.
          if(PhoneService.isOnline()) {startCallActivity(number); return;}

          if(AppInfo.activeNumber!=null && AppInfo.activeNumber.length()>0) { AppCore.getInstance().dialNumber(AppInfo.activeNumber,this); return; }

          if(AppInfo.phone2PhoneName!=null && AppInfo.phone2PhoneName.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.showPhone2PhoneDialog(number);
            return;
          }

          if(AppInfo.fallbackNumber!=null && AppInfo.fallbackNumber.length()>0) 
          {
            DialpadFragment current = DialpadFragment.current; 
            if(current==null) return;
            current.startCallback(number,this);
            return;
          }

           AppCore.getInstance().dialNumber(number,this);
        }
        else startCallActivity(number); 
      }
      else AppCore.getInstance().dialNumber(number,this);
    }
    catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall HandleUsevoip",e);
    } 
  }
  
  /**
   * Opens Call with the destination in the "number" extra and "type" set to "outgoing".
   */
  public final void startCallActivity(String destination) {
    try
    {
      AppCore.getInstance().log(4,"EVENT, nativecall StartCallActivity number: "+destination);
      
      Intent intent = new Intent(context,Call.class);
      intent.putExtra("number", destination);
      intent.putExtra("type", "outgoing");
      startActivity(intent);
     }
    catch (Throwable e) {
      AppCore.getInstance().logError(2,"nativecall StartCallActivity",e);
    } 
  }

  /**
   * Posted by startNativeCall so the native dialer can come up before this screen closes; the
   * outgoing-call receiver takes calls again.
   */
  public Runnable finishRunnable = new Runnable() {
    // Runs on the looper of the thread that created the handler, the main thread when
    // startNativeCall is called from onCreate or a click.
    @Override
    public final void run() {
      try {
        OutgoingCallReceiver.enabled = true;
        
        NativeCall.this.finish(); 
      } catch (Throwable e) {
        AppCore.getInstance().logError(2,"nativecall 2 on timer run", e);
      } 
    }
  };
  
}

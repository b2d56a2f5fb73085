/*
 * Test screen for placing a video call through WebphoneFragment. The video call button adds a new
 * fragment with a fixed destination argument to the container, and the remove button takes the
 * container's fragment out again. The hangup button runs a JavaScript hangup inside the fragment
 * held in videoFragment. The hangup button is enabled once a fragment has been added or restored.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.tunnel.AppConfig;
import app.tunnel.WebphoneFragment;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

public class AjvoipVideotest extends FragmentActivity{

    /**
     * Set to this in onCreate and read by the video call handler, which logs an error instead of
     * adding a fragment when it is null.
     */
    public AjvoipVideotest activity=null;
    public WebphoneFragment videoFragment = null;

    @SuppressLint("NewApi")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCore.getInstance().log(Log.DEBUG, "EVENT, AjvoipVideotest started");

        activity = this;
        setContentView(R.layout.ajvoip_videotest);

        final FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        final Button btnVideoCall = (Button) findViewById(R.id.btn_video_call);
        final Button btnRemoveVideo = (Button) findViewById(R.id.btn_remove_video);
        final Button btnHangupCall = (Button) findViewById(R.id.btn_hangup_call);
        // Starts disabled; the restore block below or the video call button enables it.
        btnHangupCall.setEnabled(false);

        // On recreation the call fragment is restored by the fragment manager, so pick it up again.
        if (fragmentContainer != null && savedInstanceState != null) {
          androidx.fragment.app.FragmentManager restoreManager = getSupportFragmentManager();
          Object restored = restoreManager.findFragmentById(R.id.fragment_container);
          if (restored instanceof WebphoneFragment) {
            videoFragment = (WebphoneFragment) restored;
            btnHangupCall.setEnabled(true);
          }
        }
        
        //video call button
        btnVideoCall.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FragmentActivity activity2Use = activity;      // safe access
                try {
                    if(activity2Use!=null)
                    {
                        // Each click creates and adds another fragment, and videoFragment then
                        // refers to the newest one.
                        videoFragment = new WebphoneFragment();

                        //pass destination number to fragment
                        Bundle args = new Bundle();
                        args.putString("destination", "4444");
                        videoFragment.setArguments(args);

                        {
                            androidx.fragment.app.FragmentManager manager = activity2Use.getSupportFragmentManager();
                            androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
                            trans.add(R.id.fragment_container, videoFragment, null);
                            // commit schedules the add for the fragment manager to carry out
                            // later, so the fragment is not yet attached when this handler
                            // returns.
                            trans.commit();
                        }
                    }
                    else
                    {
                        AppConfig.getLogger().logMessage(2, "ERROR, API_VideoCall invalid FragmentActivity instance", false);
                    }
                }
                catch(Throwable e)
                {
                    AppConfig.getLogger().logException(2, "API_VideoCall", e);
                }

                // Placed after the try/catch, so this runs whether or not the add succeeded.
                btnHangupCall.setEnabled(true);
            }
        });        

        //remove video fragment
        btnRemoveVideo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                {
                    androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
                    // Takes out whichever fragment the manager finds in the container.
                    trans.remove(manager.findFragmentById(R.id.fragment_container));
                    trans.commit();
                }

                btnHangupCall.setEnabled(false);
            }
        });        

        //hangup call
        btnHangupCall.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                // Does nothing until a fragment has been added or restored. Otherwise the script
                // string is passed to the fragment's callWebphoneFunction.
                if(videoFragment != null) videoFragment.callWebphoneFunction("webphone_api.hangup();");
            }               
        });
    }
}

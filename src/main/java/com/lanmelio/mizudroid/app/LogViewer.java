/*
 * Shows the app's log in a text area and lets the user email it to a fixed support address with a
 * problem description. onCreate publishes the activity in the static instance, wires the send-log
 * dialog and, 250 ms later, runs DelayedLogOpener, which pauses log writing and sets a view
 * request. CloseLogHandler later calls populateData or sendLogByEmail through instance, and on
 * their normal paths both set AppCore.logWritingEnabled back to true. pendingDescription carries
 * the user's text to the email path.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import opus.AppInfo;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.log.AppCore;
import app.log.CancelDialogListener;
import app.log.DialogSoftInputFocusListener;
import app.log.LogReportSubmitListener;
import app.log.NoOpClickListener;
import app.log.SoftInputAdjustFocusListener;

public class LogViewer extends MyBaseActivity 
{
	/**
	 * Created when the class loads; the no-argument Handler binds to the looper of the thread
	 * doing that, and handleMessage runs there.
	 */
	public static CloseLogHandler closeLogHandler = new CloseLogHandler();
	/**
	 * Set in onCreate and cleared in onDestroy; CloseLogHandler and the toasts in sendLogByEmail
	 * reach the activity through it, so it is null whenever no viewer exists.
	 */
	public static LogViewer instance = null;

	/**
	 * Problem text for the report; CloseLogHandler passes it to sendLogByEmail and substitutes an
	 * empty string for null.
	 */
	@SuppressLint("NewApi")
	public static String pendingDescription = "";

	/**
	 * Last text put into the area, header plus log content; emptied in onDestroy.
	 */
	public String logText = "";
	public TextView logTextArea = null;
	
	
	/**
	 * Copies the log file to a new temp file in the external cache directory and appends the
	 * description and diagnostic info to the copy. It then opens a chooser for an email intent
	 * with the copy attached. Any exception is logged, and the cleanup block below still closes
	 * the channels, resumes log writing and, when brandId is 59, finishes the activity.
	 */
	public final void sendLogByEmail(String description) 
	{
		
		FileChannel inChannel  = null;
		FileChannel outChannel = null;		
		
	 	try
		{
            AppCore.getInstance().log(2, "EVENT, logviewer send log manually, user onclick");

			if (AppCore.fileExists("mizudroidlog.dat"))
			{
				// Footer written to the end of the attachment, after the copied log; it ends with
				// a separator line.
				String logtext = "Problem description: " + description + "\r\n\r\n" +
						AppCore.getDiagnosticInfo("", -2) + "\r\n\r\n##############################################\r\n\r\n"; 
				
				File logFile = MyApplication.appContext.getFileStreamPath("mizudroidlog.dat");
                int logsize = (int)logFile.length();
                // createTempFile puts a unique number between prefix and suffix, so each send
                // writes to a new file rather than overwriting an earlier one.
                File logAttachement = File.createTempFile("androidlog", ".dat", MyApplication.appContext.getExternalCacheDir());

				if (!logAttachement.getParentFile().exists())
                    logAttachement.getParentFile().mkdirs();
                if (!logAttachement.exists())
                    logAttachement.createNewFile();                    			
				
				   inChannel    = new FileInputStream(logFile).getChannel();
	           	  outChannel    = new FileOutputStream(logAttachement).getChannel();
	 			  // Copies the whole log from position 0; the byte count is the log's size at this
	 			  // moment.
	 			  outChannel.transferFrom(inChannel, 0, inChannel.size());
	 			  
	 			  // Appends the footer at the copy's current end; a failure here is only logged,
	 			  // so the email still goes out with the plain log copy.
	 			  try 
	 			  {
	         		 outChannel.write(ByteBuffer.wrap(logtext.getBytes()), outChannel.size());
	 			  }
	 			  catch (Throwable e) 
	 			  {
	 				AppCore.getInstance().logException(2, "logviewer SendLogOpenEmailClient AddLogAditionalInfo FAILED", e);
	 			  }
				  
				   // Closed and nulled before the chooser starts so the attachment is complete on
				   // disk; the nulls keep the cleanup block from closing them a second time.
				   try { inChannel.close(); inChannel = null; } catch (Throwable ignore) {} 
                  try { outChannel.close(); outChannel = null; } catch (Throwable ignore) {} 

    			  // Email body; the diagnostic footer goes only into the attachment.
    			  logtext = "Attached you can find the android logs.\n\n" +
                          "Problem description: " + description;

                  StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                  StrictMode.setVmPolicy(builder.build());    	

                  String to = "support@company.example";

	              String emailIntentTitle = "Send email to support";
    			  String emailSubject = "MizuDroid Log";
                       
                  Intent emailIntent = new Intent(Intent.ACTION_SEND);
                  // message/rfc822 narrows the chooser to apps registered for email messages.
                  emailIntent.setType("message/rfc822");
                  emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                  emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                  emailIntent.putExtra(Intent.EXTRA_TEXT, logtext);
                  emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logAttachement));
                  try {
                      startActivity(Intent.createChooser(emailIntent, emailIntentTitle));
                  }catch (ActivityNotFoundException ex) {                     
                      Toast toast = Toast.makeText(instance, "There are no email clients installed.", Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                      toast.show();
                      AppCore.getInstance().log(2, "ERROR, logviewer send log manually, There are no email clients installed.");                                            
                  }                        										
                        
			}
			else
			{
				AppCore.getInstance().log(2, "ERROR, logviewer send log manually: Cannot find log file");
 
				Toast toast = Toast.makeText(instance, "Cannot find log file", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
				// Returning here skips the cleanup block, so log writing is re-enabled on this
				// path first.
				AppCore.logWritingEnabled = true;
				return;
			}
		}
	 	catch (Throwable e) 
	 	{
	 		AppCore.getInstance().logException(2, "logviewer send log button", e);
	 	}  

 		// Runs after success and after a caught failure, but not after the missing-file return. It
 		// closes any channel still open and resumes log writing. For brandId 59, which onCreate
 		// also sets apart by not loading the log, it closes the viewer.
 		try
 		{
	 		if (inChannel  != null) try { inChannel.close();  } catch (Throwable ignore) {} 
	 		if (outChannel != null) try { outChannel.close(); } catch (Throwable ignore) {}

 			AppCore.logWritingEnabled = true;
 			
	 		if (AppConfig.brandId==59)
	 		{
	 			if (!isFinishing())
	 				finish();
	 		}
	 			
 		}
 		catch (Throwable e) 
 		{
 			AppCore.getInstance().logException(2, "logviewer SendLogOpenEmailClient", e);
 			// Set again here because a throw earlier in this block may have skipped the first
 			// assignment.
 			AppCore.logWritingEnabled = true;
 		} 
	}
	
	
    /**
     * Passes memory-trim notices to the running phone service, if there is one, tagged with this
     * screen's name.
     */
    @Override
    public void onTrimMemory(int level) 
    {
    	super.onTrimMemory(level);
		PhoneService phoneService = PhoneService.instance;
		if (phoneService!=null) phoneService.onTrimMemoryRestart(level, "logviewer");
    }


	 
	
	/**
	 * Reads the log through AppCore, resumes log writing and shows the text under a header of
	 * brand name, version name and version code. Null or blank content is replaced by an error
	 * message, and a crash log, when present, goes before the main log. Without a text area it
	 * logs an error and returns before anything is read.
	 */
	public final void populateData() {
		try {
			if (logTextArea == null) {
                AppCore.getInstance().log(2, "ERROR, logviewer PopulateData mTextareaLog is NULL");
				return;
			}
			String filecontent = AppCore.getInstance().readLogFile();
			// Writing resumes right after the read, before formatting, so an error while
			// formatting does not leave logging paused.
			AppCore.logWritingEnabled = true;
			if (filecontent == null) filecontent = "ERROR, log file content is NULL";
			if (filecontent.trim().length() == 0) filecontent = "ERROR, log file content length is 0";
			// Keeps the first 200 chars, a marker, then the last 250000 chars: a 400000-char log
			// shows chars 0-199, the marker, then chars 150000-399999.
			if (filecontent.length() > 250000) {
				filecontent = filecontent.substring(0, 200) + "\r\n Log was trimmed for display" + filecontent.substring(filecontent.length() - 250000);
			}
			
			String filecontent2 = "";
			// readCrashLog is called only when the crash file exists; otherwise filecontent2 stays
			// empty and nothing is put in front.
			if (AppCore.fileExists("wpcrashlog.dat"))
	            filecontent2 = AppCore.readCrashLog();
			
			if (filecontent2 != null && filecontent2.length() > 0)
				filecontent = "\r\n\r\nwpcrashlog:\r\n" + filecontent2 + "\r\n\r\n" + filecontent;
				
			logText = "Brandname: " + AppInfo.brandName + " " + AppCore.getInstance().getVersionName() + " ("+Integer.toString(AppCore.getInstance().getVersionCode())+")\r\n\r\n" + filecontent;
			logTextArea.setText(logText);
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer PopulateData", e);
		}
	}

	/**
	 * This and the following lifecycle overrides only wrap the superclass call, so an exception
	 * there is logged instead of propagating.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		try {
			super.onConfigurationChanged(conf);
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onConfigurationChanged", e);
		}
	}

	@Override
	public void onPause() {
		try {
			super.onPause();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onPause", e);
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onResume", e);
		}
	}

	@Override
	public void onStop() {
		try {
			super.onStop();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onStop", e);
		}
	}

	@Override
	public void onRestart() {
		try {
			super.onRestart();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onRestart", e);
		}
	}

	@Override
	public void onUserInteraction() {		
		try {
			// Stores the time of each user interaction in PhoneService.lastIdleTime.
			PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
		} catch (Throwable e) {
			AppCore.getInstance().logException(3, "logviewer onUserInteraction", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Published right after super so that CloseLogHandler callbacks can reach this
			// activity.
			instance = this;
			
			AppCore.getInstance().applyTheme(LogViewer.this);  
	        AppCore.getInstance().setActivityTitle(LogViewer.this, "");
			setContentView(R.layout.logviewer);
			AppCore.applyScreenSettings(this);			
			AppCore.getInstance().setCurrentActivity(LogViewer.this);

            AppCore.getInstance().logEvent("EVENT, logviewer created", 5);

			// Cleared, then given the opening text below; populateData replaces it once the log is
			// read.
			logTextArea = (TextView) findViewById(R.id.textarealog);
			logTextArea.setText("");			

			LinearLayout linlaSendlog = (LinearLayout) findViewById(R.id.layout_sendlog);
			Button sendlog = (Button) findViewById(R.id.sendlog);				
			// Builds the report dialog by hand: an email field only when no email setting is
			// saved, then a description field.
			sendlog.setOnClickListener (new View.OnClickListener() {
				public void onClick(View view) 
				{
					try
					{
				        AppCore core = AppCore.getInstance();
				        String email = core.getSetting("email", false);

		        	 	String title = LogViewer.this.getResources().getString(R.string.menu_send_log);
		    			  
		    			  AlertDialog.Builder builder = new AlertDialog.Builder(LogViewer.this);
		  
		    			  TextView textViewEmailDesc = new TextView(LogViewer.this);
		    			  TextView textviewDescription = new TextView(LogViewer.this);
		    			  EditText edittextEmail = new EditText(LogViewer.this);
		    			  EditText edittextDescription = new EditText(LogViewer.this);
		    			  
		    			  LinearLayout layout = new LinearLayout(LogViewer.this);
		    			  LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    			  layout.setLayoutParams(lparams);
		    			  layout.setOrientation(LinearLayout.VERTICAL);
		    			  textViewEmailDesc.setLayoutParams(lparams);
		    			  textviewDescription.setLayoutParams(lparams);
		   			 	edittextEmail.setLayoutParams(lparams);
					  	edittextDescription.setLayoutParams(lparams);

		  			  edittextEmail.setSingleLine();
					 	layout.setPadding(10, 0, 10, 0);			 		
					 	textviewDescription.setPadding(0, 10, 0, 0);			 		
						textViewEmailDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
						textviewDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

						boolean shownotify = false;
						
					 	// An empty saved email adds the email prompt and field above the
					 	// description.
					 	if (email.length()<=0)
					 	{
					 		shownotify = true;
			  			 	layout.addView(textViewEmailDesc); 
			  			 	layout.addView(edittextEmail);
					 	}
					 		
						layout.addView(textviewDescription);
					  	layout.addView(edittextDescription);

					 	builder.setView(layout); 
					 	  
						  
					 	textViewEmailDesc.setText(LogViewer.this.getResources().getString(R.string.sett_comment_email));
					 	textviewDescription.setText(LogViewer.this.getResources().getString(R.string.msg_send_log));

					 	String caption = LogViewer.this.getResources().getString(R.string.btn_cancel);
						  builder.setNegativeButton(caption, new CancelDialogListener());
				
						  caption = LogViewer.this.getResources().getString(R.string.btn_continue);
						  // Placeholder listener. The real handler is set on the button after
						  // show(), because getButton returns null before the dialog is shown, and
						  // a listener set straight on the button keeps the dialog from dismissing
						  // itself on click.
						  builder.setPositiveButton(caption, new NoOpClickListener());
						  
						 
						AlertDialog d = builder.create();
						d.setTitle(title);    			  
						d.setIcon(R.drawable.dropdown);
						d.show();

						// now we can grab the positive button and call the submit function			 			 
						d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new LogReportSubmitListener(LogViewer.this, edittextEmail, edittextDescription, d));				  
						
						// The focus listener goes on whichever field comes first in the dialog.
						if (shownotify)
								edittextEmail.setOnFocusChangeListener(new SoftInputAdjustFocusListener(d));
						else edittextDescription.setOnFocusChangeListener(new DialogSoftInputFocusListener(d));
		  			  
					}
					catch (Throwable e) 
				    {
				    	AppCore.getInstance().logException(2, "CommonGUI SendLogAndDescription", e);
				    }
				}
			});


			
			logTextArea.setText(this.getResources().getString(R.string.opening));  
			
			// For brandId 59 onCreate stops here and no delayed log open is scheduled.
			if (AppConfig.brandId==59) return; 

			// onCreate runs on the main thread, so this posts DelayedLogOpener to the main looper
			// 250 ms later, after the layout is up.
			Handler handlerOpenLog = new Handler();
			handlerOpenLog.postDelayed(new DelayedLogOpener(), 250);  

		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "create logviewer", e);
		}
	}
		
	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
			// Cleared only if it still points at this activity, so a newer viewer created before
			// this one is destroyed keeps its reference.
			if (instance == this) instance = null;
			logText = "";
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "logviewer onDestroy", e);
		}
	}	
	
}

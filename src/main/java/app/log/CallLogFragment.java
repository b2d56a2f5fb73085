/*
 * Builds and manages the on-screen call history from PhoneService.cachedPhoneList. populateList
 * copies entries into the static callLog, applying the stored type filter and the comma-separated
 * number filter held in PhoneService.lastErrorText, and turns each kept entry into a map in rows,
 * which CallLogAdapter binds to the row layout. Kept entries and rows are appended together, so a
 * list position picks the same call in both; the click, long-click and recording handlers rely on
 * that. createCallLogList and refreshList rebuild the list from onViewCreated, a delayed task in
 * onResume, the filter dialog and the clear dialog. Static fields share the live fragment, its
 * host activity and the filtered log, and lifecycle callbacks set PhoneService.callLogActive.
 */
package app.log;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.CallLogDetails;
import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.TabAct;
import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the call log list, lets the user filter it and play call recordings
 */

public final class CallLogFragment extends ListFragment
{
    /**
     * Most recently created fragment, set in onCreate and cleared in onDestroy only while it still
     * points at that fragment.
     */
    public static CallLogFragment instance=null;
    /**
     * Host activity, set in onCreateView; the adapter passes it when styling each row.
     */
    public static TabAct tabActivity;

    /**
     * Filtered call entries, each a List holding name, number, date string parsed as a long, type
     * code ("0" outgoing, "1" incoming, other values shown as missed), duration, recording file
     * name and, optionally, account name at index 6. These are the same entry objects held in
     * PhoneService.cachedPhoneList, so changes to them show in both lists.
     */
    public static ArrayList callLog = new ArrayList();

    /**
     * Label for an empty log; createCallLogList looks it up before populateList sets its text.
     */
    public TextView emptyView = null; 	
	/**
	 * Icon last pressed in RecClickHandle, put back to its normal image by recordIconResetTask.
	 */
	public ImageView recordIcon=null;    

    public View mainView=null;
	/**
	 * Data behind each CallLogAdapter: one map per callLog entry, in the same order, keyed by the
	 * names in the adapter's from array.
	 */
	public final ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();

    /**
     * Binds rows into call_log_row views and marks newly missed calls once.
     */
    public static final class CallLogAdapter extends SimpleAdapter
    {		
		/**
		 * Lets SimpleAdapter bind the map, then highlights and styles the view; sw holds the last
		 * step reached, so a caught error logs where it stopped.
		 */
		final public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			int sw=0;
			View row=null;
			try
			{
				row = super.getView(position, convertView, parent);
				if (row==null && convertView!=null) row = convertView; // fall back to the recycled view
				
				sw=1;
				// Guards against a position with no callLog entry; such a row is returned without
				// highlight or style.
				if (position<callLog.size())
				{
					sw=2;
					// Type "2" marks a missed call not yet shown; rewriting the shared entry to
					// "3" means later redraws and rebuilds skip the highlight, while the missed
					// filter still keeps it.
					if (((String)(((List<?>)callLog.get(position)).get(3))).equals("2"))
					{
						sw=3;
						((List)callLog.get(position)).set(3,"3");      // highlight the row and change type 2 to 3, so it is highlighted only once
						sw=4;
						row.setBackgroundColor(0x30FF7500);						
					}
				}
				else
				{
					AppCore.getInstance().log(2, "WARNING, calloglist SpecialAdapter getView position is bigger than historyTmp.size()");
					return row;
				}
					        
			    if (row!=null)
				{
					sw=6;
					LinearLayout recordBtnLayout=row.findViewById(R.id.call_log_row_layout);
					sw=7;
					// Applies style 3 to the row layout, using the host activity.
					AppCore.getInstance().applyStyle(tabActivity, recordBtnLayout, 3);            				    
				}
			}
			catch (Throwable e)
			{
			    AppCore.getInstance().logError(2, "calloglist SpecialAdapter getView ("+sw+")", e);
			}
			
			return row;
		}
		
		/**
		 * Always inflates R.layout.call_log_row; callers pass rows plus matching from keys and to
		 * view ids.
		 */
		public CallLogAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) 
		{
			super(context, data, R.layout.call_log_row, from, to);
		}
    }
        
	/**
	 * Opens CallLogDetails for the tapped call, passing name, number, date and type from the
	 * callLog entry at the same position; positions past the end are logged and ignored.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
    {
        try
        {           
		    AppCore.getInstance().log(4, "EVENT, calloglist onListItemClick");

    	    if (position>=callLog.size())
			{
			    AppCore.getInstance().log(2, "ERROR, calloglist onListItemClick ArrayOutOfBounds, position: "+Integer.toString(position)+"; callLog.length: "+callLog.size());
			    return;
			}
			
    		Intent myIntent = new Intent(getActivity(), CallLogDetails.class);
    		myIntent.putExtra("name", ((String)(((List<?>)callLog.get(position)).get(0))));
    		myIntent.putExtra("number", ((String)(((List<?>)callLog.get(position)).get(1))));
    		myIntent.putExtra("date", ((String)(((List<?>)callLog.get(position)).get(2))));
    		myIntent.putExtra("type",((String)(((List<?>)callLog.get(position)).get(3))));
    		startActivity(myIntent);    		
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "calloglist onListItemClick", e);
        }		
    }
    
	/**
	 * Row of the previous recording click; -1 means none yet.
	 */
	public int lastPosition=-1;
    /**
     * Whether the next click on lastPosition starts playback rather than stopping it.
     */
    public boolean recordStart=true;
    
    /**
     * Created on the first recording click, which runs on the UI thread, then reused for each icon
     * reset.
     */
    public Handler uiHandler=null;
    
    
    /**
     * Restores the recording icon 100 ms after RecClickHandle shows it pressed.
     */
    public Runnable recordIconResetTask=new Runnable()
    {
    	public void run()    
    	{
    		try
    		{
    			recordIcon.setImageResource(R.drawable.btn_callrec);
    		}
    		catch (Throwable e)
            {
                AppCore.getInstance().logError(2, "calloglist on UiTimer2 run", e);            
            }    		
    	}
    };
    
    
    /**
     * Click handler for a row's recording button: the button's parent is the row layout, whose
     * list position picks the callLog entry and whose first child is the icon.
     */
    public void RecClickHandle(View view)
	{
        try
        {            
    		final int position=getListView().getPositionForView((View) view.getParent());                        
            AppCore.getInstance().log(5, "EVENT, calloglist RecClickHandle onclick, position: "+position);
            recordIcon=(ImageView)(((LinearLayout) view.getParent()).getChildAt(0));
            recordIcon.setImageResource(R.drawable.btn_callrec_pressed);

            try
	        {
	        	if (uiHandler==null) uiHandler=new Handler();
	        	// Removing any pending reset first leaves a single one, timed from the latest
	        	// click.
	        	uiHandler.removeCallbacks(recordIconResetTask);
            	uiHandler.postDelayed(recordIconResetTask, 100);	        
	        }
	        catch (Throwable e)
	        {
	        	AppCore.getInstance().logError(2, "calloglist StartUiTimer2", e);
            }
            
            // Index 5 of the entry holds the recording file name.
            String filename=(String)((List<?>)callLog.get(position)).get(5);

            boolean start=true;
            
            // Toggles play and stop per row: a first click on row 4 gives start=true and
            // recordStart=false; a second click on row 4 gives start=false, a stop, and
            // recordStart=true; a click on a different row always starts.
            if ((lastPosition<0)||(lastPosition!=position)) start=true; else start=recordStart;
                    
            recordStart=!start;
            lastPosition=position;
            
            // Plays only when the entry has a file name and the SIP stack exists; the toggle state
            // still advances when it does not.
            if (filename!=null && filename.length()>0 && PhoneService.instance!=null && PhoneService.instance.sipStack!=null)
            {            
                AppCore.getInstance().log(2, "EVENT, calloglist playback call recording, start: "+Boolean.toString(start)+"; filename: "+filename);
                PhoneService.instance.sipStack.playRecording(filename, start);            
            }
                    
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist RecClickHandle",e);
        }			
	}
	
	
	
	/**
	 * Stores the creation time in PhoneService.createdTime and publishes this fragment as
	 * instance.
	 */
	@Override
    public void onCreate(Bundle icicle)
	{
		try
		{
		    super.onCreate(icicle);
			PhoneService.createdTime=SystemClock.elapsedRealtime();
		    instance=this;					
		}
		catch (Throwable e)
		{
		    AppCore.getInstance().logError(2, "calloglist onCreate", e);
		}		
	}
	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	}
	
    
	/**
	 * Builds the list once the view exists, since createCallLogList needs mainView and the
	 * ListView.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
        try
        {           
		    AppCore.getInstance().log(3, "EVENT, calloglist onViewCreated");
            createCallLogList();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "calloglist onViewCreated",e);
        }		
	}

	
	/**
	 * Rebuilds callLog from PhoneService.cachedPhoneList and appends one map per kept entry to
	 * rows; callers clear rows and set the adapter. The empty label follows the unfiltered cache,
	 * so a filter that hides every entry leaves it blank.
	 */
	public void populateList()
	{
		try
		{
			if (PhoneService.cachedPhoneList.size()<=0)	emptyView.setText(getResources().getString(R.string.no_call_log));
			else emptyView.setText("");
			
			// historyfilter: 0 all, 1 missed (type "2" or "3"), 2 incoming ("1"), 3 outgoing
			// ("0"); any other value keeps every entry.
			int historyFilter=AppCore.getInstance().getIntSetting("historyfilter",0,false);
			if (callLog!=null) callLog.clear(); 
			callLog=null;
			callLog = new ArrayList();  			
			
			for (int i=0;i<PhoneService.cachedPhoneList.size();i++)
			{
			    // Each clause is true unless its filter value is chosen, so only the chosen one
			    // restricts: with historyFilter=2 an entry of type "1" passes, and one of type "0"
			    // fails the second clause.
			    if ((historyFilter!=1 || PhoneService.cachedPhoneList.get(i).get(3).equals("2") || PhoneService.cachedPhoneList.get(i).get(3).equals("3")) && (historyFilter!=2 || PhoneService.cachedPhoneList.get(i).get(3).equals("1")) && (historyFilter!=3 || PhoneService.cachedPhoneList.get(i).get(3).equals("0")))
			        callLog.add(PhoneService.cachedPhoneList.get(i));
			}
						
			String[] numfilter=null;
			
			int numtype=0;
			// The number filter is PhoneService.lastErrorText split on commas; onStop clears it.
			if (PhoneService.lastErrorText!=null && PhoneService.lastErrorText.length()>0) numfilter=PhoneService.lastErrorText.split(","); 
			// numtype 0 means no number filter, 1 one exact number, 2 a set of numbers: "123"
			// gives 1, "123,456" gives 2, and "," splits to an empty array, so 0.
			if (numfilter!=null && numfilter.length>0)
			{
			    if (numfilter.length==1 && numfilter[0]!=null && numfilter[0].length()>0) numtype=1;
			    else
			    if (numfilter.length>1)
			    {
			        for (int i=0;i<numfilter.length;i++)
			            if (numfilter[i]==null) numfilter[i]="";
			        numtype=2;
			    }			    
			}			
			
            int accountsCount=AppCore.getAccountCount();
			String account_name="";			
			
			// Removing with i-- keeps the loop at the same index, which now holds the next entry,
			// so none is skipped and rows stays aligned with callLog.
			for (int i=0;i<callLog.size();i++)
			{ 
			    HashMap<String, Object> map = new HashMap<String, Object>();
			    
			    String phone=(String)((List<?>)callLog.get(i)).get(1);
			    if (phone==null) phone="";
			    
			    if (numtype!=1)
			    {			    
			        if (numtype>1)   //ha szures vanis es ketto, vagy tobb szurt szam van
			        {
			            boolean sameFound=false;
			            for (int j=0;j<numfilter.length;j++)
			            {
			                if (numfilter[j].equals(phone))
			                {
			                    sameFound=true;
			                    break;
			                }
			            }
			            if (!sameFound) { callLog.remove(i--); continue; }   //a foprogramba keruljunk kovetkezo kulso loop iterciojaba
			        }			            
			    }
			    else  // a single number in the filter
			    {
			        // Entries left out by the number filter produce no row and are dropped from callLog.
			        if (!numfilter[0].equals(phone)) { callLog.remove(i--); continue; }
			    }			
				
				// Missing fields get defaults, so the string calls and parsing below do not meet
				// null.
				String logType=(String)((List<?>)callLog.get(i)).get(3);
				String duration=(String)((List<?>)callLog.get(i)).get(4);
				String filename=(String)((List<?>)callLog.get(i)).get(5);
				String name=(String)((List<?>)callLog.get(i)).get(0);
				String date=(String)((List<?>)callLog.get(i)).get(2);
				
				if (logType==null) logType="";
				if (duration==null) duration="0";				
				if (filename==null) filename="";
				if (name==null) name="";
				if (date==null) date="0";
				
				// An account name is shown only when more than one account exists and the entry
				// has a seventh field.
				if (accountsCount>1)
				{
    				account_name="";
    				if (((List<?>)callLog.get(i)).size()>6)
    				{
    				    account_name=(String)((List<?>)callLog.get(i)).get(6);
    				    if (account_name==null) account_name="";
    				    account_name=account_name.trim();
    				}	
				}
				else account_name="";
				
				int callLen=0;
				
				if (duration.length()>0)       // nonzero if the call had a duration
				{
				    // Colons are stripped before parsing, with 0 passed as the fallback, so "1:05"
				    // gives 105 and "0:00" gives 0; only whether the result is above zero is used.
				    callLen=AppCore.parseInt(duration.replace(":", ""),0);
				}
								
				Integer calImage;
				
				// Outgoing calls of zero length get the failed icon, type "1" the incoming icon,
				// and every other type, "2" and "3" included, the missed icon.
				if (logType.equals("0"))
					calImage= callLen>0 ? R.drawable.icon_call_outgoing : R.drawable.icon_call_outgoing_failed;
				else
				if (logType.equals("1")) calImage=R.drawable.icon_call_incoming;
				else calImage=R.drawable.icon_call_missed;
		                
				map.put("call_type", calImage);
				// A play button appears only for calls with a length and a recording file;
				// otherwise a spacer takes its place.
				map.put("recording", callLen<=0||filename.length()<=0 ? R.drawable.spacer : R.drawable.btn_callrec);
				if (duration.length()>0) map.put("duration", getResources().getString(R.string.call_duration)+" "+duration);
				else map.put("duration", "");
				
				// When the name is just the number, the number line is blanked so it is not shown
				// twice.
				if (name.equals(phone)) phone="";

				map.put("name", name);
				map.put("number", phone);
				if (account_name.length()>0) map.put("account_name", account_name);					
				// The date string is parsed as a long, 0 when missing, and formatted for display.
				map.put("date", ""+AppCore.formatDate(AppCore.parseLong(date,0L)));
				
				rows.add(map);
			}
		        
		}
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist populateList",e);
        }		
	}


    /**
     * Clears the static log only when no newer fragment has taken over instance, and resets the
     * toggle so the next recording click starts playback.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            if(instance==this) instance=null;
	        lastPosition=0;
		    recordStart=true;
         
            if (instance==null && callLog!=null) callLog.clear(); 
            if (instance==null) callLog=null;
        
	        PhoneService.callLogActive=false;
            AppCore.getInstance().logEvent("EVENT, calloglist destroyed",5);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist onDestroy",e);
        }
    }
		
	/**
	 * Clears the static host only while it still points at this fragment's activity, and drops the
	 * inflated view.
	 */
	@Override
    public void onDestroyView()
    {
	    try
	    {
	        super.onDestroyView();
            if (tabActivity==getActivity()) tabActivity=null;
            if (mainView != null)
            {
                mainView=null;
                AppCore.getInstance().log(3, "EVENT, calloglist onDestroyView");
            }
        }
	    catch (Throwable e)
        {
            AppCore.getInstance().logError(3, "calloglist onDestroyView",e);
        }
    }
	
    /**
     * Marks the call log inactive and attaches an adapter over the emptied rows, so the list shows
     * nothing until a later rebuild.
     */
    @Override
    public void onPause()
    {
        try
        {
            super.onPause();
            PhoneService.callLogActive=true;
            
            AppCore.getInstance().logEvent("EVENT, calloglist paused",5);
            
            PhoneService.callLogActive=false;
            
            // empty the list while paused
            CallLogAdapter adapter=new CallLogAdapter(getActivity(), rows,
                    new String[] { "call_type","name", "number","date","recording","duration","account_name" },
                    new int[] { R.id.call_type,R.id.name, R.id.number,R.id.date,R.id.callrec,R.id.duration,R.id.account_name });
            // Clearing after the adapter is built still empties it, because SimpleAdapter reads
            // the rows list itself.
            rows.clear();
            setListAdapter(adapter);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist destroy",e);
        }
    }
	
    /**
     * Clearing PhoneService.lastErrorText removes the number filter for the next populateList.
     */
    @Override
    public void onStop()
    {
        try
        {
            super.onStop();
            PhoneService.callLogActive=false;
            
            AppCore.getInstance().logEvent("EVENT, calloglist stopped",5);
            
            PhoneService.lastErrorText="";                    
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist stop",e);
        }
    }
    
    
    /**
     * Marks the call log active, then after 110 ms loads the stored log if needed, rebuilds the
     * list and shows the status text captured here on the current TabAct.
     */
    @Override
    public void onResume()
    {
        try
        {
            super.onResume();
            PhoneService.callLogActive=true;
                        
            PhoneService.createdTime=SystemClock.elapsedRealtime();
            AppCore.getInstance().logEvent("EVENT, calloglist resumed",5);
            
            // Captured now so the delayed task shows the status as it was at resume time, even if
            // it changes within the delay.
            final String cTxt=TabAct.currentStatusText;
            final String cKind=TabAct.currentStatusKind;
            
            new Handler().postDelayed(new Runnable() 
            {
                public void run() 
                {
                    try
                    {
                        // The stored log is read only while PhoneService.phoneListLoaded is false, and
                        // the flag is then set so later resumes skip the read.
                        if (!PhoneService.phoneListLoaded && AppCore.callLogExists(AppCore.getInstance().getContext())) {
                            PhoneService.cachedPhoneList= AppCore.readCallLog(AppCore.getInstance().getContext());                      
                            PhoneService.phoneListLoaded=true;            
                        }
                        
                        createCallLogList(); // refresh the call log list
        
        			    TabAct currentTabAct = TabAct.instance;          
                
                		if (currentTabAct != null)
                            currentTabAct.displayStatus(cTxt,cKind);
                    }
                    catch (Throwable e)
                    {             
                       AppCore.getInstance().logError(2, "calloglist resume inner run",e);
                    }        			
                }
            }, 110);            
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist resume",e);
        }
    }
	
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
    try
        {
        	super.onConfigurationChanged(newConfig);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist onConfigurationChanged",e);
        }
    }
    
    
    /**
     * Single-choice dialog over the four type filters; a pick stores historyfilter, rebuilds the
     * list and closes the dialog.
     */
    public void showFilterDialog()
    {
    	try
    	{
            AppCore.getInstance().log(5, "EVENT, calloglist FilterPopup exec");    	    
    	    
            String[] items={getResources().getString(R.string.call_log_all),getResources().getString(R.string.call_log_missed),getResources().getString(R.string.call_log_incoming),getResources().getString(R.string.call_log_outgoing)};
            int i=0;
            // Stored values outside 0 to 3 leave item 0, all, checked.
            switch (AppCore.getInstance().getIntSetting("historyfilter",0,false))
            {
            	case 0: i=0;break;
            	case 1: i=1;break;
            	case 2: i=2;break;
            	case 3: i=3;break;
            }
            
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(getResources().getString(R.string.call_log_filter_title));
            adb.setSingleChoiceItems(items,i, new DialogInterface.OnClickListener() 
            {
                public void onClick(final DialogInterface dialog, final int which) 
                {
                    if (which == 0)   	AppCore.getInstance().setSetting("historyfilter","0");
                    else
                    if (which == 1)   	AppCore.getInstance().setSetting("historyfilter","1");
                    else
            	    if (which == 2) 	AppCore.getInstance().setSetting("historyfilter","2");
            	    else
            	    if (which == 3)     AppCore.getInstance().setSetting("historyfilter","3");
            	    
            	    AppCore.getInstance().log(5, "EVENT, calloglist FilterPopup selected: "+Integer.toString(which)); 
            	  
                    refreshList();
                    dialog.dismiss();
                }
            });
            adb.setNegativeButton(getResources().getString(R.string.btn_cancel), new DismissListener());
            AlertDialog ad = adb.create();
            ad.show();		    
    	}
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist Filter",e);
        }    	
    }
	

    /**
     * Asks for confirmation, then empties the cache, the filtered log and the stored file before
     * rebuilding the list; cancel only logs and closes.
     */
    public void clearCallLog()
	{
		 try
		 {
			    String title=getResources().getString(R.string.call_log_clear);
			    String msg=getResources().getString(R.string.call_log_clear_msg);
			    
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) 
					{
	                    AppCore.getInstance().log(5, "EVENT, calloglist ClearCallLog ok onclick");  
	                    
					    // The cache is emptied before the rebuild, so populateList finds no
					    // entries and shows the no-call-log text.
					    PhoneService.cachedPhoneList.clear();
						callLog.clear();						
						AppCore.deleteCallLog(AppCore.getInstance().getContext());
											
						createCallLogList();
			            refreshList();
					}
				});
				builder.setNegativeButton(getResources().getString(R.string.btn_cancel),new ClearCancelListener());
				AlertDialog alert = builder.create();

				alert.setTitle(title);
				alert.setIcon(R.drawable.icon_warning);
				alert.show();
		 }
         catch (Throwable e)
         {
             AppCore.getInstance().logError(2, "calloglist ClearCallLog",e);
         }
	}
	
	
	/**
	 * Inflates the list layout into mainView, prepares the host activity and starts PhoneService
	 * if it is not running; the host must be a TabAct, otherwise the cast throws and null is
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
        try
        {           
            mainView = inflater.inflate(R.layout.call_log_list, container, false);
		
			AppCore.getInstance().prepareActivity(getActivity(),"");
									
			AppCore.getInstance().log(3, "EVENT, calloglist onCreateView");
			
			tabActivity=(TabAct)getActivity();			
			
			if (PhoneService.instance==null)  AppCore.getInstance().ensureServiceStarted(getActivity(),"calloglist onCreateView");
		    		    
		    return mainView;    	
		        
		}
	    catch (Throwable e)
	    {
	        AppCore.getInstance().logError(3, "calloglist onCreateView",e);
	        return null;
	    }
	}
	
	
	/**
	 * Marks the call log active, hides missed call notifications, refills rows through
	 * populateList, attaches a new adapter and installs the long-click menu; sw tells the caught
	 * error log which step failed.
	 */
	public void createCallLogList()
	{
	    int sw=1;
	    
	    try
	    {
	    	PhoneService.callLogActive=true;
	    	
	    	sw=2;
	    	try
	    	{
	    	    if (mainView == null) AppCore.getInstance().log(2, "ERROR, calloglist getFview main view is NULL");
	    	}
	    	catch (Throwable e)
	    	{
	    	    AppCore.getInstance().logError(3, "calloglist getFview",e);
	    	}
	    	
            // Throws when mainView is null, which the outer catch logs with sw at 2, skipping the
            // rest.
            emptyView = (TextView) mainView.findViewById(R.id.call_log_empty);            	
            if (PhoneService.missedCallNotified && PhoneService.instance!=null)  // hide the missed call notification
            {
                sw=3;
                PhoneService.instance.hideCallNotifications();        	    
            }

            sw=4;
            AppCore.getInstance().logEvent("EVENT, calloglist created",5);
                
            sw=5;
            CallLogAdapter adapter=new CallLogAdapter(getActivity(), rows,
                new String[] { "call_type","name", "number","date","recording","duration","account_name" },
                new int[] { R.id.call_type,R.id.name, R.id.number,R.id.date,R.id.callrec,R.id.duration,R.id.account_name });
                
            sw=6;
            if (rows!=null) rows.clear();
            sw=7;
            populateList();
            sw=8;

            sw=9;
            setListAdapter(adapter);
            sw=10;
            getListView().setOnCreateContextMenuListener(this);
            sw=11;
            getListView().setTextFilterEnabled(false);

            sw=12;
            // Long press offers editing or saving the contact, chosen by whether
            // Call.getContactName finds a name for the number, and deleting the entry;
            // CallLogOptionsListener gets the position to act on.
            getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		    {
		        public boolean onItemLongClick(AdapterView<?> a, View v, final int position, long id) 
		        {
					try
					{
	                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	                                                                             
	                    builder.setTitle((String)((List<?>)callLog.get(position)).get(0));
	                        
	                    String[] items={"",""};
	                    String number=(String)((List<?>)callLog.get(position)).get(1);
	                    if (Call.getContactName(number,false).length()>0) items[0]=getResources().getString(R.string.calllog_edit_ct).trim();
	                    else items[0]=getResources().getString(R.string.calllog_save_to_ct).trim();
	                    items[1]=getResources().getString(R.string.calllog_delete).trim(); 
	           
	                    builder.setItems(items, new CallLogOptionsListener(CallLogFragment.this,items,number,position));
	
	                    AlertDialog alert = builder.create();
	                    alert.show();            	        		
						return true;  // consume the long click
                    }		
	                catch (Throwable e)
	                {			
	                    AppCore.getInstance().logError(2, "calloglist ListItemOptionsMenu",e);
	                    return true;
	                }                        
                    
		        }
		    });
	    }
		catch (Throwable e)
		{
            AppCore.getInstance().logError(2, "calloglist CreateCallLogList "+sw,e);
		}
	}
	
	
	/**
	 * Rebuilds rows from the current filters and rebinds the list, as the filter and clear dialogs
	 * need after changing the data.
	 */
	public void refreshList()
	{
        try
        {           
        	CallLogAdapter adapter=new CallLogAdapter(getActivity(), rows,
                    new String[] { "call_type","name", "number","date","recording","duration","account_name" },
                    new int[] { R.id.call_type,R.id.name, R.id.number,R.id.date,R.id.callrec,R.id.duration,R.id.account_name });
            if (rows!=null) rows.clear();
        	
        	setListAdapter(adapter);
            populateList();
            setListAdapter(adapter);
            getListView().setOnCreateContextMenuListener(this);
            getListView().setTextFilterEnabled(false);       
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logError(2, "calloglist list refresh",e);
        }                    	
	}
}

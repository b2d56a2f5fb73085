/*
 * Activity that lists speed-dial entries. SpeedDialAdapter builds each row from one map in
 * speedDialEntries, read under the keys "digit", "name" and "phone". onResume attaches a new
 * adapter through populateList, and onPause swaps in another adapter and empties the list, so rows
 * hold data only while the screen is in the foreground. A row's edit control goes through
 * EditSpeedDialOnClick, which finds the row position and opens showEditDialog. The lifecycle
 * callbacks share static PhoneService fields: the creation and last-interaction timestamps and the
 * echoCancelEnabled flag.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppCore;

public class SpeedDial extends ListActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
	 * newer instance created before an older one is destroyed keeps its reference.
	 */
	public static SpeedDial instance = null;
	
	/**
	 * Backing data for the list, one map per row keyed by "digit", "name" and "phone"; the
	 * adapters in populateList and onPause are both built over this same list object.
	 */
	public final ArrayList<HashMap<String, Object>> speedDialEntries = new ArrayList<>();

    @Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
	   		super.onCreate(savedInstanceState);
			// Uses the boot-relative clock, which keeps counting through deep sleep; onResume
			// stamps the same field again.
			PhoneService.createdTime = SystemClock.elapsedRealtime(); 
			AppCore.getInstance().registerActivity(this);
			AppCore.getInstance().setupActivity(this,"");
			
			setContentView(R.layout.speed_dial_list);
			AppCore.trackScreen(this);
			instance = this;

			TextView add = findViewById(R.id.speed_dial_empty);

			// ------------------ layout_1 ---------------------

			View v = findViewById(R.id.layout_edit);
			// Both views are cast to LinearLayout, so changing either one's type in the layout
			// throws here, and the catch below only logs it.
			AppCore.getInstance().applyLayoutMode(this, (android.widget.LinearLayout) v, 0);

			v = findViewById(R.id.speeddial_layout_1);
			AppCore.getInstance().applyLayoutMode(this, (android.widget.LinearLayout) v, 0);

		}
		catch (Throwable ignored)
		{
			AppCore.getInstance().logException(2, "speeddial onCreate",ignored);
		}
	}
	
    @Override
	public final void onTrimMemory(int level)
    {
    	super.onTrimMemory(level);
    	// Forwards the trim level, tagged with this screen's name, only while the service instance
    	// exists.
    	if (PhoneService.instance!=null) PhoneService.instance.onTrimMemoryRestart(level,"speeddial");
   	}   

    @Override
	public final void onResume()
	{
		try
		{
	   		super.onResume();
			
			PhoneService.echoCancelEnabled = true;

			PhoneService.createdTime = SystemClock.elapsedRealtime(); 
			AppCore.getInstance().logEvent("EVENT, speeddial resumed",5);


			// Runs on every resume because onPause empties speedDialEntries and replaces the
			// adapter.
			populateList();
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial resume",e);
		}
	}  

    @Override
	public final void onUserInteraction()
	{
		try
		{
			// Any touch or key event on this screen resets the shared idle timestamp to now.
			PhoneService.lastIdleTime = SystemClock.elapsedRealtime(); 
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(3, "speeddial onUserInteraction",e);
		}
	}
	
	public void EditSpeedDialOnClick(View view)
	{
		try
		{
			// The clicked control sits directly inside the row view, so its parent is the view the
			// ListView can map to a position.
			View par = (View)view.getParent();  //R.layout.speed_dial_row
			ListView list = getListView();
			// Gives ListView.INVALID_POSITION (-1) when the parent is not a currently shown row,
			// and that value is passed on unchanged.
			int index = list.getPositionForView(par);			

			showEditDialog(index);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial EditSpeedDialOnClick", e);
		}
	}
	
	public final void populateList()
	{
		try
		{
			PhoneService.echoCancelEnabled = true;
			
			AppCore.getInstance().logEvent("EVENT, speeddial created",5);
			
			// Keys and view ids pair up by index: "digit" fills R.id.digit, "name" fills R.id.name
			// and "phone" fills R.id.phone; the row layout is fixed inside SpeedDialAdapter.
			SpeedDialAdapter adapter = new SpeedDialAdapter(SpeedDial.this, speedDialEntries, new String[] {"digit","name","phone"}, new int[] { R.id.digit, R.id.name, R.id.phone });

			setListAdapter(adapter);
			
	        registerForContextMenu(getListView());
	        
	        getListView().setTextFilterEnabled(false);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial CreateSpeedDialList",e);
		}
	}

	public final void showEditDialog(int num)
	{
		try
		{
	   		// The dialog gets no buttons; with setCancelable(true) the back key closes it.
	   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);  
			
			String htmlText = "".replace("#", "#"+Integer.toString(num));
			
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Content comes from adialog_speed_dial, which holds the message view and the name and
			// number fields looked up below.
			View layout = inflater.inflate(R.layout.adialog_speed_dial,(ViewGroup) findViewById(R.id.root_layout));
			
			TextView msg = (TextView) layout.findViewById(R.id.speed_dial_msg);
			EditText name = (EditText) layout.findViewById(R.id.speed_dial_name);
			EditText phone = (EditText) layout.findViewById(R.id.speed_dial_number);
			
			msg.setText(htmlText);
			
			builder.setView(layout);
			
			AlertDialog alert = builder.create();
			alert.setTitle("");
			alert.setIcon(R.drawable.dropdown);
			alert.show();
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial EditSpeedDialEntry",e);
		}
	}
	
    @Override
	public final void onConfigurationChanged(Configuration newConfig)
    {
    	try
    	{
        	super.onConfigurationChanged(newConfig);
    	}

		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial onConfigurationChanged",e);
		}
       
    }
    
    @Override
	public final boolean onCreateOptionsMenu(Menu menu)
    {    	
		// When this activity runs embedded in a parent activity, the parent builds the options
		// menu; standalone it returns true with no items added.
		if (this.getParent()!=null) return this.getParent().onCreateOptionsMenu(menu);
		return true;
    }        

    @Override
	public final void onDestroy ()
	{
		try
		{
			super.onDestroy();

			if (instance==this) instance = null;
			
			PhoneService.echoCancelEnabled = false;
			
			AppCore.getInstance().logEvent("EVENT, speeddial destroyed",5);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial onDestroy", e);
		}
		
	}
    
    @Override
	public final void onListItemClick(ListView l, View v, int position, long id)
    {
		try
		{
			super.onListItemClick(l, v, position, id);
	        
			AppCore.getInstance().logMessage(4, "EVENT, speeddial onListItemClick");
		}

		catch (Throwable e)
		{
			AppCore.getInstance().logException(3, "speeddial onListItemClick", e);
		}
    }
    
   @Override
	public final boolean onMenuItemSelected (int featureId, MenuItem item)
	{
 	   	try
 	   	{
			// Selections go to the parent activity when there is one, as in onCreateOptionsMenu;
			// false is returned only after an exception has been logged.
			if (this.getParent()!=null) return this.getParent().onMenuItemSelected(featureId, item);
			return super.onMenuItemSelected(featureId, item);
 	   	}

		catch (Throwable e)
		{
			AppCore.getInstance().logException(3, "speeddial onMenuItemSelected", e);
		}
 	   	return false;
	}
     

    @Override
	public final void onPause()
	{
		try
		{
	   		super.onPause();
			PhoneService.echoCancelEnabled = false;
	   		
			AppCore.getInstance().logEvent("EVENT, speeddial paused", 5);

			// The new adapter is built over speedDialEntries, and the list is emptied before the
			// adapter is attached, so the paused screen holds no row data.
			SpeedDialAdapter adapter = new SpeedDialAdapter(SpeedDial.this, speedDialEntries, new String[] {"digit","name","phone"}, new int[] { R.id.digit, R.id.name, R.id.phone });
			
			speedDialEntries.clear();

			setListAdapter(adapter);
			
			AppCore.getInstance().logEvent("EVENT, speeddial destroyed",5);
		}
		catch ( Throwable e )
		{
			AppCore.getInstance().logException(2,"speeddial destroy", e );
		}

	}
	    	
    @Override
	public final void onRestart()
	{
		try
		{
	   		super.onRestart();
	   		
			PhoneService.echoCancelEnabled = true;		
			
			AppCore.getInstance().logEvent("EVENT, speeddial restarted",5);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial onRestart", e);
		}	
	}
	
    @Override
	public final void onStop()
	{
		try
		{
	   		super.onStop();
	   		
			PhoneService.echoCancelEnabled = true;	   		
			
			AppCore.getInstance().logEvent("EVENT, speeddial stopped",5);
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "speeddial stop", e);
		}	
	}

    public static final class SpeedDialAdapter extends SimpleAdapter
	{
    	
    	public SpeedDialAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to)
    	{
    		// The row layout is fixed to speed_dial_row; callers pass only the data and the
    		// key-to-view mapping.
    		super(context, data, R.layout.speed_dial_row , from, to);
    	}
	}
}

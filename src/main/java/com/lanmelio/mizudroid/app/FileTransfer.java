/*
 * Lets the user pick a file and a destination, uploads the file over FTP and then sends the
 * destination a chat message with the file's web link. onCreate wires three buttons. The choose
 * button checks storage or media permissions, then calls openFileChooser. onActivityResult
 * resolves the picked Uri to a path through getFilePath and getDataColumn. The send button parses
 * the FTP settings into FtpUploadThread's static fields, then schedules the toast and chat tasks.
 * PhoneService.autoAnswer is kept true while the screen is visible and false once it pauses, stops
 * or is destroyed. The static instance points at the live screen.
 */
package com.lanmelio.mizudroid.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import opus.AppInfo;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import permcheck.SelfPermissionChecker;
import permrequest.PermissionRequester;

import app.log.AppCore;
import app.log.FtpUploadThread;
import app.log.MediaPermissionRequest;
import app.log.SendFileTask;
import app.log.ShowSentToastTask;
import app.log.StoragePermissionRequest;

public class FileTransfer extends MyBaseActivity
{
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to that same object, so
	 * a newer screen's reference survives an older one's teardown.
	 */
	public static FileTransfer instance = null;

	public EditText destinationField = null;	
	public TextView filePathView = null;
	public ImageButton contactSelectButton = null;
	public Button chooseFileButton = null, sendFileButton = null;
	/**
	 * Full local path of the chosen file; the view shows only its last segment, but uploads use
	 * this value.
	 */
	public String filePath = "";
    /**
     * Destination and path of the last upload started, compared case-insensitively to refuse an
     * immediate repeat; onDestroy resets both.
     */
    public String lastDestination = "";
    public String lastFilePath = "";

	/**
	 * Maps a picked Uri to a filesystem path, or returns null when no branch matches or any step
	 * throws. For example, an external-storage document id "primary:Download/a.pdf" splits into
	 * "primary" and "Download/a.pdf", giving the external storage directory plus
	 * "/Download/a.pdf". A non-primary volume falls through to null.
	 */
	public static String getFilePath(Context context, Uri uri) 
	{
		try
		{
		    // Document Uris are only recognised on KitKat and later; older versions and plain Uris
		    // go to the scheme checks below.
		    if( (AppConfig.getSdkVersion() >= Build.VERSION_CODES.KITKAT) && DocumentsContract.isDocumentUri(context, uri))
		    {
			        // ExternalStorageProvider
			        if("com.android.externalstorage.documents".equals(uri.getAuthority())){
			            final String docId = DocumentsContract.getDocumentId(uri);
			            final String[] split = docId.split(":");
			            final String type = split[0];
			
			            if("primary".equalsIgnoreCase(type)){
			                return Environment.getExternalStorageDirectory() + "/" + split[1];
			            }
			        }
			        // DownloadsProvider
			        else if("com.android.providers.downloads.documents".equals(uri.getAuthority()))
			        {
			            final String id = DocumentsContract.getDocumentId(uri);
			            // The downloads document id must parse as a long; a non-numeric id throws
			            // and is caught below, giving null.
			            final Uri contentUri = ContentUris.withAppendedId(
			                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
			            return getDataColumn(context, contentUri, null, null);
			        }
			        // MediaProvider
			        else if("com.android.providers.media.documents".equals(uri.getAuthority()))
			        {
			            // A media id such as "image:42" selects the image table and queries the
			            // row whose _id is "42". A type other than image, video or audio leaves
			            // contentUri null.
			            final String docId = DocumentsContract.getDocumentId(uri);
			            final String[] split = docId.split(":");
			            final String type = split[0];
			
			            Uri contentUri = null;
			            if("image".equals(type)){
			                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			            }else if("video".equals(type)){
			                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			            }else if("audio".equals(type)){
			                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			            }
			
			            final String selection = "_id=?";
			            final String[] selectionArgs = new String[]{split[1]};
			
			            return getDataColumn(context, contentUri, selection, selectionArgs);
			        }
			    }
			    // MediaStore (and general)
			    else if("content".equalsIgnoreCase(uri.getScheme()))
			    {
			        // Google Photos: return the remote address
			        if("com.google.android.apps.photos.content".equals(uri.getAuthority()))
			            return uri.getLastPathSegment();
			
			        // Any other content Uri is queried directly for its _data column.
			        return getDataColumn(context, uri, null, null);
			    }
			    // File
			    else if("file".equalsIgnoreCase(uri.getScheme()))
			    {
			        return uri.getPath();
			    }
		}
		catch (Throwable e) 
		{
			AppCore.getInstance().logException(2, "phone GetFilePath", e);	
		}
	    return null;
	}
	
	/**
	 * Reads the _data column of the first row matching the query, or returns null when the cursor
	 * is null or empty. Query exceptions are not caught here and reach the caller, but the finally
	 * block closes the cursor on every path, including the early return.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) 
	{
	    Cursor cursor = null;
	    final String column = "_data";
	    final String[] projection = {column};
	
	    try
	    {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
	                null);
	        if(cursor != null && cursor.moveToFirst()){
	            final int column_index = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(column_index);
	        }
	    }
		finally
		{
		    if(cursor != null)
		        cursor.close();
	    }
	    return null;
	}
	
	/**
	 * Registers this screen and applies the app's window settings before and after inflating the
	 * layout. It prefills the destination from the "destination" extra, then attaches the three
	 * button handlers. Any exception is logged, which can leave the screen partly set up.
	 */
	@Override
    public final void onCreate(Bundle savedInstanceState)
	{
		String destination = "";
		try
		{
		    super.onCreate(savedInstanceState);	
			FileTransfer.instance = this;
			// Creation time is reset here and again in onResume.
			PhoneService.createdTime = SystemClock.elapsedRealtime();

			AppCore.getInstance().attachActivity(this);
			
			AppCore.getInstance().prepareActivity(this, "");
			setContentView(R.layout.filetransfer);
			
            AppCore.prepareWindow(this);
        	AppCore.getInstance().applyActivitySettings(this);
			
			PhoneService.autoAnswer = true;
			AppCore.getInstance().logEvent("EVENT, filetransfer created", 5);

            Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				destination = extras.getString("destination");
			}
						
			destinationField = findViewById(R.id.destination);
			filePathView = findViewById(R.id.filepath);
			contactSelectButton = findViewById(R.id.btn_ct_sel);
			chooseFileButton = findViewById(R.id.btn_choose_file);
			sendFileButton = findViewById(R.id.btn_send_file);
			
			// A missing or empty extra leaves the field as the layout defines it.
			if(destination != null && destination.length()>0)
			{
				destinationField.setText(destination);
			}
			
		    // Leaves this screen for the contacts tab of TabAct. Before starting it, the handler
		    // sets PhoneService.authFailed and sets userName to "filetransfer".
		    contactSelectButton.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public final void onClick(View view)
		        {
		        	try
		        	{
		        		FileTransfer.this.finish();
		        		
		        		PhoneService.authFailed = true;
		        		PhoneService.userName = "filetransfer";
		        		
		        		Intent intent = new Intent(FileTransfer.instance, TabAct.class);
		                intent.putExtra("tab", "contacts");
		        		FileTransfer.this.startActivity(intent);
					}
					catch (Throwable e) 
					{
						AppCore.getInstance().reportException(3, "set onclick for view fffffiiii", e);
					}
		        }
		    });

            // Opens the chooser at once if every needed permission is held. If none of them needs
            // a rationale, it asks for all of them with request code 10449, handled in
            // onRequestPermissionsResult. Otherwise it shows the rationale toast and repeats the
            // request 3 seconds later through a posted task.
            chooseFileButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    FileTransfer fileTransfer = FileTransfer.this;
                    try
                    {
                        boolean hasAllPermissions;
                        // Android 13 and later check the three granular media permissions plus
                        // write access; older versions check read and write external storage.
                        if(AppConfig.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU)
                        {
                            hasAllPermissions = SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                                    && SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                                    && SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED
                                    && SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                            if (hasAllPermissions)
                                fileTransfer.openFileChooser();
                            else if (!PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.READ_MEDIA_IMAGES) &&
                                    !PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.READ_MEDIA_VIDEO) &&
                                    !PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.READ_MEDIA_AUDIO) &&
                                    !PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                PermissionRequester.request(fileTransfer, new String[]{
                                        Manifest.permission.READ_MEDIA_IMAGES,
                                        Manifest.permission.READ_MEDIA_VIDEO,
                                        Manifest.permission.READ_MEDIA_AUDIO,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 10449);
                            else
                            {
                                Toast toast = Toast.makeText(fileTransfer, AppInfo.messagePrefix + " " + fileTransfer.getResources().getString(R.string.perm_rationale_filetrnasf), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();

                                new Handler().postDelayed(new MediaPermissionRequest(fileTransfer), 3000L);
                            }
                        }
                        else
                        {
                            hasAllPermissions = SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && SelfPermissionChecker.check(MyApplication.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                            if (hasAllPermissions)
                                fileTransfer.openFileChooser();
                            else if (!PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                    !PermissionRequester.shouldShowRationale(fileTransfer, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                PermissionRequester.request(fileTransfer, new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 10449);
                            else
                            {
                                Toast toast = Toast.makeText(fileTransfer, AppInfo.messagePrefix + " " + fileTransfer.getResources().getString(R.string.perm_rationale_filetrnasf), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                toast.show();

                                new Handler().postDelayed(new StoragePermissionRequest(fileTransfer), 3000L);
                            }
                        }
                    }
                    catch(Throwable e)
                    {
                        AppCore.getInstance().logException(2, "filetransfer ChooseFilePermission", e);
                    }

                }
            });
            
            // Validates the destination and the chosen file, refuses an exact repeat of the
            // previous upload, then configures and starts the FTP upload. Each failed check ends
            // in one centred toast: no destination, no file, or a repeat.
            sendFileButton.setOnClickListener(new View.OnClickListener()
		    {
		        @Override
		        public final void onClick(View view)
		        {
		        	try
		        	{
                        Toast toast = null;
		        		String destinat = destinationField.getText().toString();
		        		// A destination of only spaces counts as empty.
		        		if(destinat != null && destinat.trim().length() >= 1)
		        		{
		        			if(filePath != null && filePath.length() >= 1)
		        			{
		        				destinat = destinat.trim();
		        			    filePath = filePath.trim();
		        			    // do not send the same file to the same destination twice in a row
		        			    if(lastDestination == null || !lastDestination.equalsIgnoreCase(destinat) || lastFilePath == null || !lastFilePath.equalsIgnoreCase(filePath)) 
		        			    {
		        			        lastDestination = destinat;
		        			        lastFilePath = filePath;
		        				        
			        				// Keeps only the name after the last slash, e.g.
			        				// "/sdcard/Download/a.pdf" gives "a.pdf"; a path whose only
			        				// slash is at index 0 stays unchanged.
			        				String idx = filePath;
					        		int k = idx.lastIndexOf("/");
					        		if(k>0)
					        		{
					        			idx = idx.substring(k+1);
					        		}
					        		
					        		String myuser = AppCore.getInstance().getSetting("sipusername", false);
					        		String mypass = AppCore.getInstance().getSetting("password", false); 
					        		String serveraddress = AppCore.getInstance().getSetting("serveraddress_user", false);
					        		// The remote folder is a hash of the own account name,
					        		// password, server address and destination, so one sender and
					        		// destination pair always maps to the same folder.
					        		String folder = AppCore.getInstance().computeHash(myuser+mypass+serveraddress+(destinat == null ? "" : destinat)+"539249178376");
					        		idx = AppCore.encodeName(idx);
					        		folder = AppCore.encodeName(folder);

					        		// FTP address format: host:user@ip:port
					        		String host = AppConfig.fileTransferFtp.substring(0,AppConfig.fileTransferFtp.indexOf(":")); 
					        		String user = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.indexOf(":")+1,AppConfig.fileTransferFtp.indexOf("@"));
					        		String ip = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.indexOf("@")+1,AppConfig.fileTransferFtp.lastIndexOf(":"));
					        		String p = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.lastIndexOf(":")+1);
					        		
					        		FtpUploadThread.serverIp = ip; 
					        		
					        		// Port 21 is used unless the port text is a number.
					        		FtpUploadThread.serverPort = 21;
					        		if(p != null && p.length()>0 && AppCore.isNumber(p))
					        		{
					        			FtpUploadThread.serverPort = AppCore.toInt(p, FtpUploadThread.serverPort);
					        		}
					        		FtpUploadThread.serverHost = host; 
					        		FtpUploadThread.userName = user;
					        		FtpUploadThread.remotePath = folder+"/"+idx; 
					        		FtpUploadThread.extraInfo = "";
					        		FtpUploadThread.tag = "filetransfer";
					        		FtpUploadThread.localPath = filePath;
					        		// Raised after every other upload field is assigned, so they
					        		// are all in place when the flag is seen.
					        		FtpUploadThread.startRequested = true;
					        		
						    		// The web base falls back to fileTransferUrl when
						    		// fileTransferWeb is empty; the optional replacement applies
						    		// only when both its parts are non-empty.
						    		String remoteurl = AppConfig.fileTransferWeb;
						    		if(remoteurl.length()<1)remoteurl = AppConfig.fileTransferUrl;

						    		if(AppConfig.urlReplaceFrom != null && AppConfig.urlReplaceFrom.length() > 0 && AppConfig.urlReplaceTo != null && AppConfig.urlReplaceTo.length() > 0)
					        		{
					        			if(remoteurl.indexOf(AppConfig.urlReplaceFrom)>=0)
					        			{
					        				remoteurl = remoteurl.replace(AppConfig.urlReplaceFrom, AppConfig.urlReplaceTo);
					        			}
					        		}
					        		
					        		// A separator is added unless the base already ends in '/' or
					        		// '\', e.g. "share" becomes "share/" and then
					        		// "share/<folder>/a.pdf".
					        		if(remoteurl.length()>0 && remoteurl.charAt(remoteurl.length()-1) != '/' && remoteurl.charAt(remoteurl.length()-1) != '\\')
					        		{
					        			remoteurl += "/";
					        		}
					        		remoteurl += folder+"/"+idx; 
					        		
                                    AppCore.getInstance().log(4, "EVENT, filetransfer SendFile dest: "+destinat+", file: "+idx+", ffilepath: "+filePath+", transferpath: "+remoteurl);
					        		
					        		// The sent toast appears after 1 second; the chat message, the
					        		// own user name plus the localized label and the link, is sent
					        		// to the destination after 4 seconds.
					        		new Handler().postDelayed(new ShowSentToastTask(FileTransfer.this), 1000);
					        		myuser += " " + getResources().getString(R.string.fitransfer_chat) + ": " + remoteurl;
					        		new Handler().postDelayed(new SendFileTask(destinat, myuser), 4000);
					        		
					        		// Only the displayed name is cleared; filePath keeps its
					        		// value, which is why the repeat check above can trigger.
					        		filePathView.setText("");
					        		return;
		        			    } else
		        			    {
                                    AppCore.getInstance().log(2, "WARNING, filetransfer SendFile not sending same file to: " + destinat + "; filepath: "+filePath);
		        			    	toast = Toast.makeText(FileTransfer.this, getResources().getString(R.string.fitransfer_warn), Toast.LENGTH_LONG);
		        			    }
		        			}
		        			else
		        			{
		        				toast = Toast.makeText(FileTransfer.this, getResources().getString(R.string.filetransfer_selfile), Toast.LENGTH_LONG);
		        			}
		        		}
		        		else
		        		{
		        			toast = Toast.makeText(FileTransfer.this, getResources().getString(R.string.filetransfer_seldest), Toast.LENGTH_LONG);
		        		}
                        // Reached only through one of the three failure branches, each of which
                        // assigns toast.
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
		        	}
		        	catch(Throwable e)
		        	{
		        		AppCore.getInstance().logException(2, "filetransfer SendFile", e);	
		        	}
				}
			});

		}
		catch (Throwable e) 
		{
			AppCore.getInstance().logException(2, "filetransfer create", e);	
		}
    }

	@Override
    public final void onUserInteraction()
	{
    	try
		{
    		// Every touch or key press refreshes the shared idle timestamp.
    		PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
		}
		catch (Throwable e) 
		{
			AppCore.getInstance().logException(3, "filetransfer onUserInteraction", e);
		}
    }
	
	/**
	 * Asks for any openable content through a system chooser, using request code 0 to match
	 * onActivityResult. With no app able to handle the intent, it shows a toast and logs the
	 * failure.
	 */
	public final void openFileChooser()
	{
		try
		{
	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("*/*");
	        intent.addCategory(Intent.CATEGORY_OPENABLE);
		    try 
		    {
		        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.filechooser_title)), 0);
		    } 
		    catch (ActivityNotFoundException ex)
		    {
		    	Toast toast = Toast.makeText(this, getResources().getString(R.string.filemanages_msg), Toast.LENGTH_LONG);
		    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
		    	AppCore.getInstance().logException(2, "filetransfer ChooseFile ActivityNotFoundException", ex);	
		    }
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer ChooseFile", e);	
		}
	}
	
    /**
     * Handles only request code 0 with RESULT_OK; a cancelled pick changes nothing.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    try
		{
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 0) 
			{
				if (resultCode == RESULT_OK) 
				{
					Uri uri = data.getData();
					if (uri != null) 
					{
						// instance is passed as the context and is expected to be this screen.
						String path = getFilePath(instance,uri);
						if(path != null && path.length() > 0)
						{
							try 
							{
								String idx = path;

								int k = idx.lastIndexOf("/");
								if (k > 0) 
								{
									idx = idx.substring(k + 1);
								}
								// The view shows the bare file name while filePath keeps the full
								// path for the upload.
								filePathView.setText(idx);
								filePath = path;
								return;

							} catch (Throwable e) 
							{
								AppCore.getInstance().logException(2, "filetransfer fileupload", e);
							}
						}
						else 
						{
							AppCore.getInstance().log(3, "ERROR, filetransfer onActivityResult invalid path");
						}
					} 
					else 
					{
						AppCore.getInstance().log(3, "ERROR, filetransfer onActivityResult invalid uri");
					}
				
					// Reached on a null Uri, an unresolvable path or a failure while storing it.
					// The trailing underscore sets this toast apart from the one openFileChooser
					// shows.
					Toast toast = Toast.makeText(this, getResources().getString(R.string.filemanages_msg) + "_", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer onActivityResult", e);	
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
	    	AppCore.getInstance().logException(2, "filetransfer onConfigurationChanged", e);		
	    }
	}

	/**
	 * Clears the shared reference, turns auto answer off and resets the chosen file and the
	 * repeat-guard pair, so a new screen starts empty.
	 */
	@Override
    public final void onDestroy()
	{
		try
		{			
			super.onDestroy();
			if(FileTransfer.instance == this)FileTransfer.instance = null;
			PhoneService.autoAnswer = false;
			AppCore.getInstance().logEvent("EVENT, filetransfer destroyed", 5);
			filePath = "";
			filePathView.setText(filePath);
			lastDestination = ""; 
			lastFilePath  = "";
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer onRestart", e);
		}
	}

	
	/**
	 * Item 0 is the close entry added in onPrepareOptionsMenu; other items go to the base class.
	 */
	@Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		try
		{
			switch (item.getItemId()) 
			{
			case (0):
				// close
				finish();
				return true;
			default:
				return super.onMenuItemSelected(featureId, item);
			}
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(3, "calloglist onMenuItemSelected", e);
		}
		return false;
	}
	
	@Override
    public final void onPause()
	{
		try
		{
			super.onPause();
			PhoneService.autoAnswer = false;
			AppCore.getInstance().logEvent("EVENT, filetransfer paused", 5);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer onPause", e);	
		}
    }

	/**
	 * The menu is cleared before each display so the single close entry never accumulates.
	 */
	@Override
    public final boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		try
		{			
			menu.clear();
			menu.add(0, 0, 0, R.string.menu_close_browser).setIcon(null);
			
			return true;
		}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(3, "calloglist onCreateOptionsMenu", e);
		}
		return false;
	}

    /**
     * Handles request 10449 from the choose button; only the first result is checked, which is the
     * media images permission on Android 13 and later and read external storage before.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 10449:
                try
                {
                    if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    )
                    {
                        openFileChooser();
                    } else
                    {
                        AppCore.getInstance().log(2, "WARNING, filetransfer: User denied permission for external storage");
                    }
                }
                catch(Throwable e)
                {
                    AppCore.getInstance().logException(2, "filetransfer onRequestPermissionsResult external storage", e);
                }
                break;
        }
    }

    @Override
    public final void onRestart()
	{
		try
		{
			super.onRestart();
			// Auto answer is switched back on whenever the screen becomes visible again.
			PhoneService.autoAnswer = true;
			AppCore.getInstance().logEvent("EVENT, filetransfer restarted", 5);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer onRestart", e);	
		}
    }

	@Override
    public final void onResume()
	{
		try
		{
			super.onResume();
			PhoneService.autoAnswer = true;
			PhoneService.createdTime = SystemClock.elapsedRealtime();
			
			AppCore.getInstance().logEvent("EVENT, filetransfer resumed", 5);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logException(2, "filetransfer onResume", e);	
		}
    }

    @Override
    public final void onStop()
    {
        try
        {
            super.onStop();
            PhoneService.autoAnswer = false;
            AppCore.getInstance().logEvent("EVENT, filetransfer stopped", 5);
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "filetransfer onStop", e);
        }
    }

	/**
	 * Forwards memory-trim events to the phone service, tagged with this screen's name, but only
	 * while the service exists.
	 */
	@Override
	public final void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		PhoneService service = PhoneService.instance;
		if(service!=null)service.onTrimMemoryRestart(level, "filetransfer");
	}

}

/*
 * Builds a menu screen whose rows are icon and label pairs added in a fixed order, and turns a row
 * tap into an action chosen by its position. onCreate wires the views, fills the list through
 * setupMenu and starts a banner ad load; the ad view is then resumed and destroyed with the
 * activity. Row taps share the app, open web pages, open the privacy screen, or stop the flash
 * services. Each service is first looked for in the running-service list and is stopped only when
 * found. Tapping the close area goes back.
 */
package com.melraria.ringingflashlight;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Each index is the list position that setupMenu gives its row, so adding or reordering rows
	 * there needs these values changed to match. Because they are final and set to constants, they
	 * can serve as case labels in onItemClick.
	 */
	private final int indexShare = 0;
	private final int indexGetPro = 1;
	private final int indexVideo = 2;
	private final int indexOtherApps = 3;
	private final int indexStop = 4;
	private final int indexRate = 5;
	private final int indexPrivacy = 6;
	/**
	 * Language file name read from preferences in setupMenu and used for every translated label
	 * and for the stop dialog; it is English until setupMenu runs.
	 */
	private String language = AppKeys.ENGLISH_FILE;
	
	private ListView menuList;
	private TextView closeText = null;
	private RelativeLayout exitLayout = null;
	
	private void initViews(){
		exitLayout = (RelativeLayout)findViewById(R.id.rlExit);
		menuList = (ListView)findViewById(R.id.lvMenu);
		closeText= (TextView)findViewById(R.id.txtClose);
	}
	
	private AdView adView;
	  @Override
	    protected void onResume() {
	        // adView is assigned in loadAd, which onCreate calls, so it is set before the first
	        // onResume.
	        adView.resume();
	        
	        super.onResume();
	    }
	    /** Called before the activity is destroyed. */
	    @Override
	    protected void onDestroy() {
	        adView.destroy();
	        super.onDestroy();
	    }

		protected void loadAd() {
			adView= (AdView)findViewById(R.id.adView);
			// Create an ad request. Check logcat output for the hashed device ID to
			// get test ads on a physical device.
			AdRequest adRequest = new AdRequest.Builder()
			        .addTestDevice("0BF59013200478D6C44199AFDB014F1C")
				    .build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
	
	private void setupMenu(){
		language = FlashUtils.getPrefString(getApplicationContext(), AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE); // Default language: English
		
		// Icons and texts are parallel lists that the adapter pairs by index, so each row below
		// adds one icon and one text, in the order the index constants assume.
		List<Drawable> menuIcons = new ArrayList<Drawable>();
		List<String>  menuTexts = new ArrayList<String>();

		menuIcons.add(getResources().getDrawable(R.drawable.share));
		menuTexts.add(FlashUtils.loadAssetProperty(getApplicationContext(), "share", language));

		menuIcons.add(getResources().getDrawable(R.drawable.star));
		// The pro and video labels have hyphens turned into spaces and are trimmed, so a stored
		// "Get-Pro " shows as "Get Pro".
		menuTexts.add(FlashUtils.loadAssetProperty(getApplicationContext(), "txt_get_pro_version", language).replace('-', ' ').trim());
		
		menuIcons.add(getResources().getDrawable(R.drawable.video));
		menuTexts.add(FlashUtils.loadAssetProperty(getApplicationContext(), "txt_intro_video", language).replace('-', ' ').trim());
		
		menuIcons.add(getResources().getDrawable(R.drawable.apps));
		menuTexts.add(FlashUtils.loadAssetProperty(getApplicationContext(), "other_app", language));

		menuIcons.add(getResources().getDrawable(R.drawable.stop));
		menuTexts.add(FlashUtils.loadAssetProperty(getApplicationContext(), "btn_emergency_stop", language));
		
		menuIcons.add(getResources().getDrawable(R.drawable.s_rating));
		// The last two labels are fixed English text rather than being read from the language
		// file.
		menuTexts.add("Rate Us");
		
		//Privacy Policy
		menuIcons.add(getResources().getDrawable(R.drawable.privacypolicy));
		menuTexts.add("Privacy Policy");
				
		MenuAdapter menuAdapter = new MenuAdapter(menuIcons, menuTexts, getApplicationContext());
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		
		// The close label comes from the same language file, but the tap is taken by the whole
		// exit layout, not only by the text.
		closeText.setText(FlashUtils.loadAssetProperty(getApplicationContext(), "close", language));
		exitLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views, and setupMenu uses the
		// fields initViews fills, so swapping these steps leaves the views null.
		setContentView(R.layout.activity_menu);
		this.overridePendingTransition(R.anim.top_to_bottom, R.anim.bottom_to_top);
		initViews();
		
		setupMenu();
		loadAd();
	}

	@Override
	public void onClick(View arg0) {
		// Only the exit layout is registered with this listener, so a click from any other id is
		// ignored.
		if (arg0.getId() == exitLayout.getId())
			super.onBackPressed();
	}
	

	private void shareApp(){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		
		// With this flag, the chosen share target is cleared from this task when the task is
		// reset.
		share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		share.putExtra(Intent.EXTRA_SUBJECT, "I'm using Ringing Flashlight, Blink your Phone's Flashlight when receive Phone Call or SMS");
		share.putExtra(Intent.EXTRA_TEXT, "http://bit.ly/ringingflashlight");
		// Wrapping the intent in a chooser shows the app picker each time instead of using a
		// default app.
		startActivity(Intent.createChooser(share, "Share - Ringing Flashlight"));
	}
	
	private void openUrl(String url){
		Uri uriUrl = Uri.parse(url);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);
	}
	
	/**
	 * Scans every running service, since Integer.MAX_VALUE puts no cap on the list, and matches by
	 * full class name; the two sibling checks repeat this for other service classes.
	 */
	private boolean isSmsServiceRunning(Context context)
	{
		// get instance of the system service ACTIVITY_SERVICE
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// get a list of running services in our Android phone
	    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    //iterate the list of services
	    for (ActivityManager.RunningServiceInfo runServiceInfo : services)
	    {
	    	// Check if SmsCamService is in our services list
	         if(SmsCamService.class.getName().equals(runServiceInfo.service.getClassName())) 
	         {
		         // it is running, return true;
		         return true;
	         }
	    }
	    return false;
	}
	
	private boolean isCamServiceRunning(Context context)
	{
		// get instance of the system service ACTIVITY_SERVICE
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// get a list of running services in our Android phone
	    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    //iterate the list of services
	    for (ActivityManager.RunningServiceInfo runServiceInfo : services)
	    {
	    	// Check if MyCamService is in our services list
	         if(MyCamService.class.getName().equals(runServiceInfo.service.getClassName())) 
	         {
		         // it is running, return true;
		         return true;
	         }
	    }
	    return false;
	}
	
	/**
	 * Stops MyCamService only when it shows as running, then cancels notification 6789, the same
	 * id the other stop paths cancel; any failure is ignored.
	 */
	private void stopCamService(Context context){
		if (isCamServiceRunning(context)){
			try{
				Intent serviceIntent = new Intent(context, MyCamService.class);
				context.stopService(serviceIntent);
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(6789); //Must cancel Notification
			}catch(Exception ex){
			}
		}
	}
	
	private void stopSmsService(Context context){
		if (isSmsServiceRunning(context)){
			try{
				Intent serviceIntent = new Intent(context, SmsCamService.class);
				context.stopService(serviceIntent);
			}catch(Exception ex){
			}
		}
	}
	
	/**
	 * Each stop sits in its own try, so a failure in one still lets the next run; the confirmation
	 * dialog is shown whether or not any service was found running.
	 */
	private void stopAllServices(){
		//Stop All Services here
		try{
			stopCamService(getApplicationContext());
		}catch(Exception ex){
			
		}
		
		try{
			stopSmsService(getApplicationContext());
		}catch(Exception ex){
			
		}
		
		try{
			stopNotificationFlash(getApplicationContext());
		}catch(Exception ex){
			
		}
		
		FlashUtils.showAlertDialog(this, "Ringing flashlight", FlashUtils.loadAssetProperty(getApplicationContext(), "flash_stopped", language), language);
	}
	
	private boolean isNotificationFlashRunning(Context context)
	{
		// get instance of the system service ACTIVITY_SERVICE
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// get a list of running services in our Android phone
	    List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    //iterate the list of services
	    for (ActivityManager.RunningServiceInfo runServiceInfo : services)
	    {
	    	// Check if NotificationFlashService is in our services list
	         if(NotificationFlashService.class.getName().equals(runServiceInfo.service.getClassName())) 
	         {
		         // it is running, return true;
		         return true;
	         }
	    }
	    return false;
	}
	
	/**
	 * Here the notification is cancelled before the service is stopped, which is the reverse of
	 * the order in stopCamService.
	 */
	private void stopNotificationFlash(Context context){
		if (isNotificationFlashRunning(context)){
			try{
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(6789); //Must cancel Notification
				
				Intent serviceIntent = new Intent(context, NotificationFlashService.class);
				context.stopService(serviceIntent);
			}catch(Exception ex){
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position follows the row order built in setupMenu: 0 share, 1 pro, 2 video, 3 other
		// apps, 4 stop, 5 rate, 6 privacy; any other position does nothing.
		switch (position)
		{
			case indexShare:
				shareApp();
				break;
				
			case indexGetPro:
				openUrl("http://bit.ly/ringingflashlightpro");
				break;
			case indexVideo:
				openUrl("http://www.youtube.com/watch?v=OtDArG8eusc");
				break;
			case indexOtherApps:
				openUrl("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
				break;
			case indexStop:
				stopAllServices();
				break;

			case indexRate:
				openUrl("https://play.google.com/store/apps/details?id=com.melraria.ringingflashlight");
				break;	
			case indexPrivacy:
				// The privacy policy opens as a screen of this app rather than in a browser.
				Intent policyIntent = new Intent(this, PrivacyPolicyActivity.class);
				startActivity(policyIntent);
				break;
		}
	}
}

package com.cydenia.doctorkids2;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.cydenia.utils.BL_Events;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua function registered as "Chartboost": argument 1 is the action, 2 the app id, 3 the app
 * signature, and state persists in fields across calls.
 */
public class ChartboostLuaFunction implements NamedJavaFunction {

	/**
	 * Set only by "init" and never cleared, so "destroy" does not allow a second "init".
	 */
	private volatile boolean cb_initialized = false;
	private String preload_only;
	
	@Override
	public String getName() {
		return "Chartboost";
	}

    /**
     * Empty body, so every print_debug call does nothing.
     */
    private void print_debug(String value) {

    }
	
	@Override
	public int invoke(LuaState L) 
	{                      
		
		// Each call keeps its own arguments, so the UI-thread Runnable acts on this call's action.
		final String chartboost_action, chartboost_appid, chartboost_appsignature;
		// A non-string action makes the call return no values and do nothing.
		try {
			// get chartboost parameters
			chartboost_action = L.checkString(1);
			chartboost_appid = L.checkString(2,"");
			chartboost_appsignature = L.checkString(3,"");
		} catch(Exception ex) {
			ex.printStackTrace();
			
			return 0;
		}
		
		int result_count = 0;
		
		// Back-button checks are keyed on argument 2, not the action, and are tested first; before
		// init no value is returned.
		if(chartboost_appid.equals("back_button")) 
		{
			// check back button pressed of chartboost ads
			
			if(cb_initialized) {
				print_debug("on_back_button");				
				if (Chartboost.onBackPressed()) {
					L.pushBoolean(true);
				} else {
					L.pushBoolean(false);
				}				
				result_count = 1;
			}
			
		}   
		else if(chartboost_action.equals("isLoaded")) 
		{            
			print_debug("isLoaded");
			
			boolean has_ad = false;
			
			// Always pushes one boolean, which is false before init.
			if(cb_initialized) {
				
				// check the interstitial at the default location
				has_ad = Chartboost.hasInterstitial("Default");
				
			}
			L.pushBoolean(has_ad);
			result_count = 1;
			
		} else {			
			// Every other action runs later on the UI thread and returns nothing to Lua; outcomes
			// arrive as "ChartboostEvent" runtime events.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				public void run() {
					
					CoronaActivity context = CoronaEnvironment.getCoronaActivity();
					// With no Corona activity the action is dropped silently.
					if(context != null) {			
						
						if(chartboost_action.equals("init")) {                			
				            if(!cb_initialized) {   	
				            	print_debug("Init ChartBoost");
				            	     	
				            	// configure Chartboost
				            	Chartboost.startWithAppId(context, chartboost_appid, chartboost_appsignature);
				            	// Activity callbacks are off, so lifecycle calls must come from
				            	// Lua through the "on_pause", "on_resume" and "destroy" actions.
				            	Chartboost.setActivityCallbacks(false);	            	
				        		// The delegate is set before onCreate so no early callbacks are
				        		// missed.
				        		Chartboost.setDelegate(chartBoostDelegate);
				        		Chartboost.onCreate(context);
								cb_initialized = true;
								Chartboost.onStart(context);
								
								// autocaching is off, load and show action must be done by hand
								Chartboost.setAutoCacheAds(false);				            
				            }
							
							
						} else {
							if(chartboost_action.equals("destroy")) 
							{	            			
				                if(cb_initialized) {
				                	print_debug("destroy"); 
				                	Chartboost.onDestroy(context);
				                }
								
							} else {
								if(chartboost_action.equals("on_pause")) 
								{            			
					                if(cb_initialized) {
					                	print_debug("on_pause");  
					                	Chartboost.onPause(context);
					                }
								} 
								else {
									if(chartboost_action.equals("on_resume")) 
									{            			
						                if(cb_initialized) {
						                	print_debug("on_resume");   
						                	Chartboost.onResume(context);
						                }
									} else {
										if(chartboost_action.equals("show")) {
											
											if(cb_initialized) {
												
												// check the interstitial at the default location
												boolean have_ad = Chartboost.hasInterstitial("Default");
												
												// Without a cached ad, "show" does nothing and sends
												// no event.
												if(have_ad) {
													print_debug("show");   
													Chartboost.showInterstitial("Default");
												}
											}

										}  else {
											// The result of "load" comes back as status "loaded"
											// or "noads".
											if(chartboost_action.equals("load")) {
												
												if(cb_initialized) {
													
													print_debug("cache");  
													// cache the interstitial at the default location
							            			Chartboost.cacheInterstitial("Default");          
						            	        }
											}  
										}
									}	
								}
							}
						}
					}
				}
			});
		}

        return result_count;
    }      

    
	//-----------------------------------------------------------------
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate(){
		
		/**
		 * Called before requesting an interstitial via the Chartboost API.
		 *  @param location The location for the Chartboost impression type.
		 *  @return true if the SDK should proceed with the request and false to cancel the request.
		 */
		@Override
		public boolean shouldRequestInterstitial(String location) {
			// Every interstitial request is allowed to proceed.
			return true;		
		}
		
		/**
		 * Called when an interstitial has been received and cached.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didCacheInterstitial(String location) {
			// Lua listeners see only provider and status; the location is not passed.
			Map<String, String> coronaEvent = new HashMap<String, String>();
            coronaEvent.put("provider", "chartboost");
            coronaEvent.put("status", "loaded");

			BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent);

			
		}
		
		/**
		 * Called when an interstitial has failed to come back from the server.
		 * @param location The location for the Chartboost impression type.
		 * @param error The reason for the error defined via a {@link CBError.CBImpressionError}.
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Map<String, String> coronaEvent = new HashMap<String, String>();
            coronaEvent.put("provider", "chartboost");
            coronaEvent.put("status", "noads");

			BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent);

			
		}
		
		/**
		 * Called before the interstitial is about to be dismissed.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didDismissInterstitial(String location) {
		}
		
		/**
		 * Called before the front interstitial is about to be closed.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didCloseInterstitial(String location) {
			Map<String, String> coronaEvent = new HashMap<String, String>();
            coronaEvent.put("provider", "chartboost");
            coronaEvent.put("status", "closed");
            BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent);
		}
		
		/**
		 * Called before the front interstitial is about to be opened because a user has clicked on an active part of the interstitial.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didClickInterstitial(String location) {
			// "clicked" is sent before the extra "closed" event, so a listener waiting for
			// "closed" still gets it after a click.
			Map<String, String> coronaEvent = new HashMap<String, String>();
            coronaEvent.put("provider", "chartboost");
            coronaEvent.put("status", "clicked");
            BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent);
 
            
            // a click is also reported as a closed event
            Map<String, String> coronaEvent2 = new HashMap<String, String>();
			coronaEvent2.put("provider", "chartboost");
			coronaEvent2.put("status", "closed");
            BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent2);
            
		}
		
		/**
		 * Called after an interstitial has been displayed on the screen.
		 * @param location The location for the Chartboost impression type.
		 */
		@Override
		public void didDisplayInterstitial(String location) {
			 Map<String, String> coronaEvent = new HashMap<String, String>();
	         coronaEvent.put("provider", "chartboost");
	         coronaEvent.put("status", "opened");
	         BL_Events.sendRuntimeEvent("ChartboostEvent", coronaEvent); 
	        

		}
		   
		/**
		 * Called before showing an interstitial via the Chartboost API.
		 *  @param location The location for the Chartboost impression type.
		 *  @return true if the SDK should show the specified interstitial and false if you want to override the show.
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location){
			// Always lets the SDK display the interstitial itself.
			return true;
		}

	};

}

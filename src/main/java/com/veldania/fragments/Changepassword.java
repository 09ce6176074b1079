/*
 * Shows a change-password form. onActivityCreated binds three masked password fields and gives the
 * update button an `UpdatePasswordClickListener` that holds this fragment. onStart opens a
 * tracking session and records page, event, action, screen and view tracking with fixed "Change
 * Password" labels; onStop ends the session. Failures in binding and tracking are printed or
 * ignored, so they don't stop the screen.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.analytics.ActionTracker;
import com.veldania.analytics.EventTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.LogTracker;
import com.veldania.analytics.PageTracker;
import com.veldania.analytics.SessionTracker;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * this class has all the functionality related to changing new password
 * 
 *
 */
public class Changepassword extends Fragment
{

	
	/**
	 * Package-visible and assigned only in bindViews. They stay null until onActivityCreated has
	 * run.
	 */
	EditText currentPwd = null;
	EditText newPwd = null;
	EditText confirmPwd = null;

	/**
	 * init all the view objects
	 * 
	 * @return void
	 **/
	private void bindViews()
	{
		TextView updatePwd = (TextView) getView().findViewById(R.id.update);
		currentPwd = (EditText) getView().findViewById(R.id.current_pwd);
		newPwd = (EditText) getView().findViewById(R.id.new_pwd);
		confirmPwd = (EditText) getView().findViewById(R.id.cuonfirm_pwd);
		// Each field gets its own `PasswordTransformationMethod`, which shows the typed characters
		// as dots.
		currentPwd.setTransformationMethod(new PasswordTransformationMethod());
		newPwd.setTransformationMethod(new PasswordTransformationMethod());
		confirmPwd.setTransformationMethod(new PasswordTransformationMethod());
		// The listener is given the fragment itself, so it can reach the three fields above.
		updatePwd.setOnClickListener(new UpdatePasswordClickListener(this));
	}

	 @Override 
	    public void onActivityCreated(Bundle savedInstanceState) { 
	        super.onActivityCreated(savedInstanceState);
	        try{
	        // If onCreateView returned null, getView() is null here and bindViews throws. The
	        // catch then leaves the form unbound.
	        bindViews();
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
	        
	    }
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	 @Override 
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, 
       Bundle savedInstanceState) { 
        // Defines the xml file for the fragment 
      
       if(container == null) 
		   { 
		// Returning null means no view exists, and bindViews later fails inside its try block.
		return null; 
		   } 
		
        return inflater.inflate( R.layout.changepassword, 
                container, false); 
    } 
	
	 @Override 
	    public void onStart() { 
	        super.onStart();
	        
	//Handling session at onStart
	        
	        try{
	        

	        
	        // The session opened here is closed in onStop, so the start and end calls pair up
	        // across the fragment's visible period.
	        SessionTracker.startSession(getActivity());
	        
	// Page id
	        
	        Hashtable<String, Object> eventVars = new Hashtable<String, Object>();
			eventVars.put("pageName.page", "Home:Change Password");
			eventVars.put("cat.metaLevProp", "Change Password");
			eventVars.put("cat.subLevProp", "Change Password");
			eventVars.put("cat.leafLevProp", "Change Password");
			eventVars.put("cat.pageType", "Change Password");
			// The page name and all category levels use the same label, so the page is reported as
			// a flat hierarchy.
			PageTracker.trackPage("Home:Change Password", eventVars);
			LogTracker.log("Change password fragment onStart");
			
			// Event Id
			EventTracker.getInstance(getActivity()).trackEvent("Change Password", "",0.f);

			// Action Id
			Map<String, Object> actionVars = new HashMap<String, Object>();
			actionVars.put("action_type", "Change Password");
			ActionTracker.getInstance(getActivity()).trackAction(actionVars);

			GoogleTracker.trackScreen(getActivity(), "ChangePassword");

			SessionTracker.trackView("change password opened");
	        
	        }catch(NullPointerException e)
	        {
	        	e.printStackTrace();
	        	
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        	
	        }
	        
	    }  
	 
	 @Override 
		public void onStop(){ 
			super.onStop();
			
			try{
				// Any failure while ending the session is swallowed without logging.
				SessionTracker.endSession(getActivity());
				
				}
				catch(NullPointerException e)
				{
					
				}
					catch(Exception e)
				{

			}
		}
}

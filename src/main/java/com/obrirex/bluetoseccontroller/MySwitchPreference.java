/*
 * Switch preference whose switch stores its state per alarm code instead of under the preference's
 * own key. On each bind it detaches any listener left on a recycled Switch and lets the superclass
 * bind. It then shows the value persisted under its own key, attaches a listener that writes
 * AskPINForCommand plus the code chosen in SettingsCurrCode, and finally shows that code's stored
 * value, defaulting to on.
 */
package com.obrirex.bluetoseccontroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MySwitchPreference extends SwitchPreference {

	public MySwitchPreference(Context context) {
		super(context, null);
	}

	public MySwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		// Clearing first keeps super.onBindView's checked-state update from firing a listener
		// attached for another code on a reused view.
		clearListenerInViewGroup((ViewGroup) view);
		super.onBindView(view);
		Switch switchView = (Switch) view.findViewById(R.id.custom_switch);
		// The value persisted under the preference's own key; the per-code value set below
		// overrides it. Shown before the listener below is attached, so it writes nothing.
		boolean chk = getPersistedBoolean(false);
		if(chk) {
			switchView.setChecked(true);
		}
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
		    {
    			// Only the three known codes are written; any other SettingsCurrCode value drops
    			// the change.
    			String currentCode = GlobalVars.prefs.getString("SettingsCurrCode", GlobalVars.PHONE_ALARM1);
    			if(currentCode.equals(GlobalVars.PHONE_ALARM1)) {
    				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM1, isChecked).commit();
    			} else if(currentCode.equals(GlobalVars.PHONE_ALARM2)) {
    				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM2, isChecked).commit();
    			} else if(currentCode.equals(GlobalVars.PHONE_ALARM3)) {
    				GlobalVars.prefs.edit().putBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM3, isChecked).commit();
    			}
		    }
		});

		// Defaults to true both when the key is unset and when SettingsCurrCode matches none of
		// the three codes.
		boolean askPIN = true;
		String currentCode = GlobalVars.prefs.getString("SettingsCurrCode", GlobalVars.PHONE_ALARM1);
		if(currentCode.equals(GlobalVars.PHONE_ALARM1)) {
			askPIN = GlobalVars.prefs.getBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM1, true);
		} else if(currentCode.equals(GlobalVars.PHONE_ALARM2)) {
			askPIN = GlobalVars.prefs.getBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM2, true);
		} else if(currentCode.equals(GlobalVars.PHONE_ALARM3)) {
			askPIN = GlobalVars.prefs.getBoolean("AskPINForCommand" + GlobalVars.PHONE_ALARM3, true);
		}
		switchView.setChecked(askPIN);
        // Accepting every change lets the superclass go on persisting the toggle under the
        // preference key.
        setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

                return true;
			}
		});
	}

	private void clearListenerInViewGroup(ViewGroup root) {
		if (root == null) 
		{
			return;
		}
		int children = root.getChildCount();
		for (int i = 0; i < children; i++) 
		{
			View child = root.getChildAt(i);
			if (child instanceof Switch) 
			{
				((Switch) child).setOnCheckedChangeListener(null);
				// This return ends only the current level of recursion; an enclosing call keeps
				// scanning its remaining children.
				return; // We've found and cleaned the switch. Return from now
			}
			if (child instanceof ViewGroup) 
			{
				clearListenerInViewGroup((ViewGroup) child);
			}
		}
	}
}

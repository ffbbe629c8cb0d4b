/*
 * Callback contract for code that reacts to changed user settings.
 */
package com.valtarel.remote.application;

public interface UserSettingsDataChangeListener {

   void onUserSettingsDataChangeListener();

}

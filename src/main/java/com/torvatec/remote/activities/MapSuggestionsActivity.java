/*
 * Lets the user pick a destination from two tabbed pages, recent searches or contacts, and returns
 * the choice to the caller as result extras. onCreate first reads the map coordinates from the
 * launching intent, then sets up the action bar tabs, the ViewPager and the pager adapter, which
 * receives those coordinates. Tabs and pages are kept in step by this activity as tab listener and
 * by a page-change listener. Selections arrive through the SuggestionListener callbacks, and each
 * completed pick sets RESULT_OK and finishes.
 */
package com.torvatec.remote.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.torvatec.remote.IdRes;
import com.torvatec.remote.LayoutRes;
import com.torvatec.remote.MenuRes;
import com.torvatec.remote.StringRes;
import com.torvatec.remote.activities.fragments.BaseSuggestionTabFragment;
import com.torvatec.remote.activities.fragments.ContactChooserTabFragment;
import com.torvatec.remote.activities.fragments.SuggestionListener;
import com.torvatec.remote.activities.fragments.SuggestionTabFragment;
import com.torvatec.remote.common.dao.ContactAddressItem;
import com.torvatec.remote.common.dao.ContactItem;
import com.torvatec.remote.common.dao.SearchHistoryItem;
import com.torvatec.remote.dialogs.AddressDialogFragment;
import com.torvatec.remote.dialogs.AddressSelectionListener;

import de.torvatec.android.remote.communication.state.ServiceStatus;
import de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType;

public class MapSuggestionsActivity extends BaseActivity implements ActionBar.TabListener,
         SuggestionListener
{

   /**
    * Created in notifyHintViewOnResume; it also supplies the page count and titles for the tabs.
    */
   MapSuggestionsActivity$SectionsPagerAdapter sectionsPagerAdapter;

   ViewPager viewPager;
   /**
    * Map position from the launching intent, forwarded to each page fragment.
    */
   private double latitude;
   private double longitude;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(LayoutRes.activity_map_suggestions);
      // Must run before notifyHintViewOnResume, which copies latitude and longitude into the
      // adapter only once.
      showLogoutProgress();
      notifyHintViewOnResume();
   }

   /**
    * Reads the map position from the launching intent; missing extras leave 0.
    */
   private void showLogoutProgress()
   {
      if (getIntent() != null)
      {
         latitude = getIntent().getDoubleExtra("map.latitude", 0);
         longitude = getIntent().getDoubleExtra("map.longitude", 0);
      }
   }

   /**
    * Builds the pager and adapter, hands the adapter the coordinates, and connects tab and page
    * changes in both directions.
    */
   private void notifyHintViewOnResume()
   {
      android.support.v7.app.ActionBar actionBar = getSupportActionBar();

      actionBar.a(getString(StringRes.SID_MYBMW_LIST_LAST_SEARCHED));

      actionBar.b(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);

      // Create the adapter that will return a fragment for each section
      // of the activity.
      sectionsPagerAdapter = new MapSuggestionsActivity$SectionsPagerAdapter(MapSuggestionsActivity.this, MapSuggestionsActivity.this);
      sectionsPagerAdapter.setLocation(latitude, longitude);

      // Set up the ViewPager with the sections adapter.
      viewPager = (ViewPager) findViewById(IdRes.pager);
      viewPager.setAdapter(sectionsPagerAdapter);
      // Page swipes go to SuggestionsPageChangeListener together with the action bar.
      viewPager.setOnPageChangeListener(new SuggestionsPageChangeListener(this, actionBar));

      // Add tabs
      for (int i = 0; i < sectionsPagerAdapter.getCount(); i++)
      {
         // Loops over each adapter page, passing its title and this activity as tab listener, so
         // tab order matches page order.
         actionBar.a(actionBar.b().a(sectionsPagerAdapter.getPageTitle(i))//
                  .setTabListener(MapSuggestionsActivity.this));
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(MenuRes.map_suggestions, menu);
      return true;
   }

   /**
    * Tab position equals page index, so selecting a tab moves the pager to the same page.
    */
   @Override
   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
      // When the given tab is selected, switch to the corresponding page
      // in the ViewPager.
      viewPager.setCurrentItem(tab.getPosition());
   }

   @Override
   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
   }

   @Override
   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
   {
   }

   /**
    * @see android.app.Activity#onResume()
    */
   @Override
   protected void onResume()
   {
      super.onResume();
   }

   /**
    * Creates the fragment for the given section, passing the map location as arguments.
    */
   public static Fragment createSectionFragment(MapSuggestionsActivity activity, int position, double latitude, double longitude)
   {
      // Section 1 is the search-history tab; any other number, including 2, yields the contact
      // chooser. Every fragment gets the section number and both coordinates as arguments.
      BaseSuggestionTabFragment fragment = null;
      Bundle args = new Bundle();
      args.putInt("section_number", position);
      args.putDouble("map.latitude", latitude);
      args.putDouble("map.longitude", longitude);

      switch (position)
      {
         case 1:
            fragment = new SuggestionTabFragment();
            break;

         default:
            fragment = new ContactChooserTabFragment();
      }

      fragment.setArguments(args);
      return fragment;
   }

   /**
    * @see com.torvatec.remote.activities.fragments.SuggestionListener#onSearchHistoryItemSelected(com.torvatec.remote.common.dao.SearchHistoryItem)
    */
   @Override
   public void onSearchHistoryItemSelected(SearchHistoryItem item)
   {
      // Search-history picks return type 2 with the item id only, with no address.
      Intent result = new Intent();
      result.putExtra("results.id", item.getId());
      result.putExtra("results.type", 2);

      // RESULT_OK with the extras ends the screen and hands them to the caller.
      setResult(Activity.RESULT_OK, result);
      finish();
   }

   /**
    * @see com.torvatec.remote.activities.fragments.SuggestionListener#onContactItemSelected(com.torvatec.remote.common.dao.ContactItem)
    */
   @Override
   public void onContactItemSelected(final ContactItem item)
   {

      // A contact without addresses is ignored, and the activity stays open with no result.
      int size = item.getAddresses().size();
      if (size < 1)
      {
         return;
      }

      final Intent result = new Intent();
      result.putExtra("results.id", item.getId());
      result.putExtra("results.type", 3);
      result.putExtra("results.name", item.getName());

      // Exactly one address is returned at once; several open a dialog whose listener gets the
      // prepared intent and the contact, to add the chosen address.
      if (size == 1)
      {
         putAddressExtras(result, item.getAddress(0));
         setResult(Activity.RESULT_OK, result);
         finish();
      }
      else
      {
         AddressSelectionListener addressDialogListener = new ContactAddressListener(this, result, item);
         showAddressDialog(item, addressDialogListener);
      }

   }

   private void putAddressExtras(final Intent result, ContactAddressItem address)
   {
      // A null address leaves the intent with only the id, type and name.
      if (address != null)
      {
         result.putExtra("results.address.id", address.getId());
         result.putExtra("results.address.street", address.getStreet());
         result.putExtra("results.address.city", address.getCity());
      }
   }

   private void showAddressDialog(ContactItem item, AddressSelectionListener listener)
   {
      AddressDialogFragment addressDialog = new AddressDialogFragment();
      addressDialog.setListener(listener);
      addressDialog.setContactAddresses(item);

      // Shown through the support fragment manager, tagged with its class's simple name.
      addressDialog.show(getSupportFragmentManager(), addressDialog.getClass().getSimpleName());
   }

   /**
    * 
    * @see com.torvatec.remote.activities.BaseActivity#handleServiceStatus(de.torvatec.android.remote.model.dto.ServiceStatusData$ServiceType,
    *      de.torvatec.android.remote.communication.state.ServiceStatus)
    */
   @Override
   public void handleServiceStatus(ServiceStatusData$ServiceType serviceType, ServiceStatus serviceStatus)
   {

   }
}
